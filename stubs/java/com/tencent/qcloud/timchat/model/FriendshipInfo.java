// Stand-in for the Tencent chat UI module's FriendshipInfo: the friend ids cached for the logged-in account.
// This plain chat stand-in fetches none, so clear() on logout just empties the cache.
package com.tencent.qcloud.timchat.model;

import java.util.HashSet;
import java.util.Set;

public class FriendshipInfo {
    private static final FriendshipInfo INSTANCE = new FriendshipInfo();
    private final Set<String> ids = new HashSet<>();

    public static FriendshipInfo getInstance() {
        return INSTANCE;
    }

    public void clear() {
        ids.clear();
    }
}
