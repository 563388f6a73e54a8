// Stand-in for the Tencent chat UI module's GroupInfo: the group ids cached for the logged-in account.
// This plain chat stand-in fetches none, so clear() on logout just empties the cache.
package com.tencent.qcloud.timchat.model;

import java.util.HashSet;
import java.util.Set;

public class GroupInfo {
    private static final GroupInfo INSTANCE = new GroupInfo();
    private final Set<String> ids = new HashSet<>();

    public static GroupInfo getInstance() {
        return INSTANCE;
    }

    public void clear() {
        ids.clear();
    }
}
