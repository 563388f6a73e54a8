/*
 * Binds comment rows from a JSONArray of comment objects and rebuilds each row's reply lines every
 * time the row is bound. Every tap listener comes from replyTo, which calls the activity's
 * showSoftInputFromWindow with the top comment's id, an "@nickname " prefix and "comment". refresh
 * swaps the array and redraws the list.
 */
package com.telvorix.petmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.articleAct;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An article's comments: avatar, nickname, time, content and the replies ("item") under it.
 * A tap on a comment, or on one of its replies, starts a reply to that comment in articleAct.
 */
public class commentAdapter extends BaseAdapter {

    private Context context;
    private articleAct act;
    private JSONArray data;

    public commentAdapter(Context context, articleAct act, JSONArray data) {
        this.context = context;
        this.act = act;
        this.data = data;
    }

    public void refresh(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array shows as an empty list.
        return data == null ? 0 : data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.commentitem, null);
        }
        final JSONObject item = data.optJSONObject(position);
        // A position that holds no object returns the view unchanged, with whatever a recycled row
        // last showed.
        if (item == null) {
            return convertView;
        }
        // Replies also use the top comment's id, so answering a reply attaches to the same top
        // comment.
        final String id = item.optString("id");
        Glide.with(context).load(item.optString("avatar")).placeholder(R.drawable.ic_stub).error(R.drawable.defaultavatar)
                .into((ImageView) convertView.findViewById(R.id.avatar));
        ((TextView) convertView.findViewById(R.id.nickname)).setText(item.optString("nickname"));
        ((TextView) convertView.findViewById(R.id.time)).setText(item.optString("time"));
        ((TextView) convertView.findViewById(R.id.content)).setText(item.optString("content"));
        convertView.setOnClickListener(replyTo(id, item.optString("nickname")));

        LinearLayout replies = (LinearLayout) convertView.findViewById(R.id.replies);
        // Cleared first because a recycled row still holds the previous comment's reply lines.
        replies.removeAllViews();
        JSONArray sub = item.optJSONArray("item");
        // A missing "item" array gives no reply lines.
        for (int i = 0; sub != null && i < sub.length(); i++) {
            JSONObject reply = sub.optJSONObject(i);
            TextView row = new TextView(context);
            row.setPadding(8, 4, 8, 4);
            row.setTextColor(context.getResources().getColor(R.color.font_content));
            // Example: nickname "Ann" and content "hi" show as "Ann：hi", with a full-width colon.
            row.setText(reply.optString("nickname") + "：" + reply.optString("content"));
            row.setOnClickListener(replyTo(id, reply.optString("nickname")));
            replies.addView(row);
        }
        // Hiding the empty container keeps it from taking space under comments with no replies.
        replies.setVisibility(replies.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private View.OnClickListener replyTo(final String commentId, final String nickname) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prefix ends with a space so the typed reply starts after the name.
                act.showSoftInputFromWindow(commentId, "@" + nickname + " ", "comment");
            }
        };
    }
}
