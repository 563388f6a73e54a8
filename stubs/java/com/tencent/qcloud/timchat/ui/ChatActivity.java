// Stand-in for the Tencent chat UI module's ChatActivity. Extra "identify" (the peer; the
// conversation type the callers add is always C2C). It shows the peer and records the conversation in TIMManagerExt's list
// (once per peer); no messages travel, as there is no IM server.
package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.util.List;

public class ChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String peer = getIntent().getStringExtra("identify");
        TextView title = new TextView(this);
        title.setText(peer);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(0, 24, 0, 24);
        setContentView(title);
        List<TIMConversation> list = TIMManagerExt.getInstance().getConversationList();
        for (TIMConversation c : list) if (c.getPeer().equals(peer)) return;
        list.add(new TIMConversation(peer));
    }
}
