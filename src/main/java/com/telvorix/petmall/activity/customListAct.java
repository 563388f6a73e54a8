/*
 * Lists the peers of the IM SDK's conversations in a plain ArrayAdapter and opens ChatActivity for
 * the tapped peer as a one-to-one chat. The list is rebuilt from the SDK on each onResume.
 */
package com.telvorix.petmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvorix.petmall.R;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM conversations (customer service chats); a tap opens the chat with that peer.
 */
public class customListAct extends BaseActivity {
    private ArrayAdapter<String> adapter;
    /**
     * Backs the adapter directly: it is refilled in place and never replaced, so the adapter keeps
     * seeing it.
     */
    private final List<String> peers = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customlist);
        ListView listView = (ListView) findViewById(R.id.listView);
        // Each row shows the peer identifier in the name view of customlist_item.
        adapter = new ArrayAdapter<String>(this, R.layout.customlist_item, R.id.name, peers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(customListAct.this, ChatActivity.class);
                // ChatActivity gets the peer under "identify" and the C2C conversation type.
                intent.putExtra("identify", peers.get(position));
                intent.putExtra("type", TIMConversationType.C2C);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chats opened meanwhile join the list.
        peers.clear();
        for (TIMConversation conversation : TIMManagerExt.getInstance().getConversationList()) {
            peers.add(conversation.getPeer());
        }
        // Needed because the list was changed directly, not through the adapter.
        adapter.notifyDataSetChanged();
    }

    public void goback(View view) {
        finish();
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }
}
