/*
 * Shows one product's detail page and its bottom action bar. onCreate reads the product id and the
 * group extras from the intent and builds the toolbar, a three-tab indicator and the buttons. It
 * then requests the product, the user's favorite state and a visitor-browse id. When the product
 * arrives, handleProduct either shows the action bar or shows a shop-closed or out-of-delivery
 * notice instead. It then places a ProductDetailFragment in the container, and refreshButtons sets
 * the cart, buy and group buttons from the product's promotion, presale and distribution fields.
 * Scrolling selects the matching tab, an optional danmaku feed is polled and shown one item at a
 * time, and onDestroy stops the polling and ends the browse session.
 */
package com.ixdelin.mobile.module.business.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.ixdelin.mobile.module.business.adapters.DanmaKuInfoAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.area.ChooseAreaHolder;
import com.ixdelin.mobile.module.business.fragments.ProductDetailFragment;
import com.ixdelin.mobile.module.business.models.DanmakuInfo;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.analytics.ProductViewTracker;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.IntentHelper;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.NotificationUtils;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.StatusBarUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.ViewUtils;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.FavorProduct;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.models.SupportProduct;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.common.widget.ToggleImageButton;
import com.ixdelin.mobile.module.common.widget.ToolbarAlphaBehavior;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.UiUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.IndicatorView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.NavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.TitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.titles.SimpleTitleView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseBusinessActivity implements View.OnClickListener {

    /**
     * Read from a boolean resource in onCreate. When true, initViews hides the customer-service
     * entry, the shop area and the bottom divider line.
     */
    private boolean supplyChain = false;
    /**
     * 86 dp converted to pixels. It is subtracted from each section's top so that a tab's scroll
     * target leaves room above the section. At a density of 3 it is 258 px.
     */
    private int topOffset = 0;
    private Context context;
    private Toolbar toolbar;
    private ToolbarAlphaBehavior toolbarBehavior;
    private TextView toolbarTitle;
    private TextView tvAddToGroup;
    private ImageButton btnShare, btnCart;
    private TextView mTvAddToCart, mTvAddToCartExtra, mTvBuyNow, mTvBuyNowExtra, mTvMerchantRest, mTvNotInDelivery;
    private LinearLayout mBuyNowLayout;
    private LinearLayout mAddToCartLayout;
    private RelativeLayout addFavorLayout;
    private TextView addFavorTv;
    private ToggleImageButton addFavorBtn;
    private RelativeLayout customerService;
    private MagicIndicator tabLayoutIndicator;
    private View btnLayout;
    private ImageButton backTopBtn;
    private NestedScrollView nestedScrollView;
    private LinearLayout bottomLayout;
    private RecyclerView danmuRecyclerView;
    private DanmaKuInfoAdapter danmuAdapter;
    /**
     * The full danmaku list from the latest fetch. handleDanmakus replaces it on the main thread,
     * and danmuHandler reads it while it shows items one by one.
     */
    private volatile LinkedList<DanmakuInfo> danmuList;
    /**
     * Counts user interactions: each click handled by onClick, each tab-title click, back-to-top
     * and reminder click, and each loss of window focus. onBackPressed sends its extra browse
     * event only while this is still 0.
     */
    private int focusChangeCount;


    private Product product;
    /**
     * Price chosen by refreshButtons, updateGroupPrice or updateButtonState for the current button
     * mode, with member pricing applied where those methods call PriceFormatter.
     */
    private long currentPrice;
    private String productId;
    /**
     * Id returned by startVisitorBrowse. It stays 0 when the call fails or the response has no
     * "id", and onDestroy then skips the end-of-browse request.
     */
    private long visitorBrowseId;
    private String userId;
    /**
     * Id of this product's favorite record. It is taken from the first queryFavor result or from
     * the addFavor response, and removeFavor sends it to the server.
     */
    private String favorId;
    /**
     * Set when the product has distribution benefits of at least 1. The add-to-cart button then
     * opens sharing instead of adding to the cart.
     */
    private boolean isDistributable;
    private String shareUrl;

    /**
     * Result of the sign-up window test in updateButtonState. When true, the add-to-cart label
     * switches to the sign-up text.
     */
    private boolean isPanicAttend;
    /**
     * Set only in the presale deposit branch of refreshButtons. It makes the add-to-cart click
     * pass action 6 instead of 1 to the fragment.
     */
    private boolean presellDeposit;
    /**
     * Set when distribution benefits or saved money is at least 1 and the profit display is
     * enabled. It makes the buy-now click pass action 5 instead of 3.
     */
    private boolean hasDistributionProfits;

    /**
     * Group id and group price from the intent, defaulting to 0. Both are handed unchanged to the
     * fragment.
     */
    private int groupId;
    private int groupPrice;

    /**
     * Scroll offsets where the comment and detail sections begin. -1 means the offset has not been
     * measured yet; each is measured on the first scroll event and then kept.
     */
    private int commentScrollY = -1;
    private int webScrollY = -1;
    /**
     * Tab matching the current scroll position: 0 for product, 1 for comments, 2 for detail. The
     * scroll listener compares against it so the indicator is only updated when the section
     * changes.
     */
    private int currentTab = 0;

    private ProductDetailFragment detailFragment;
    public boolean freshLeadMode;
    private Button cartNumButton;
    private CompositeDisposable disposables;
    /**
     * Created with the activity even when the danmaku feed is not set up. onDestroy cancels it in
     * either case.
     */
    Timer danmuTimer = new Timer();
    TimerTask danmuTask;
    /**
     * True between onResume and onPause, and also set by setupDanmu. The timer task only requests
     * danmaku while it is true, so polling stops while the page is not in the foreground.
     */
    private boolean viewUseable;
    /**
     * Position in danmuList of the next item to display. It wraps back to 0 after the last item
     * and is reset whenever a new list arrives.
     */
    private AtomicInteger danmuIndex = new AtomicInteger(0);
    /**
     * Glide request options that use the same default detail drawable as placeholder and error
     * image. They center-crop, then crop to a circle, and skip the fade-in animation.
     */
    public final RequestOptions requestOptions = new RequestOptions()
            .error(CommonResources.DrawableRes.def_item_details)
            .placeholder(CommonResources.DrawableRes.def_item_details)
            .centerCrop()
            .transform(new CircleCrop())
            .dontAnimate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_product_detail);

        // Read once here so the favorite query started below has a user id. onResume reads it
        // again after a possible login.
        this.userId = UserManager.getInstance().getUserId(this);
        context = this;
        topOffset = DensityUtils.dpToPx(context, 86);
        supplyChain = context.getResources().getBoolean(BusinessResource.BoolRes.supplyChain);

        // The id may arrive as a String extra or as an int extra. When the string is empty or
        // missing, the int extra is used, so a missing id of either kind becomes "0".
        productId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(productId)) {
            productId = getIntent().getIntExtra("id", 0) + "";
        }
        groupId = getIntent().getIntExtra("intent_key_group_id", 0);
        groupPrice = getIntent().getIntExtra("intent_key_group_price", 0);
        // Views must exist before the requests below are started, because their callbacks write to
        // these views.
        initViews();
        // The action bar stays hidden until handleProduct decides which of the bar, the closed
        // notice or the delivery notice to show.
        bottomLayout.setVisibility(View.GONE);


        fetchProductData(productId);
        queryFavor(productId);

        // Created before setupDanmu because the timer task adds each danmaku subscription to this
        // container. The first tick runs one second after scheduling.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        // The danmaku feed only starts when the app-wide selectedIds set exists and contains 2.
        if (CommonLibApp.getInstance().selectedIds != null && CommonLibApp.getInstance().selectedIds.contains(2)) {
            setupDanmu();
        }
        loadVisitorBrowseId();
    }

    /**
     * 配置弹幕
     */
    private void setupDanmu() {
        viewUseable = true;
        danmuRecyclerView = findViewById(BusinessResource.ViewIds.recycler_danmu);
        danmuRecyclerView.setLayoutManager(new LinearLayoutManager(ProductDetailActivity.this));
        danmuAdapter = new DanmaKuInfoAdapter(BusinessResource.LayoutIds.mbusiness_item_danmaku_info, false, 18);
        danmuRecyclerView.setAdapter(danmuAdapter);
        // The fall-down layout animation is replayed through scheduleLayoutAnimation each time the
        // handler adds an item.
        danmuRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, BusinessResource.AnimRes.layout_animation_fall_down));
        // Only adds the spacing decoration when none is attached yet, so calling setupDanmu again
        // does not stack spacing.
        if (danmuRecyclerView.getItemDecorationCount() == 0) {
            danmuRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, DensityUtils.dpToPx(context, 12)));
        }
        danmuList = new LinkedList<>();
        // Runs on the Timer's own background thread and only builds the request. The request runs
        // on the io scheduler and its results are handled on the main thread, where the views and
        // danmuList are touched.
        danmuTask = new TimerTask() {
            @Override
            public void run() {
                DebugLog.debug("isViewUseable-->" + viewUseable);
                if (viewUseable) {
                    disposables.add(RxApiManager.getInstance()
                            .getProductDanmakuList(productId, 31L)
                            .unsubscribeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Object>() {
                                @Override
                                public void onNext(Object danmakus) {
                                    handleDanmakus((List<DanmakuInfo>) danmakus);
                                }

                                // A null list keeps the current list and the display loop
                                // unchanged. A non-null list, even an empty one, replaces the list
                                // and restarts the display from index 0.
                                private void handleDanmakus(List<DanmakuInfo> infos) {
                                    if (infos != null) {
                                        danmuList.clear();
                                        danmuList.addAll(infos);
                                        danmuIndex.set(0);
                                        restartDanmu();
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // A failed fetch sends message 2, which clears the items on
                                    // screen but leaves danmuList and the display loop as they
                                    // are.
                                    if (danmuHandler != null) {
                                        Message message = Message.obtain();
                                        message.what = 2;
                                        danmuHandler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            }));
                }
            }
        };
        // The first poll runs after 1000 ms, and later polls run every 30000 ms on the same timer.
        danmuTimer.schedule(danmuTask, 1000, 30000);
    }

    private void restartDanmu() {
        // Drops every pending message, including the self-rescheduling display message, so only
        // one display loop runs after the restart.
        danmuHandler.removeCallbacksAndMessages(null);
        if (danmuAdapter != null && danmuAdapter.getData().size() > 0) {
            danmuAdapter.getData().clear();
            danmuAdapter.notifyDataSetChanged();
        }
        // The new loop starts 500 ms after the on-screen items are cleared.
        Message message = Message.obtain();
        message.what = 1;
        danmuHandler.sendMessageDelayed(message, 500);
    }

    /**
     * Runs on the main looper and drives the display loop. Message 1 shows the next item,
     * schedules message 2 to clear it after 4000 ms, and schedules itself again after 5000 ms.
     * Each item is therefore visible for about 4 s, then the view is empty for about 1 s.
     */
    private Handler danmuHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // With an empty list nothing is shown, but message 1 is still rescheduled every 5
                // s until a fetch brings items.
                if (danmuList.size() > 0 && danmuIndex.get() < danmuList.size()) {
                    DanmakuInfo danmakuInfo = danmuList.get(danmuIndex.get());
                    if (danmakuInfo != null) {
                        danmuAdapter.getData().add(danmakuInfo);
                        danmuAdapter.notifyDataSetChanged();
                        danmuRecyclerView.scheduleLayoutAnimation();
                        danmuIndex.addAndGet(1);
                        // Wraps the index after the last item. With 3 items the order is 0, 1, 2,
                        // 0 and so on.
                        if (danmuIndex.get() == danmuList.size()) {
                            danmuIndex.set(0);
                        }
                        Message message = Message.obtain();
                        message.what = 2;
                        DebugLog.trace();
                        danmuHandler.sendMessageDelayed(message, 4000);
                    }
                }
                Message.obtain();
                Message message = Message.obtain();
                message.what = 1;
                danmuHandler.sendMessageDelayed(message, 5000);
            } else if (msg.what == 2) {
                // Clears only the adapter's visible items. danmuList and danmuIndex are left as
                // they are.
                danmuAdapter.getData().clear();
                danmuAdapter.notifyDataSetChanged();
            }
        }
    };


    private void loadVisitorBrowseId() {
        // Opens a browse record with type 3 for this product and the app's visitor id. Failures
        // are ignored, which leaves visitorBrowseId at 0.
        CommonApiManager.getInstance().startVisitorBrowse(3, productId, CommonLibApp.getInstance().getVisitorId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                parseVisitorId((ResponseBody) result);
            }

            private void parseVisitorId(ResponseBody responseBody) {
                if (responseBody != null) {
                    try {
                        JSONObject object = new JSONObject(new String(responseBody.bytes()));
                        // optLong returns 0 when "id" is missing, which keeps onDestroy from
                        // sending an end-of-browse request.
                        visitorBrowseId = object.optLong("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    /**
     * Index 0 shows the tab indicator and hides the plain title; any other index does the reverse.
     * Each switch slides one view out and the other in.
     */
    public void toggleTitleAndTabs(int index) {
        if (index == 0) {
            toolbarTitle.setVisibility(View.GONE);
            tabLayoutIndicator.setVisibility(View.VISIBLE);
            toolbarTitle.startAnimation(AnimationUtils.loadAnimation(this, BusinessResource.AnimRes.slide_out_up));
            tabLayoutIndicator.startAnimation(AnimationUtils.loadAnimation(this, BusinessResource.AnimRes.slide_in_up));
        } else {
            toolbarTitle.setVisibility(View.VISIBLE);
            tabLayoutIndicator.setVisibility(View.GONE);
            toolbarTitle.startAnimation(AnimationUtils.loadAnimation(this, BusinessResource.AnimRes.slide_in_up));
            tabLayoutIndicator.startAnimation(AnimationUtils.loadAnimation(this, BusinessResource.AnimRes.slide_out_up));
        }
    }

    private void initViews() {
        // Must run first: initToolbar assigns btnCart and tabLayoutIndicator, which the scroll
        // listener and the click setup below use.
        initToolbar();
        nestedScrollView = (NestedScrollView) findViewById(BusinessResource.ViewIds.nested_scroll_view);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //滑动的悬浮控制
                if (commentScrollY == -1) {
                    // Section tops are measured lazily because the fragment's content is not laid
                    // out when the listener is attached. Example: a comment list top of 1500 px
                    // and a web layout top of 3000 px, with topOffset 258, give 1242 and 2742.
                    commentScrollY = findViewById(BusinessResource.ViewIds.product_comment_recyclerview).getTop() - topOffset;
                }
                if (webScrollY == -1) {
                    webScrollY = findViewById(BusinessResource.ViewIds.web_layout).getTop() - topOffset;
                }
                // With the offsets above, scrollY 1000 selects tab 0, scrollY 2000 selects tab 1
                // and scrollY 3000 selects tab 2.
                if ((scrollY >= 0 && scrollY < commentScrollY)) {
                    if (currentTab != 0) {
                        tabLayoutIndicator.onPageSelected(0);
                        currentTab = 0;
                        tabLayoutIndicator.getNavigator().notifyDataSetChanged();
                        // The back-to-top layout is only visible while the detail section (tab 2)
                        // is in view.
                        btnLayout.setVisibility(View.GONE);
                    }
                } else if (scrollY < webScrollY) {
                    if (currentTab != 1) {
                        tabLayoutIndicator.onPageSelected(1);
                        currentTab = 1;
                        tabLayoutIndicator.getNavigator().notifyDataSetChanged();
                        btnLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (currentTab != 2) {
                        tabLayoutIndicator.onPageSelected(2);
                        currentTab = 2;
                        tabLayoutIndicator.getNavigator().notifyDataSetChanged();
                        btnLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        tabLayoutIndicator = (MagicIndicator) findViewById(BusinessResource.ViewIds.tab_layout);
        mTvAddToCart = findViewById(BusinessResource.ViewIds.add_to_cart);
        mTvAddToCartExtra = findViewById(BusinessResource.ViewIds.add_to_cart_extra);
        mAddToCartLayout = findViewById(BusinessResource.ViewIds.ll_add_to_cart);
        bottomLayout = findViewById(BusinessResource.ViewIds.bottom);
        mTvMerchantRest = findViewById(BusinessResource.ViewIds.merchant_rest);
        mTvNotInDelivery = findViewById(BusinessResource.ViewIds.tv_product_not_in_delivery);
        mBuyNowLayout = findViewById(BusinessResource.ViewIds.ll_buy_now);
        mTvBuyNow = findViewById(BusinessResource.ViewIds.buy_now);
        mTvBuyNowExtra = findViewById(BusinessResource.ViewIds.buy_now_extra);
        btnCart.setOnClickListener(this);
        mAddToCartLayout.setOnClickListener(this);
        mBuyNowLayout.setOnClickListener(this);
        // The buy-now layout gets a corner radius of 5 and the add-to-cart and group buttons get
        // 10.
        ViewUtils.applyCornerRadius(this, mBuyNowLayout, 5);
        ViewUtils.applyCornerRadius(this, mAddToCartLayout, 10);
        addFavorLayout = findViewById(BusinessResource.ViewIds.add_favor);
        addFavorTv = findViewById(BusinessResource.ViewIds.add_favor_tv);
        addFavorBtn = findViewById(BusinessResource.ViewIds.add_favor_icon);
        customerService = findViewById(BusinessResource.ViewIds.customer_service);
        addFavorLayout.setOnClickListener(this);
        customerService.setOnClickListener(this);
        findViewById(BusinessResource.ViewIds.business_shop_area).setOnClickListener(this);
        if (supplyChain) {
            customerService.setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.business_shop_area).setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.business_bottom_line).setVisibility(View.GONE);
        } else {
            customerService.setVisibility(View.VISIBLE);
            findViewById(BusinessResource.ViewIds.business_shop_area).setVisibility(View.VISIBLE);
            findViewById(BusinessResource.ViewIds.business_bottom_line).setVisibility(View.VISIBLE);
        }

        tvAddToGroup = findViewById(BusinessResource.ViewIds.add_to_group);
        ViewUtils.applyCornerRadius(this, tvAddToGroup, 10);
        // The group button starts with the disabled background. refreshButtons and
        // updateButtonState change it later.
        ViewUtils.applyDisabledBackground(tvAddToGroup);

        btnLayout = findViewById(BusinessResource.ViewIds.btn_layout);
        // Hidden until the scroll listener reaches the detail section.
        btnLayout.setVisibility(View.GONE);
        backTopBtn = findViewById(BusinessResource.ViewIds.btn_back_top);
    }

    private void initToolbar() {
        // init toolbar
        toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbarTitle = toolbar.findViewById(BusinessResource.ViewIds.toolbar_title);
        toolbarTitle.setText(BusinessResource.StringIds.activity_product_detail_title);
        setSupportActionBar(toolbar);
        // The up arrow is routed to onBackPressed below, so leaving with it also goes through the
        // browse-event check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The plain title starts hidden and the tab indicator is shown in its place.
        toolbarTitle.setVisibility(View.GONE);
        btnShare = (ImageButton) findViewById(BusinessResource.ViewIds.toolbar_share);
        btnShare.setOnClickListener(this);
        btnCart = (ImageButton) findViewById(BusinessResource.ViewIds.cart);
        cartNumButton = (Button) findViewById(BusinessResource.ViewIds.cart_num);
        cartNumButton.setVisibility(View.GONE);
        tabLayoutIndicator = (MagicIndicator) findViewById(BusinessResource.ViewIds.tab_layout);
        //indicator widget
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Sets the pivot the navigator scrolls titles around to 0.65 of its width.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public TitleView getTitleView(Context context, final int index) {
                // Each title is chosen by position: 0 for product, 1 for comments, any other
                // position for detail.
                SimpleTitleView simplePagerTitleView = new ColorTitleView(context);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (index == 0) {
                    simplePagerTitleView.setText(BusinessResource.StringIds.pro_activity_detail_tab_product);
                } else if (index == 1) {
                    simplePagerTitleView.setText(BusinessResource.StringIds.pro_activity_detail_tab_comment);
                } else {
                    simplePagerTitleView.setText(BusinessResource.StringIds.pro_activity_detail_tab_detail);
                }
                simplePagerTitleView.setNormalColor(getResources().getColor(BusinessResource.ColorRes.navigation_bar_tab_fc));
                simplePagerTitleView.setSelectedColor(getResources().getColor(BusinessResource.ColorRes.navigation_bar_fc));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tab click counts as interaction. It jumps straight to the cached
                        // section offset and passes the same offset to toolbarBehavior so the
                        // toolbar fade matches the jump.
                        focusChangeCount++;
                        if (index == 0) {
                            scrollToTop();
                        } else if (index == 1) {
                            nestedScrollView.scrollTo(0, commentScrollY);
                            toolbarBehavior.applyScrollOffset(toolbar, commentScrollY);
                        } else if (index == 2) {
                            nestedScrollView.scrollTo(0, webScrollY);
                            toolbarBehavior.applyScrollOffset(toolbar, webScrollY);
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UiUtil.dpToPx(context, 3.0));
                indicator.setLineWidth(UiUtil.dpToPx(context, 25.0));
                indicator.setRoundRadius(UiUtil.dpToPx(context, 0.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(BusinessResource.ColorRes.navigation_bar_fc));
                return indicator;
            }

            @Override
            public int getCount() {
                // Must stay at 3 to match the three title texts and the three scroll ranges in the
                // scroll listener.
                return 3;
            }
        });

        tabLayoutIndicator.setNavigator(commonNavigator);

        // Both gradient ends are transparent, so the toolbar starts see-through. mutate gives this
        // drawable its own state so that changing it does not affect other drawables.
        final int[] toolbarColors = {Color.TRANSPARENT, Color.TRANSPARENT};
        GradientDrawable toolbarGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, toolbarColors);
        toolbarGradient.mutate();
        toolbar.setBackgroundDrawable(toolbarGradient);
        StatusBarUtil.setStatusBarColor(this, 0, context.getResources().getColor(BusinessResource.ColorRes.color_primary), toolbar);
        // The toolbar must be a CoordinatorLayout child whose behavior is a ToolbarAlphaBehavior;
        // otherwise the cast or the calls below fail.
        toolbarBehavior = (ToolbarAlphaBehavior) ((CoordinatorLayout.LayoutParams) toolbar.getLayoutParams()).getBehavior();
        toolbarBehavior.setGradientColors(toolbarColors);
        // The toolbar fades over two thirds of the screen width, for example 720 px on a 1080 px
        // wide screen.
        toolbarBehavior.setFadeDistance(DensityUtils.getScreenWidth(context) * 2 / 3);
        toolbarBehavior.setFadeViews(new View[]{tabLayoutIndicator});
        toolbarBehavior.setButtonBackgrounds(btnShare.getBackground(), btnCart.getBackground());
    }

    public void scrollToTop() {
        // fullScroll moves focus and scrolls up. scrollTo(0, 0) then pins the exact top, and the
        // toolbar fade is reset to offset 0 to match.
        nestedScrollView.fullScroll(View.FOCUS_UP);
        nestedScrollView.scrollTo(0, 0);
        toolbarBehavior.applyScrollOffset(toolbar, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes danmaku polling, which onPause stops.
        viewUseable = true;
        // Refreshes the cart badge on every resume, since the cart may have changed in another
        // screen.
        List<ProductData> cartItems = CartManager.getInstance(getApplicationContext()).getCartItems();
        if (cartNumButton != null) {
            if (cartItems != null && cartItems.size() != 0) {
                cartNumButton.setVisibility(View.VISIBLE);
                updateCartBadge();
            } else {
                cartNumButton.setVisibility(View.GONE);
            }
        }
        // Rebuilt on each resume so a user who just logged in gets a uid parameter. For product
        // 123 and user 45 it is the share base URL plus "/mall/product/123?uid=45".
        shareUrl = ShareHelper.getShareBaseUrl(this) + "/mall/product/" + productId;
        userId = UserManager.getInstance().getUserId(context);
        if (!TextUtils.isEmpty(userId)) {
            shareUrl = shareUrl + "?uid=" + userId;
        }
    }

    private void fetchProductData(String productId) {
        BusinessApiManager.getInstance().loadProduct(productId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleProduct((Product) result);
            }

            private void handleProduct(Product product) {
                ToastUtils2.logDebug("fetchProductData product : " + product);
                // Decides what the bottom area shows. A mall with openUp equal to 1 gets the
                // merchant-rest notice. A product without delivery and with post type 2, when the
                // fresh-lead resource is on, gets the not-in-delivery notice and sets
                // freshLeadMode. Every other product shows the action bar.
                if (product != null && product.getMall() != null && product.getMall().getOpenUp() == 1) {
                    bottomLayout.setVisibility(View.GONE);
                    mTvNotInDelivery.setVisibility(View.GONE);
                    mTvMerchantRest.setVisibility(View.VISIBLE);
                } else if (getResources().getBoolean(BusinessResource.BoolRes.fresh_lead_support) && product != null && !product.isSupportDelivery() && product.getPostType() == 2) {
                    freshLeadMode = true;
                    bottomLayout.setVisibility(View.GONE);
                    mTvMerchantRest.setVisibility(View.GONE);
                    mTvNotInDelivery.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    mTvNotInDelivery.setVisibility(View.GONE);
                    mTvMerchantRest.setVisibility(View.GONE);
                }
                // The product must be stored before showDetailFragment, because that method and
                // refreshButtons read it.
                ProductDetailActivity.this.product = product;
                showDetailFragment();
                // Reports the view with the product id, title and category names taken from the
                // product's categories.
                List<String> categoryIds = PanicUtils.extractCategoryNames(ProductDetailActivity.this.product.getCategories());
                ProductViewTracker.track(ProductDetailActivity.this, ProductDetailActivity.this.productId, ProductDetailActivity.this.product.getTitle(), categoryIds);
            }

            @Override
            public void onFail(Throwable e) {
                // Without product data the page cannot work, so a failed load shows the error and
                // closes the activity.
                ToastUtils2.showError(ProductDetailActivity.this, e);
                finish();
            }
        });
    }

    public Product getProduct() {
        return product;
    }

    private void showDetailFragment() {
        // A fresh fragment is built on every call. replace keeps only one fragment in the
        // container, and signUpPanic calls this method again to rebuild the page.
        detailFragment = ProductDetailFragment.newInstance(productId, groupId, groupPrice, product.getDetail(), product.getSimpleDetail());
        // commitAllowingStateLoss lets the transaction go through even when the network callback
        // arrives after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction().replace(BusinessResource.ViewIds.container, detailFragment).commitAllowingStateLoss();
        backTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusChangeCount++;
                ((ProductDetailActivity) context).scrollToTop();
            }
        });
        // Buttons are set after the fragment is created because refreshButtons depends on the same
        // loaded product.
        refreshButtons();
    }

    public void refreshButtons() {
        // Device time decides whether group-buy and presale windows are open. getCurrentPrice and
        // share use server time instead.
        long currentTime = System.currentTimeMillis();
        // Every call first restores the default text, sizes, backgrounds, visibilities and
        // listeners, so nothing from a previous mode remains when the method runs again.
        mTvBuyNow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTvBuyNowExtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ViewUtils.applyAltBackground(this, mBuyNowLayout);
        mTvBuyNow.setText(BusinessResource.StringIds.product_quick_button_text);
        mTvBuyNowExtra.setVisibility(View.GONE);
        mBuyNowLayout.setOnClickListener(this);

        ViewUtils.applyDisabledBackground(mAddToCartLayout);
        mTvAddToCart.setText(BusinessResource.StringIds.productCartTitle);
        mTvAddToCartExtra.setVisibility(View.GONE);
        mAddToCartLayout.setOnClickListener(this);

        presellDeposit = false;
        // Products of type 2 hide add-to-cart. Only the distribution branch below makes it visible
        // again.
        if (product.getType() == 2) {
            mAddToCartLayout.setVisibility(View.GONE);
        }


        // Active group buy means the panic switch is on, the promotion type is 1 or 2, and the
        // group end is still ahead. In that case favorites and buy-now are hidden and the group
        // button is shown.
        if (product.isPanicSwitch() && (product.getPromotionType() == 1 ||
                product.getPromotionType() == 2) && currentTime < product.getGroupEnd()) {
            addFavorLayout.setVisibility(View.GONE);
            mBuyNowLayout.setVisibility(View.GONE);
            tvAddToGroup.setVisibility(View.VISIBLE);
            // Alpha 150 out of 255 dims the add-to-cart background to about 59 percent while the
            // group button is the main action.
            mAddToCartLayout.getBackground().mutate().setAlpha(150);
            long originPrice;
            // The add-to-cart label shows the original price: the first custom attribute's price
            // when attributes exist, otherwise the base price, with member pricing applied.
            if (product.getCustomAttrs() != null && product.getCustomAttrs().size() > 0) {
                originPrice = PriceFormatter.getMemberPrice(context, product.getMemberPriceMap(), product.getCustomAttrs().get(0).getPrice());
            } else {
                originPrice = PriceFormatter.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
            }
            mTvAddToCart.setText(String.format(context.getApplicationContext().getString(BusinessResource.StringIds.bbc_group_purchase_add_to_cart),
                    DensityUtils.formatPrice(originPrice)));
            DensityUtils.emphasizeText(mTvAddToCart);

            // This repeats the outer test, so inside this branch currentPrice always takes the
            // group price.
            if (product.isPanicSwitch() && (product.getPromotionType() == 1 || product.getPromotionType() == 2) && currentTime < product.getGroupEnd()) {
                currentPrice = product.getGroupPrice();
            } else {
                currentPrice = PriceFormatter.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
            }

            tvAddToGroup.setText(String.format(context.getApplicationContext().getString(BusinessResource.StringIds.bbc_group_purchase_add_to_group)));
            DensityUtils.emphasizeText(tvAddToGroup);
            // The group button only gets a click listener once the group has begun. Before that it
            // shows the normal background but does nothing when pressed.
            if (currentTime > product.getGroupBegin()) {
                tvAddToGroup.setOnClickListener(this);
            } else {
                ViewUtils.applyNormalBackground(context, tvAddToGroup);
            }
        } else {
            if (!PanicUtils.isSpecialPrice(product)) {
                // Presale promotion type 7 applies only while its end time is ahead. Before the
                // start, the buy-now button shows the start time in small text and is disabled,
                // and add-to-cart becomes a reminder toggle.
                if (product.getPromotionType() == 7 && currentTime < product.getPresell().getPresellEndAt()) {
                    if (currentTime < product.getPresell().getPresellStartAt()) {
                        mTvBuyNow.setText(new SimpleDateFormat(getString(BusinessResource.StringIds.pre_sell_start_time)).format(new Date(product.getPresell().getPresellStartAt())));
                        mTvBuyNow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        ViewUtils.applyDisabledBackground(mBuyNowLayout);
                        mBuyNowLayout.setOnClickListener(null);
                        mTvBuyNowExtra.setText(String.format(getString(BusinessResource.StringIds.pre_sell_send_time), product.getPresell().getPlanDeliveryTime()));
                        mTvBuyNowExtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        mTvBuyNowExtra.setVisibility(View.VISIBLE);
                        // The reminder flag is stored under the key "bbc" plus the product id,
                        // with the presale start time as the second key. A changed start time
                        // therefore reads as not set.
                        boolean notificationSet = PrefUtil.getFlag(context, "bbc" + product.getId(), String.valueOf(product.getPresell().getPresellStartAt()), false);
                        if (notificationSet) {
                            mTvAddToCart.setText(BusinessResource.StringIds.notification_cancel);
                        } else {
                            mTvAddToCart.setText(BusinessResource.StringIds.notification_set);
                        }
                        mAddToCartLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                focusChangeCount++;
                                // The reminder needs calendar read and write access. The Consumer
                                // gets true only when both permissions are granted; otherwise
                                // nothing happens.
                                RxPermissions rxPermissions = new RxPermissions(ProductDetailActivity.this);
                                rxPermissions.request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                                        .subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean granted) throws Exception {
                                                if (granted) {
                                                    boolean notificationSet = PrefUtil.getFlag(context, "bbc" + product.getId(), String.valueOf(product.getPresell().getPresellStartAt()), false);
                                                    if (notificationSet) {
                                                        NotificationUtils.cancelNotification(context, getString(BusinessResource.StringIds.ixdelin_app_name), getString(BusinessResource.StringIds.pre_sell_notification_content),
                                                                product.getPresell().getPresellStartAt(), new NotificationUtils.Callback() {
                                                                    @Override
                                                                    public void onError(Failure error) {
                                                                        ToastUtils2.showToast(context, BusinessResource.StringIds.notification_cancel_failed);
                                                                    }

                                                                    @Override
                                                                    public void onSuccess() {
                                                                        ToastUtils2.showToast(context, BusinessResource.StringIds.notification_cancel_success);
                                                                        mTvAddToCart.setText(BusinessResource.StringIds.notification_set);
                                                                        PrefUtil.setFlag(context, "bbc" + product.getId(), String.valueOf(product.getPresell().getPresellStartAt()), false);
                                                                    }
                                                                });
                                                    } else {
                                                        // Schedules a reminder between the presale start and
                                                        // five minutes (300000 ms) later. The label and the
                                                        // stored flag change only in the success callback,
                                                        // so a failure leaves both as they were.
                                                        NotificationUtils.scheduleNotification(context, getString(BusinessResource.StringIds.ixdelin_app_name), getString(BusinessResource.StringIds.pre_sell_notification_content),
                                                                product.getPresell().getPresellStartAt(), product.getPresell().getPresellStartAt() + 5 * 60 * 1000, 3, new NotificationUtils.Callback() {
                                                                    @Override
                                                                    public void onError(Failure error) {
                                                                        ToastUtils2.showToast(context, BusinessResource.StringIds.notification_set_failed);
                                                                    }

                                                                    @Override
                                                                    public void onSuccess() {
                                                                        ToastUtils2.showToast(context, BusinessResource.StringIds.pre_sell_notification_content_toast);
                                                                        mTvAddToCart.setText(BusinessResource.StringIds.notification_cancel);
                                                                        PrefUtil.setFlag(context, "bbc" + product.getId(), String.valueOf(product.getPresell().getPresellStartAt()), true);
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                        });
                            }
                        });
                        ViewUtils.applyDisabledBackground(mAddToCartLayout);
                    } else if (product.getPresell().getPresellType() != 1) {
                        mTvBuyNow.setText(new SimpleDateFormat(getString(BusinessResource.StringIds.pre_sell_end_time)).format(new Date(product.getPresell().getPresellEndAt())));
                        mTvBuyNow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        ViewUtils.applyDisabledBackground(mBuyNowLayout);
                        mBuyNowLayout.setOnClickListener(null);
                        mTvBuyNowExtra.setText(String.format(getString(BusinessResource.StringIds.pre_sell_send_time_all_money), product.getPresell().getPlanDeliveryTime()));
                        mTvBuyNowExtra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        mTvBuyNowExtra.setVisibility(View.VISIBLE);

                        mTvAddToCart.setText(BusinessResource.StringIds.pre_sell_reserve_pay);
                        mTvAddToCartExtra.setVisibility(View.VISIBLE);
                        mAddToCartLayout.setOnClickListener(this);
                        String reservePayText = String.format(getString(BusinessResource.StringIds.activity_reserve_money), product.getPresell().getDepositPrice() / 100f);
                        mTvAddToCartExtra.setText(DensityUtils.styleText(context, reservePayText));
                        ViewUtils.applyDisabledBackground(mAddToCartLayout);
                        presellDeposit = true;
                    }

                } else if (context.getResources().getInteger(BusinessResource.IntegerRes.show_distribution_profits) == 1) {
                    if ((product.getDistributionBenefits() >= 1) || (product.getSavedMoney() >= 1)) {
                        hasDistributionProfits = true;
                        if (product.getDistributionBenefits() >= 1) {
                            isDistributable = true;
                            // Reverses the type-2 hiding above, because a distributable product
                            // needs the add-to-cart button to share.
                            if (product.getType() == 2) {
                                mAddToCartLayout.setVisibility(View.VISIBLE);
                            }
                            mTvAddToCart.setText(BusinessResource.StringIds.distribute_sell_button);
                            ViewUtils.applyAltBackground(this, mAddToCartLayout);
                            mTvAddToCartExtra.setVisibility(View.VISIBLE);
                            String reservePayText = String.format(getString(BusinessResource.StringIds.activity_reserve_money), product.getDistributionBenefits() / 100d);
                            mTvAddToCartExtra.setText(DensityUtils.styleLabel(reservePayText));
                            DensityUtils.emphasizeLabel(mTvAddToCartExtra);
                        } else {
                            mAddToCartLayout.setVisibility(View.GONE);
                            isDistributable = false;
                        }

                        if (product.getSavedMoney() >= 1) {
                            mTvBuyNow.setText(BusinessResource.StringIds.distribute_buy_button);
                            ViewUtils.applyDisabledBackground(mBuyNowLayout);
                            String reservePayText = String.format(getString(BusinessResource.StringIds.activity_reserve_money), product.getSavedMoney() / 100f);
                            mTvBuyNowExtra.setText(DensityUtils.styleLabel(reservePayText));
                            mTvBuyNowExtra.setVisibility(View.VISIBLE);
                            DensityUtils.emphasizeLabel(mTvBuyNowExtra);
                        } else {
                            mTvBuyNow.setText(BusinessResource.StringIds.text_but_now);
                            ViewUtils.applyDisabledBackground(mBuyNowLayout);
                        }
                    }
                }
            }
            // Every mode other than group buy ends with currentPrice set to the member price of
            // the base price.
            currentPrice = PriceFormatter.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());

        }
    }

    public void updateGroupPrice(long newPrice) {
        long currentTime = System.currentTimeMillis();
        // Acts only while group buy is active. It replaces the add-to-cart price text and
        // currentPrice with newPrice and ignores it otherwise.
        if (product.isPanicSwitch() && (product.getPromotionType() == 1 ||
                product.getPromotionType() == 2) && currentTime < product.getGroupEnd()) {
            mTvAddToCart.setText(String.format(context.getApplicationContext().getString(BusinessResource.StringIds.bbc_group_purchase_add_to_cart),
                    DensityUtils.formatPrice(newPrice)));
            currentPrice = newPrice;
            DensityUtils.emphasizeText(mTvAddToCart);
        }
    }

    public void updateButtonState(boolean addToCartOrBuyNow, boolean deleted) {
        // true restores normal backgrounds on the buttons. false only switches to the disabled and
        // alternate backgrounds when no distribution amounts are shown or the product has a
        // special price.
        if (addToCartOrBuyNow) {
            ViewUtils.applyNormalBackground(this, mAddToCartLayout);
            ViewUtils.applyNormalBackground(this, mBuyNowLayout);
            if (tvAddToGroup.getVisibility() == View.VISIBLE) {
                ViewUtils.applyNormalBackground(context, tvAddToGroup);
            }
        } else {
            boolean noProfitsShown = (context.getResources().getInteger(BusinessResource.IntegerRes.show_distribution_profits) == 0) || ((product.getDistributionBenefits() == 0) && (product.getSavedMoney() == 0));
            if (noProfitsShown || PanicUtils.isSpecialPrice(product)) {
                ViewUtils.applyDisabledBackground(mAddToCartLayout);
                ViewUtils.applyAltBackground(this, mBuyNowLayout);
                if (tvAddToGroup.getVisibility() == View.VISIBLE) {
                    mAddToCartLayout.getBackground().mutate().setAlpha(150);
                }
            }
        }

        // A deleted product shows the not-available text on add-to-cart, and on the group button
        // when it is visible. Otherwise a visible group button gets the original-price label
        // recomputed as in refreshButtons.
        if (deleted) {
            mTvAddToCart.setText(BusinessResource.StringIds.activity_detail_not_anymore);
            if (tvAddToGroup.getVisibility() == View.VISIBLE) {
                tvAddToGroup.setText(BusinessResource.StringIds.activity_detail_not_anymore);
            }
        } else if (tvAddToGroup.getVisibility() == View.VISIBLE) {
            mAddToCartLayout.getBackground().mutate().setAlpha(150);

            long originPrice;

            if (product.getCustomAttrs() != null && product.getCustomAttrs().size() > 0) {
                originPrice = PriceFormatter.getMemberPrice(context, product.getMemberPriceMap(), product.getCustomAttrs().get(0).getPrice());
            } else {
                originPrice = PriceFormatter.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
            }
            mTvAddToCart.setText(String.format(context.getApplicationContext().getString(BusinessResource.StringIds.bbc_group_purchase_add_to_cart),
                    DensityUtils.formatPrice(originPrice)));
            currentPrice = originPrice;
            DensityUtils.emphasizeText(mTvAddToCart);
        }

        // Sign-up is open when the panic switch is on, the promotion type is 0 or 6, and sign-up
        // has begun. Panic type 2 also needs fewer sign-ups than the minimum and an end time still
        // ahead; type 3 only needs an end time ahead. Example: type 2, 8 of 10 signed, end ahead
        // gives true.
        isPanicAttend = product.isPanicSwitch() && (product.getPromotionType() == 0 || product.getPromotionType() == 6) &&
                (product.getPanicType() == 2 || product.getPanicType() == 3) &&
                System.currentTimeMillis() - product.getPanicSignUpBegin() > 0 &&
                (((product.getPanicType() == 2) && (product.getPanicSignUpNumber() < product.getPanicSignUpMinimum()) && (product.getPanicSignUpEnd() > System.currentTimeMillis())) ||
                        ((product.getPanicType() == 3) && (product.getPanicSignUpEnd() - System.currentTimeMillis() > 0)));

        if (isPanicAttend) {
            mTvAddToCart.setText(BusinessResource.StringIds.bbc_panic_attend);
            // The label is set to the sign-up text first, then the server check replaces it with
            // the done text if the user has already signed up.
            checkPanicSignUp();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click handled here counts as interaction for onBackPressed.
        focusChangeCount++;
        if (v.getId() == BusinessResource.ViewIds.cart) {
            Intent intent = new Intent(this, CartActivity.class);
            // CLEAR_TOP reuses a CartActivity already in the back stack and closes the screens
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v.getId() == BusinessResource.ViewIds.ll_add_to_cart) {
            if (isDistributable) {
                share();
            } else {
                if (product.getMall() != null && product.getMall().getOpenUp() == 1) {
                    ToastUtils2.showToast(context, BusinessResource.StringIds.bbc_waimai_shop_close);
                    return;
                }
                // The add-to-cart label also holds the state: the done text makes the click do
                // nothing, and the sign-up text starts sign-up. These comparisons use the
                // localized strings, so the same resources must be used when setting the label.
                String addToCartText = mTvAddToCart.getText().toString();
                if (context.getString(BusinessResource.StringIds.bbc_panic_sign_up_done).equals(addToCartText)) {
                    return;
                } else if (context.getString(BusinessResource.StringIds.bbc_panic_attend).equals(addToCartText)) {
                    signUpPanic();
                } else {
                    if (detailFragment != null) {
                        // Products with level rules need a logged-in user before anything else
                        // happens.
                        if (product.isLevelSwitch() || product.hasLevels()) {
                            if (UserManager.getInstance().isNotLoggedIn(this)) {
                                LoginNavigator.goToLogin(this);
                                return;
                            }
                        }
                        if (getResources().getInteger(BusinessResource.IntegerRes.member_level_buy_available) == 1) {
                            if (product.isLevelSwitch() && product.hasLevels()) {
                                Object levelIdObj = UserManager.getInstance().getUserAttr(context, "level", "id");
                                // A level attribute that is not an Integer becomes -1, so the
                                // contain check treats the user as having no matching level.
                                int levelId = levelIdObj instanceof Integer ? (int) levelIdObj : -1;
                                Level level = new Level();
                                level.setId(levelId);
                                if (!product.contain(level)) {
                                    String content = String.format(context.getResources().getString(BusinessResource.StringIds.product_level_limit_dialog_content), product.getLevelsText());
                                    new AlertDialog.Builder(context)
                                            .setTitle(BusinessResource.StringIds.mcommon_level_limit_dialog_title)
                                            .setMessage(content)
                                            .setPositiveButton(BusinessResource.StringIds.text_upper_level, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent toUpper = new Intent();
                                                    // The upgrade screen is opened through an intent
                                                    // with a custom action and a URI made from the
                                                    // app_id string plus "://module.account.levelbuy".
                                                    Uri uri = Uri.parse(context.getString(BusinessResource.StringIds.app_id).concat("://module.account.levelbuy"));
                                                    toUpper.setData(uri);
                                                    toUpper.setAction("ixdelin.action.goto");
                                                    context.startActivity(toUpper);
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(BusinessResource.StringIds.dialog_cancel, null)
                                            .show();
                                    return;
                                }
                            }
                        }
                        // Deposit presale passes action 6 to the fragment, and every other case
                        // passes 1. The badge is refreshed right after.
                        if (presellDeposit) {
                            this.detailFragment.onActionClick(6);
                        } else {
                            this.detailFragment.onActionClick(1);
                        }
                        updateCartBadge();
                    }
                }
            }
        } else if (v.getId() == BusinessResource.ViewIds.ll_buy_now) {
            if (product.getMall() != null && product.getMall().getOpenUp() == 1) {
                ToastUtils2.showToast(context, BusinessResource.StringIds.bbc_waimai_shop_close);
                return;
            }
            if (detailFragment != null) {
                if (hasDistributionProfits) {
                    this.detailFragment.onActionClick(5);
                } else {
                    this.detailFragment.onActionClick(3);
                }
            }
        } else if (v.getId() == BusinessResource.ViewIds.add_to_group) {
            if (detailFragment != null) {
                // A product whose first custom attribute is present opens the spec dialog, and any
                // other product opens the count dialog, both with argument 2.
                if (!product.getCustomAttr().isEmpty() && product.getCustomAttr().get(0) != null) {
                    this.detailFragment.showSelectDialog(2);
                } else {
                    this.detailFragment.showCountDialog(2);
                }
            }
        } else if (v.getId() == BusinessResource.ViewIds.add_favor) {
            // The checked state of the star decides whether this click removes or adds the
            // favorite.
            if (addFavorBtn.isChecked()) {
                removeFavor();
            } else {
                addFavor();
            }
        } else if (v.getId() == BusinessResource.ViewIds.customer_service) {
            try {
                // Builds the product card for the support chat, priced by getCurrentPrice, and
                // stores it on the app singleton before opening the mall's intent. Any exception
                // is only logged.
                SupportProduct supportProduct = new SupportProduct(product.getId());
                supportProduct.setType(1);
                supportProduct.setCover(product.getCoverIcon());
                supportProduct.setTitle(product.getTitle());
                supportProduct.setPrice(getCurrentPrice());
                supportProduct.setMallId(product.getMallObjectId());
                CommonLibApp.getInstance().setSupportProduct(supportProduct);
                startActivity(IntentHelper.createMallIntent(this, product.getMallObjectId()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == BusinessResource.ViewIds.toolbar_share) {
            share();
        } else if (v.getId() == BusinessResource.ViewIds.business_shop_area) {
            Intent intent = new Intent(this, ShopActivity.class);
            intent.putExtra("id", product.getMallObjectId());
            startActivity(intent);
        }
    }

    /**
     * Uses server time rather than device time. The panic price applies to promotion types 0 and 6
     * until panicEnd, and the group price to types 1 and 2 until groupEnd. Otherwise the base
     * price is returned, for example after the group has ended.
     */
    private long getCurrentPrice() {
        long price = product.getPrice();

        if (product.isPanicSwitch()) {
            switch (product.getPromotionType()) {
                case 0:
                case 6:
                    if (product.getServerTime() < product.getPanicEnd()) {
                        price = product.getPanicPrice();
                    }
                    break;
                case 1:
                case 2:
                    if (product.getServerTime() < product.getGroupEnd()) {
                        price = product.getGroupPrice();
                    }
            }
        }
        return price;
    }

    private void share() {
        // Does nothing until the product has loaded.
        if (product == null) {
            return;
        }
        String desc = product.getTitle();
        long currentPrice = product.getPrice();
        int integralNum = 0;
        if (product.isPanicSwitch()) {
            switch (product.getPromotionType()) {
                case 0:
                case 6:
                    // Panic products get the panic price in the share title. Group products get
                    // the group price only when the group status is 1 and server time is inside
                    // the group window.
                    if (PanicUtils.isPanicProduct(product)) {
                        desc = String.format(context.getString(BusinessResource.StringIds.share_panic_product), DensityUtils.formatPrice(product.getPanicPrice()), desc);
                    }
                    if (product.getServerTime() < product.getPanicEnd()) {
                        currentPrice = product.getPanicPrice();
                    }
                    break;
                case 1:
                case 2:
                    if (product.getGroupStatus() == 1 && product.getGroupBegin() < product.getServerTime() && product.getServerTime() < product.getGroupEnd()) {
                        desc = String.format(context.getString(BusinessResource.StringIds.share_group_product), DensityUtils.formatPrice((long) product.getGroupPrice()), desc);
                    }
                    if (product.getServerTime() < product.getGroupEnd()) {
                        currentPrice = product.getGroupPrice();
                    }
                    break;
            }
        } else if (product.isIntegralShopFlag()) {
            currentPrice = product.getIntegralShopPrice();
            integralNum = product.getIntegralShopAmount();
        }

        String pickupId = "";
        //分享需要配送id
        if (UserManager.getInstance().hasShopCommunity(context) && product.getMall() != null && product.getMall().isSupportShopCommunityGroupSwitch()) {
            if (ChooseAreaHolder.getInstance().getChooseArea() != null
                    && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint() != null
                    && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint().getMallId() != null
                    && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint().getMallId().equals(product.getMall().getObjectId())) {
                pickupId = ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint().getObjectId();
            }
        }


        String path;
        // Three mini-program paths are possible. The sub-package path needs image sharing, share
        // channel "2" and the new-share flag. Otherwise the legacy path is used, and with the
        // new-share flag it is replaced by a parameter map of productId, introducerId and
        // pickupId.
        if (getResources().getBoolean(BusinessResource.BoolRes.share_image)
                && getString(CommonResources.StringRes.app_share_channel).contains("2")
                && getResources().getBoolean(BusinessResource.BoolRes.mini_program_share_is_new)) {
            path = ShareHelper.buildMiniProgramPath(
                    this,
                    "/sub/p1/product/bbc/detail/index/page",
                    "product/" + productId
            );
        } else {
            path = ShareHelper.buildMiniProgramPath(
                    this,
                    "/pages/b2b2c/product/detail/index",
                    "mall/product/" + productId
            );
            if (getResources().getBoolean(BusinessResource.BoolRes.mini_program_share_is_new)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("productId", product.getId());
                if (!TextUtils.isEmpty(userId)) {
                    params.put("introducerId", userId);
                }
                if (!TextUtils.isEmpty(pickupId)) {
                    params.put("pickupId", pickupId);
                }
                path = ShareHelper.buildMiniProgramPath(this, "product_bbc_detail_index", params);
            }
        }

        // An empty cover icon is passed as null. The circle-share id, the product id and the
        // pickup id all come from this product and the current user.
        ShareContent shareContent = new ShareContent.Builder()
                .title(desc)
                .desc(product.getDescription())
                .earning(product.getDistributionBenefits())
                .shareImage(getResources().getBoolean(BusinessResource.BoolRes.share_image))
                .price(currentPrice)
                .integral(integralNum)
                .picUrl(TextUtils.isEmpty(product.getCoverIcon()) ? null : product.getCoverIcon())
                .shareUrl(shareUrl)
                .circleShare(true)
                .circleShareType(4)
                .circleShareId(product.getId())
                .copyToShare(true)
                .miniProgramPath(path)
                .isNewMineProgramShare(getResources().getBoolean(BusinessResource.BoolRes.mini_program_share_is_new))
                .isProductShare(true)
                .productId(product.getId())
                .userId(UserManager.getInstance().getUserId(context))
                .pickupId(pickupId)
                .build();

        ShareHelper.share(this, shareContent);
    }

    public void updateCartBadge() {
        int badgeCount = 0;
        List<ProductData> itemList = CartManager.getInstance(getApplicationContext()).getCartItems();
        // The badge shows the total quantity, not the number of lines. Counts of 50, 40 and 20 add
        // up to 110, which is shown as "99+".
        for (ProductData data : itemList) {
            badgeCount += data.getCount();
        }
        if (badgeCount == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            // The bounce animation plays on every refresh with a non-zero total.
            cartNumButton.startAnimation(AnimationUtils.loadAnimation(this, BusinessResource.AnimRes.scale_bounce));
            if (badgeCount > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(badgeCount));
            }
        }
    }

    private void addFavor() {
        // A logged-out user only sees a dialog offering login, and no request is sent.
        if (UserManager.getInstance().isNotLoggedIn(getApplicationContext())) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(BusinessResource.StringIds.activity_product_detail_need_sign_in))
                    .setPositiveButton(getString(BusinessResource.StringIds.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginNavigator.goToLogin(context);
                        }
                    })
                    .setNegativeButton(getString(BusinessResource.StringIds.cancel), null)
                    .create().show();
            return;
        }

        // Disabled while the request is pending so repeated taps cannot send duplicate requests.
        // Both callbacks enable it again.
        addFavorLayout.setEnabled(false);

        // The product id must be numeric for Integer.parseInt.
        FavorPost favorPost = new FavorPost(Integer.parseInt(product.getId()), 4, "");
        BusinessApiManager.getInstance().addFavorite(userId, favorPost, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleAddFavor((FavorAddResponse) result);
            }

            private void handleAddFavor(FavorAddResponse resp) {
                favorId = String.valueOf(resp.getId());
                ToastUtils2.showSuccessToast(context, BusinessResource.StringIds.toast_favor_add_success);
                // The checked state is set by the animation when the scale step starts, not here.
                playFavorAnimation();
                addFavorLayout.setEnabled(true);
            }

            @Override
            public void onFail(Throwable e) {
                addFavorLayout.setEnabled(true);
                ToastUtils2.showFailToast(context, BusinessResource.StringIds.toast_favor_add_fail);
            }
        });
    }

    private void removeFavor() {
        addFavorLayout.setEnabled(false);
        // Sends the favorId stored by queryFavor or addFavor. The star is unchecked only after the
        // server confirms.
        BusinessApiManager.getInstance().removeFavorite(userId, favorId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleRemoveFavor((ResponseBody) result);
            }

            private void handleRemoveFavor(ResponseBody responseBody) {
                ToastUtils2.showSuccessToast(context, BusinessResource.StringIds.toast_favor_cancel_success);
                addFavorLayout.setEnabled(true);
                setFavorChecked(false);
            }

            @Override
            public void onFail(Throwable e) {
                addFavorLayout.setEnabled(true);
                ToastUtils2.showFailToast(context, BusinessResource.StringIds.toast_favor_cancel_fail);
            }
        });
    }

    private void queryFavor(String productId) {
        BusinessApiManager.getInstance().queryFavorList(userId, productId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleFavorList((FavorList) result);
            }

            private void handleFavorList(FavorList resp) {
                // Only a non-empty list marks the product as favorited, with its favorId.
                if (resp.getResultList().getProduceBBCResults() != null
                        && resp.getResultList().getProduceBBCResults().size() > 0) {
                    setFavorChecked(true);
                    if (resp.getResultList().getProduceBBCResults().size() > 0) {
                        favorId = resp.getResultList().getProduceBBCResults().get(0).getSelfId();
                    }
                } else {
                    setFavorChecked(false);
                }
            }

            @Override
            public void onFail(Throwable e) {
                // A failed query shows the product as not favorited.
                setFavorChecked(false);
            }
        });
    }

    private void playFavorAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Rotates for 300 ms, then scales X and Y together from 0.2 to 1 with overshoot for 300
        // ms. The star becomes checked when the scale step starts, about 300 ms after the tap.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(addFavorBtn, "rotation", 0f, 360f);
        rotateAnimator.setDuration(300);
        rotateAnimator.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(addFavorBtn, "scaleX", 0.2f, 1f);
        scaleAnimatorX.setDuration(300);
        scaleAnimatorX.setInterpolator(new OvershootInterpolator());

        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(addFavorBtn, "scaleY", 0.2f, 1f);
        scaleAnimatorY.setDuration(300);
        scaleAnimatorY.setInterpolator(new OvershootInterpolator());
        scaleAnimatorY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setFavorChecked(true);
            }
        });

        animatorSet.play(rotateAnimator);
        animatorSet.play(scaleAnimatorX).with(scaleAnimatorY).after(rotateAnimator);
        animatorSet.start();
    }

    /**
     * Keeps the toggle icon and its label text in step.
     */
    private void setFavorChecked(boolean isChecked) {
        if (isChecked) {
            addFavorBtn.setChecked(true);
            addFavorTv.setText(BusinessResource.StringIds.activity_detail_already_fav);
        } else {
            addFavorBtn.setChecked(false);
            addFavorTv.setText(BusinessResource.StringIds.activity_detail_fav);
        }
    }

    private void signUpPanic() {
        if (UserManager.getInstance().isNotLoggedIn(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(getString(BusinessResource.StringIds.activity_product_detail_need_sign_in))
                    .setPositiveButton(getString(BusinessResource.StringIds.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginNavigator.goToLogin(context);
                        }
                    })
                    .setNegativeButton(getString(BusinessResource.StringIds.cancel), null)
                    .create().show();
            return;
        }

        // On success the label becomes the done text, which makes later add-to-cart clicks do
        // nothing, even when the response body cannot be parsed.
        BusinessApiManager.getInstance().signUpPanic(product.getId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSignUp((ResponseBody) result);
            }

            private void handleSignUp(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    boolean isSignUpOver = jsonObject.optBoolean("signUpOver");
                    // When sign-up is over, panic type 1 is set and the fragment and buttons are
                    // rebuilt.
                    if (isSignUpOver) {
                        product.setPanicType(1);
                        showDetailFragment();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils2.showToast(context, BusinessResource.StringIds.bbc_product_sign_up_success);
                mTvAddToCart.setText(BusinessResource.StringIds.bbc_panic_sign_up_done);
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showToast(context, BusinessResource.StringIds.bbc_product_sign_up_fail);
            }
        });
    }

    private void checkPanicSignUp() {
        // Only changes the label when the server reports an existing sign-up. Failures leave the
        // sign-up label in place.
        BusinessApiManager.getInstance().checkPanicSignUp(product.getId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSignUpCheck((ResponseBody) result);
            }

            private void handleSignUpCheck(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    boolean isSignUp = jsonObject.optBoolean("signUp");
                    if (isSignUp) {
                        mTvAddToCart.setText(BusinessResource.StringIds.bbc_panic_sign_up_done);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // 浏览关闭
        if (visitorBrowseId != 0) {
            CommonApiManager.getInstance().endVisitorBrowse(visitorBrowseId, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleEndVisitor((ResponseBody) result);
                }

                private void handleEndVisitor(ResponseBody result) {
                    DebugLog.debug("onSuccess: endVisitorBrowse");
                }

                @Override
                public void onFail(Throwable e) {
                    DebugLog.debug("onFail: endVisitorBrowse");
                }
            });
        }
        // Pending display messages are removed and the handler is dropped. The timer and its task
        // are then cancelled and Rx subscriptions disposed, so danmaku callbacks stop before the
        // views go away.
        if (danmuHandler != null) {
            danmuHandler.removeCallbacksAndMessages(null);
            danmuHandler = null;
        }
        if (danmuTask != null) {
            danmuTask.cancel();
        }
        if (danmuTimer != null) {
            danmuTimer.cancel();
        }
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus, for example to a dialog or another screen, counts as interaction.
        if (!hasFocus) {
            focusChangeCount++;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer task from fetching danmaku until the next onResume.
        viewUseable = false;
    }

    @Override
    public void onBackPressed() {
        DebugLog.debug("mIsFocusChanged-->" + focusChangeCount);
        // When the user leaves without any counted interaction, a browse event of type 4 is sent
        // before the normal back handling. Its result is ignored.
        if (focusChangeCount < 1) {
            CommonApiManager.getInstance().startVisitorBrowse(4, productId, CommonLibApp.getInstance().getVisitorId(), new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleStartVisitor((ResponseBody) result);
                }

                private void handleStartVisitor(ResponseBody result) {

                }

                @Override
                public void onFail(Throwable e) {

                }
            });
        }
        super.onBackPressed();
    }
}
