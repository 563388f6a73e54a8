// Stand-in for Tencent IM's TIMConversation: one chat with a peer, as listed by TIMManagerExt.
package com.tencent.imsdk;

public class TIMConversation {
    private final String peer;

    public TIMConversation(String peer) {
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }
}
