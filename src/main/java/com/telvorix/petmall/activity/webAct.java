package com.telvorix.petmall.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvorix.petmall.R;

/**
 * Shows a page: extra "content" is a URL when "type" is "link", else HTML; "title" heads it.
 */
public class webAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webView);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        String content = getIntent().getStringExtra("content");
        if ("link".equals(getIntent().getStringExtra("type"))) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    public void goback(View view) {
        finish();
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }
}
