/*
 * Shows a reservation's description as HTML in a WebView that is built in code and placed in a
 * layout container, with a centered progress bar above it. onCreate takes the description from a
 * ReserveDetailActivity host, or an empty-text string if there is none. initView sets up the
 * WebView, its clients and the buttons, then loads either a page from ContentCache or the
 * description wrapped in a mobile template. A toggle button switches between those two pages. Link
 * clicks go to ActionUtil rather than navigating the WebView, activity results are forwarded to
 * the chrome client, and onDestroyView destroys the WebView so the next view is rebuilt.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.DataHelper;
import com.ixdelin.mobile.module.common.utils.StatusBarUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.bridge.JsBridge;
import com.ixdelin.mobile.module.reverse.ReserveResources;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;

/**
 * Shows the reservation description in a WebView, and can switch to a page taken from ContentCache
 * when that page is not empty.
 */
public class ReserveWebDetailFragment extends BaseFragment {

    private ProgressBar progressBar;
    /**
     * The WebChromeClient installed by initWebChromeClient, kept so onActivityResult can forward
     * results to it.
     */
    private DataHelper chromeClient;
    private WebView webView;
    /**
     * Key looked up in ContentCache in initView; a null or empty cached page hides the toggle
     * button and leaves only the mobile page.
     */
    private String htmlContent;
    private String desc;
    /**
     * Read from the arguments in onCreate; when true, initView pushes the scroll view down by the
     * status bar height plus the action bar height.
     */
    private boolean addHead;
    private Activity activity;

