/*
 * Shows one module's form as a web page in a WebView, or a sign-in prompt when the form needs an
 * account the user lacks. onCreateView reuses or inflates the view, sets up the WebView in
 * initViews, then calls loadFormDetail. That request decides needRegister from the server payload,
 * and showFormOrSignIn either reveals the sign-in layout or calls loadUrl. onResume rechecks login
 * after returning from the login screen, and onNetworkChanged reloads a page whose load reported
 * an error.
 */
package com.ixdelin.mobile.module.formset.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.bridge.JsBridge;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.DataHelper;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.formset.R;
import com.ixdelin.mobile.module.formset.api.FormsetApiClient;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FormsetFragment extends BaseFragment {

    private WebView webView;
    private Context context;
    private DataHelper chromeClient;
    private ProgressBar progressBar;

    private RelativeLayout signInLayout;
    private FrameLayout webViewContainer;

    private View view;

    /**
     * Keyed by module name. A SoftReference lets memory pressure reclaim the cached view, in which
     * case get() yields null and a fresh view is inflated.
     */
    private HashMap<String, SoftReference<View>> viewCache = new HashMap<>();

    /**
     * The WebViewClient sets this on any resource error; onNetworkChanged clears it when it
     * retries.
     */
    private boolean loadError;

    private Module module;
    /**
     * Holds the last address built by loadUrl; shouldOverrideUrlLoading compares navigations
     * against it.
     */
    private String url;
    private String userId;

    /**
     * Becomes true once the form detail request finishes, successfully or not. It stops onResume
     * from acting before needRegister is known.
     */
    private boolean dataLoaded;
    private boolean needRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        Bundle arguments = getArguments();
        if (arguments != null) {
            module = (Module) arguments.getSerializable("module");

            // The map entry can exist while its referent has been cleared, so view may still be
            // null after this.
            if (viewCache.get(module.getModule()) != null) {
                view = viewCache.get(module.getModule()).get();
            }
        }

        if (view == null) {
            // Removing the cleared entry lets the put below store a fresh reference, because that
            // put is skipped while the key exists.
            if (viewCache.containsKey(module.getModule())) {
                viewCache.remove(module.getModule());
            }
            view = inflater.inflate(R.layout.mformset_fragment_form, container, false);
            initToolbar(view);
            initViews(view);
        }

        initViews(view);

        // If we are re-using a view, we must make sure it has not yet been attached to a parent
        ViewGroup root = (ViewGroup) view.getParent();
        if (root != null) {
            root.removeView(view);
        }

        if (!viewCache.containsKey(module.getModule())) {
            viewCache.put(module.getModule(), new SoftReference<>(view));
        }

        // The user id is read before loadFormDetail because showFormOrSignIn decides on it.
        userId = UserManager.getInstance().getUserId(context);
        loadFormDetail();

        return view;
    }

    private void initViews(View view) {

        signInLayout = (RelativeLayout) view.findViewById(R.id.sign_in_layout);
        signInLayout.findViewById(R.id.do_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.goToLogin(context);
            }
        });

        webViewContainer = (FrameLayout) view.findViewById(R.id.webview_container);

        // The WebView and progress bar are created only in an empty container. A reused view
        // already holds them as children 0 and 1, which the lookups at the end of this method rely
        // on.
        if (webViewContainer.getChildCount() == 0) {
            // 初始化WebView
            webView = new WebView(context);
            //设置WebView属性,能够执行Javascript脚本
            webView.getSettings().setLoadWithOverviewMode(true);
            // Every page load is fetched from the network rather than from the WebView cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            // A fixed text zoom of 100 keeps the page from following the system font scale.
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Page scripts can reach the JsBridge under the name "android_bridge".
            webView.addJavascriptInterface(new JsBridge(context), "android_bridge");
            //设置Web视图
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    loadError = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from loading the form's own address again.
                    // Any other link goes to ActionUtil.handleUrl, whose result decides whether
                    // the WebView skips loading it.
                    if (url.equals(FormsetFragment.this.url)) {
                        return true;
                    } else {
                        // needLogin is true when the after_login_goto_url string resource is
                        // non-empty.
                        boolean needLogin = !TextUtils.isEmpty(context.getString(R.string.after_login_goto_url));
                        return ActionUtil.handleUrl(context, url, needLogin);
                    }
                }

            });

            webView.getSettings().setAllowFileAccess(true);
            // A private app directory named "database" serves as the geolocation database path.
            String databasePath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setGeolocationDatabasePath(databasePath);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setBlockNetworkLoads(false);

            webViewContainer.addView(webView);

            progressBar = new ProgressBar(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            progressBar.setLayoutParams(params);
            webViewContainer.addView(progressBar);

            // The progress bar stays hidden until onPageStarted shows it.
            progressBar.setVisibility(View.GONE);
        }

        webView = (WebView) webViewContainer.getChildAt(0);
        progressBar = (ProgressBar) webViewContainer.getChildAt(1);
    }

    private void loadUrl() {
        // With base B and module m, a signed-out user gets B/m?platform=Android&appEnv=app. A
        // signed-in user gets the user id and session token parameters before the platform ones.
        url = ShareHelper.getBaseUrl(context).concat("/").concat(module.getModule());
        if (TextUtils.isEmpty(userId)) {
            url = url.concat("?platform=Android&appEnv=app");
        } else {
            url = url.concat("?maxleap_userid=")
                    .concat(userId)
                    .concat("&maxleap_sessiontoken=")
                    .concat(UserManager.getInstance().getSessionToken(context))
                    .concat("&platform=Android&appEnv=app");
        }
        webView.loadUrl(url);
        // A new DataHelper replaces the chrome client on every call, so onActivityResult reaches
        // the latest one.
        initChromeClient();
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvailable) {
        // A retry happens only when the network is back, the user is logged in, and the last load
        // reported an error.
        if (isNetworkAvailable && !UserManager.getInstance().isNotLoggedIn(context)
                && loadError) {
            loadError = false;
            webView.reload();
        }
    }

    private void initChromeClient() {
        chromeClient = new DataHelper(this);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // This handles a return from the login screen for a form that needs registration. If the
        // user is now logged in, the id is refreshed and the form loads; if still logged out, the
        // sign-in prompt stays.
        if (dataLoaded && needRegister && (TextUtils.isEmpty(userId) || UserManager.getInstance().isNotLoggedIn(context))) {
            if (!UserManager.getInstance().isNotLoggedIn(context)) {
                userId = UserManager.getInstance().getUserId(context);
                signInLayout.setVisibility(View.GONE);
                webViewContainer.setVisibility(View.VISIBLE);
                loadUrl();
            } else {
                signInLayout.setVisibility(View.VISIBLE);
                webViewContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before the fragment's own pause handling.
        webView.onPause();
        super.onPause();
    }

    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(module.getNavTitle());
    }

    private void loadFormDetail() {

        FormsetApiClient.getInstance().getFormDetail(module.getModule(), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                dataLoaded = true;
                // A null body marks the data as loaded but toggles neither layout.
                if (body != null) {
                    try {
                        JSONObject json = new JSONObject(new String(body.bytes()));
                        // A missing flag requires registration, and otherwise only a value
                        // optBoolean reads as true does. For example, {} needs login, while
                        // {"needRegister":false} shows the form without login.
                        if (!json.has("needRegister")) {
                            needRegister = true;
                        } else {
                            if (json.optBoolean("needRegister")) {
                                needRegister = true;
                            } else {
                                needRegister = false;
                            }
                        }
                    } catch (Exception e) {
                        // An unreadable or unparsable body is treated as needing registration.
                        needRegister = true;
                    } finally {
                        // Runs on both the success and the exception path, so the screen is always
                        // updated once a body arrives.
                        showFormOrSignIn();
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                dataLoaded = true;
                // A failed request falls back to requiring registration.
                needRegister = true;
                showFormOrSignIn();
            }
        });
    }

    private void showFormOrSignIn() {
        // The sign-in prompt appears only when registration is needed and no user id is known.
        // Otherwise the form loads, without credentials if userId is empty.
        if (needRegister && TextUtils.isEmpty(userId)) {
            signInLayout.setVisibility(View.VISIBLE);
            webViewContainer.setVisibility(View.GONE);
        } else {
            signInLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webViewContainer.setVisibility(View.VISIBLE);
            loadUrl();
        }
    }
}
