/*
 * Shows one chapter of a knowledge product in a WebView and keeps the reader's place in text-only
 * chapters. `init` builds the product page URL, starts an async product fetch, then sets up the
 * toolbar and the WebView. `loadChapter` fetches the chapter and hands it to `showChapter`, which
 * fills the title and watch count and loads the chapter HTML. For chapters whose content types are
 * exactly {1}, `showChapter` restores the last saved scroll offset and tracks progress in a scroll
 * listener. `onStop` saves that progress to the local database. `initWebView` must run before
 * `showChapter`, because the views it uses are looked up there.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.BaseBusinessActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.bridge.JsBridge;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.db.ChapterEntity;
import com.ixdelin.mobile.module.common.models.db.DaoManagerHelper;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KnowledgeChapterActivity extends BaseBusinessActivity {

    public TextView titleView;
    public WebView webView;
    public Chapter chapter;
    public String productId;
    public Product product;
    public String url;
    /**
     * Reading state shared by the scroll listener in `showChapter` and by `onStop`:
     * `scrolledToEnd` marks that the bottom of the viewport reached the bottom of the WebView,
     * `scrollY` holds the last offset short of the end, and `readProgress` holds the percent seen.
     */
    public boolean scrolledToEnd = false;
    public int scrollY;
    public float readProgress;
    public Toolbar toolbar;
    public TextView chapterTitleView;
    public TextView readCountView;
    protected Context context;
    protected CommonDialog loadingDialog;
    protected NestedScrollView scrollView;
    /**
     * Bound to the main looper, so the delayed scroll restores in `showChapter` run on the UI
     * thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The dialog is built on the first call and reused after that; once `onDestroy` has cleared
     * `context`, calls show nothing.
     */
    public void showLoading() {
        if (loadingDialog == null && context != null) {
            loadingDialog = new CommonDialog.LoadingDialogBuilder(context).setLayout(BusinessResource.layout.mcommon_dialog_progress_new).build();
            loadingDialog.show();
        } else if (context != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && context != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The product id comes from the intent, and `?uid=` is appended only for a non-empty user id,
     * e.g. id "42" with user "7" gives base + "/mall/product/42?uid=7". The product fetch is
     * asynchronous, so the toolbar and WebView are set up without waiting for it.
     */
    public void init() {
        context = KnowledgeChapterActivity.this;
        productId = getIntent().getStringExtra("intent_key_product_id");
        url = ShareHelper.getBaseUrl(this) + "/mall/product/" + productId;
        String userId = UserManager.getInstance().getUserId(this);
        if (!TextUtils.isEmpty(userId)) {
            url += "?uid=" + userId;
        }
        loadProduct();
        initToolbar();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing `context` makes `showLoading` and `hideLoading` do nothing on a destroyed
        // activity.
        if (context != null) {
            context = null;
        }
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(BusinessResource.id.toolbar);
        titleView = (TextView) findViewById(BusinessResource.id.title);
        titleView.setText(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This screen has no search, so the shared toolbar's search view is hidden.
        findViewById(BusinessResource.id.search).setVisibility(View.GONE);
    }

    protected void initWebView() {
        chapterTitleView = (TextView) findViewById(BusinessResource.id.chapter_title);
        readCountView = (TextView) findViewById(BusinessResource.id.read_count);
        webView = (WebView) findViewById(BusinessResource.id.chapter_webview);
        scrollView = (NestedScrollView) findViewById(BusinessResource.id.mcms_show_area);

        // Enable javascript
        webView.getSettings().setJavaScriptEnabled(true);

        // Auto fit when page load.
        webView.getSettings().setLoadWithOverviewMode(true);
        // A wide viewport together with overview mode scales the page to the screen width, and the
        // single-column layout wraps text to that width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);
        WebSettings settings = webView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With no cache, every load fetches fresh content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        // 是否自动加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setGeolocationEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(false);
        // Set WebView client to deal url.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page load to give the body a 4% margin; `void 0` makes the
                // `javascript:` URL evaluate to undefined, so the WebView keeps the current page
                // instead of replacing it with a result.
                String script = "javascript:document.body.style.margin=\"4%\"; void 0";
                webView.loadUrl(script);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(KnowledgeChapterActivity.this);
                builder.setMessage(KnowledgeChapterActivity.this.getString(BusinessResource.string.ssl_error));
                builder.setPositiveButton(KnowledgeChapterActivity.this.getString(BusinessResource.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(KnowledgeChapterActivity.this.getString(BusinessResource.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links leave this WebView and its bridge: the app opens them, web pages in
                // their own screen.
                ActionUtil.handleUrl(KnowledgeChapterActivity.this, url, "");
                // Returning true stops the WebView from navigating by itself; `ActionUtil` decides
                // where the link goes.
                return true;
            }
        });
    }

    /**
     * Needs a non-null `chapter` and a prior `initWebView`. Empty text content hides the WebView
     * and leaves the no-content placeholder visible. Otherwise the prepared and adapted HTML is
     * wrapped in a format string resource and loaded with an empty base URL.
     */
    public void showChapter() {
        chapterTitleView.setText(chapter.getChapterTitle());
        readCountView.setText(String.valueOf(chapter.getWatchNum()));
        if (TextUtils.isEmpty(chapter.getTextContent())) {
            webView.setVisibility(View.GONE);
        } else {
            findViewById(BusinessResource.id.chapter_no_content).setVisibility(View.GONE);
            String html = String.format(getString(BusinessResource.string.com_web_mobile_adapter),
                    JsBridge.adaptHtml(JsBridge.prepareHtml(chapter.getTextContent())));
            // Registered before the load, so scripts in the page loaded next can call it as
            // `android_bridge`.
            webView.addJavascriptInterface(new JsBridge(this), "android_bridge");
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            webView.getTop();

            // Text-only chapters restore the last saved reading position
            if (chapter.getContentTypes() != null && chapter.getContentTypes().size() == 1 && chapter.getContentTypes().contains(1)) {
                final List<ChapterEntity> chapters = DaoManagerHelper.getManager().queryChapter(chapter.getId());
                if (chapters != null && chapters.size() > 0) {
                    showLoading();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The last row returned is taken as the latest save. A chapter read to
                            // the end was saved with scrollY 0, so it reopens at the top.
                            scrollView.scrollTo(0, chapters.get(chapters.size() - 1).getScrollY());
                            hideLoading();
                        }
                    }, 800);
                } else {
                    showLoading();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);
                            hideLoading();
                        }
                    }, 500);
                }
            }
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The end counts as reached when scroll offset plus viewport height meets the
                    // WebView height, e.g. 2000 + 800 >= 2800.
                    if ((scrollY + scrollView.getMeasuredHeight()) >= webView.getHeight()) {
                        readProgress = 100;
                        scrolledToEnd = true;
                    } else {
                        scrolledToEnd = false;
                        KnowledgeChapterActivity.this.scrollY = scrollY;
                        // Progress is the share of the WebView above the viewport's bottom, e.g.
                        // (600 + 800) * 100 / 2800 = 50. `scrollY` is updated only in this branch,
                        // so it keeps the last offset short of the end.
                        readProgress = (scrollY + scrollView.getMeasuredHeight()) * 100f / webView.getHeight();
                    }
                }
            });
        }
    }

    /**
     * On failure `product` stays as it was, and no message is shown.
     */
    public void loadProduct() {
        BusinessApiManager.getInstance().getProduct(productId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                setProduct((Product) response);
            }

            public void setProduct(Product product) {
                KnowledgeChapterActivity.this.product = product;
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    public void loadChapter(String id) {
        BusinessApiManager.getInstance().getChapter(id, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                setChapter((Chapter) response);
            }

            public void setChapter(Chapter chapter) {
                KnowledgeChapterActivity.this.chapter = chapter;
                // The sticky event stays on the bus, so a subscriber that registers later still
                // receives the chapter id. It is posted only when the content types include 2.
                if (chapter != null && chapter.getContentTypes() != null && chapter.getContentTypes().contains(2)) {
                    EventBus.getDefault().postSticky(new AMEvent.UpdateAdapter(chapter.getId()));
                }
                hideLoading();
                showChapter();
            }

            @Override
            public void onFail(Throwable e) {
                // `chapter` keeps its previous value, and `showChapter` is not called.
                ToastUtils2.showError(KnowledgeChapterActivity.this, e);
                hideLoading();
            }
        });
    }

    @Override
    protected void onStop() {
        // Save the reading progress of text-only chapters
        if (chapter != null && chapter.getContentTypes() != null && chapter.getContentTypes().size() == 1 && chapter.getContentTypes().contains(1)) {
            if (scrolledToEnd) {
                ChapterEntity entity = new ChapterEntity.Builder().setProductId(productId).setChapterId(chapter.getId()).setScrollY(0).setProgress(100).setChapterType(1).create();
                DaoManagerHelper.getManager().addChapter(entity);
            } else {
                DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder().setProductId(productId).setChapterId(chapter.getId()).setScrollY(scrollY).setProgress((int) readProgress).setChapterType(1).create());
            }
        }
        super.onStop();
    }
}
