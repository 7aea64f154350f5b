/*
 * Shows a product's HTML description in a WebView inside a scroll view, with a spinner over the
 * page while it loads. Two versions can be shown. The mobile version wraps the content in a format
 * string resource, and a second version is built from simpleDetail by DetailHelper. A button
 * switches between them and keeps the current one in its tag. Links tapped in the page go to
 * ActionUtil instead of loading in the WebView, page scripts can reach a JsBridge named
 * android_bridge, and a DataHelper acts as the chrome client and receives activity results. The
 * WebView is destroyed together with the fragment's view.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.common.bridge.JsBridge;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.DataHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.DetailHelper;
import com.ixdelin.mobile.module.common.widget.VerticalViewPager;

public class ProductWebDetailFragment extends Fragment {
    private NestedScrollView scrollView;
    private WebView webView;
    private Activity activity;
    private ImageButton pcDetailButton;
    private ProgressBar progressBar;
    /**
     * After onCreate with arguments present, this is never null or blank.
     */
    private String content;
    private String simpleDetail;
    private ImageButton backTopButton;
    private DataHelper chromeClient;

    public static ProductWebDetailFragment newInstance(String content, String simpleDetail) {
        ProductWebDetailFragment fragment = new ProductWebDetailFragment();
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("simpleDetail", simpleDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
            simpleDetail = args.getString("simpleDetail");
            // Missing or whitespace-only content is replaced by the empty string resource, so the
            // page shows that text.
            if (content == null || content.trim().isEmpty()) {
                content = getString(BusinessResource.StringIds.empty);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(BusinessResource.LayoutIds.mbusiness_fragment_product_web_detail, container, false);
        initViews(view);
        return view;
    }

    @SuppressWarnings("deprecation")
    private void initViews(View view) {
        activity = getActivity();
        scrollView = (NestedScrollView) view.findViewById(BusinessResource.ViewIds.scroll_view);
        pcDetailButton = (ImageButton) view.findViewById(BusinessResource.ViewIds.btn_pc_detail);
        backTopButton = (ImageButton) view.findViewById(BusinessResource.ViewIds.btn_back_top);
        FrameLayout webviewContainer = (FrameLayout) view.findViewById(BusinessResource.ViewIds.webview_container);
        // The spinner is built in code and added to the container after the WebView, so the
        // FrameLayout draws it centred on top of the page.
        progressBar = new ProgressBar(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        progressBar.setLayoutParams(params);
        // An empty result means there is no second version; the branch below depends on this.
        final String simpleContent = DetailHelper.getInstance(activity).getComputerDetail(simpleDetail);
        webView = new WebView(activity.getApplicationContext());
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes the WebView skip its cache when loading resources.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Page scripts reach the bridge under the global name android_bridge.
        webView.addJavascriptInterface(new JsBridge(activity), "android_bridge");

        webviewContainer.addView(webView);
        webviewContainer.addView(progressBar);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner that loadContent shows, once for each finished page load.
                progressBar.setVisibility(View.GONE);
                ToastUtils2.log("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, so every tapped
                // link goes through ActionUtil.
                ActionUtil.handleUrl(activity, url, "");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Both dialog buttons call handler.cancel(), so a page with a certificate error is
                // never loaded.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(activity.getString(BusinessResource.StringIds.ssl_error));
                builder.setPositiveButton(activity.getString(BusinessResource.StringIds.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(activity.getString(BusinessResource.StringIds.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }
        });


        // The chrome client is set before any content is loaded.
        initChromeClient();

        // The content is passed through JsBridge.formatContent and then placed into the mobile
        // format string resource.
        final String mobileContent = String.format(getString(BusinessResource.StringIds.com_web_mobile_adapter), JsBridge.formatContent(content));

        // With no second version, the button is hidden and the mobile version is shown. The tag is
        // still set to the phone icon, so the tag and the icon stay consistent.
        if (TextUtils.isEmpty(simpleContent)) {
            pcDetailButton.setVisibility(View.GONE);
            loadContent(mobileContent);
            pcDetailButton.setImageResource(BusinessResource.DrawableIds.ic_phone_details);
            pcDetailButton.setTag(BusinessResource.DrawableIds.ic_phone_details);
        } else {
            // Otherwise the second version is shown first, and the tag records it so the first tap
            // switches to the mobile version.
            loadContent(simpleContent);
            pcDetailButton.setTag(BusinessResource.DrawableIds.ic_computer_details);
        }

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the inner view to the top and then moves the enclosing vertical pager
                // back to its first page. The pager is found by id in the activity and may be
                // absent.
                scrollView.smoothScrollTo(0, 0);
                VerticalViewPager parentViewPager = (VerticalViewPager) getActivity().findViewById(BusinessResource.ViewIds.vertical_viewpager);
                if (parentViewPager == null) return;
                parentViewPager.setCurrentItem(0, true);
            }
        });

        pcDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the drawable id of the version on screen. For example, a phone tag
                // switches the icon and tag to the computer icon and loads simpleContent.
                if ((int) pcDetailButton.getTag() == BusinessResource.DrawableIds.ic_phone_details) {
                    pcDetailButton.setImageResource(BusinessResource.DrawableIds.ic_computer_details);
                    pcDetailButton.setTag(BusinessResource.DrawableIds.ic_computer_details);
                    loadContent(simpleContent);
                } else if ((int) pcDetailButton.getTag() == BusinessResource.DrawableIds.ic_computer_details) {
                    pcDetailButton.setImageResource(BusinessResource.DrawableIds.ic_phone_details);
                    pcDetailButton.setTag(BusinessResource.DrawableIds.ic_phone_details);
                    loadContent(mobileContent);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadContent(final String content) {
        progressBar.setVisibility(View.VISIBLE);

        // The HTML is loaded from a string with an empty base URL and UTF-8 encoding.
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is not cached, so each onCreateView builds a new WebView and each onDestroyView
        // destroys it.
        webView.removeAllViews();
        webView.destroy();
    }

    private void initChromeClient() {
        chromeClient = new DataHelper(this);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is passed to the chrome client, which is created in initViews.
        chromeClient.handleActivityResult(requestCode, resultCode, intent);
    }

}
