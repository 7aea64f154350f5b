package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.tianma.yigou.R;

/**
 * The pay page of a third-party channel ("intent_key_url", titled "intent_key_title"). When the
 * page goes on to an address with "paySuccess" the payment is done: the screen closes with
 * RESULT_OK; an address with "payCancel" closes it without.
 */
public class ThridPayWebViewActivity extends BaseActivity {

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
        findViewById(R.id.webview_normal_progress).setVisibility(View.GONE);
        WebView webView = findViewById(R.id.webview_normal);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("paySuccess")) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                if (url.contains("payCancel")) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("intent_key_url"));
    }
}
