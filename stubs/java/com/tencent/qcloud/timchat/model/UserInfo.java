// Stand-in for the Tencent chat UI module's UserInfo: the IM account logged in (null when none).
package com.tencent.qcloud.timchat.model;

public class UserInfo {
    private static final UserInfo INSTANCE = new UserInfo();
    private String id;

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
