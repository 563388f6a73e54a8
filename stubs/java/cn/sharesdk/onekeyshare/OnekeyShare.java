// Stand-in for ShareSDK's OnekeyShare (one-tap share UI). show(ctx) hands the title, text and URL
// to Android's share chooser (ACTION_SEND, text/plain). The chooser is the only target, a platform
// the callers' customize callbacks never name, so the callback is kept but never asked.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title, text, url;

    // No authorisation, image or site name in a text/plain share.
    public void disableSSOWhenAuthorize() {}
    public void setImageUrl(String imageUrl) {}
    public void setSite(String site) {}
    public void setSiteUrl(String siteUrl) {}
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {}

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        String body = url == null ? text : text == null || text.isEmpty() ? url : text + " " + url;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(send, title));
    }
}
