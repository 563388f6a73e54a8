// Stand-in for Tencent IM's TIMManagerExt. Holds the conversations opened so far in this process
// (ChatActivity adds them, TlsBusiness.logout drops them).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;

import java.util.ArrayList;
import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt INSTANCE = new TIMManagerExt();
    private final List<TIMConversation> conversations = new ArrayList<>();

    public static TIMManagerExt getInstance() {
        return INSTANCE;
    }

    public List<TIMConversation> getConversationList() {
        return conversations;
    }
}
