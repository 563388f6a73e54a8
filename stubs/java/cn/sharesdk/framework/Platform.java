// Stand-in for ShareSDK's Platform (a share target) and its ShareParams, which the callers' customize
// callbacks fill for the platforms they name. OnekeyShare's stand-in shares through Android's own
// chooser alone and never asks a callback, so the params are kept by nobody.
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;

    public String getName() {
        return "Android";
    }

    public static class ShareParams {
        public void setShareType(int type) {}
        public void setTitle(String title) {}
        public void setText(String text) {}
        public void setImageUrl(String imageUrl) {}
        public void setUrl(String url) {}
    }
}
