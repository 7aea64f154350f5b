/*
 * Hosts a WebView that shows either an HTML fragment or a URL passed in the Intent extras.
 * setupWebView configures the toolbar, the settings, a client that routes dial, payment and other
 * links, a long-press image saver and a chrome client, then loads the page. For URLs on matching
 * hosts it appends app, user, session and flag parameters first and keeps the final address in
 * currentUrl. Back navigation walks the page history before closing. Lifecycle callbacks pass
 * pause, resume, destroy and activity results on to the WebView and the chrome client.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.CommonResources.StringRes;
import com.ixdelin.mobile.module.common.bridge.JsBridge;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.CustomWebChromeClient;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Kept as a field so onActivityResult can hand results to it.
     */
    private CustomWebChromeClient chromeClient;
    private Toolbar toolbar;
    /**
     * The URL actually loaded, with any appended parameters; navigations to exactly this address
     * are swallowed.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.mcommon_activity_webview);

        setupWebView();
    }

    private void setupWebView() {
        toolbar = findViewById(IdResources.toolbar);
        // When the hide-title extra is true, the toolbar never becomes the action bar, so no arrow
        // handling is set up.
        if (getIntent().getBooleanExtra("intent_key_hide_title", false)) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setTitle(getIntent().getStringExtra("intent_key_title"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps back through page history first and closes the page only when nothing
                    // is left to go back to.
                    if (webView.canGoBack()) {
                        webView.goBack();
                        restoreTitle();
                    } else {
                        finishPage();
                    }
                }
            });
        }

        webView = findViewById(IdResources.common_webview);
        progressBar = findViewById(IdResources.common_webview_progress);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // insecure scripts are blocked on secure pages; insecure images still load
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Any URL containing "prizeList" switches the title; restoreTitle undoes this on
                // going back.
                if (url.contains("prizeList")) {
                    toolbar.setTitle(StringRes.my_prize_title);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView loading the URL itself. A payment URL whose
                // intent fails to parse or start falls through to ActionUtil, whose return value
                // then decides.
                if (url.startsWith("tel:")) {
                    // 加载的url是电话号码，拨打电话
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;// 消费掉这个请求
                } else if (isPaymentScheme(url)) {
                    try {
                        // Clearing the component and adding the browsable category leave
                        // resolution to the system by action and data. When no app handles it, the
                        // thrown exception is caught.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        //找不到应用不处理
                    }
                } else {
                    if (!TextUtils.isEmpty(currentUrl) && url.equals(currentUrl)) {
                        return true;
                    }
                }

                // Only URLs containing all three markers also pass the title extra, which may be
                // null.
                if (url.contains("maxh5") && url.contains("spa") && url.contains("huichang")) {
                    return ActionUtil.handleUrlWithTitle(WebViewActivity.this, new String[]{url, getIntent().getStringExtra("intent_key_title")});
                } else {
                    return ActionUtil.handleUrl(WebViewActivity.this, url);
                }
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits, plain or inside a link, get the dialog and consume the long
                // press; other hits return false so the default handling runs.
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // 如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存图片的对话框
                    new AlertDialog.Builder(WebViewActivity.this)
                            .setItems(new String[]{"保存图片到本地"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //获取图片的路径
                                    String saveImgUrl = hitTestResult.getExtra();
                                    // The dialog has a single item, so index 0 is the only case;
                                    // getExtra() holds the image URL for these hit types.
                                    switch (which) {
                                        case 0:
                                            //下载图片到本地
                                            saveImage(saveImgUrl);
                                            break;
                                    }
                                }
                            })
                            .show();
                    return true;
                }
                return false;
            }
        });

        // The toolbar is given to the chrome client only when no title extra was passed.
        if (TextUtils.isEmpty(getIntent().getStringExtra("intent_key_title"))) {
            chromeClient = new CustomWebChromeClient(this, toolbar);
        } else {
            chromeClient = new CustomWebChromeClient(this);
        }
        webView.setWebChromeClient(chromeClient);

        // Inline content takes priority; the URL is used only when content is empty.
        String content = getIntent().getStringExtra("intent_key_content");
        currentUrl = getIntent().getStringExtra("intent_key_url");
        if (!TextUtils.isEmpty(content)) {
            // A fragment is wrapped through JsBridge.formatContent into the adapter template and
            // gets the bridge. A full document beginning with "<html>" loads as is, without the
            // bridge.
            if (!content.startsWith("<html>")) {
                String title = getString(StringRes.com_web_mobile_adapter);
                webView.loadDataWithBaseURL("", String.format(title, JsBridge.formatContent(content)), "text/html", "UTF-8", "");
                webView.addJavascriptInterface(new JsBridge(WebViewActivity.this), "android_bridge");
            } else {
                webView.loadData(getIntent().getStringExtra("intent_key_content"), "text/html; charset=UTF-8", null);
            }
        } else {
            if (!TextUtils.isEmpty(currentUrl)) {
                String sessionToken = null;
                String host = Uri.parse(currentUrl).getHost();
                // Matches the maxdocker name with one letters-only suffix, optionally after
                // subdomains; a suffix containing a dot does not match.
                if (host != null && host.toLowerCase().matches("(.*\\.)?maxdocker\\.[a-z]+")) {
                    if (currentUrl.contains("?")) {
                        currentUrl = currentUrl.concat("&maxleap_appid=").concat(getString(StringRes.app_id));
                    } else {
                        currentUrl = currentUrl.concat("?maxleap_appid=").concat(getString(StringRes.app_id));
                    }
                    // The user parameters may start with "&" because the app id step always leaves
                    // a "?"; the session token is read only when a user id exists.
                    String userId = UserManager.getInstance().getUserId(this);
                    if (!TextUtils.isEmpty(userId)) {
                        sessionToken = UserManager.getInstance().getSessionToken(this);
                        currentUrl = currentUrl.concat("&maxleap_userid=").concat(userId)
                                .concat("&maxleap_sessiontoken=").concat(sessionToken);
                    }
                    currentUrl = currentUrl.concat("&platform=Android");
                }

                // The appEnv flag is added once for URLs containing the share host, with "?" or
                // "&" depending on whether a query exists.
                if (currentUrl.contains(ShareHelper.getHost(this)) && !currentUrl.contains("appEnv=app")) {
                    if (currentUrl.contains("?")) {
                        currentUrl = currentUrl.concat("&appEnv=app");
                    } else {
                        currentUrl = currentUrl.concat("?appEnv=app");
                    }
                }

                // The session token is masked before the url is logged
                String loggedUrl = TextUtils.isEmpty(sessionToken) ? currentUrl : currentUrl.replace(sessionToken, "***");
                ToastUtils2.log("url:" + loggedUrl);
                webView.addJavascriptInterface(new JsBridge(WebViewActivity.this), "android_bridge");
                webView.loadUrl(currentUrl);
            } else {
                // With neither content nor URL, the empty view replaces the WebView.
                webView.setVisibility(View.GONE);
                findViewById(IdResources.common_webview_empty).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prefix test only; any URL starting with "alipay" counts.
     */
    public boolean isPaymentScheme(String url) {
        return url.startsWith("alipays:") || url.startsWith("alipay") ||
                url.startsWith("weixin:") || url.startsWith("wechat:");
    }

    /**
     * Resets the title only while it is the prize title, replacing it with the title extra, which
     * may be null.
     */
    private void restoreTitle() {
        if (TextUtils.equals(toolbar.getTitle(), getString(StringRes.my_prize_title))) {
            toolbar.setTitle(getIntent().getStringExtra("intent_key_title"));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            restoreTitle();
        } else {
            super.onBackPressed();
        }
    }

    protected void finishPage() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The WebView pauses before the activity does and resumes after it.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        chromeClient.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and the field is null afterwards.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * 保存图片到本地
     */
    @SuppressLint("CheckResult")
    public void saveImage(final String saveImgUrl) {
        //获取相应权限
        new RxPermissions(this).request("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Consumer<Boolean>() {
                    // RxPermissions emits true only when both permissions are granted; otherwise
                    // nothing happens. The download starts on a new thread that builds and
                    // executes the save task.
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadImage(saveImgUrl);
                                }
                            }).start();
                        }
                    }
                });
    }

    /**
     * 开启异步线程保存图片
     */
    private void downloadImage(final String imageUrl) {

        // doInBackground returns the saved path or null, and onPostExecute passes it to
        // onSaveFinished. The streams are fields so they can be closed again there.
        AsyncTask<Void, Void, String> saveTask = new AsyncTask<Void, Void, String>() {

            String filePath;
            InputStream inputStream;
            OutputStream outputStream;

            protected String saveImageFile(Void... params) {

                // A random name means each save makes a new file rather than overwriting one.
                String name = UUID.randomUUID().toString();
                String dirPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Ixdelin";
                File dir = new File(dirPath);
                dir.mkdirs();

                filePath = dirPath + "/" + name + ".jpg";
                try {
                    URL url = new URL(imageUrl);
                    inputStream = url.openStream();
                    if (inputStream == null) {
                        return null;
                    }
                    outputStream = new FileOutputStream(filePath);

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }

                } catch (Exception e) {
                    // Any failure while opening, copying or closing returns null, so no scan or
                    // success toast follows.
                    ToastUtils2.show(WebViewActivity.this, getString(StringRes.dialog_save_failed));
                    return null;
                }
                return filePath;
            }

            @Override
            protected String doInBackground(Void... params) {
                return saveImageFile(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onSaveFinished(result);
            }

            protected void onSaveFinished(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    // The file is announced both through MediaScannerConnection and the scan-file
                    // broadcast.
                    MediaScannerConnection.scanFile(WebViewActivity.this,
                            new String[]{result}, null, null);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(result))));
                    ToastUtils2.show(WebViewActivity.this, getString(StringRes.dialog_save_success));
                }
                // Closing is attempted again whatever the result; any exception, including one
                // from a stream never opened, is ignored.
                try {
                    inputStream.close();
                    outputStream.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        };
        saveTask.execute();
    }
}
