// Stand-in for Tencent's TLS login library. logout(id) ends that account's IM login: the
// conversations opened under it are dropped.
package com.tencent.qcloud.tlslibrary.service;

import com.tencent.imsdk.ext.message.TIMManagerExt;

public class TlsBusiness {
    public static void logout(String id) {
        if (id != null) TIMManagerExt.getInstance().getConversationList().clear();
    }
}
