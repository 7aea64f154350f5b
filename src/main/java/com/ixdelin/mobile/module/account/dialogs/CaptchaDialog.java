/*
 * Shows a captcha page in a WebView inside a dialog that cannot be cancelled, and reports the
 * result through CertificationCallback. The constructor builds the page URI with version and
 * platform query parameters. onCreate inflates the layout, wires up the WebView and fixes the
 * window height. The page reports back through a JsBridge exposed as android_bridge: a successful
 * result goes to the callback, anything else shows a failure toast, and the dialog dismisses in
 * both cases. The close icon destroys the WebView and dismisses.
 */
package com.ixdelin.mobile.module.account.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.common.bridge.JsBridge;
import com.ixdelin.mobile.module.common.listeners.CertificationCallback;
import com.ixdelin.mobile.module.common.listeners.CertificationListener;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.Certification;

public class CaptchaDialog extends Dialog {
    private static String CAPTCHA_URL = "https://web.example/m/captcha/aliyun/index.html";
    private View dialogView;
    private Context context;
    private CertificationCallback callback;
    private Uri captchaUri;
    private String version = "20200727001";
    private String platform = "android";

    public CaptchaDialog(Context context, int themeResId, CertificationCallback callback) {
        super(context, themeResId);
        this.context = context;
        this.callback = callback;
        // The result is the base URL followed by ?v= with the version field and &platform=android.
        Uri.Builder builder = Uri.parse(CAPTCHA_URL).buildUpon();
        builder.appendQueryParameter("v", version);
        builder.appendQueryParameter("platform", platform);
        captchaUri = builder.build();
    }

    public CaptchaDialog(Context context, CertificationCallback callback) {
        this(context, AccountResource.Style.dialog, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWebView();
        // Back and outside touches cannot close the dialog, so it ends only through a bridge
        // result or the close icon.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the height is set, to 146dp converted by screen density; the width comes from the
        // theme.
        params.height = DensityUtils.dp2px(context, 146);
        getWindow().setAttributes(params);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(AccountResource.Layout.maccount_dialog_man_machine_certification, null, false);
        setContentView(dialogView);
        WebView webView = (WebView) dialogView.findViewById(AccountResource.Id.webview);
        final TextView mHintText = (TextView) dialogView.findViewById(AccountResource.Id.tv_hint);
        // The hint stays hidden until the page finishes loading.
        mHintText.setVisibility(View.GONE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes each opening fetch a fresh captcha page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Any reported resource error switches the view to the bundled 404 page.
                webView.loadUrl("file:///android_asset/404.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(AccountResource.String.ssl_error));
                builder.setPositiveButton(context.getString(AccountResource.String.dialog_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                builder.setNegativeButton(context.getString(AccountResource.String.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                builder.create().show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ToastUtils2.logInfo("url  : " + url);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once loaded, the page is scrolled down 40dp and the hint is revealed.
                webView.scrollTo(0, DensityUtils.dp2px(context, 40));
                mHintText.setVisibility(View.VISIBLE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        final JsBridge jsBridge = new JsBridge(context);
        jsBridge.setCertificationListener(new CertificationListener() {
            @Override
            public void onResult(Certification certification) {
                // Codes 0, 200 and 600 count as success; for example, 600 reaches the callback,
                // while 500, a null certification or null data shows the failure toast.
                if (certification != null && certification.data != null && (certification.data.code == 0
                        || certification.data.code == 200 || certification.data.code == 600)) {
                    if (callback != null) {
                        callback.onCertified(certification);
                    }
                } else {
                    ToastUtils2.showToast(context, context.getString(AccountResource.String.certification_fail));
                }
                // The dialog dismisses whatever the result was.
                dismiss();
            }
        });
        // The page's script calls the bridge under the name android_bridge.
        webView.addJavascriptInterface(jsBridge, "android_bridge");
        webView.loadUrl(String.valueOf(captchaUri));

        dialogView.findViewById(AccountResource.Id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is destroyed before dismissing, so it cannot be reused afterwards.
                webView.destroy();
                dismiss();
            }
        });
    }
}
