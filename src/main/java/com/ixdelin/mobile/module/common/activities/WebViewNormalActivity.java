/*
 * Shows a web page, or HTML text when no "url" extra is given, in a WebView with JavaScript and
 * DOM storage on, scaled to the screen width. A WebChromeClient drives the progress bar.
 * onBackPressed steps back through the page history before leaving, and onDestroy destroys the
 * WebView.
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.tianma.yigou.R;

/**
 * A plain web page under a toolbar, on the system WebView. Extras: "url" opens that address;
 * otherwise "intent_key_content" is shown as HTML (agreements and policies come as HTML text).
 * "intent_key_title" titles the toolbar. Back goes back in the page history first.
 */
public class WebViewNormalActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_webview_normal);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("intent_key_title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ProgressBar progressBar = findViewById(R.id.webview_normal_progress);
        webView = findViewById(R.id.webview_normal);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // With a plain WebViewClient, links load inside this view instead of going to an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while loading and hides once progress reaches 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        String url = getIntent().getStringExtra("url");
        // A non-empty "url" takes priority, and any "intent_key_content" is then ignored.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            String content = getIntent().getStringExtra("intent_key_content");
            // Missing content shows a blank page instead of passing null.
            webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen only when there is no earlier page to return to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy so the WebView is released while the activity is
            // still being torn down.
            webView.destroy();
        }
        super.onDestroy();
    }
}
