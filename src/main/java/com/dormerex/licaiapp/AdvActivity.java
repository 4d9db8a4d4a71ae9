package com.dormerex.licaiapp;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web page screen: the app's title bar with the given title over a WebView that loads the given
 * url. Extras: url, title (banners and the promotion dialog).
 */
public class AdvActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_adv);
        setOnBackClickListener(this);
        // A missing "title" extra gives null here.
        setTopTitle(getPageTitle());
        WebView webView = (WebView) findViewById(R.id.webView);
        // Pages shown here may run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getPageUrl());
    }

    /**
     * Overridable so a subclass can take title and url from elsewhere, as
     * NewbieClassDetailActivity does with its Newbie.
     */
    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }
}
