// Stand-in for ShareSDK's OnekeyShare (one-tap share UI). show(ctx) hands the title, text and URL
// to Android's share chooser (ACTION_SEND, text/plain), after the customize callback has had its
// say for the platform "Android".
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
    private String title, text, url;
    private ShareContentCustomizeCallback callback;

    public void disableSSOWhenAuthorize() {
        // The share sheet needs no authorisation.
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        // A text/plain share carries no image.
    }

    public void setSite(String site) {
        // The share sheet shows no site name.
    }

    public void setSiteUrl(String siteUrl) {
        // The link shared is the one given to setUrl.
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Platform.ShareParams p = new Platform.ShareParams();
        if (callback != null) callback.onShare(new Platform("Android"), p);
        String t = p.title != null ? p.title : title;
        String body = p.text != null ? p.text : text;
        String link = p.url != null ? p.url : url;
        if (link != null) body = body == null || body.isEmpty() ? link : body + " " + link;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, t).putExtra(Intent.EXTRA_TITLE, t)
                .putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, t);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