    private NestedScrollView scrollView;
    private ImageButton pcDetailButton;
    private ImageButton backTopButton;

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so this fragment must be created with an
        // arguments bundle; a missing key reads as false.
        addHead = getArguments().getBoolean("addHead", false);
        // Only a ReserveDetailActivity host supplies a description; with any other host desc stays
        // null and takes the fallback below.
        if (getActivity() instanceof ReserveDetailActivity) {
            desc = ((ReserveDetailActivity) getActivity()).getReserve().getDesc();
        }
        // Whitespace-only text also counts as empty, so desc is never null or blank once onCreate
        // returns.
        if (desc == null || desc.trim().isEmpty()) {
            desc = getString(CommonResources.StringRes.empty);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Captured before initView runs, because initView and every WebView callback use this
        // field.
        activity = getActivity();
        // The root view is inflated once and reused until onDestroyView destroys its WebView, so
        // the WebView and its listeners are built once per view.
        if (rootView == null) {
            rootView = inflater.inflate(ReserveResources.LayoutRes.mreserve_fragment_reserve_web_detail, container, false);
            initView(rootView);
        }
        return rootView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initView(View root) {
        scrollView = root.findViewById(ReserveResources.IdRes.scroll_view);
        pcDetailButton = root.findViewById(ReserveResources.IdRes.btn_pc_detail);
        backTopButton = root.findViewById(ReserveResources.IdRes.btn_back_top);

        FrameLayout containerLayout = root.findViewById(ReserveResources.IdRes.webview_container);

        // The spinner is added to the FrameLayout after the WebView, so it draws on top of it;
        // loadHtml shows it and onPageFinished hides it.
        progressBar = new ProgressBar(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressBar.setLayoutParams(lp);

        // A non-empty cached page is loaded first and enables the toggle; otherwise only the
        // mobile page is used.
        final String PCHtml = com.ixdelin.mobile.module.common.widget.ContentCache.getInstance(activity)
                .get(htmlContent);

        webView = new WebView(activity.getApplicationContext());
        webView.getSettings().setLoadWithOverviewMode(true);
        // No cache and JavaScript on; the wide viewport with overview mode zooms wide pages out to
        // fit the screen, and SINGLE_COLUMN lays text in one column.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Page scripts reach JsBridge through the global name android_bridge.
        webView.addJavascriptInterface(new JsBridge(activity), "android_bridge");

        containerLayout.addView(webView);
        containerLayout.addView(progressBar);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                ToastUtils2.log("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ActionUtil.handleUrl(activity, url, "");
                return true;
            }

            // The certificate error is shown, and the load is cancelled whichever button is tapped.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(activity.getString(ReserveResources.StringRes.ssl_error));
                builder.setPositiveButton(activity.getString(ReserveResources.StringRes.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(activity.getString(ReserveResources.StringRes.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }
        });

        // Must follow the WebView's creation, because it installs the chrome client on webView.
        initWebChromeClient();

        // The description goes through JsBridge.formatContent and is substituted into the mobile
        // adapter format string resource.
        final String mobileHtml = String.format(getString(ReserveResources.StringRes.com_web_mobile_adapter), JsBridge.formatContent(desc));

        // Even with the toggle hidden, its tag is set to the phone drawable, so the tag always
        // holds an Integer before the click listener can read it.
        if (TextUtils.isEmpty(PCHtml)) {
            pcDetailButton.setVisibility(View.GONE);
            loadHtml(mobileHtml);
            pcDetailButton.setImageResource(ReserveResources.DrawableRes.ic_phone_details);
            pcDetailButton.setTag(ReserveResources.DrawableRes.ic_phone_details);
        } else {
            // The cached page is shown first, and the computer tag records that; the button image
            // stays as the layout defines it.
            loadHtml(PCHtml);
            pcDetailButton.setTag(ReserveResources.DrawableRes.ic_computer_details);
        }

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the enclosing NestedScrollView, not the WebView, back to its top.
                scrollView.smoothScrollTo(0, 0);
            }
        });

        pcDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the drawable id of the page now showing. A phone tag switches to
                // the cached page, a computer tag switches to the mobile page, and the image and
                // tag are updated to match.
                if ((int) pcDetailButton.getTag() == ReserveResources.DrawableRes.ic_phone_details) {
                    pcDetailButton.setImageResource(ReserveResources.DrawableRes.ic_computer_details);
                    pcDetailButton.setTag(ReserveResources.DrawableRes.ic_computer_details);
                    loadHtml(PCHtml);
                } else if ((int) pcDetailButton.getTag() == ReserveResources.DrawableRes.ic_computer_details) {
                    pcDetailButton.setImageResource(ReserveResources.DrawableRes.ic_phone_details);
                    pcDetailButton.setTag(ReserveResources.DrawableRes.ic_phone_details);
                    loadHtml(mobileHtml);
                }
            }
        });

        if (addHead) {
            // Push the content below the status bar and the action bar
            int[] attrs = {
                    android.R.attr.actionBarSize
            };
            TypedArray ta = activity.obtainStyledAttributes(attrs);
            // Reads the theme's actionBarSize in pixels; the TypedArray is recycled right after.
            // With a 0 top margin, a 72 px status bar and a 168 px action bar, the new top margin
            // is 240 px.
            int actionBarSize = ta.getDimensionPixelSize(0, -1);
            ta.recycle();

            // The cast requires the scroll view's parent to be a RelativeLayout; the margins are
            // changed on the existing params object.
            RelativeLayout.LayoutParams scrollLp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollLp.setMargins(scrollLp.leftMargin,
                    scrollLp.topMargin + StatusBarUtil.getStatusBarHeight(activity) + actionBarSize,
                    scrollLp.rightMargin, scrollLp.bottomMargin);
        }
    }

    private void loadHtml(String html) {
        progressBar.setVisibility(View.VISIBLE);
        // Shows the spinner, then loads the string as UTF-8 HTML with empty base and history URLs;
        // onPageFinished hides the spinner again.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }

    /**
     * Frees the WebView when the fragment's view is torn down; a later onCreateView builds a new
     * one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The WebView is emptied and destroyed, and rootView is cleared so the next onCreateView
        // inflates a new view and builds a new WebView.
        webView.removeAllViews();
        webView.destroy();
        rootView = null;
    }

    private void initWebChromeClient() {
        chromeClient = new DataHelper(this);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // chromeClient is assigned in initView, so forwarding works only once the view has been
        // created.
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }
}
