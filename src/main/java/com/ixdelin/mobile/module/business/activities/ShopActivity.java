/*
 * Shows one shop screen whose layout depends on the shop detail returned by the server. onCreate
 * starts a visitor-browse record and checks whether the user follows the shop, and every branch of
 * that check ends in loadShopDetail. loadShopDetail stores the shop and, from getShowUiType,
 * builds one of five layouts into contentLayout: a tabbed product and reserve page (1 and the
 * default), a web page (2), a waimai ordering page with a bottom cart sheet (3), a
 * FreeLayoutShopView widget (4), or a bottom-navigation page that swaps fragments (5). The layouts
 * share the shop, favorited, the cart badge button, the voucher and promotion lists, and the cart
 * totals that refreshCartSummary computes from the CartManager items with post type 2 and this
 * shop's mall id. Checkout for type 3 runs through the minimum-price, login, limit-buy, freight
 * and mixed-cart checks before a gift lookup and OrderConfirmActivity.
 */
package com.ixdelin.mobile.module.business.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.FixedCollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.GiftGroupAdapter;
import com.ixdelin.mobile.module.business.adapters.GiftProductAdapter;
import com.ixdelin.mobile.module.business.adapters.ShopFragmentAdapter;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.business.adapters.cart.CartAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.fragments.ReviewFragment;
import com.ixdelin.mobile.module.business.fragments.ShopProductFragment;
import com.ixdelin.mobile.module.business.fragments.ShopSimpleInfoFragment;
import com.ixdelin.mobile.module.business.fragments.WaimaiProductFragment;
import com.ixdelin.mobile.module.business.fragments.custom.CategoryFragment;
import com.ixdelin.mobile.module.business.fragments.custom.HomeFragment;
import com.ixdelin.mobile.module.business.fragments.custom.MemberFragment;
import com.ixdelin.mobile.module.business.fragments.custom.ProductListFragment;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.MallActive;
import com.ixdelin.mobile.module.business.models.ProductCalcData;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ShopActiveContent;
import com.ixdelin.mobile.module.business.models.ShopEvent;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.business.utils.CartPromotionHelper;
import com.ixdelin.mobile.module.business.utils.ViewStyleUtils;
import com.ixdelin.mobile.module.business.widget.FreeLayoutShopView;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.adapters.FragmentTabAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.DataHelper;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.IntentHelper;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;
import com.ixdelin.mobile.module.common.widget.PPImageView;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.reverse.fragments.ReserveFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseBusinessActivity for isNetworkAvailable and the onNetworkChanged callback it
 * overrides. Most fields below are null until the layout for the loaded shop's show type has been
 * built, so any method that touches a view assumes that layout's init method has already run.
 */
public class ShopActivity extends BaseBusinessActivity {

    /**
     * Taken from the "id" intent extra in onCreate. It is the key for every shop request and the
     * filter that picks this shop's entries out of the shared cart, so it must be read before the
     * first request is started.
     */
    private String shopId;
    /**
     * Set by checkFavorite before the shop detail loads, then flipped by the add and cancel
     * callbacks. updateFavoriteIcon and the favourite click listener both read it, so the icon
     * shows whatever this field held at the last refresh.
     */
    public boolean favorited;
    /**
     * Stays null until getShopDetail succeeds and the member-level gate passes; listeners such as
     * shareListener and onBusEvent test it before use, while the init methods assume it is set.
     */
    private BusinessShop shop;
    private Context context;
    /**
     * Captured once in onCreate and empty when nobody is logged in; addFavorite reloads it if it
     * is still empty when a follow is requested.
     */
    private String userId;
    /**
     * Kept from onCreate because the type-5 views are only built later, inside the shop-detail
     * callback, where bindCustomViews uses it to restore the selected page.
     */
    Bundle savedState;

    private TextView webTitle;
    private ImageButton webFavorButton;
    /**
     * Points at the badge of whichever toolbar was built last (custom, normal or web);
     * refreshCartBadge writes into whatever it holds, so it must be assigned before that method's
     * first call for the layout.
     */
    private Button cartCountButton;
    private View normalCartView;

    //maimai for 3
    private View waimaiContainer;
    private RatingBar waimaiScoreBar;
    private ImageButton waimaiFavorButton;
    private ImageButton waimaiSupportButton;
    private TextView waimaiNameText;
    private TextView waimaiScoreText;
    private TextView waimaiSellText;
    private TextView waimaiDeliverText;
    private ImageView waimaiBgImage;
    private ImageView waimaiHeadImage;
    private View activeLayout;
    private TextView activeLabelText;
    private TextView activeText;
    private TextView activeCountText;
    private TabLayout waimaiTabLayout;
    private ViewPager waimaiViewPager;
    private List<Fragment> fragments;
    private List<String> tabTitles;
    private FragmentTabAdapter pagerAdapter;
    private WaimaiProductFragment waimaiProductFragment;
    private View bottomBar;
    private View cartLayout;
    private ImageButton waimaiCartButton;
    private Button waimaiCartCountButton;
    private TextView totalFeeText;
    private TextView deliverFeeText;
    private TextView gotoBuyText;
    private TextView waimaiCloseText;
    private View bottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * This shop's post-type-2 cart entries. The same list instance is handed to CartAdapter, so
     * refreshes clear and refill it in place and then notify the adapter rather than replacing the
     * list.
     */
    private ArrayList<ProductData> waimaiCartProducts = new ArrayList<>();
    /**
     * After refreshCartSummary, the cart total minus promotionDiscount; the amount shown on the
     * bottom bar and used to compute how much is missing.
     */
    private long cartPrice;
    /**
     * The cart total before the promotion discount; goToCheckout and refreshCartSummary compare it
     * with the shop's begin money to decide whether ordering is allowed.
     */
    private long cartOriginalPrice;
    private View shadowView;
    /**
     * Written by checkSameFreight: the freight id shared by this shop's cart items, "" when an
     * item had none, or null when there were no such items. It is passed on to
     * OrderConfirmActivity.
     */
    private String freightId = null;

    /**
     * Only built for show type 4; several methods forward to it and check it for null first.
     */
    private FreeLayoutShopView customWidget;

    //custom for 5
    private BottomNavigationView bottomNavigation;
    /**
     * Set when the member tab is tapped while a login is required; onLoginedEvent consumes it to
     * open the member tab once after login.
     */
    private boolean memberLoginPending;
    private AppBarLayout appBarLayout;
    /**
     * Parent that each layout is inflated into at index 0; public so code outside the activity can
     * reach it.
     */
    public FrameLayout contentLayout;
    private PPImageView headBgImage;
    private PPImageView shopAvatar;
    private TextView shopTagText;
    private TextView shopNameText;
    private RatingBar customScoreBar;
    private TextView customScoreText;
    private FrameLayout customContainer;
    private FrameLayout bottomLayout;

    private CoordinatorLayout coordinatorLayout;
    private LinearLayout tabLayout;
    private TextView selectText;
    private View selectLine;
    private FrameLayout selectLayout;
    private TextView productText;
    private View productLine;
    private FrameLayout productLayout;
    private TextView activityText;
    private View activityLine;
    private FrameLayout activityLayout;
    private LinearLayout productOrderLayout;
    private LinearLayout productOrderBar;
    private TextView defaultSortText;
    private FrameLayout normalTabBg;
    private FrameLayout normalTab;
    private TextView priceSortText;
    private ArrowSortView priceSortView;
    private FrameLayout priceTab;
    private LinearLayout priceTabBg;
    private TextView saleCountText;
    private ArrowSortView saleCountSortView;
    private LinearLayout saleCountTabBg;
    private FrameLayout saleCountTab;
    private int selectTabIndex = -1;
    private int productTabIndex = -1;
    private ImageView layoutTypeIcon;
    private FrameLayout layoutTypeTab;

    private ImageButton customFavorButton;
    private ImageButton customShareButton;
    /**
     * Toggle for the grid/list button: 0 means the next tap posts LayoutManagerType(0) and
     * switches to 1, 1 means the next tap posts LayoutManagerType(1) and switches back to 0.
     */
    protected int layoutType = 0;
    private TextView customTitleText;
    private TextView searchEdit;
    private ImageButton customCartButton;
    private FrameLayout customCartLayout;
    private TextView customCloseText;
    private Toolbar customToolbar;
    private FixedCollapsingToolbarLayout collapsingToolbar;

    /**
     * Registered with CartManager only in initCustomListeners and removed in onDestroy only when
     * showUiType is 5, so registration and removal stay paired for the custom layout.
     */
    private CartManager.CartChangeListener cartChangeListener = new CartManager.CartChangeListener() {
        @Override
        public void onCartChanged() {
            refreshCartBadge();
        }
    };

    private View loadingLayout;
    /**
     * The last position switchTab accepted; onSaveInstanceState stores it so bindCustomViews can
     * reopen the same page.
     */
    private int currentPage;
    private HomeFragment homeFragment;
    private ProductListFragment productListFragment;
    private CategoryFragment categoryFragment;
    /**
     * Starts at -1 so the first switchTab call always builds a fragment; a repeated call for the
     * current position returns early, which keeps re-selected tabs from being rebuilt.
     */
    private int currentTabIndex = -1;

    //Normal
    private ShopFragmentAdapter normalPagerAdapter;
    private TabLayout normalTabLayout;
    private ViewPager normalViewPager;
    private ImageView normalShopImage;
    private ImageView normalBgImage;
    private TextView normalSearchText;
    private TextView normalTitleText;
    private TextView normalScoreText;
    private TextView cashierText;
    private View normalContainer;
    private RatingBar normalScoreBar;
    private View normalBtnArea;
    private View normalInfoView;
    private View contactView;

    private View activeView;
    private View fullGiftView;
    private RecyclerView voucherRecyclerView;
    /**
     * Shared by the normal and waimai layouts and created lazily by whichever is built;
     * loadActiveInfo refills it and is only started while it is empty.
     */
    private ArrayList<Voucher> vouchers;
    private VoucherAdapter voucherAdapter;
    private ImageButton normalFavorButton;

    //Promotion
    private CartPromotionHelper activeHelper;
    /**
     * Special offers from getShopActiveContent; only the first entry's promotion info is displayed
     * by the summary, the dialog and the normal active rows.
     */
    private List<MallActive.MallSpecialOffer> specialOffers;
    /**
     * Filled by loadMallActives, where each special offer in the loop overwrites it, so it ends up
     * holding the info of the last offer returned. Drives the promotion tip and the discount.
     */
    private List<Promotion> promotions;
    /**
     * Maps a product id (as a string) to the object id of the special offer that contains it;
     * filled by loadMallActives and read when tagging cart items and when summing offer amounts
     * for gifts.
     */
    HashMap<String, String> productOfferMap = new HashMap<>();
    private RelativeLayout tipsLayout;
    private TextView promotionTipText;
    /**
     * Written by updatePromotionBar only while promotions exist; with no promotions it keeps its
     * previous value, which starts at 0.
     */
    private long promotionDiscount;
    private int activeCount;

    //WebView
    private WebView webView;
    /**
     * Set by the web client's error callback; onNetworkChanged clears it and reloads the page once
     * the network returns.
     */
    private boolean webLoadFailed;
    private boolean needClearHistory;
    private View webContainer;
    /**
     * The fully built start URL of the web layout; a navigation request to exactly this URL is
     * swallowed in shouldOverrideUrlLoading.
     */
    private String lastUrl;
    /**
     * The chrome client installed on the web view; kept so onActivityResult can forward results to
     * it.
     */
    private DataHelper webChromeClient;

    /**
     * Id returned by startVisitorBrowse; 0 until the response has been parsed, and onDestroy only
     * ends the browse record when it is non-zero.
     */
    private long visitorBrowseId;
    /**
     * Copy of the loaded shop's show type, used where shop might not be available: saving state
     * and cleaning up in onDestroy.
     */
    private int showUiType;

