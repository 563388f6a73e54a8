/*
 * Binds a JSONArray of pet comments to a RecyclerView, one row per JSONObject, showing avatar,
 * nickname, time, content and star rating. Each row holds a nested vertical RecyclerView that gets
 * a new PetInfoLeavemessageSubAdapter over the comment's "item" array and its "id". Tapping a row
 * opens LeaveMessageActivity to reply, and long-pressing the content offers to copy it. setAdapter
 * swaps the whole array and redraws every row.
 */
package com.telvorix.petmall.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.LeaveMessageActivity;
import com.tencent.qcloud.ui.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetInfoLeaveMessageAdapter extends
        RecyclerView.Adapter<PetInfoLeaveMessageAdapter.ViewHolder> {
    /**
     * The caller's array is used directly, and getItemCount reads its length, so it must not be
     * null.
     */
    private JSONArray list;
    private Context context;
    /**
     * Reassigned on every bind, so it refers only to the sub-adapter of the most recently bound
     * row.
     */
    private PetInfoLeavemessageSubAdapter petInfoLeavemessageSubAdapter;

    public PetInfoLeaveMessageAdapter(Context context,JSONArray list) {
        this.context = context;
        this.list = list;
    }

    public void setAdapter(JSONArray list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public PetInfoLeaveMessageAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row root's layout parameters are not resolved against
        // the RecyclerView.
        View view = View.inflate(context, R.layout.rv_petinfo_leavemessage,
                null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PetInfoLeaveMessageAdapter.ViewHolder holder, int position) {
        try {
            // getJSONObject throws if the entry is not an object; the catch below then leaves the
            // recycled holder showing its previous row.
            JSONObject obj = list.getJSONObject(position);
            Glide.with(context).load(obj.optString("avatar")).into(holder.img_head);
            holder.tv_nickname.setText(obj.optString("nickname"));
            holder.tv_time.setText(obj.optString("time"));
            holder.tv_content.setText(obj.optString("content"));
            // The star count is read as an int, and a missing "star" becomes 0, an empty rating.
            holder.ratingBar.setRating(obj.optInt("star"));
            // The reply panel is shown only when "item" exists and holds at least one entry; an
            // absent or empty array hides it.
            if(obj.optJSONArray("item")!=null && obj.optJSONArray("item").length()>0){
                holder.re_sub.setVisibility(View.VISIBLE);
            }else{
                holder.re_sub.setVisibility(View.GONE);
            }
            // A new sub-adapter is built on each bind, so a recycled row does not keep the replies
            // of the row it showed before. The comment's "id" is what every reply row later sends
            // as the pet id.
            petInfoLeavemessageSubAdapter = new PetInfoLeavemessageSubAdapter(context,obj.optJSONArray("item"),obj.optString("id"));
            holder.rv_petInfo_leavemessage_sub.setAdapter(petInfoLeavemessageSubAdapter);
            holder.itemView.setOnClickListener(v -> {
                // Sends this comment's "id" as "petId" with type "comment"; reply rows send the
                // same id plus an "@nickname" target.
                context.startActivity(new Intent(context, LeaveMessageActivity.class).putExtra("petId",obj.optString("id")).putExtra("type","comment"));
            });
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            holder.tv_content.setOnLongClickListener(v -> {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("复制文本信息")
                        .setPositiveButton("确定", (dialog, which) -> {
                            // Copies the "content" field from the JSON, not the TextView's current
                            // text.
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
        CircleImageView img_head;
        TextView tv_nickname,tv_time,tv_content;
        RatingBar ratingBar;
        RecyclerView rv_petInfo_leavemessage_sub;
        RelativeLayout re_sub;

        public ViewHolder(View itemView) {
            super(itemView);
            img_head = itemView.findViewById(R.id.img_head);
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_content = itemView.findViewById(R.id.tv_content);
            rv_petInfo_leavemessage_sub = itemView.findViewById(R.id.rv_petInfo_leavemessage_sub);

            // Each holder sets its own layout manager once, because one LayoutManager cannot be
            // attached to several RecyclerViews.
            rv_petInfo_leavemessage_sub.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
            re_sub = itemView.findViewById(R.id.re_sub);
        }
    }
}
