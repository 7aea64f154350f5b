/*
 * Shows the PayPal express checkout page in a WebView and reports its outcome to the listener
 * stored in PaypalPay. The page URL and the toolbar title come from the intent extras
 * intent_key_url and intent_key_title. Every exit path goes through deliverResult: the toolbar
 * arrow, back press, a success or cancel redirect and a load error. deliverResult clears the
 * listener, so only the first outcome is delivered.
 */
package com.ixdelin.mobile.module.common.pay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.maxleap.exception.MLException;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class MLPaypalActivity extends BaseActivity {

    private Toolbar toolbar;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.mcommon_activity_paypal);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("intent_key_title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverResult(null, new PayException("Pay cancel"));
                finish();
            }
        });
        webView = (WebView) findViewById(IdResources.common_webview);
        progressBar = (ProgressBar) findViewById(IdResources.common_webview_progress);

        // Caching, app cache and saved form data are turned off, and JavaScript is enabled for the
        // checkout page.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true); //开启javascript
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSaveFormData(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Redirects are matched by substring. The success path delivers bill "0" with no
                // error and the cancel path delivers a PayException. Both close the screen, and
                // the URL is still passed on to the default handling.
                if (url != null && url.contains("http://www.maxleap.cn/android/paypal/express/paySuccess")) {
                    deliverResult("0", null);
                    finish();
                } else if (url != null && url.contains("http://www.maxleap.cn/android/paypal/express/payCancel")) {
                    deliverResult(null, new PayException("Pay cancel"));
                    finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The activity finishes first; then the error description is passed as both the
                // bill and the exception message.
                finish();
                deliverResult(description, new PayException(description));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        // Without a URL nothing is loaded; the WebView and the progress bar are hidden and the
        // empty view is shown instead.
        String url = getIntent().getStringExtra("intent_key_url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            webView.setVisibility(View.GONE);
            findViewById(IdResources.common_webview_empty).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once the listener is null, so a second exit path after a result, such as back
     * after a redirect, reports nothing.
     */
    private void deliverResult(String bill, MLException e) {
        if (PaypalPay.listener == null) {
            return;
        }
        PaypalPay.listener.notifyResult(bill, e);
        PaypalPay.listener = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity first; the cancel is reported afterwards and is dropped if a
        // result was already delivered.
        deliverResult(null, new PayException("Pay cancel"));
    }
}
