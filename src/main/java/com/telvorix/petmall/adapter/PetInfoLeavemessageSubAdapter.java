/*
 * Shows the replies under one pet comment as a nested list, each row rendering "nickname："
 * followed by the reply text from a JSONArray. The parent comment adapter creates one of these per
 * bound comment and supplies that comment's id. Every row forwards the id to LeaveMessageActivity,
 * so a tap starts a reply addressed to that reply's author. Long-pressing a row offers to copy its
 * text.
 */
package com.telvorix.petmall.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.LeaveMessageActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetInfoLeavemessageSubAdapter  extends
        RecyclerView.Adapter<PetInfoLeavemessageSubAdapter.ViewHolder> {
    private JSONArray list;
    private Context context;
    /**
     * Id of the parent comment, not of any reply; all rows of this adapter send the same value.
     */
    private String petId;

    /**
     * Package-private, so only code in this package, such as the parent comment adapter, can
     * construct it.
     */
    PetInfoLeavemessageSubAdapter(Context context, JSONArray list, String petId) {
        this.context = context;
        this.list = list;
        this.petId = petId;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.rv_petinfo_leavemessage_sub,
                null);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(PetInfoLeavemessageSubAdapter.ViewHolder holder, int position) {
        try {
            JSONObject obj = list.getJSONObject(position);
            // A full-width colon separates name from text: nickname "ab" shows as "ab：", and a
            // missing nickname shows only the colon.
            holder.nickname.setText(obj.optString("nickname")+"：");
            holder.content.setText(obj.optString("content"));

            holder.itemView.setOnClickListener(v -> {
                // Adds "@" before the reply author's nickname, so for nickname "ab" the extra is
                // "@ab", alongside the parent comment id.
                context.startActivity(new Intent(context, LeaveMessageActivity.class).putExtra("petId",petId).putExtra("type","comment").putExtra("nickname","@"+obj.optString("nickname")));
            });

            // Here the whole row takes the long press, whereas the parent list attaches it only to
            // the content text.
            holder.itemView.setOnLongClickListener(v -> {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("复制文本信息")
                        .setPositiveButton("确定", (dialog, which) -> {
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            cm.setText(obj.optString("content"));
                            dialog.dismiss();
                        })
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                alertDialog.create().show();
                return true;
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nickname,content;

        public ViewHolder(View itemView) {
            super(itemView);
            nickname = itemView.findViewById(R.id.nickname);
            content = itemView.findViewById(R.id.content);
        }
    }
}
