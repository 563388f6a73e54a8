// Stand-in for ShareSDK's Platform (a share target). Here the only target is Android's own share
// sheet, named "Android"; ShareParams carries what a customize callback overrides for it.
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Values a callback sets for this platform; null leaves OnekeyShare's own value. */
    public static class ShareParams {
        public String title, text, url;

        public void setShareType(int type) {
            // A text share always carries the link, so every type is shared the same way.
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            // A text/plain share carries no image.
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