    /**
     * Builds the share payload from the loaded shop. The link is the share base URL plus "/mall/"
     * plus the shop id, with "?uid=" appended when logged in; for shop 42 and user u1 that gives
     * base + "/mall/42?uid=u1".
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps until the shop detail has loaded, since every field of the payload
            // comes from shop.
            if (shop == null) {
                return;
            }
            String uid = UserManager.getInstance().getUserId(context);
            String shareUrl = ShareHelper.getShareBaseUrl(context) + "/mall/" + shopId;
            if (!TextUtils.isEmpty(uid)) {
                shareUrl = shareUrl + "?uid=" + uid;
            }
            // Default mini-program path; replaced below when the resource flag selects the newer
            // path format, which carries the shop id and, when logged in, the user as introducer.
            String miniProgramPath = ShareHelper.getMiniProgramPath(ShopActivity.this, "/pages/b2b2c/mall/detail/index", "mallshop/" + shopId);
            if (getResources().getBoolean(BusinessResource.BoolIds.mini_program_share_is_new)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("dianPuId", shopId);
                if (!TextUtils.isEmpty(uid)) {
                    params.put("introducerId", uid);
                }
                miniProgramPath = ShareHelper.buildMiniProgramPath(context, "dianpu_bbc_detail_index", params);
            }
            // Picture preference: the shop's share background icon, then its logo, otherwise no
            // picture at all.
            String picUrl = null;
            if (!TextUtils.isEmpty(shop.getMallShareBackgroundIcon())) {
                picUrl = shop.getMallShareBackgroundIcon();
            } else if (!TextUtils.isEmpty(shop.getLogo())) {
                picUrl = shop.getLogo();
            }
            ShareHelper.share(ShopActivity.this, new ShareContent.Builder()
                    .title(shop.getName())
                    .desc(shop.getDesc())
                    .picUrl(picUrl)
                    .shareUrl(shareUrl)
                    .circleShare(true)
                    .circleShareType(5)
                    .circleShareId(shop.getObjectId())
                    .miniProgramPath(miniProgramPath)
                    .copyToShare(true)
                    .build());
        }
    };

    /**
     * Order matters here: setContentView (overridden below to make the status bar transparent)
     * must come before any findViewById, and shopId must be read before loadVisitorBrowseId and
     * checkFavorite start their requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_shop);
        context = this;
        userId = UserManager.getInstance().getUserId(context);
        // Helper that turns promotion lists into the reduce, gift and promotion Active values
        // shown on the screen.
        activeHelper = new CartPromotionHelper(context);

        contentLayout = (FrameLayout) findViewById(BusinessResource.ViewIds.fl_content);
        loadingLayout = findViewById(BusinessResource.ViewIds.loading_layout);
        shopId = getIntent().getStringExtra("id");
        loadVisitorBrowseId();
        checkFavorite();
        // Saved last; it is only read later, when the shop detail callback builds the type-5
        // layout.
        savedState = savedInstanceState;
    }

    /**
     * Only the custom layout (type 5) stores its page and selected bottom-navigation item;
     * bindCustomViews reads both back through savedState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("show_ui_type", showUiType);
        if (showUiType == 5) {
            outState.putInt("position", currentPage);
            if (bottomNavigation != null){
                outState.putInt("bottomNavigationSelectItem", bottomNavigation.getSelectedItemId());
            }
        }
    }

    /**
     * 加载用户的浏览id，用于关闭页面是统计访问时间
     */
    private void loadVisitorBrowseId() {
        // The first argument 2 and the installation id are sent as given. The response body is
        // parsed as JSON and optLong returns 0 when "id" is missing, which leaves visitorBrowseId
        // at 0 so onDestroy skips ending the record. Failures are ignored.
        CommonApiManager.getInstance().startVisitorBrowse(2, shopId, CommonLibApp.getInstance().getInstallationId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                if (data != null){
                    try {
                        JSONObject jsonObject = new JSONObject(new String(data.bytes()));
                        visitorBrowseId = jsonObject.optLong("id");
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
     * 查询是否已关注该商家
     */
    private void checkFavorite() {
        // Every path ends in loadShopDetail, so the layout is only built after favorited is known.
        // Without a user id no request is made; a null response or a count of 0 both mean not
        // followed, and a failed request is treated the same way.
        if (TextUtils.isEmpty(userId)) {
            favorited = false;
            loadShopDetail();
        } else {
            BusinessApiManager.getInstance().checkShopFavor(userId, shopId, new ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>>() {

                @Override
                public void onSuccess(MaxResponse<BusinessShop> response) {
                    if (response != null && response.getCount() > 0) {
                        favorited = true;
                    } else {
                        favorited = false;
                    }
                    loadShopDetail();
                }

                @Override
                public void onFail(Throwable e) {
                    favorited = false;
                    loadShopDetail();
                }
            });
        }
    }

    /**
     * 关注商家
     */
    private void addFavorite() {
        // A login is required first; the user is sent to the login screen and the follow is not
        // retried afterwards. userId is reloaded because someone may have logged in after
        // onCreate.
        if (UserManager.getInstance().needLogin(this)) {
            LoginNavigator.toLogin(this);
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId(context);
        }
        BusinessApiManager.getInstance().addShopFavor(userId, shopId, new ApiCallbacks.ApiCallback<FavorAddResponse>() {

            @Override
            public void onSuccess(FavorAddResponse response) {
                favorited = true;
                updateFavoriteIcon();
                ToastUtils2.showShortToast(context, BusinessResource.StringIds.toast_favor_add_success);
            }

            @Override
            public void onFail(Throwable e) {
                // On failure the state is forced to not followed and the icon redrawn, so the
                // button matches what the failure toast reports.
                favorited = false;
                updateFavoriteIcon();
                ToastUtils2.showShortToast(context, BusinessResource.StringIds.toast_favor_add_fail);
            }
        });
    }

    /**
     * 取消关注商家
     */
    private void cancelFavorite() {
        // Uses the userId field as it stands. On failure favorited and the icon are left unchanged
        // and only a toast is shown.
        BusinessApiManager.getInstance().cancelShopFavor(userId, shopId, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                favorited = false;
                updateFavoriteIcon();
                ToastUtils2.showShortToast(context, BusinessResource.StringIds.toast_favor_cancel_success);
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showShortToast(context, BusinessResource.StringIds.toast_favor_cancel_fail);
            }
        });
    }

    /**
     * 更新关注图标
     */
    private void updateFavoriteIcon() {
        // Chooses the button by show type, so it must only run after the matching layout has bound
        // that button; type 4 delegates to the widget, and the default branch uses the normal
        // button just as loadShopDetail falls back to the normal layout.
        switch (shop.getShowUiType()) {
            case 1:
                if (favorited) {
                    normalFavorButton.setImageResource(BusinessResource.ImageIds.ic_shop_home_collection);
                } else {
                    normalFavorButton.setImageResource(BusinessResource.ImageIds.ic_shop_home_uncollection);
                }
                break;
            case 2:
                if (favorited) {
                    webFavorButton.setImageResource(BusinessResource.ImageIds.ic_shop_home_collection);
                } else {
                    webFavorButton.setImageResource(BusinessResource.ImageIds.ic_shop_home_uncollection);
                }
                break;
            case 3:
                if (favorited) {
                    waimaiFavorButton.setImageResource(BusinessResource.ImageIds.ic_shop_home_collection);
                } else {
                    waimaiFavorButton.setImageResource(BusinessResource.ImageIds.ic_shop_home_uncollection);
                }
                break;
            case 4:
                customWidget.updateFavor();
                break;
            case 5:
                if (favorited) {
                    customFavorButton.setImageResource(BusinessResource.ImageIds.ic_shop_home_collection);
                } else {
                    customFavorButton.setImageResource(BusinessResource.ImageIds.ic_shop_home_uncollection);
                }
                break;
            default:
                if (favorited) {
                    normalFavorButton.setImageResource(BusinessResource.ImageIds.ic_shop_home_collection);
                } else {
                    normalFavorButton.setImageResource(BusinessResource.ImageIds.ic_shop_home_uncollection);
                }
                break;
        }
    }

    /**
     * The click decides between cancel and add from the current favorited value; the icon itself
     * changes only in the request callbacks, not at tap time.
     */
    public void bindFavorButton(ImageButton imageButton) {
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favorited) {
                    cancelFavorite();
                } else {
                    addFavorite();
                }
            }
        });
    }

    /**
     * 加载商家详情，根据类型决定显示哪种类型的View
     */
    private void loadShopDetail() {
        // Hides the loading view in both callbacks. A non-empty list of member level ids restricts
        // the shop: without a user id a dialog offers login, and both of its buttons finish the
        // activity; otherwise the user's level id must be in the list.
        loadingLayout.setVisibility(View.VISIBLE);
        BusinessApiManager.getInstance().getShopDetail(shopId, new ApiCallbacks.ApiCallback<BusinessShop>() {
            @Override
            public void onSuccess(BusinessShop data) {
                loadingLayout.setVisibility(View.GONE);
                if (data != null) {
                    //会员判断
                    if (data.getMemberLevelIds() != null && data.getMemberLevelIds().size() > 0) {
                        // Compares with null rather than empty, so only an absent user id takes
                        // this branch.
                        if (UserManager.getInstance().getUserId(ShopActivity.this) == null) {//只能看公开商家
                            new AlertDialog.Builder(ShopActivity.this)
                                    .setMessage(getString(BusinessResource.StringIds.bbc_shop_view_need_login))
                                    .setPositiveButton(getString(BusinessResource.StringIds.dialog_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LoginNavigator.toLogin(ShopActivity.this);
                                            dialog.dismiss();
                                            ShopActivity.this.finish();
                                        }
                                    })
                                    .setNegativeButton(getString(BusinessResource.StringIds.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ShopActivity.this.finish();
                                        }
                                    })
                                    .create().show();
                            return;
                        } else {
                            Object userLevelId = UserManager.getInstance().getUserValue(ShopActivity.this, "level", "id");
                            // contains uses equals, so the value read from the user data must have
                            // the same type as the list elements to match; on a mismatch the
                            // dialog's only button finishes the activity.
                            if (!data.getMemberLevelIds().contains(userLevelId)) {
                                new AlertDialog.Builder(ShopActivity.this)
                                        .setMessage(getString(BusinessResource.StringIds.bbc_shop_view_need_higher_level))
                                        .setPositiveButton(getString(BusinessResource.StringIds.dialog_confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ShopActivity.this.finish();
                                            }

                                        })
                                        .create().show();
                                return;
                            }
                        }
                    }
                    // shop and showUiType are assigned only after the gate, and every init method
                    // below reads shop, so this must stay ahead of the switch.
                    shop = data;
                    showUiType = data.getShowUiType();
                    switch (data.getShowUiType()) {
                        case 1:
                            initNormalView();
                            break;
                        case 2:
                            initWebViewLayout();
                            break;
                        case 3:
                            initWaimaiView();
                            break;
                        case 4:
                            // Type 4 hands the whole screen to FreeLayoutShopView; favourite and
                            // cart updates are later forwarded to it.
                            customWidget = new FreeLayoutShopView(ShopActivity.this, shop);
                            customWidget.init();
                            break;
                        case 5:
                            initCustomView();
                            break;
                        default:
                            initNormalView();
                            break;
                    }
                } else {
                    // A null body leaves the activity open with only the toast and no layout
                    // built.
                    ToastUtils2.showToast(ShopActivity.this, BusinessResource.StringIds.activity_product_detail_server_error);
                }
            }

            @Override
            public void onFail(Throwable e) {
                loadingLayout.setVisibility(View.GONE);
                // With the network available the error is shown and the activity closes 800 ms
                // later, giving the toast time to appear; when offline the activity stays open
                // with no layout.
                if (isNetworkAvailable()) {
                    ToastUtils2.showError(ShopActivity.this, e);
                    //延时关闭
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 800);
                }
            }
        });
    }

    /**
     * Inserted at index 0 so it sits beneath any views already in contentLayout; views are looked
     * up from the activity afterwards, which is why binding follows the inflate.
     */
    private void initCustomView() {
        contentLayout.addView(getLayoutInflater().inflate(BusinessResource.LayoutIds.mbusiness_activity_shop_type_custom, null),
                0, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        bindCustomViews();
    }

    /**
     * Binds the custom layout's views, wires listeners and shop data, then opens the first page.
     * Everything here needs shop set and the custom layout inflated.
     */
    private void bindCustomViews() {
        headBgImage = (PPImageView) findViewById(BusinessResource.ViewIds.shop_head_bg);
        customTitleText = (TextView) findViewById(BusinessResource.ViewIds.custom_title);
        searchEdit = (TextView) findViewById(BusinessResource.ViewIds.search_edit);
        customCartButton = (ImageButton) findViewById(BusinessResource.ViewIds.custom_cart);
        // The custom toolbar's badge becomes the target of refreshCartBadge for this layout.
        cartCountButton = (Button) findViewById(BusinessResource.ViewIds.custom_cart_num);
        customCartLayout = (FrameLayout) findViewById(BusinessResource.ViewIds.custom_cart_layout);
        customFavorButton = (ImageButton) findViewById(BusinessResource.ViewIds.custom_favor);
        customShareButton = (ImageButton) findViewById(BusinessResource.ViewIds.custom_share);
        customToolbar = (Toolbar) findViewById(BusinessResource.ViewIds.custom_toolbar);

        shopAvatar = (PPImageView) findViewById(BusinessResource.ViewIds.shop_avatar);
        shopNameText = (TextView) findViewById(BusinessResource.ViewIds.shop_name);
        customScoreBar = (RatingBar) findViewById(BusinessResource.ViewIds.custom_shop_score_bar);
        customScoreText = (TextView) findViewById(BusinessResource.ViewIds.custom_shop_score);
        collapsingToolbar = (FixedCollapsingToolbarLayout)findViewById(BusinessResource.ViewIds.custom_collapsing_toolbar);
        appBarLayout = (AppBarLayout)findViewById(BusinessResource.ViewIds.custom_appbar_layout);

        customContainer = (FrameLayout)findViewById(BusinessResource.ViewIds.custom_container);
        customCloseText = (TextView) findViewById(BusinessResource.ViewIds.custom_shop_close);

        bottomNavigation = (BottomNavigationView) findViewById(BusinessResource.ViewIds.bottom_navigation);
        bottomLayout = (FrameLayout) findViewById(BusinessResource.ViewIds.layout_bottom);

        productOrderLayout = (LinearLayout) findViewById(BusinessResource.ViewIds.custom_product_order_tab);
        tabLayout = (LinearLayout) findViewById(BusinessResource.ViewIds.custom_tab_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(BusinessResource.ViewIds.custom_coordinator_layout);

        selectText = (TextView) findViewById(BusinessResource.ViewIds.custom_tv_select);
        selectLine = findViewById(BusinessResource.ViewIds.custom_line_select);
        selectLayout = (FrameLayout) findViewById(BusinessResource.ViewIds.custom_layout_select);
        // One listener serves the content tabs, the sort tabs and the layout toggle, branching on
        // the view id.
        selectLayout.setOnClickListener(tabClickListener);

        productText = (TextView) findViewById(BusinessResource.ViewIds.custom_tv_product);
        productLine = findViewById(BusinessResource.ViewIds.custom_line_product);
        productLayout = (FrameLayout) findViewById(BusinessResource.ViewIds.custom_layout_product);
        productLayout.setOnClickListener(tabClickListener);

        activityText = (TextView) findViewById(BusinessResource.ViewIds.custom_tv_activity);
        activityLine = findViewById(BusinessResource.ViewIds.custom_line_activity);
        activityLayout = (FrameLayout) findViewById(BusinessResource.ViewIds.custom_layout_activity);
        activityLayout.setOnClickListener(tabClickListener);

        defaultSortText = findViewById(BusinessResource.ViewIds.tv_search_order_def);
        normalTabBg = findViewById(BusinessResource.ViewIds.tab_layout_normal_bg);
        normalTab = findViewById(BusinessResource.ViewIds.tab_normal);
        normalTab.setOnClickListener(tabClickListener);

        priceSortText = findViewById(BusinessResource.ViewIds.tv_search_order_price);
        priceSortView = (ArrowSortView) findViewById(BusinessResource.ViewIds.asv_search_order_price);
        priceTab = findViewById(BusinessResource.ViewIds.tab_price);
        priceTabBg = findViewById(BusinessResource.ViewIds.tab_price_bg);
        priceTab.setOnClickListener(tabClickListener);

        saleCountText = findViewById(BusinessResource.ViewIds.tv_search_order_count);
        saleCountSortView = (ArrowSortView) findViewById(BusinessResource.ViewIds.asv_search_order_count);
        saleCountTab = findViewById(BusinessResource.ViewIds.tab_sale_count);
        saleCountTabBg = findViewById(BusinessResource.ViewIds.tab_sale_count_bg);
        saleCountTab.setOnClickListener(tabClickListener);
        saleCountTab.setOnClickListener(tabClickListener);

        layoutTypeIcon = (ImageView) findViewById(BusinessResource.ViewIds.iv_layout_type);
        layoutTypeTab = findViewById(BusinessResource.ViewIds.tab_layout_type);
        layoutTypeTab.setOnClickListener(tabClickListener);

        productOrderBar = (LinearLayout) findViewById(BusinessResource.ViewIds.custom_product_order_tab);

        // Must come after the lookups above, because it uses the search field, cart button,
        // collapsing toolbar, favourite button and toolbar.
        initCustomListeners();
        if (!TextUtils.isEmpty(shop.getBackground())){
            // Loads the header background resized to a height of 190 with -1 for the width,
            // showing the default shop background while loading and on error.
            ImageLoader2.with(this)
                    .load(ImageUrlUtils.getResizedUrl(this, shop.getBackground(), -1, 190))
                    .placeholder(BusinessResource.ImageIds.bg_b2b2c_shop)
                    .error(BusinessResource.ImageIds.bg_b2b2c_shop)
                    .animate(true)
                    .into(headBgImage);
        } else {
            headBgImage.setImageResource(BusinessResource.ImageIds.bg_b2b2c_shop);
        }

        if (!TextUtils.isEmpty(shop.getBackgroundRedirectUrl())){
            headBgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionUtil.openUrl(ShopActivity.this, ImageUrlUtils.completeUrl(shop.getBackgroundRedirectUrl()), shop.getName());
                }
            });
        } else {
            // An empty listener still makes the image clickable, so taps are consumed but do
            // nothing.
            headBgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        // The avatar is requested at 40 by 40.
        ImageLoader2.with(this).load(ImageUrlUtils.getResizedUrl(this, shop.getLogo(), 40, 40)).animate(true).into(shopAvatar);
        customScoreBar.setRating(shop.getScore());
        customScoreText.setText(String.format(getString(BusinessResource.StringIds.bbc_rate_format), shop.getScore()));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, ShopSimpleInfoActivity.class);
                intent.putExtra("intent_key_shop", shop.getObjectId());
                startActivity(intent);
            }
        };
        shopNameText.setText(shop.getName());
        shopNameText.setOnClickListener(listener);

        shopTagText = (TextView) findViewById(BusinessResource.ViewIds.business_shop_tag);
        // Only the first tag is shown; with no tags the label is hidden.
        ArrayList<String> tags = shop.getTags();
        if (tags != null && !tags.isEmpty()) {
            shopTagText.setVisibility(View.VISIBLE);
            shopTagText.setText(tags.get(0));
        } else {
            shopTagText.setVisibility(View.GONE);
        }

        // Returning true selects the tapped item; returning false keeps the previous item
        // selected. Support opens another screen and returns false; member returns false when a
        // login is needed and remembers the request in memberLoginPending.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == BusinessResource.ViewIds.action_main) {
                    setContainerMargin(0);
                    switchTab(0);
                    updateTabVisibility(0);
                } else if (id == BusinessResource.ViewIds.action_product) {
                    setContainerMargin(0);
                    switchTab(1);
                    updateTabVisibility(1);
                } else if (id == BusinessResource.ViewIds.action_category) {
                    setContainerMargin(0);
                    switchTab(2);
                    updateTabVisibility(2);
                } else if (id == BusinessResource.ViewIds.action_support) {
                    try {
                        startActivity(IntentHelper.getSupportIntent(ShopActivity.this, shopId));
                    } catch (Exception e) {
                        ToastUtils2.showToast(ShopActivity.this, BusinessResource.StringIds.mall_toast_error_no_support_module);
                    }
                    return false;
                } else if (id == BusinessResource.ViewIds.action_member) {
                    if (UserManager.getInstance().needLogin(context)) {
                        memberLoginPending = true;
                        LoginNavigator.toLogin(context);
                        return false;
                    }
                    // The member page expands the app bar and pulls the container up by 50 dp,
                    // while the other pages use no offset.
                    appBarLayout.setExpanded(true, true);
                    setContainerMargin(50);
                    switchTab(4);
                    updateTabVisibility(4);
                }
                return true;
            }
        });
        // On recreation the saved page is reopened first; setSelectedItemId then re-runs the
        // navigation listener, whose switchTab call returns early because currentTabIndex already
        // matches, while the margin and tab-row updates still apply.
        if(savedState != null){
            homeFragment =
                    (HomeFragment)getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
            productListFragment =
                    (ProductListFragment)getSupportFragmentManager().findFragmentByTag(ProductListFragment.class.getName());
            categoryFragment =
                    (CategoryFragment) getSupportFragmentManager().findFragmentByTag(CategoryFragment.class.getName());

            switchTab(savedState.getInt("position"));
            bottomNavigation.setSelectedItemId(savedState.getInt("bottomNavigationSelectItem"));
        } else {
            switchTab(0);
        }

    }

    /**
     * Applies the value as a negative top margin in dp: 50 becomes -dp2px(50) pixels, pulling the
     * container up under the app bar. A margin of 0 gives a white background, any other value a
     * transparent one.
     */
    private void setContainerMargin(int margin){
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) customContainer.getLayoutParams();
        params.setMargins(0, -DensityUtils.dp2px(context, margin), 0, 0);
        customContainer.setLayoutParams(params);
        if (margin == 0){
            customContainer.setBackgroundResource(BusinessResource.ColorIds.white);
        } else {
            customContainer.setBackgroundResource(BusinessResource.ColorIds.transparents);
        }
    }

    /**
     * The sort events and the layout-type event are posted as sticky, so subscribers that register
     * later still receive the latest one.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == BusinessResource.ViewIds.custom_layout_select) {
                selectProductTab(0);
            } else if (id == BusinessResource.ViewIds.custom_layout_product) {
                selectProductTab(1);
            } else if (id == BusinessResource.ViewIds.custom_layout_activity) {
                selectProductTab(2);
            } else if (id == BusinessResource.ViewIds.tab_normal) {
                updateSortTabs(0);
            } else if (id == BusinessResource.ViewIds.tab_price) {
                updateSortTabs(1);
            } else if (id == BusinessResource.ViewIds.tab_sale_count) {
                updateSortTabs(2);
            } else if (id == BusinessResource.ViewIds.tab_layout_type) {
                if (layoutType == 0) {
                    EventBus.getDefault().postSticky(new ShopEvent.LayoutManagerType(0));
                    layoutType = 1;
                    layoutTypeIcon.setImageResource(BusinessResource.ImageIds.ic_layout_type_list);
                } else {
                    EventBus.getDefault().postSticky(new ShopEvent.LayoutManagerType(1));
                    layoutType = 0;
                    layoutTypeIcon.setImageResource(BusinessResource.ImageIds.ic_layout_type_grid);
                }
            }
        }
    };

    /**
     * Highlights one sort tab and resets the others. Type -1 styles the default tab like type 0
     * but posts no event, which switchTab uses to reset the bar quietly.
     */
    private void updateSortTabs(int type) {
        if (type == 0 || type == -1) {
            normalTabBg.setBackground(getResources().getDrawable(BusinessResource.DrawableIds.bg_custom_shop_tab));
            defaultSortText.setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));

            priceTabBg.setBackground(getResources().getDrawable(BusinessResource.DrawableIds.bg_custom_shop_tab_normal));
            priceSortText.setTextColor(getResources().getColor(BusinessResource.ColorIds.white));
            priceSortView.reset();

            saleCountTabBg.setBackground(getResources().getDrawable(BusinessResource.DrawableIds.bg_custom_shop_tab_normal));
            saleCountText.setTextColor(getResources().getColor(BusinessResource.ColorIds.white));
            saleCountSortView.reset();

            if (type == 0){
                EventBus.getDefault().postSticky(new ShopEvent.SortByDef());
            }
        } else if (type == 1) {
            normalTabBg.setBackground(getResources().getDrawable(BusinessResource.DrawableIds.bg_custom_shop_tab_normal));
            defaultSortText.setTextColor(getResources().getColor(BusinessResource.ColorIds.white));

            priceTabBg.setBackground(getResources().getDrawable(BusinessResource.DrawableIds.bg_custom_shop_tab));
            priceSortText.setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
            // Arrow value 1 flips to down and posts a descending sort; 0 or 2 flips to up and
            // posts ascending. From a reset arrow the first tap sorts up and the second down.
            if (priceSortView.getArrow() == 0 || priceSortView.getArrow() == 2) {
                priceSortView.setArrowUp();
                EventBus.getDefault().postSticky(new ShopEvent.SortByPriceUp());
            } else if (priceSortView.getArrow() == 1) {
                priceSortView.setArrowDown();
                EventBus.getDefault().postSticky(new ShopEvent.SortByPriceDown());
            }

            saleCountTabBg.setBackground(getResources().getDrawable(BusinessResource.DrawableIds.bg_custom_shop_tab_normal));
            saleCountText.setTextColor(getResources().getColor(BusinessResource.ColorIds.white));
            saleCountSortView.reset();
        } else if (type == 2) {
            normalTabBg.setBackground(getResources().getDrawable(BusinessResource.DrawableIds.bg_custom_shop_tab_normal));
            defaultSortText.setTextColor(getResources().getColor(BusinessResource.ColorIds.white));

            priceTabBg.setBackground(getResources().getDrawable(BusinessResource.DrawableIds.bg_custom_shop_tab_normal));
            priceSortText.setTextColor(getResources().getColor(BusinessResource.ColorIds.white));
            priceSortView.reset();

            saleCountTabBg.setBackground(getResources().getDrawable(BusinessResource.DrawableIds.bg_custom_shop_tab));
            saleCountText.setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
            // Same alternation as the price tab, posting the sale-count sort events.
            if(saleCountSortView.getArrow() == 0 || saleCountSortView.getArrow() == 2){
                saleCountSortView.setArrowUp();
                EventBus.getDefault().postSticky(new ShopEvent.SortByCountUp());
            } else if (saleCountSortView.getArrow() == 1) {
                saleCountSortView.setArrowDown();
                EventBus.getDefault().postSticky(new ShopEvent.SortByCountDown());
            }
        }
    }

    /**
     * Page 0 shows the content tab row, page 1 the sort bar, and every other page hides both.
     */
    private void updateTabVisibility(int item){
        if (item == 0) {
            tabLayout.setVisibility(View.VISIBLE);
            productOrderLayout.setVisibility(View.GONE);
        } else if (item == 1) {
            tabLayout.setVisibility(View.GONE);
            productOrderLayout.setVisibility(View.VISIBLE);
        } else {
            productOrderLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the custom toolbar. The cart-change listener is registered here and then
     * refreshCartBadge runs once so the badge is correct before the first change arrives.
     */
    private void initCustomListeners() {
        ViewStyleUtils.applySearchStyle(searchEdit, BusinessResource.ColorIds.white_50, BusinessResource.DrawableIds.bg_search_edit_alpha);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("mall_id", shop.getObjectId());
                startActivity(intent);
            }
        });
        customCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopActivity.this, CartActivity.class));
            }
        });

        // A resource flag can hide the cart button; the badge is still refreshed.
        customCartButton.setVisibility(context.getResources().getBoolean(BusinessResource.BoolIds.hideHomeCart) ? View.GONE : View.VISIBLE);
        CartManager.getInstance(this).addCartChangeListener(cartChangeListener);
        refreshCartBadge();

        // The status-bar scrim is made transparent to match makeStatusBarTransparent.
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(BusinessResource.ColorIds.transparents));


        customShareButton.setOnClickListener(shareListener);
        bindFavorButton(customFavorButton);
        updateFavoriteIcon();
        setSupportActionBar(customToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Replaces the fragment in the custom container for a page index: 0 home, 1 product list, 2
     * category, 4 member. Indexes of 5 or more are ignored; the navigation listener never passes
     * 3.
     */
    public void switchTab(int position){
        if (position>=5){
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Re-selecting the page that is already shown keeps its fragment instead of building a new
        // one.
        if (currentTabIndex==position){
            return;
        }
        currentPage = position;
        if (position == 4) {
            transaction.replace(BusinessResource.ViewIds.custom_container, MemberFragment.newInstance(shopId));
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            updateTabVisibility(4);
            currentTabIndex = position;
        } else {
            switch (position){
                case 0:
                    transaction.replace(BusinessResource.ViewIds.custom_container, HomeFragment.newInstance(shopId));
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    selectTabIndex = 0;
                    // Passing -1 styles the select tab without posting its sticky event.
                    selectProductTab(-1);
                    updateTabVisibility(0);
                    currentTabIndex = position;
                    break;
                case 1:
                    transaction.replace(BusinessResource.ViewIds.custom_container, ProductListFragment.newInstance(shopId, false));
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    updateTabVisibility(1);
                    productTabIndex = 0;
                    // Resets the sort bar to the default look without posting a sort event.
                    updateSortTabs(-1);
                    currentTabIndex = position;
                    break;
                case 2:
                    transaction.replace(BusinessResource.ViewIds.custom_container, CategoryFragment.newInstance(shopId));
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    updateTabVisibility(2);
                    currentTabIndex = position;
                    break;
            }
        }
        if (context == null) return;
        // commit must happen before the activity saves its state, since FragmentTransaction.commit
        // throws once onSaveInstanceState has run.
        transaction.commit();

    }

    /**
     * 选择产品、活动Tab
     * @param type 0 select  1 product  2 activity
     */
    private void selectProductTab(int type) {
        // Clears all three tabs, then bolds and underlines one. Type -1 looks like type 0 but
        // posts nothing; types 0, 1 and 2 post their own sticky event.
        resetProductTabs();
        if (type == -1 || type == 0) {
            selectText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            selectLine.setVisibility(View.VISIBLE);
            if (type == 0){
                EventBus.getDefault().postSticky(new ShopEvent.SelectTabChoosed());
            }
        } else if (type == 1) {
            productText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            productLine.setVisibility(View.VISIBLE);
            EventBus.getDefault().postSticky(new ShopEvent.ProductTabChoosed());
        } else if (type == 2) {
            activityText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            activityLine.setVisibility(View.VISIBLE);
            EventBus.getDefault().postSticky(new ShopEvent.ActivityTabChoosed());
        }
    }

    /**
     * Resets text weight and hides the underline of all three content tabs.
     */
    private void resetProductTabs() {
        selectText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        selectLine.setVisibility(View.GONE);
        productText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        productLine.setVisibility(View.GONE);
        activityText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        activityLine.setVisibility(View.GONE);
    }

    /**
     * 加载活动信息
     * 外卖加载活动和优惠券
     * 其他加载优惠券
     */
    private void loadActiveInfo() {
        // Type 3 feeds vouchers and special offers into the waimai summary row; other types fill
        // the voucher strip and the reduce and gift rows. A resource flag can suppress vouchers in
        // both cases.
        BusinessApiManager.getInstance().getShopActiveContent(shopId, new ApiCallbacks.ApiCallback<ShopActiveContent>() {
            @Override
            public void onSuccess(ShopActiveContent shopActiveContent) {
                MaxResponse<Voucher> voucherMaxResponse = shopActiveContent.getFindMsg();
                specialOffers = shopActiveContent.getSpecialOfferEntities();

                if (3 == shop.getShowUiType()) {
                    // The waimai row is shown when there is at least one voucher or one special
                    // offer.
                    if (((voucherMaxResponse != null && voucherMaxResponse.getCount() != 0) || (specialOffers != null && !specialOffers.isEmpty())) && !context.getResources().getBoolean(BusinessResource.BoolIds.supplyChain)) {
                        activeLayout.setVisibility(View.VISIBLE);
                        vouchers.clear();
                        if (voucherMaxResponse != null) {
                            vouchers.addAll(voucherMaxResponse.getResults());
                        }
                        updateActiveSummary();
                    } else {
                        activeLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (voucherMaxResponse != null && voucherMaxResponse.getCount() != 0 && !context.getResources().getBoolean(BusinessResource.BoolIds.supplyChain)) {
                        voucherRecyclerView.setVisibility(View.VISIBLE);
                        vouchers.clear();
                        vouchers.addAll(voucherMaxResponse.getResults());
                        voucherAdapter.notifyDataSetChanged();
                    } else {
                        voucherRecyclerView.setVisibility(View.GONE);
                    }

                    if (specialOffers != null && !specialOffers.isEmpty()) {
                        // Only the first special offer's promotions are read.
                        List<Promotion> promotions = specialOffers.get(0).getInfo();
                        if (promotions != null && !promotions.isEmpty()) {
                            //满减
                            TextView voucherLabel = (TextView) activeView.findViewById(BusinessResource.ViewIds.active_voucher_label);
                            TextView voucherContent = (TextView) activeView.findViewById(BusinessResource.ViewIds.active_voucher_content);

                            // The reduce row is shown only when the helper returns a non-empty
                            // title; the gift row below follows the same rule.
                            Active active = activeHelper.getReduceActive(promotions, -1);
                            if (!TextUtils.isEmpty(active.getTitle())) {
                                activeView.setVisibility(View.VISIBLE);
                                voucherContent.setText(active.getTitle());
                                voucherLabel.setText(active.getLabel());
                                voucherLabel.setBackgroundResource(BusinessResource.DrawableIds.bg_shape_shop_manjian);
                            }

                            //赠品
                            TextView giftLabel = (TextView) fullGiftView.findViewById(BusinessResource.ViewIds.active_full_gift_label);
                            TextView giftContent = (TextView) fullGiftView.findViewById(BusinessResource.ViewIds.active_full_gift_content);
                            // Gift text comes from getGiftActive with 0 as its second argument.
                            Active gift = activeHelper.getGiftActive(promotions, 0);
                            if (!TextUtils.isEmpty(gift.getTitle())) {
                                fullGiftView.setVisibility(View.VISIBLE);
                                giftLabel.setText(gift.getLabel());
                                giftContent.setText(gift.getTitle());
                                giftLabel.setBackgroundResource(BusinessResource.DrawableIds.bg_shape_shop_manjian);
                            }
                        } else {
                            activeView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                // On failure only the container for the current layout is hidden.
                if (3 == shop.getShowUiType()) {
                    activeLayout.setVisibility(View.GONE);
                } else {
                    voucherRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Counts units in the whole cart, across every shop and post type, not just this shop: entries
     * of 3 and 2 show "5", and any total above 99 shows "99+". The badge bounces on every refresh
     * with a non-zero count, and the type-4 widget is refreshed as well.
     */
    private void refreshCartBadge() {
        int badgeNum = 0;
        List<ProductData> cartList = CartManager.getInstance(this).getProducts();
        if (cartList != null) {
            for (ProductData data : cartList) {
                badgeNum += data.getCount();
            }
        }

        if (badgeNum == 0) {
            cartCountButton.setVisibility(View.GONE);
        } else {
            cartCountButton.setVisibility(View.VISIBLE);
            cartCountButton.startAnimation(AnimationUtils.loadAnimation(this, BusinessResource.AnimIds.scale_bounce));
            if (badgeNum > 99) {
                cartCountButton.setText("99+");
            } else {
                cartCountButton.setText(String.valueOf(badgeNum));
            }
        }

        if (customWidget != null) {
            customWidget.refreshCart();
        }
    }

    /**
     * Reloads only after a recorded load error, clearing the flag first so a second network event
     * does not reload again.
     */
    @Override
    public void onNetworkChanged(boolean available) {
        if (available) {
            if (webLoadFailed) {
                webLoadFailed = false;
                webView.reload();
            }
        }
    }

    /**
     * Results are forwarded to the chrome client so it can handle the outcome of screens it
     * started; the client only exists for the web layout.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Registration in onStart and removal in onStop mean events are delivered only while the
     * screen is visible; sticky events posted meanwhile arrive on the next registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The sticky event is removed on receipt so it is not delivered again on the next onStart.
     * Nothing happens until the shop has loaded; the refresh chosen depends on the show type, with
     * types 1, 2 and 5 updating the toolbar badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.WaimaiCart event) {
        try {
            // removeStickyEvent returns null when the event was already removed elsewhere, in
            // which case nothing is refreshed.
            AMEvent.WaimaiCart waimaiCart = EventBus.getDefault().removeStickyEvent(AMEvent.WaimaiCart.class);
            if (waimaiCart != null && shop != null) {
                // Type 3 refreshes the bottom bar totals, the product list and the open cart sheet
                // together, since all three show the same cart entries.
                if (shop.getShowUiType() == 3) {
                    refreshCartSummary();
                    refreshProductFragment();
                    refreshBottomCartList();
                } else if (shop.getShowUiType() == 4) {
                    customWidget.refreshCart();
                } else {
                    refreshCartBadge();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined event) {
        try {
            // Only the login the member tab asked for opens that tab. The event stays sticky for
            // the other screens that read it.
            if (memberLoginPending) {
                memberLoginPending = false;
                // Selecting the item runs the navigation listener again; now that the user is
                // logged in it opens the member page.
                bottomNavigation.setSelectedItemId(BusinessResource.ViewIds.action_member);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar is set up before the shop info and tabs because initNormalTabs shows or hides
     * the cart, search and title views that the toolbar setup looks up.
     */
    private void initNormalView() {
        // Init content view.
        contentLayout.addView(getLayoutInflater().inflate(BusinessResource.LayoutIds.mbusiness_activity_shop_type_normal_view, null),
                0, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
        );

        normalContainer = findViewById(BusinessResource.ViewIds.normal_container);
        initNormalToolbar();
        normalContainer.setVisibility(View.VISIBLE);
        initNormalShopInfo();
        initNormalTabs();
    }

    /**
     * Wires search, cart, share and favourite in the normal toolbar, and swaps the title and
     * search style as the header collapses.
     */
    private void initNormalToolbar() {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(BusinessResource.ViewIds.normal_collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.normal_toolbar);
        normalTitleText = toolbar.findViewById(BusinessResource.ViewIds.normal_title);

        normalSearchText = toolbar.findViewById(BusinessResource.ViewIds.search_edit);
        ViewStyleUtils.applySearchStyle(normalSearchText, BusinessResource.ColorIds.white_50, BusinessResource.DrawableIds.bg_search_edit_alpha);
        normalSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("mall_id", shop.getObjectId());
                startActivity(intent);
            }
        });

        normalCartView = toolbar.findViewById(BusinessResource.ViewIds.normal_cart);
        normalCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });
        if(context.getResources().getBoolean(BusinessResource.BoolIds.hideHomeCart)){
            toolbar.findViewById(BusinessResource.ViewIds.normal_cart_layout).setVisibility(View.GONE);
        }
        // The cart stays hidden until initNormalTabs decides a product page is present; a resource
        // flag hides the whole cart area regardless.
        normalCartView.setVisibility(View.GONE);
        cartCountButton = toolbar.findViewById(BusinessResource.ViewIds.normal_cart_num);
        refreshCartBadge();

        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(BusinessResource.ColorIds.color_primary));
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(BusinessResource.ViewIds.normal_appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // Per-listener state: titleCollapsed avoids repeating work on every scroll step, and
            // titleResetNeeded makes the first expanded callback set the blank title.
            boolean titleResetNeeded = true;
            int scrollRange = -1;
            boolean titleCollapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                ToastUtils2.log("onOffsetChanged verticalOffset : " + verticalOffset);
                ToastUtils2.log("onOffsetChanged scrollRange : " + scrollRange);
                // The scroll range is read once on the first callback and reused afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Collapsed when range plus offset reaches 0: with a range of 400, an offset of
                // -400 gives 0 and the shop name becomes the title. The solid search style is
                // applied as well.
                if ((scrollRange + verticalOffset) <= 0) {
                    if (!titleCollapsed) {
                        titleCollapsed = true;
                        //Collapsed
                        if (shop == null) {
                            normalTitleText.setText(context.getString(BusinessResource.StringIds.business_shop_title));
                            collapsingToolbarLayout.setTitle(context.getString(BusinessResource.StringIds.business_shop_title));
                        } else {
                            normalTitleText.setText(shop.getName());
                            collapsingToolbarLayout.setTitle(shop.getName());
                        }
                        ViewStyleUtils.applySearchStyle(normalSearchText, BusinessResource.ColorIds.normal_hint_color, BusinessResource.DrawableIds.bg_search_edit);
                        titleResetNeeded = true;
                    }
                } else {
                    // Expanded again: the title becomes a single space and the translucent search
                    // style returns, once per transition.
                    titleCollapsed = false;
                    if (titleResetNeeded) {
                        normalTitleText.setText(" ");
                        collapsingToolbarLayout.setTitle(" ");
                        ViewStyleUtils.applySearchStyle(normalSearchText, BusinessResource.ColorIds.white_50, BusinessResource.DrawableIds.bg_search_edit_alpha);
                        titleResetNeeded = false;
                    }
                }
            }
        });

        View normalShare = toolbar.findViewById(BusinessResource.ViewIds.normal_share);
        normalShare.setOnClickListener(shareListener);

        normalFavorButton = toolbar.findViewById(BusinessResource.ViewIds.normal_favor);
        bindFavorButton(normalFavorButton);
        updateFavoriteIcon();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills the header of the normal layout with the shop's background, logo, name, tag, score and
     * action buttons, and starts the voucher and active loading.
     */
    private void initNormalShopInfo() {
        normalBgImage = findViewById(BusinessResource.ViewIds.business_shop_bg);
        if (!TextUtils.isEmpty(shop.getBackground())) {
            // The background is requested at a height of 100 and is left untouched when the shop
            // has none.
            ImageLoader2.with(this)
                    .load(ImageUrlUtils.getResizedUrl(this, shop.getBackground(), -1, 100))
                    .placeholder(BusinessResource.ImageIds.bg_b2b2c_shop)
                    .animate(true)
                    .into(normalBgImage);
        }

        if (!TextUtils.isEmpty(shop.getBackgroundRedirectUrl())){
            normalBgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionUtil.openUrl(ShopActivity.this, ImageUrlUtils.completeUrl(shop.getBackgroundRedirectUrl()), shop.getName());
                }
            });
        } else {
            normalBgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        normalShopImage = findViewById(BusinessResource.ViewIds.business_shop_image);
        ImageLoader2.with(this)
                .load(ImageUrlUtils.getResizedUrl(this, shop.getLogo(), 40, 40))
                .circle()
                .animate(true)
                .into(normalShopImage);

        shopNameText = findViewById(BusinessResource.ViewIds.business_shop_name);
        shopTagText = findViewById(BusinessResource.ViewIds.business_shop_tag);
        ArrayList<String> tags = shop.getTags();
        if (tags != null && !tags.isEmpty()) {
            shopTagText.setVisibility(View.VISIBLE);
            shopTagText.setText(tags.get(0));
        } else {
            shopTagText.setVisibility(View.GONE);
        }
        shopNameText.setText(shop.getName());

        // Long combined text stacks the name and tag vertically: a 15-character name and a
        // 6-character tag give 21, which is more than 20. tags is non-empty whenever the tag is
        // visible, so get(0) is reached only then.
        if (shopTagText.getVisibility() == View.VISIBLE && shop.getName().length() + tags.get(0).length() > 20) {
            LinearLayout linearLayout = (LinearLayout) shopTagText.getParent();
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }

        normalScoreBar = findViewById(BusinessResource.ViewIds.business_shop_scope);
        normalScoreBar.setRating(shop.getScore());

        normalScoreText = findViewById(BusinessResource.ViewIds.business_shop_scope_txt);
        normalScoreText.setText(String.format(getString(BusinessResource.StringIds.bbc_rate_format), shop.getScore()));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, ShopSimpleInfoActivity.class);
                intent.putExtra("intent_key_shop", shop.getObjectId());
                startActivity(intent);
            }
        };
        // The info area and the info view both open ShopSimpleInfoActivity with the shop's object
        // id.
        findViewById(BusinessResource.ViewIds.buiness_shop_info_area).setOnClickListener(listener);
        normalBtnArea = findViewById(BusinessResource.ViewIds.business_shop_btn_area);
        normalInfoView = findViewById(BusinessResource.ViewIds.business_shop_info);
        normalInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, ShopSimpleInfoActivity.class);
                intent.putExtra("intent_key_shop", shop.getObjectId());
                startActivity(intent);
            }
        });

        contactView = findViewById(BusinessResource.ViewIds.business_shop_contact);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getSupportIntent may throw; any exception turns into a toast saying the
                    // support screen is unavailable.
                    startActivity(IntentHelper.getSupportIntent(ShopActivity.this, shopId));
                } catch (Exception e) {
                    ToastUtils2.showToast(ShopActivity.this, BusinessResource.StringIds.mall_toast_error_no_support_module);
                }
            }
        });
        cashierText = findViewById(BusinessResource.ViewIds.business_shop_gocashier);
        // A shop-supplied label replaces the default button text when present.
        if (!TextUtils.isEmpty(shop.getBuyOrderButtonAlias())){
            cashierText.setText(shop.getBuyOrderButtonAlias());
        }
        // The cashier button is shown only for shops that accept direct payments.
        if (shop.isDirectPayments() == false) {
            cashierText.setVisibility(View.GONE);
        } else {
            cashierText.setVisibility(View.VISIBLE);
        }
        cashierText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Without a user id the tap goes to login; otherwise the payment screen
                    // receives the shop name, mall id, discount ratio, channel types and pay
                    // types.
                    if (TextUtils.isEmpty(UserManager.getInstance().getUserId(ShopActivity.this))) {
                        LoginNavigator.toLogin(ShopActivity.this);
                    } else {
                        if (shop != null) {
                            Intent intent = new Intent(ShopActivity.this, CashierInputActivity.class);
                            intent.putExtra("cashierName", shop.getName());
                            intent.putExtra("mallId", shopId);
                            intent.putExtra("discountRatio", shop.getDiscounts());
                            intent.putStringArrayListExtra("channelTypes", shop.getChannelTypes());
                            intent.putStringArrayListExtra("payTypes", shop.getPayTypes());
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        voucherRecyclerView = (RecyclerView) findViewById(BusinessResource.ViewIds.recycler_view_voucher);
        activeView = findViewById(BusinessResource.ViewIds.active);
        fullGiftView = findViewById(BusinessResource.ViewIds.active_full_gift);
        // The list is reused if it already exists, and the active info is requested only while it
        // is empty.
        if (vouchers == null) {
            vouchers = new ArrayList<>();
        }
        if (vouchers.isEmpty()) {
            // The request's callback uses voucherAdapter, which is assigned just below, so this
            // relies on the callback running after this method returns.
            loadActiveInfo();
        }
        voucherAdapter = new VoucherAdapter(vouchers);
        voucherRecyclerView.setAdapter(voucherAdapter);
        voucherRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A 10 dp gap is placed at the start of each voucher card in the horizontal strip.
        voucherRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 10), 0, 0, 0));
    }

    /**
     * Builds the pages: with reserve off, only the product page; with reserve and product on,
     * product plus reserve; with reserve only, just the reserve page, which also hides the cart,
     * badge and search and shows the title.
     */
    private void initNormalTabs() {
        normalTabLayout = (TabLayout) findViewById(BusinessResource.ViewIds.tabs);
        normalViewPager = (ViewPager) findViewById(BusinessResource.ViewIds.container);

        normalPagerAdapter = new ShopFragmentAdapter(getSupportFragmentManager());
        // This initial tab mode is overwritten below once the page count is known.
        if (shop.isShowProduct() && shop.isShowReserve()) {
            normalTabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            normalTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        if (!shop.isShowReserve()) { //如果不展示预定就加商品
            normalCartView.setVisibility(View.VISIBLE);
            normalSearchText.setVisibility(View.VISIBLE);
            normalTitleText.setVisibility(View.GONE);
            normalPagerAdapter.addFragment(ShopProductFragment.newInstance(shopId, shop.getLayoutType()), getString(BusinessResource.StringIds.bbc_shop_head_product));
        } else {
            if (shop.isShowProduct()) {
                normalCartView.setVisibility(View.VISIBLE);
                normalSearchText.setVisibility(View.VISIBLE);
                normalTitleText.setVisibility(View.GONE);
                normalPagerAdapter.addFragment(ShopProductFragment.newInstance(shopId, shop.getLayoutType()), getString(BusinessResource.StringIds.bbc_shop_head_product));
            } else {
                normalCartView.setVisibility(View.GONE);
                cartCountButton.setVisibility(View.GONE);
                normalSearchText.setVisibility(View.GONE);
                normalTitleText.setVisibility(View.VISIBLE);
            }
            // The reserve page receives the shop id as "mallId".
            ReserveFragment reserveFragment = new ReserveFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mallId", shopId);
            reserveFragment.setArguments(bundle);
            normalPagerAdapter.addFragment(reserveFragment, getString(BusinessResource.StringIds.activity_reserve_title));
        }
        normalViewPager.setAdapter(normalPagerAdapter);
        // With at most two pages, a limit of 3 keeps every page alive when swiping.
        normalViewPager.setOffscreenPageLimit(3);
        // Two pages get fixed tabs, other counts scrollable tabs, and fewer than two pages hide
        // the tab bar and do not link it to the pager.
        if (normalPagerAdapter.getCount() == 2){
            normalTabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            normalTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        if(normalPagerAdapter.getCount() < 2) {
            normalTabLayout.setVisibility(View.GONE);
        }
        else {
            normalTabLayout.setupWithViewPager(normalViewPager);
        }
    }

    /**
     * The toolbar is set up before the web view because it binds the favourite button and badge
     * that the rest of the activity updates.
     */
    private void initWebViewLayout() {
        contentLayout.addView(getLayoutInflater().inflate(BusinessResource.LayoutIds.mbusiness_activity_shop_type_webview, null),
                0, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
        );

        webContainer = findViewById(BusinessResource.ViewIds.webview_container);
        initWebToolbar();
        webContainer.setVisibility(View.VISIBLE);
        initWebView();
    }

    /**
     * Sets the toolbar title, cart, share and favourite; the fallback title covers a missing shop.
     */
    private void initWebToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.web_toolbar);
        webTitle = (TextView) toolbar.findViewById(BusinessResource.ViewIds.web_title);
        if (shop == null) {
            webTitle.setText(BusinessResource.StringIds.business_shop_title);
        } else {
            webTitle.setText(shop.getName());
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.findViewById(BusinessResource.ViewIds.web_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopActivity.this, CartActivity.class));
            }
        });
        if(context.getResources().getBoolean(BusinessResource.BoolIds.hideHomeCart)){
            toolbar.findViewById(BusinessResource.ViewIds.web_cart_layout).setVisibility(View.GONE);
        }
        toolbar.findViewById(BusinessResource.ViewIds.web_share).setOnClickListener(shareListener);
        cartCountButton = toolbar.findViewById(BusinessResource.ViewIds.web_cart_num);
        refreshCartBadge();
        webFavorButton = (ImageButton) toolbar.findViewById(BusinessResource.ViewIds.web_favor);
        bindFavorButton(webFavorButton);
        updateFavoriteIcon();
    }

    /**
     * Creates the web view in code and adds a centred progress bar after it so the bar draws on
     * top; loads the shop's custom UI URL with platform and login parameters.
     */
    private void initWebView() {
        FrameLayout webFrame = (FrameLayout) findViewById(BusinessResource.ViewIds.webview_frame);
        final ProgressBar progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressBar.setLayoutParams(params);

        webView = new WebView(this);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Caching is off, so each load fetches from the network; JavaScript and DOM storage are on
        // for the shop's page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Mixed-content mode exists only from API 21, so it is set behind this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setAllowFileAccess(true);
        // The geolocation database is kept in the app's private "database" directory.
        String appCachePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(appCachePath);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);

        webFrame.addView(webView);
        webFrame.addView(progressBar);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                webLoadFailed = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if (needClearHistory) {
                    webView.clearHistory();
                    needClearHistory = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for a navigation to the start URL keeps the web view from loading
                // it again.
                if (!TextUtils.isEmpty(lastUrl) && lastUrl.equals(url)) {
                    return true;
                }
                // Other URLs are handed to ActionUtil.handleUrl, whose return value decides
                // whether the web view loads them; the third argument is true when the after-login
                // URL string is non-empty.
                return ActionUtil.handleUrl(ShopActivity.this, url, !TextUtils.isEmpty(getString(BusinessResource.StringIds.after_login_goto_url)));
            }

            // Both dialog buttons call cancel, so a page with a certificate error is not loaded
            // whichever button is chosen.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ShopActivity.this);
                alert.setMessage(getString(BusinessResource.StringIds.ssl_error));
                alert.setPositiveButton(getString(BusinessResource.StringIds.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                alert.setNegativeButton(getString(BusinessResource.StringIds.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                alert.create().show();
            }
        });
        progressBar.setVisibility(View.VISIBLE);

        String url = shop.getCustomUiUrl();
        if (TextUtils.isEmpty(url)) {
            webView.loadDataWithBaseURL("", getResources().getString(BusinessResource.StringIds.empty), "text/html", "UTF-8", "");
        } else {
            // The stored URL is the completed form of the URL with the platform parameters
            // appended, so the comparison in shouldOverrideUrlLoading uses the same text that was
            // loaded.
            lastUrl = ImageUrlUtils.completeUrl(appendPlatformParams(url));
            webView.loadUrl(lastUrl);
        }
        // Back goes through the web history on key-down while there is history; returning false
        // otherwise lets the activity handle back and close.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                ToastUtils2.log("event.getAction() : " + event.getAction());
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        initWebChromeClient();
    }

    /**
     * The chrome client is also kept in a field so activity results can reach it.
     */
    private void initWebChromeClient() {
        webChromeClient = new DataHelper(this);
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * Adds "platform=Android" with "?" when the URL has no query and "&" when it does: "page"
     * becomes "page?platform=Android" and "page?a=1" becomes "page?a=1&platform=Android". When
     * logged in, the user id and session token follow as two more parameters.
     */
    private String appendPlatformParams(String url) {
        if (url.contains("?")) {
            url += "&platform=Android";
        } else {
            url += "?platform=Android";
        }
        String userId = UserManager.getInstance().getUserId(this);
        if (!TextUtils.isEmpty(userId)) {
            String sessionToken = UserManager.getInstance().getSessionToken(context);
            url += "&maxleap_userid=" + userId + "&maxleap_sessiontoken=" + sessionToken;
        }
        return url;
    }

    /**
     * loadMallActives is started before the content is bound, but its callback calls
     * refreshCartSummary, which needs the bottom bar views, so this relies on the callback
     * arriving after initWaimaiContent returns.
     */
    private void initWaimaiView() {
        contentLayout.addView(getLayoutInflater().inflate(BusinessResource.LayoutIds.mbusiness_activity_shop_type_waimai, null),
                0, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
        );
        waimaiContainer = findViewById(BusinessResource.ViewIds.waimai_container);
        waimaiContainer.setVisibility(View.VISIBLE);
        loadMallActives();
        initWaimaiContent();
    }

    /**
     * Binds the waimai header, three tabs, bottom bar and cart sheet, then fills them from the
     * shop. fragments and tabTitles are new lists on each call.
     */
    private void initWaimaiContent() {
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();

        initWaimaiToolbar();

        waimaiBgImage = findViewById(BusinessResource.ViewIds.waimai_shop_bg);
        waimaiHeadImage = findViewById(BusinessResource.ViewIds.waimai_shop_head);
        waimaiNameText = findViewById(BusinessResource.ViewIds.maimai_shop_name);
        shopTagText = findViewById(BusinessResource.ViewIds.business_shop_tag);
        waimaiScoreBar = findViewById(BusinessResource.ViewIds.maimai_shop_score_bar);
        waimaiScoreText = findViewById(BusinessResource.ViewIds.maimai_shop_score);
        waimaiSellText = findViewById(BusinessResource.ViewIds.maimai_shop_sell);
        waimaiDeliverText = findViewById(BusinessResource.ViewIds.maimai_shop_deliver);
        activeLayout = findViewById(BusinessResource.ViewIds.waimai_active_layout);
        activeLabelText = findViewById(BusinessResource.ViewIds.maimai_active_label);
        activeText = findViewById(BusinessResource.ViewIds.maimai_active);
        activeCountText = findViewById(BusinessResource.ViewIds.maimai_active_count);
        waimaiTabLayout = findViewById(BusinessResource.ViewIds.waimai_tab_layout);
        waimaiViewPager = findViewById(BusinessResource.ViewIds.waimai_view_pager);
        bottomBar = findViewById(BusinessResource.ViewIds.waimai_bottom_layout);
        cartLayout = findViewById(BusinessResource.ViewIds.waimai_cart_layout);
        waimaiCartButton = findViewById(BusinessResource.ViewIds.waimai_cart);
        waimaiCartCountButton = findViewById(BusinessResource.ViewIds.waimai_cart_num);
        totalFeeText = findViewById(BusinessResource.ViewIds.waimai_total_fee);
        deliverFeeText = findViewById(BusinessResource.ViewIds.waimai_deliver_fee);
        gotoBuyText = findViewById(BusinessResource.ViewIds.waimai_goto_buy);
        waimaiCloseText = findViewById(BusinessResource.ViewIds.waimai_shop_close);

        bottomSheet = findViewById(BusinessResource.ViewIds.bottom_sheet);
        // The bottom sheet holds the cart list; tapping the sheet or the shadow behind it
        // collapses it.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        promotionTipText = findViewById(BusinessResource.ViewIds.promotion_tip);
        shadowView = findViewById(BusinessResource.ViewIds.shadow);
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // When getOpenUp() is 1 the ordering bar is hidden and the close notice shown; the product
        // fragment also receives this as a flag below.
        if (shop.getOpenUp() == 1) {
            bottomBar.setVisibility(View.GONE);
            waimaiCloseText.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            waimaiCloseText.setVisibility(View.GONE);
        }

        // A resource flag hides the monthly sales count.
        if (context.getResources().getBoolean(BusinessResource.BoolIds.mall_shop_hide_month_sales_volume)) {
            waimaiSellText.setVisibility(View.GONE);
        } else {
            waimaiSellText.setVisibility(View.VISIBLE);
            waimaiSellText.setText(String.format(context.getString(BusinessResource.StringIds.bbc_waimai_sell_count), shop.getMonthSalesVolume()));
        }
        // The cart button toggles: collapse when expanded, otherwise rebuild and open the sheet.
        waimaiCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    showCartSheet();
                }
            }
        });
        gotoBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCheckout();
            }
        });
        // Fills the bottom bar from the cart once at start; loadMallActives refreshes it again
        // after promotions arrive.
        refreshCartSummary();

        waimaiProductFragment = WaimaiProductFragment.newInstance(shopId, shop.getOpenUp() == 1);
        fragments.add(waimaiProductFragment);
        fragments.add(ReviewFragment.newInstance(shopId));
        fragments.add(ShopSimpleInfoFragment.newInstance(shopId));
        // Titles are added in the same order as the fragments; the review title at index 1 is the
        // one updateReviewCount changes.
        tabTitles.add(context.getString(BusinessResource.StringIds.bbc_waimai_tab_title_product));
        tabTitles.add(context.getString(BusinessResource.StringIds.bbc_waimai_tab_title_review));
        tabTitles.add(context.getString(BusinessResource.StringIds.bbc_waimai_tab_title_merchant));

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, tabTitles);
        waimaiViewPager.setAdapter(pagerAdapter);
        waimaiTabLayout.setupWithViewPager(waimaiViewPager);
        waimaiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The bar and promotion tip show only on the product page of a shop whose
                // getOpenUp() is 0; every other case hides them, sets the peek to 0 and collapses
                // the sheet.
                if (position == 0 && shop.getOpenUp() == 0) {
                    bottomBar.setVisibility(View.VISIBLE);
                    if (promotions != null && !promotions.isEmpty()) {
                        promotionTipText.setVisibility(View.VISIBLE);
                        bottomSheetBehavior.setPeekHeight(DensityUtils.dp2px(context, 30));
                    }
                } else {
                    bottomBar.setVisibility(View.GONE);
                    promotionTipText.setVisibility(View.GONE);
                    bottomSheetBehavior.setPeekHeight(0);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ImageLoader2.with(this).load(ImageUrlUtils.getResizedUrl(this, shop.getLogo(), 86, 86)).error(BusinessResource.ImageIds.def_item).animate(true).into(waimaiHeadImage);
        waimaiNameText.setText(shop.getName());
        ArrayList<String> tags = shop.getTags();
        if (tags != null && !tags.isEmpty()) {
            shopTagText.setVisibility(View.VISIBLE);
            shopTagText.setText(tags.get(0));
        } else {
            shopTagText.setVisibility(View.GONE);
            shopTagText.setText("");
        }
        waimaiScoreBar.setRating(shop.getScore());
        waimaiScoreText.setText(String.format(getString(BusinessResource.StringIds.bbc_rate_format), shop.getScore()));

        // With distribution enabled the text shows the start price, plus the delivery fee joined
        // by "   |   " when that fee is non-zero; otherwise the line is hidden.
        if (shop.isEnableDist()) {
            String deliverString = String.format(context.getString(BusinessResource.StringIds.bbc_cart_adapter_start_deliver_fee), DensityUtils.formatPrice((long) shop.getBeginMoney()));
            if (shop.getDistMoney() != 0) {
                deliverString = deliverString.concat("   |   ").concat(String.format(context.getString(BusinessResource.StringIds.bbc_cart_adapter_deliver_fee), DensityUtils.formatPrice((long) shop.getDistMoney())));
            }
            String postFeeStr = DensityUtils.formatMoneyUnit(context, deliverString);
            waimaiDeliverText.setText(postFeeStr);
        } else {
            waimaiDeliverText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(shop.getBackground())) {
            ImageLoader2.with(this)
                    .load(ImageUrlUtils.getResizedUrl(this, shop.getBackground(), -1, 100))
                    .placeholder(BusinessResource.ImageIds.bg_b2b2c_shop)
                    .animate(true)
                    .into(waimaiBgImage);
        }

        // Same lazy creation as the normal layout; active info is requested only while the voucher
        // list is empty.
        if (vouchers == null) {
            vouchers = new ArrayList<>();
        }
        if (vouchers.isEmpty()) {
            loadActiveInfo();
        }

        tipsLayout = (RelativeLayout) findViewById(BusinessResource.ViewIds.tips_layout);
        ImageButton tipButton = (ImageButton) findViewById(BusinessResource.ViewIds.tip_delete_button);
        // Dismissing the tip saves "tip" as true under "bbc_waimai_cart" in preferences and hides
        // the row.
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtil.putBoolean(context, "bbc_waimai_cart", "tip", true);
                tipsLayout.setVisibility(View.GONE);
            }
        });
        if (PrefUtil.getBoolean(context, "bbc_waimai_cart", "tip", false)) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chain of checks before ordering this shop's post-type-2 items: minimum price unless integral
     * items are present, at least one such item, login, limit-buy, a single freight template, and
     * a mixed cart check.
     */
    private void goToCheckout() {
        boolean result = false;
        // Example: begin money 2000 and an original total of 1500 with no integral item fails; any
        // integral item in the cart lets the order proceed.
        if (cartOriginalPrice < shop.getBeginMoney() && !hasIntegralProduct()) {
            result = false;
        } else {
            result = true;
        }
        // The shortfall uses the total before discount; 2000 minus 1500 gives 500, formatted into
        // the toast below.
        long lack = shop.getBeginMoney() - cartOriginalPrice;
        if (hasWaimaiProduct()) {
            if (result) {
                if (UserManager.getInstance().needLogin(context)) {
                    LoginNavigator.toLogin(context);
                } else {
                    // checkLimitBuy shows its own toast on failure, so nothing more happens here.
                    if (checkLimitBuy()) {
                        // Items with different freight templates cannot be ordered together here;
                        // the dialog sends the user to the full cart screen instead.
                        if (checkSameFreight()) {
                            // When normal and integral items are both present, the dialog offers
                            // two separate orders using the lists hasMixedIntegralCart just
                            // filled.
                            if (hasMixedIntegralCart()) {
                                //支持混合下单，提示分开下单
                                showSeparatePayDialog();
                            } else {
                                //只有外卖商品
                                ArrayList<ProductData> productDataList = new ArrayList<>();
                                ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
                                for (ProductData data : cartList) {
                                    if (data.getPostType() == 2 && shopId.equals(data.getMallId())) {
                                        productDataList.add(data);
                                    }
                                }
                                checkGiftsAndOrder(productDataList);
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, BusinessResource.style.AppCompatAlertDialogStyle);
                            builder.setMessage(BusinessResource.StringIds.dialog_waimai_cart_go_pay_notice);
                            builder.setPositiveButton(BusinessResource.StringIds.dialog_cart_delete_confirm_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 确定
                                    ShopActivity.this.startActivity(new Intent(ShopActivity.this, CartActivity.class));
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            } else {
                String lackText = String.format(context.getString(BusinessResource.StringIds.bbc_cart_adapter_little_than_deliver), DensityUtils.formatPrice(lack));
                // Replaces whichever of the two currency-sign characters the formatted text
                // contains with the configured money unit string.
                if (lackText.contains("\u00a5")) {
                    String moneyUnit = context.getResources().getString(BusinessResource.StringIds.money_unit);
                    lackText = lackText.replace("\u00a5", moneyUnit);
                } else {
                    String moneyUnit = context.getResources().getString(BusinessResource.StringIds.money_unit);
                    lackText = lackText.replace("\uffe5", moneyUnit);
                }
                ToastUtils2.showToast(context, lackText);
            }
        } else {
            ToastUtils2.showToast(context, BusinessResource.StringIds.bbc_cart_adapter_no_check);
        }
    }

    /**
     * Sends each item's count, price plus additional fee and numeric id to calculateGifts; ids
     * must parse as integers or parseInt throws. Any failure or empty result goes straight to
     * OrderConfirmActivity with the mall, freight id and item list.
     */
    private void checkGiftsAndOrder(final ArrayList<ProductData> productDataList) {
        List<ProductCalcData> productCalcDataList = new ArrayList<>();
        int total = 0;
        for (ProductData data : productDataList) {
            ProductCalcData productCalcData = new ProductCalcData();
            productCalcData.setCount(data.getCount());
            productCalcData.setPrice(data.getPrice() + data.getAdditionalFee());
            productCalcData.setProductId(Integer.parseInt(data.getId()));
            // amount counts only items mapped to a special offer, at price times count without the
            // additional fee: 2 at 1500 in an offer plus 1 at 800 outside gives 3000.
            if (!TextUtils.isEmpty(productOfferMap.get(data.getId()))) {
                total += (int) (data.getCount() * data.getPrice());
            }
            productCalcDataList.add(productCalcData);
        }

        final int amount = total;
        BusinessApiManager.getInstance().calculateGifts(shop.getObjectId(), productCalcDataList, new ApiCallbacks.ApiCallback<List<Gift>>() {
            @Override
            public void onSuccess(List<Gift> data) {
                if (data != null && !data.isEmpty()) {
                    ArrayList<Gift> giftList = new ArrayList<>();
                    for (Gift gift : data) {
                        // Gifts with no products are dropped; when none remain the order opens
                        // without the dialog.
                        if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                            giftList.add(gift);
                        }
                    }

                    if (giftList.isEmpty()) {
                        //赠品列表为空，跳转下单页面
                        Intent intent = new Intent(context, OrderConfirmActivity.class);
                        intent.putExtra("mall_id", shop.getObjectId());
                        intent.putExtra("freight_id", freightId);
                        intent.putExtra("intent_key_product_data_list", productDataList);
                        context.startActivity(intent);
                    } else {
                        showGiftDialog(giftList, amount);
                    }
                } else {
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    intent.putExtra("mall_id", shop.getObjectId());
                    intent.putExtra("freight_id", freightId);
                    intent.putExtra("intent_key_product_data_list", productDataList);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFail(Throwable e) {
                Intent intent = new Intent(context, OrderConfirmActivity.class);
                intent.putExtra("mall_id", shop.getObjectId());
                intent.putExtra("freight_id", freightId);
                intent.putExtra("intent_key_product_data_list", productDataList);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Lets the user pick gift products, then opens the order with this shop's items and the
     * checked gifts.
     */
    private void showGiftDialog(final List<Gift> gifts, final int amount) {
        if (gifts != null && !gifts.isEmpty()) {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View view = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_bottom_sheet_gift, null);
            final TextView fetchedNumView = (TextView) view.findViewById(BusinessResource.ViewIds.fetched_num);
            TextView confirmView = (TextView) view.findViewById(BusinessResource.ViewIds.confirm);
            TextView gotoBuyView = (TextView) view.findViewById(BusinessResource.ViewIds.goto_buy);
            gotoBuyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductsActivity.class);
                    intent.putExtra("title", context.getString(BusinessResource.StringIds.active_label));
                    // Reads the first promotion, so this needs promotions to be non-empty when the
                    // button is tapped.
                    intent.putExtra("promotion_key", promotions.get(0).getSpecialOfferObjectId());
                    intent.putExtra("from_product_detail", true);
                    intent.putExtra("active", activeHelper.getPromotionActive(promotions, computeSpecialOfferTotal()));
                    startActivity(intent);
                }
            });
            RecyclerView giftRecyclerView = (RecyclerView) view.findViewById(BusinessResource.ViewIds.group_recycler_view);

            // The bottom area is hidden only for a negative amount.
            if (amount < 0) {
                view.findViewById(BusinessResource.ViewIds.bottom_layout).setVisibility(View.GONE);
            }

            // The selection listener recounts checked products across all gifts after each change
            // so the counter stays current.
            GiftGroupAdapter adapter = new GiftGroupAdapter(amount, gifts, null, new GiftProductAdapter.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged() {
                    fetchedNumView.setText(String.format(context.getString(BusinessResource.StringIds.active_gift_fetch_already), countCheckedGifts(gifts)));
                }
            });
            giftRecyclerView.setAdapter(adapter);
            giftRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            fetchedNumView.setText(String.format(context.getString(BusinessResource.StringIds.active_gift_fetch_already), countCheckedGifts(gifts)));
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the order list from the cart at confirm time rather than using the
                    // list passed to checkGiftsAndOrder.
                    if (waimaiCartProducts != null) {
                        waimaiCartProducts.clear();
                    }
                    ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
                    for (ProductData data : cartList) {
                        if (data.getPostType() == 2 && shopId.equals(data.getMallId())) {
                            waimaiCartProducts.add(data);
                        }
                    }
                    ArrayList<Gift.GiftProduct> giftProducts = new ArrayList<>();
                    for (Gift gift : gifts) {
                        if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                            for (Gift.GiftProduct giftProduct : gift.getGiftProducts()) {
                                if (giftProduct.isChecked()) {
                                    // Each checked product is tagged with its gift's special offer
                                    // id and bound to the ids of every cart entry, not only this
                                    // shop's.
                                    giftProduct.setSelectSpecialOfferObjectId(gift.getSpecialOfferObjectId());
                                    List<String> productList = new ArrayList<>();
                                    for (ProductData productData : cartList) {
                                        productList.add(productData.getId());
                                    }
                                    giftProduct.setBindProductId(productList);
                                    giftProducts.add(giftProduct);
                                }
                            }
                        }
                    }
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    intent.putExtra("mall_id", shop.getObjectId());
                    intent.putExtra("freight_id", freightId);
                    intent.putExtra("intent_key_product_data_list", waimaiCartProducts);
                    intent.putExtra("gift_date", giftProducts);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Counts checked products across all gifts: a gift with 2 checked products and another with 1
     * gives 3.
     */
    private int countCheckedGifts(List<Gift> gifts) {
        int i = 0;
        for (Gift gift : gifts) {
            if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                for (Gift.GiftProduct giftProduct : gift.getGiftProducts()) {
                    if (giftProduct.isChecked()) {
                        i = i + 1;
                    }
                }
            }
        }
        return i;
    }

    /**
     * Filled by hasMixedIntegralCart and read by bindSeparatePayItem, so the separate-pay dialog
     * must be built after that check has run.
     */
    private int normalItemCount;
    private long normalItemTotal;
    private int integralItemCount;
    private long integralItemTotal;
    private long integralItemAmount;
    private ArrayList<ProductData> normalProducts;
    private ArrayList<ProductData> integralProducts;

    /**
     * 判断购物车是否有混合积分商品
     */
    private boolean hasMixedIntegralCart() {
        // Resets the split fields, then sorts this shop's post-type-2 entries into normal and
        // integral lists. Normal 2 at 1000 plus integral 1 at a price of 500 and an amount of 300
        // give a normal total of 2000, an integral total of 500, an integral amount of 300, and a
        // result of true.
        boolean hasNormal = false;
        boolean hasIntegral = false;

        normalItemCount = 0;
        normalItemTotal = 0;
        integralItemCount = 0;
        integralItemTotal = 0;
        integralItemAmount = 0;
        normalProducts = new ArrayList<>();
        integralProducts = new ArrayList<>();

        ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
        for (ProductData data : cartList) {
            if (shopId.equals(data.getMallId()) && data.getPostType() == 2) {
                if (data.isIntegralShopFlag()) {
                    hasIntegral = true;
                    integralProducts.add(data);
                    integralItemCount += data.getCount();
                    integralItemTotal += data.getIntegralShopPrice() * data.getCount();
                    integralItemAmount += data.getIntegralShopAmount() * data.getCount();
                } else {
                    hasNormal = true;
                    normalProducts.add(data);
                    normalItemCount += data.getCount();
                    normalItemTotal += data.getPrice() * data.getCount();
                }
            }
        }

        // True only when both kinds are present.
        return hasIntegral && hasNormal;
    }

    /**
     * 判断购物车是否有积分商品
     */
    private boolean hasIntegralProduct() {
        // Returns at the first integral entry among this shop's post-type-2 items.
        ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
        for (ProductData data : cartList) {
            if (shopId.equals(data.getMallId()) && data.getPostType() == 2 && data.isIntegralShopFlag()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断购物车是否有外卖商品
     */
    private boolean hasWaimaiProduct() {
        // True as soon as one cart entry belongs to this shop with post type 2.
        ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
        for (ProductData data : cartList) {
            if (shopId.equals(data.getMallId()) && data.getPostType() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示支持分开下单的提示
     */
    private void showSeparatePayDialog() {
        // One sheet with a row per kind; each row's button orders only its own list and passes no
        // freight id.
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(BusinessResource.LayoutIds.mbusiness_dialog_separate_pay, null);
        View normalView = view.findViewById(BusinessResource.ViewIds.normal_item);
        bindSeparatePayItem(normalView, true);
        View integralView = view.findViewById(BusinessResource.ViewIds.integral_item);
        bindSeparatePayItem(integralView, false);
        dialog.setContentView(view);
        dialog.show();
    }

    private void bindSeparatePayItem(View view, boolean isNormal) {
        TextView title = (TextView) view.findViewById(BusinessResource.ViewIds.title);
        TextView count = (TextView) view.findViewById(BusinessResource.ViewIds.count);
        TextView price = (TextView) view.findViewById(BusinessResource.ViewIds.price);
        Button payBtn = (Button) view.findViewById(BusinessResource.ViewIds.btn);

        if (isNormal){
            title.setText(BusinessResource.StringIds.cart_separate_pay_title_normal);
            count.setText(String.format(context.getString(BusinessResource.StringIds.cart_separate_pay_count), normalItemCount));
            // The normal row uses the plain price style; the integral row below gets both the
            // integral amount and the money total.
            price.setText(String.format(context.getString(BusinessResource.StringIds.activity_my_order_total), DensityUtils.formatPrice(normalItemTotal)));
            DensityUtils.setPriceStyle(price);
            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    intent.putExtra("mall_id", shop.getObjectId());
                    intent.putExtra("intent_key_product_data_list", normalProducts);
                    startActivity(intent);
                }
            });
        } else {
            title.setText(BusinessResource.StringIds.cart_separate_pay_title_integral);
            count.setText(String.format(context.getString(BusinessResource.StringIds.cart_separate_pay_count), integralItemCount));
            price.setText(String.format(context.getString(BusinessResource.StringIds.activity_my_order_total), DensityUtils.formatPrice(integralItemTotal)));
            DensityUtils.setIntegralPriceStyle(price, true , (int) integralItemAmount, integralItemTotal);
            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    intent.putExtra("mall_id", shop.getObjectId());
                    intent.putExtra("intent_key_product_data_list", integralProducts);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * With no waimai tabs (fewer than three titles or no adapter) the count goes to the type-4
     * widget if there is one. The count is appended once: "Reviews" with 12 becomes "Reviews(12)",
     * and a title that already contains "(" is never changed again.
     */
    public void updateReviewCount(int count) {
        if (tabTitles == null || pagerAdapter == null || tabTitles.size() <= 2) {
            if (customWidget != null){
                customWidget.setReviewCount(count);
            }
            return;

        }
        String reviewTitle = tabTitles.get(1);
        if (!reviewTitle.contains("(") && count > 0) {
            reviewTitle = reviewTitle + "(" + count + ")";
            tabTitles.remove(1);
            tabTitles.add(1, reviewTitle);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits vouchers into man-jian and other vouchers and counts activities: each special offer
     * counts one, and each non-empty voucher group adds one, so 2 offers, 3 man-jian vouchers and
     * no others give 3.
     */
    private void updateActiveSummary() {
        activeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActiveDialog();
            }
        });

        activeCount = 0;
        ArrayList<Voucher> mjVouchers = new ArrayList<Voucher>();
        ArrayList<Voucher> cpVouchers = new ArrayList<Voucher>();
        for (Voucher voucher : vouchers) {
            if (voucher.isManJian()) {
                mjVouchers.add(voucher);
            } else {
                cpVouchers.add(voucher);
            }
        }
        if (specialOffers != null && !specialOffers.isEmpty()) {
            activeCount += specialOffers.size();
        }
        if (!mjVouchers.isEmpty()) {
            activeCount++;
        }
        if (!cpVouchers.isEmpty()) {
            activeCount++;
        }
        activeCountText.setText(String.format(context.getString(BusinessResource.StringIds.bbc_waimai_active_count), activeCount));
        // Display priority: the first special offer's reduce active, then the man-jian vouchers,
        // then the others.
        if (specialOffers != null && !specialOffers.isEmpty()) {
            List<Promotion> promotions = specialOffers.get(0).getInfo();
            if (promotions != null && !promotions.isEmpty()) {
                Active active = activeHelper.getReduceActive(promotions, 0);
                activeText.setText(active.getTitle());
                activeLabelText.setText(active.getLabel());
                activeLabelText.setBackgroundResource(BusinessResource.DrawableIds.btn_frame_high_light2);
            }
        } else if (!mjVouchers.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (Voucher voucher : mjVouchers) {
                if (voucher.getVoucherType() == 1) {//折扣券
                    // replaceAll removes every literal ".00", so "20.00" becomes "20" in the
                    // joined text.
                    text.append(String.format(context.getString(BusinessResource.StringIds.bbc_shop_list_voucher_discount_jian),
                            DensityUtils.formatPrice(voucher.getManJianMoney()), voucher.getDiscountStr()).replaceAll("\\.00", ""));
                } else {//抵扣券
                    text.append(String.format(context.getString(BusinessResource.StringIds.bbc_shop_list_voucher_jian),
                            DensityUtils.formatPrice(voucher.getManJianMoney()), DensityUtils.formatPrice(voucher.getFaceValue())).replaceAll("\\.00", ""));
                }
            }
            activeText.setText(text.substring(0, text.length() - 1));//删除最后的分隔符
            activeLabelText.setText(BusinessResource.StringIds.bbc_shop_list_text_voucher);
            activeLabelText.setBackgroundResource(BusinessResource.DrawableIds.bg_shape_shop_sale);
        } else if (!cpVouchers.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (Voucher voucher : cpVouchers) {
                if (voucher.getVoucherType() == 1) {//折扣券
                    text.append(String.format(context.getString(BusinessResource.StringIds.bbc_shop_list_voucher_discount),
                            voucher.getDiscountStr()).replaceAll("\\.00", ""));
                } else {//抵扣券
                    text.append(String.format(context.getString(BusinessResource.StringIds.bbc_shop_list_voucher),
                            DensityUtils.formatPrice(voucher.getFaceValue())).replaceAll("\\.00", ""));
                }
            }
            activeText.setText(text.substring(0, text.length() - 1));//删除最后的分隔符
            activeLabelText.setText(BusinessResource.StringIds.bbc_shop_list_text_voucher);
            activeLabelText.setBackgroundResource(BusinessResource.DrawableIds.bg_shape_shop_voucher);
        }
    }

    /**
     * Rebuilds the two voucher groups and fills the dialog from scratch each time it opens,
     * clearing old rows first.
     */
    private void showActiveDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_bottom_sheet_waimai_active, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(BusinessResource.ViewIds.recycler_view);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(BusinessResource.ViewIds.active_container);

        ArrayList<Voucher> mjVouchers = new ArrayList<Voucher>();
        ArrayList<Voucher> cpVouchers = new ArrayList<Voucher>();
        for (Voucher voucher : vouchers) {
            if (voucher.isManJian()) {
                mjVouchers.add(voucher);
            } else {
                cpVouchers.add(voucher);
            }
        }

        linearLayout.removeAllViews();
        if (specialOffers != null && !specialOffers.isEmpty()) {
            List<Promotion> promotions = specialOffers.get(0).getInfo();
            if (promotions != null && !promotions.isEmpty()) {
                linearLayout.addView(createDiscountView(promotions));
                boolean hasGift = false;
                // The gift row is added only when some promotion has type 4.
                for (Promotion promotion : promotions) {
                    if (promotion.getType() == 4) {
                        hasGift = true;
                        break;
                    }
                }
                if (hasGift) {
                    linearLayout.addView(createGiftView(promotions));
                }
            }
        }

        if (!mjVouchers.isEmpty()) {
            linearLayout.addView(createVoucherItemView(mjVouchers, true));
        }
        if (!cpVouchers.isEmpty()) {
            linearLayout.addView(createVoucherItemView(cpVouchers, false));
        }

        // voucherAdapter is reassigned to an adapter on the dialog's list, sharing the same
        // vouchers list as the summary.
        voucherAdapter = new VoucherAdapter(vouchers);
        recyclerView.setAdapter(voucherAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 10), 0, 0, 0));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Builds one dialog row for a voucher group with the same text format as the summary; the
     * parameter hides the field of the same name.
     */
    private View createVoucherItemView(ArrayList<Voucher> vouchers, boolean isMJVoucher) {
        View view = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_item_shop_dialog_active, null);
        TextView voucherLabel = (TextView) view.findViewById(BusinessResource.ViewIds.active_voucher_label);
        TextView voucherContent = (TextView) view.findViewById(BusinessResource.ViewIds.active_voucher_content);
        StringBuilder text = new StringBuilder();
        if (isMJVoucher) {
            for (Voucher voucher : vouchers) {
                if (voucher.getVoucherType() == 1) {//折扣券
                    text.append(String.format(context.getString(BusinessResource.StringIds.bbc_shop_list_voucher_discount_jian),
                            DensityUtils.formatPrice(voucher.getManJianMoney()), voucher.getDiscountStr()).replaceAll("\\.00", ""));
                } else {//抵扣券
                    text.append(String.format(context.getString(BusinessResource.StringIds.bbc_shop_list_voucher_jian),
                            DensityUtils.formatPrice(voucher.getManJianMoney()), DensityUtils.formatPrice(voucher.getFaceValue())).replaceAll("\\.00", ""));
                }
            }
            voucherContent.setText(text.substring(0, text.length() - 1));//删除最后的分隔符
            voucherLabel.setText(BusinessResource.StringIds.bbc_shop_list_text_voucher);
            voucherLabel.setBackgroundResource(BusinessResource.DrawableIds.bg_shape_shop_sale);
        } else {
            for (Voucher voucher : vouchers) {
                if (voucher.getVoucherType() == 1) {//折扣券
                    text.append(String.format(context.getString(BusinessResource.StringIds.bbc_shop_list_voucher_discount),
                            voucher.getDiscountStr()).replaceAll("\\.00", ""));
                } else {//抵扣券
                    text.append(String.format(context.getString(BusinessResource.StringIds.bbc_shop_list_voucher),
                            DensityUtils.formatPrice(voucher.getFaceValue())).replaceAll("\\.00", ""));
                }
            }
            voucherContent.setText(text.substring(0, text.length() - 1));//删除最后的分隔符
            voucherLabel.setText(BusinessResource.StringIds.bbc_shop_list_text_voucher);
            voucherLabel.setBackgroundResource(BusinessResource.DrawableIds.bg_shape_shop_voucher);
        }
        return view;
    }

    /**
     * The dialog's reduce row, using getReduceActive with -1 as in the normal layout.
     */
    private View createDiscountView(List<Promotion> promotions) {
        View view = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_item_shop_dialog_active, null);
        TextView voucherLabel = (TextView) view.findViewById(BusinessResource.ViewIds.active_voucher_label);
        TextView voucherContent = (TextView) view.findViewById(BusinessResource.ViewIds.active_voucher_content);

        Active active = activeHelper.getReduceActive(promotions, -1);
        voucherContent.setText(active.getTitle());
        voucherLabel.setText(active.getLabel());
        voucherLabel.setBackgroundResource(BusinessResource.DrawableIds.bg_shape_shop_manjian);
        return view;
    }

    /**
     * The dialog's gift row, using getGiftActive with -1.
     */
    private View createGiftView(List<Promotion> promotions) {
        View view = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_item_shop_dialog_active, null);
        TextView voucherLabel = (TextView) view.findViewById(BusinessResource.ViewIds.active_voucher_label);
        TextView voucherContent = (TextView) view.findViewById(BusinessResource.ViewIds.active_voucher_content);

        Active active = activeHelper.getGiftActive(promotions, -1);
        voucherContent.setText(active.getTitle());
        voucherLabel.setText(active.getLabel());
        voucherLabel.setBackgroundResource(BusinessResource.DrawableIds.bg_shape_shop_manjian);
        return view;
    }

    /**
     * Same collapse handling as the normal toolbar but without a title, only switching the search
     * style; adds a support button whose errors are only printed.
     */
    private void initWaimaiToolbar() {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(BusinessResource.ViewIds.waimai_collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.waimai_toolbar);
        final TextView searchView = (TextView) toolbar.findViewById(BusinessResource.ViewIds.search_edit);
        ViewStyleUtils.applySearchStyle(searchView, BusinessResource.ColorIds.white_50, BusinessResource.DrawableIds.bg_search_edit_alpha);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("mall_id", shop.getObjectId());
                startActivity(intent);
            }
        });
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(BusinessResource.ColorIds.color_primary));
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(BusinessResource.ViewIds.waimai_appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean titleResetNeeded = true;
            int scrollRange = -1;
            boolean titleCollapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if ((scrollRange + verticalOffset) <= 0) {
                    if (!titleCollapsed) {
                        titleCollapsed = true;
                        ViewStyleUtils.applySearchStyle(searchView, BusinessResource.ColorIds.normal_hint_color, BusinessResource.DrawableIds.bg_search_edit);
                        titleResetNeeded = true;
                    }
                } else {
                    titleCollapsed = false;
                    if (titleResetNeeded) {
                        ViewStyleUtils.applySearchStyle(searchView, BusinessResource.ColorIds.white_50, BusinessResource.DrawableIds.bg_search_edit_alpha);
                        titleResetNeeded = false;
                    }
                }
            }
        });

        View shareView = toolbar.findViewById(BusinessResource.ViewIds.waimai_share);
        shareView.setOnClickListener(shareListener);
        waimaiFavorButton = (ImageButton) toolbar.findViewById(BusinessResource.ViewIds.waimai_favor);
        waimaiSupportButton = (ImageButton) toolbar.findViewById(BusinessResource.ViewIds.waimai_support);
        waimaiSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(IntentHelper.getSupportIntent(ShopActivity.this, shopId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bindFavorButton(waimaiFavorButton);
        updateFavoriteIcon();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every setContentView call on this activity also makes the status bar transparent; onCreate
     * makes the one call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        makeStatusBarTransparent();
    }

    /**
     * From API 21 the window draws the bar background in a transparent colour and lays content out
     * behind the status bar; older versions fall back to the translucent status flag.
     */
    protected void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {// 5.0及以上
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Refills the shared list in place and notifies the sheet's adapter, which exists only after
     * showCartSheet has run once.
     */
    private void refreshBottomCartList() {
        waimaiCartProducts.clear();
        ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
        for (ProductData data : cartList) {
            if (data.getPostType() == 2 && shopId.equals(data.getMallId())) {
                waimaiCartProducts.add(data);
            }
        }
        RecyclerView recyclerView = (RecyclerView) bottomSheet.findViewById(BusinessResource.ViewIds.recycler_view);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds this shop's cart list, sorts it, attaches a new adapter and expands the sheet; an
     * empty list leaves the sheet closed.
     */
    private void showCartSheet() {
        waimaiCartProducts.clear();
        ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
        for (ProductData data : cartList) {
            if (data.getPostType() == 2 && shopId.equals(data.getMallId())) {
                waimaiCartProducts.add(data);
                TextUtils.isEmpty(data.getSpecialOfferId());
            }
        }
        if (waimaiCartProducts.isEmpty()) {
            return;
        }
        // Sorts by descending special offer id length, with null or empty treated as "": "abc"
        // against "" gives 0 - 3 = -3, so the item with an offer comes first. Collections.sort is
        // stable, so ties keep their cart order.
        Collections.sort(waimaiCartProducts, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ProductData data1 = (ProductData) o1;
                ProductData data2 = (ProductData) o2;
                String so1 = data1.getSpecialOfferId();
                if (TextUtils.isEmpty(so1)){
                    so1 = "";
                }
                String so2 = data2.getSpecialOfferId();
                if (TextUtils.isEmpty(so2)){
                    so2 = "";
                }
                return so2.length() - so1.length();
            }
        });
        final RecyclerView recyclerView = (RecyclerView) bottomSheet.findViewById(BusinessResource.ViewIds.recycler_view);
        final CartAdapter adapter = new CartAdapter(this, waimaiCartProducts);
        adapter.setOnChangeListener(new CartAdapter.OnChangeListener() {
            @Override
            public void onChange() {
                refreshCartSummary();
                refreshProductFragment();
                updateCartSheetHeight();
            }
        });
        recyclerView.setAdapter(adapter);
        // The divider is added only once, since this method runs on every opening.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, DensityUtils.dp2px(context, 1), 0));
        }
        bottomSheet.findViewById(BusinessResource.ViewIds.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, BusinessResource.style.AppCompatAlertDialogStyle);
                builder.setMessage(BusinessResource.StringIds.dialog_cart_delete_confirm_notice);
                builder.setPositiveButton(BusinessResource.StringIds.dialog_cart_delete_confirm_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes each listed entry from CartManager, then clears the list and
                        // refreshes the totals, product list and sheet height.
                        for (ProductData data : waimaiCartProducts) {
                            CartManager.getInstance(context).removeProduct(data);
                        }
                        waimaiCartProducts.clear();
                        refreshCartSummary();
                        refreshProductFragment();
                        updateCartSheetHeight();
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(BusinessResource.StringIds.dialog_cart_delete_confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        updateCartSheetHeight();
        // The expand is posted instead of called directly so it runs after the current pass, once
        // the new adapter and height are in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // Replaces any earlier callback. Collapsing hides the shadow; expanding re-measures the
        // sheet and fades the shadow in over 400 ms.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    shadowView.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    updateCartSheetHeight();
                    shadowView.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(shadowView, "alpha", 0, 1);
                    animator.setDuration(400);
                    animator.start();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    private void updateCartSheetHeight() {
        // Five or more entries cap the sheet at 340 dp so the list scrolls; fewer entries let it
        // wrap its content.
        if (waimaiCartProducts.size() >= 5) {
            bottomSheet.getLayoutParams().height = DensityUtils.dp2px(context, 340);
        } else {
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * 刷新购物车信息
     */
    private void refreshCartSummary() {
        // Recomputes the bottom bar from this shop's post-type-2 entries and needs
        // initWaimaiContent to have bound the views, since updatePromotionBar touches the bottom
        // sheet.
        ArrayList<ProductData> productDataList = new ArrayList<>();
        ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
        for (ProductData data : cartList) {
            if (data.getPostType() == 2 && shopId.equals(data.getMallId())) {
                productDataList.add(data);
            }
        }
        cartPrice = 0;
        cartOriginalPrice = 0;
        long integralPrice = 0;
        int itemNum = 0;
        boolean isIntegral = false;
        // Each line adds count times (price plus additional fee), with integral items priced at
        // their integral shop price and their amount summed separately: 2 × (1000 + 100) plus 1 ×
        // 500 gives 2700.
        for (ProductData data : productDataList) {
            itemNum += data.getCount();
            long price = data.getPrice();
            if (data.isIntegralShopFlag()) {
                price = data.getIntegralShopPrice();
                integralPrice += data.getCount() * data.getIntegralShopAmount();
                isIntegral = true;
            }
            cartPrice += data.getCount() * (price + data.getAdditionalFee());
        }
        long total = cartPrice;
        // updatePromotionBar sets promotionDiscount, so it must run before the discount is
        // subtracted: 2700 with a discount of 300 leaves cartPrice 2400 and cartOriginalPrice
        // 2700.
        updatePromotionBar();
        cartOriginalPrice = total;
        total -= promotionDiscount;
        cartPrice = total;
        totalFeeText.setText(String.format(context.getString(BusinessResource.StringIds.product_price), DensityUtils.formatPrice(cartPrice)));
        DensityUtils.setIntegralPriceStyle(totalFeeText, isIntegral, (int) integralPrice, cartPrice);
        String deliverFee = String.format(context.getString(BusinessResource.StringIds.bbc_cart_adapter_deliver_fee), DensityUtils.formatPrice((long) shop.getDistMoney()));
        String postFeeStr = DensityUtils.formatMoneyUnit(context, deliverFee);
        deliverFeeText.setText(postFeeStr);
        // The shortfall shown on the button uses the discounted price, while ordering is enabled
        // by the original price reaching the begin money.
        long lack = shop.getBeginMoney() - cartPrice;
        boolean enable = false;
        if (cartOriginalPrice >= shop.getBeginMoney()) {
            enable = true;
        }

        String lackText = String.format(context.getString(BusinessResource.StringIds.bbc_cart_adapter_little_than_deliver), DensityUtils.formatPrice(lack));
        if (lackText.contains("\u00a5")) {
            String moneyUnit = context.getResources().getString(BusinessResource.StringIds.money_unit);
            lackText = lackText.replace("\u00a5", moneyUnit);
        } else {
            String moneyUnit = context.getResources().getString(BusinessResource.StringIds.money_unit);
            lackText = lackText.replace("\uffe5", moneyUnit);
        }
        gotoBuyText.setText(lackText);
        // An empty cart hides the badge and disables both the button and the cart area.
        if (itemNum == 0) {
            waimaiCartCountButton.setVisibility(View.GONE);
            gotoBuyText.setEnabled(false);
            cartLayout.setEnabled(false);
        } else {
            gotoBuyText.setEnabled(true);
            cartLayout.setEnabled(true);
            waimaiCartCountButton.setVisibility(View.VISIBLE);
            waimaiCartCountButton.startAnimation(AnimationUtils.loadAnimation(this, BusinessResource.AnimIds.scale_bounce));
            if (itemNum > 99) {
                waimaiCartCountButton.setText("99+");
            } else {
                waimaiCartCountButton.setText(String.valueOf(itemNum));
            }
            // Once the begin money is reached the shortfall text is replaced by the go-to-buy
            // label.
            if (enable) {
                gotoBuyText.setEnabled(true);
                cartLayout.setEnabled(true);
                gotoBuyText.setText(getResources().getString(BusinessResource.StringIds.bbc_waimai_goto_buy));
            } else {
                gotoBuyText.setEnabled(false);
                cartLayout.setEnabled(false);
            }
        }
    }

    /**
     * Only checked entries marked as limit-buy count, summed per product id across lines: a limit
     * of 3 with lines of 2 and 2 reaches 4, shows a toast and returns false.
     */
    private boolean checkLimitBuy() {
        ArrayList<ProductData> productDataList = new ArrayList<>();
        ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
        for (ProductData data : cartList) {
            if (data.getPostType() == 2 && shopId.equals(data.getMallId())) {
                productDataList.add(data);
            }
        }
        HashMap<String, Integer> countByProductId = new HashMap<>();
        for (ProductData data : productDataList) {
            if (data.isChecked() && data.isLimitBuy()) {
                String productId = data.getId();
                int count = countByProductId.get(productId) == null ? 0 : countByProductId.get(productId);
                count += data.getCount();
                countByProductId.put(productId, count);
                if (countByProductId.get(productId) > data.getLimitBuyNumber()) {
                    String limitBuy = String.format(context.getString(BusinessResource.StringIds.bbc_toast_limit_buy), data.getTitle(), data.getLimitBuyNumber());
                    String limitBuyText = DensityUtils.replaceUnit(context, limitBuy, data.getUnit());
                    ToastUtils2.showToast(context, limitBuyText);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * freightId is reset first, and null freight ids on this shop's entries are set to "" on the
     * product objects. The first entry defines the id: "A","A" returns true with freightId "A";
     * "A","B" returns false; no entries returns false with freightId null.
     */
    private boolean checkSameFreight() {
        freightId = null;
        ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
        boolean isCheck = false;
        boolean hasSameFreightId = false;
        for (ProductData data : cartList) {
            if (data.getPostType() != 2 || !shopId.equals(data.getMallId())) {
                continue;
            }
            if (data.getFreightId() == null) {
                data.setFreightId("");
            }
            if (freightId == null) {
                freightId = data.getFreightId();
            }
            if (!freightId.equals(data.getFreightId())) {
                return isCheck;
            } else {
                hasSameFreightId = true;
            }
        }
        if (hasSameFreightId) {
            return true;
        }
        return false;
    }

    /**
     * The fragment exists only for type 3; the call is skipped otherwise.
     */
    private void refreshProductFragment() {
        if (waimaiProductFragment != null) {
            waimaiProductFragment.refresh();
        }
    }

    /**
     * Requests promotions for this shop only. Each offer's product ids map to that offer, later
     * offers overwriting earlier ones for the same product, and the cart entries are then tagged
     * with type 3 and the offer id or given an empty id.
     */
    private void loadMallActives() {
        ArrayList<String> mallIds = new ArrayList<>();
        mallIds.add(shopId);
        BusinessApiManager.getInstance().getMallActives(mallIds, new ApiCallbacks.ApiCallback<List<MallActive>>() {
            @Override
            public void onSuccess(List<MallActive> data) {
                if (data != null && !data.isEmpty()) {
                    for (MallActive mallActive : data) {
                        List<MallActive.MallSpecialOffer> specialOffers = mallActive.getMallSpecialOfferList();
                        if (specialOffers != null && !specialOffers.isEmpty()) {
                            for (MallActive.MallSpecialOffer mallSpecialOffer : specialOffers) {
                                promotions = mallSpecialOffer.getInfo();
                                List<Integer> productIds = mallSpecialOffer.getProductIds();
                                if (productIds != null && !productIds.isEmpty()) {
                                    for (int id : productIds) {
                                        productOfferMap.put(String.valueOf(id), mallSpecialOffer.getObjectId());
                                    }
                                }
                            }
                        }
                    }
                    //将已选商品和促销关系绑定
                    ArrayList<ProductData> productDataList = new ArrayList<>();
                    ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
                    for (ProductData productData : cartList) {
                        if (productData.getPostType() == 2 && shopId.equals(productData.getMallId())) {
                            productDataList.add(productData);
                        }
                    }
                    if (!productDataList.isEmpty()) {
                        for (ProductData productData : productDataList) {
                            String offerId = productOfferMap.get(productData.getId());
                            if (!TextUtils.isEmpty(offerId)) {
                                productData.setSpecialOfferId(offerId);
                                productData.setSpecialOfferType(3);
                            } else {
                                productData.setSpecialOfferId("");
                            }
                            // updateProduct stores the new tag back into the cart so other screens
                            // see it.
                            CartManager.getInstance(context).updateProduct(productData);
                        }
                    }
                }
                // The totals are refreshed on success and failure alike, so the bottom bar is
                // filled even without promotions.
                refreshCartSummary();
            }

            @Override
            public void onFail(Throwable e) {
                refreshCartSummary();
            }
        });
    }

    /**
     * With promotions the tip shows with a 30 dp peek, and the helper turns the offer total into
     * the tip text and the discount; without them the tip hides and the peek drops to 0.
     */
    private void updatePromotionBar() {
        if (promotions != null && !promotions.isEmpty()) {
            promotionTipText.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setPeekHeight(DensityUtils.dp2px(context, 30));
            Active active = activeHelper.getPromotionActive(promotions, computeSpecialOfferTotal());
            promotionTipText.setText(active.getTitle());
            promotionDiscount = active.getPreferential();
        } else {
            promotionTipText.setVisibility(View.GONE);
            bottomSheetBehavior.setPeekHeight(0);
        }
    }

    /**
     * Sums (price plus additional fee) times count over this shop's entries that belong to an
     * offer: 2 at 1000 in an offer plus 1 at 500 outside gives 2000. It also retags every entry
     * and writes it back to the cart on each call.
     */
    private long computeSpecialOfferTotal() {
        ArrayList<ProductData> productDataList = new ArrayList<>();
        ArrayList<ProductData> cartList = (ArrayList<ProductData>) CartManager.getInstance(context).getProducts();
        for (ProductData data : cartList) {
            if (data.getPostType() == 2 && shopId.equals(data.getMallId())) {
                productDataList.add(data);
            }
        }
        if (productDataList.isEmpty()) {
            return 0;
        }
        long total = 0;
        for (ProductData productData : productDataList) {
            String offerId = productOfferMap.get(productData.getId());
            if (!TextUtils.isEmpty(offerId)) {
                productData.setSpecialOfferId(offerId);
                productData.setSpecialOfferType(3);
            } else {
                productData.setSpecialOfferId("");
            }
            CartManager.getInstance(context).updateProduct(productData);
            if (!TextUtils.isEmpty(productData.getSpecialOfferId())) {
                total += (productData.getPrice() + productData.getAdditionalFee()) * productData.getCount();
            }
        }
        return total;
    }

    /**
     * Items may change on other screens, so type 3 recalculates the totals, product list and sheet
     * on every resume; nothing runs before the shop has loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shop != null && shop.getShowUiType() == 3) {
            refreshCartSummary();
            refreshProductFragment();
            refreshBottomCartList();
        }
    }

    /**
     * Ends the visitor-browse record if one was started; the result is only logged. The cart
     * listener is removed only for type 5, the one layout that registers it.
     */
    @Override
    protected void onDestroy() {
        if (visitorBrowseId != 0) {
            //返回统计访问时间
            CommonApiManager.getInstance().endVisitorBrowse(visitorBrowseId, new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody data) {
                    DebugLog.log("onSuccess: endVisitorBrowse");
                }

                @Override
                public void onFail(Throwable e) {
                    DebugLog.log("onFail: endVisitorBrowse");
                }
            });
        }
        if (showUiType == 5) {
            CartManager.getInstance(this).removeCartChangeListener(cartChangeListener);
        }
        super.onDestroy();
    }
}
