/*
 * Drives the product detail screen inside ProductDetailActivity. It reads the product id, group
 * id, group price and HTML content from its arguments and inflates the layout. It then starts four
 * independent loads: the product (taken from the host activity when it already holds one,
 * otherwise fetched), vouchers, the default address and promotions. bindProduct picks one price
 * block (flash sale, presale, wholesale tiers or regular price), while the spec and count dialogs
 * share quantity, attrTextList, selectedIndexes and productAttrs, which getMatchedAttrIds resolves
 * to a concrete spec entry. Every purchase path runs canBuy, then the gift check, then
 * buildProductData, and ends in a cart line or an order screen; an address that arrives before the
 * product is parked in pendingAddress and applied after the fetched product is bound.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import cn.iwgang.countdownview.CountdownView;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.BusinessResource.BoolIds;
import com.ixdelin.mobile.module.business.BusinessResource.LayoutIds;
import com.ixdelin.mobile.module.business.BusinessResource.StringIds;
import com.ixdelin.mobile.module.business.BusinessResource.ViewIds;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.adapters.CommentAdapter;
import com.ixdelin.mobile.module.business.adapters.ProductAttrAdapter;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.TermsInfo;
import com.ixdelin.mobile.module.business.widget.AddCartDialog;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.GroupRule;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.utils.DataHelper;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.TagView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.ProductCalcData;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.WholesaleUtils;
import com.ixdelin.mobile.module.common.bridge.JsBridge;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.ContentCache;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.widget.TermsItemView;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.models.ProductCustomField;
import com.ixdelin.mobile.module.common.utils.CustomFieldHelper;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.IntentHelper;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.TimeUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.math.BigDecimal;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.GroupPurchaseDetailActivity;
import com.ixdelin.mobile.module.business.activities.MemberLevelBuyActivity;
import com.ixdelin.mobile.module.business.adapters.TermsAdapter;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.common.activities.RuleActivity;
import com.ixdelin.mobile.module.common.utils.DateFormatter;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.Button;
import com.ixdelin.mobile.module.business.activities.PreSellOrderConfirmActivity;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.utils.NumberInputDialog;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ViewHelper;
import org.greenrobot.eventbus.EventBus;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.utils.ButtonStyleUtils;
import com.ixdelin.mobile.module.common.utils.FeatureConfig;
import com.ixdelin.mobile.module.business.widget.FlowLayout;
import com.ixdelin.mobile.module.common.models.ProductAttrValue;
import android.graphics.Typeface;
import com.ixdelin.mobile.module.business.models.FreightPost;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.FavorProduct;
import com.ixdelin.mobile.module.common.utils.AddressStore;
import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.StringFormatter;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressPickerDialog;
import com.ixdelin.mobile.module.common.widget.addresspick.OnAddressSelectListener;
import com.ixdelin.mobile.module.common.widget.wheel.model.CityItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.DistrictItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.ProvinceItem;
import java.io.IOException;
import org.json.JSONException;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.adapters.AddressAdapter2;
import com.ixdelin.mobile.module.business.adapters.GiftGroupAdapter;
import com.ixdelin.mobile.module.business.adapters.GiftProductAdapter;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.common.utils.AddressPrefs;
import com.ixdelin.mobile.module.common.models.Freight;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品详细页面的详情部分
 */
@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Member levels for this product as returned by loadMemberLevels, sorted by ascending price
     * ratio and then ascending id, so index 0 is the cheapest level and showMemberPriceForLevel
     * uses it as the default. The list is cleared and refilled in place, so the reference never
     * changes.
     */
    private volatile ArrayList<MemberLevel> memberLevels = new ArrayList<>();
    /**
     * Service terms parsed from the product's customService JSON in bindProduct. The first three
     * titles are listed inline on the page and the full list feeds the terms bottom sheet opened
     * from the terms row.
     */
    private List<TermsInfo> terms = new ArrayList<>();


    /**
     * The first id of every custom spec entry, collected in bindProduct in the same order as
     * product.getCustomAttrs().
     */
    private List<String> attrIds;


    /**
     * One row of the promotion summary. key is the short row label and label the content text,
     * both shown by createActiveItemView. title is an optional description that is displayed only
     * when not empty. count carries the promotion type code that showPromotionSheet reads back
     * through getQuantity.
     */
    public static class ProductOption {
        private String title;
        private String key;
        private String label;
        private int count;

        /**
         * The argument order is key, label, title, quantity, which differs from the field order.
         * buildActiveItems passes the label resource text first and the built content second.
         */
        public ProductOption(String key, String label, String title, int quantity) {
            this.title = title;
            this.key = key;
            this.label = label;
            this.count = quantity;
        }

        public String getTitle() {
            return title;
        }

        public String getCode() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public int getQuantity() {
            return count;
        }
    }

    /**
     * Host activity, set in onAttach and cleared in onDestroy. Async callbacks that check it for
     * null stop touching views once the fragment is destroyed.
     */
    private ProductDetailActivity activity;
    /**
     * Read from the supplyChain boolean resource. When true, the shop info area and the check-info
     * line stay hidden.
     */
    private boolean consumeHidden = false;

    /*
    * 地址相关UI
    * */
    private RelativeLayout addressChoseLayout;
    private RelativeLayout postLayout;
    private TextView addressValue;
    private TextView deliverFeeText;
    private TextView deliverHintView;
    private TextView addressLabel;
    private RelativeLayout voucherLayout;
    private RelativeLayout panicLayout;
    private TextView countdownHintView;
    private TextView panicPrice;
    private TextView originalPriceView;
    private CountdownView countdownView;
    private TextView panicCountView;
    private View panicBgView;
    private TextView deliverFee;
    /**
     * True when the product has at least one custom spec entry. It routes action clicks to the
     * spec dialog instead of the count dialog, and it makes refreshPrice defer to
     * updateProductView.
     */
    private boolean hasCustomAttrs;

    /**
     * The user's saved addresses. Null or empty makes the address row open the region picker
     * directly instead of the list sheet.
     */
    private List<Address> addresses;

    /**
     * Id of the last applied address. It is passed to the order confirm screens and to the spec
     * dialog. Picker and default-zone addresses are built without an id.
     */
    private String addressId;

    /**
     * Maps a spec group index to the key of the value last selected in that group. Deselecting a
     * value does not remove the entry.
     */
    private Map<Integer, String> indexNames = new HashMap<>();
    /**
     * Set by getSelectedText when any group holds the noSelected marker. updateSelectionText uses
     * it to choose between the choose and chosen prompts.
     */
    private boolean hasUnselected;
    private TextView attrView;
    private TextView stockView;
    private ImageView coverImage;
    private TextView priceView;
    private ImageView productImage2;
    private TextView countView;
    private TextView specHintView;

    private RelativeLayout attrLayout;
    private TextView attrTitle;
    /**
     * One entry per spec group holding the chosen value text or the literal marker noSelected.
     * getMatchedAttrIds builds a probe from this list to find the spec entry, so its order must
     * follow the group order of product.getCustomAttr().
     */
    private ArrayList<String> attrTextList;

    /**
     * Holds the zone code of the current delivery region, not a spec index. applyAddress sets it,
     * loadDeliverFee sends it and the freight region check tests it.
     */
    private int selectedSpecIndex;
    /**
     * The spec entry that matches the current selection, or null when none matches. Every
     * getMatchedAttrIds call resets it and looks it up again, so that call has this side effect
     * wherever it appears.
     */
    private ProductAttrs productAttrs;
    /**
     * Per spec group, the child index of the selected value in its FlowLayout, or -1 after
     * deselection. addAttrGroup uses it to restore the selection each time the dialog is rebuilt.
     */
    private ArrayList<Integer> selectedIndexes;
    /**
     * Per spec group, text of the form group:value, or empty when deselected. buildProductData
     * joins these into the attribute content of the order line.
     */
    private ArrayList<String> attrNames;
    /**
     * Purchase count shared by the count dialog, the spec dialog and every buy path. It starts at
     * minBuy after load and normally moves in steps of addNumber.
     */
    private int quantity;
    /**
     * Step used by the plus and minus buttons and by the modulo check in setQuantity. It is
     * clamped to at least 1 at load, which also keeps that modulo from dividing by zero.
     */
    private int addNumber;
    private TextView attrTitleLabel;

    private LinearLayout attrContainer;
    private TextView benefitsView;
    private RelativeLayout promotionLayout;
    private LinearLayout activeContainer;
    private List<Promotion> promotions;

    /**
     * Alternative spec dialog, used only when FeatureConfig enables it. It is created once and
     * reused until dismissPopup dismisses it and clears the field.
     */
    private AddCartDialog specDialog;

    /*
    * 图文详情
    * */
    private WebView webView;
    private String content;
    private String detailUrl;
    private ProductAttrAdapter adapter;
    /**
     * Chrome client for the detail WebView. onActivityResult forwards every result to it, so pages
     * can start activities and receive their results.
     */
    private DataHelper chromeClient;
    private ProgressBar loadingBar;
    private TextView sellCountView;
    private View normalPriceLayout;
    private View contentView;


    //预售
    private boolean isPresell;
    private View preSellLayout;
    private TextView preSellPriceText;
    private TextView depositLayoutView;
    private TextView depositPriceView;
    private TextView preSellOriginalPrice;
    private TextView preSellCountdownLabel;
    private CountdownView preSellCountdown;
    private TextView preSellRule;
    private TextView fullPayView;
    private TextView dialogTier1PriceView;
    private TextView dialogTier1LimitView;
    private TextView dialogTier2PriceView;
    private TextView dialogTier2LimitView;
    private TextView dialogTier3PriceView;
    private TextView dialogTier3LimitView;
    private TextView dialogPriceRangeView;
    private View dialogWholesaleLayout;
    private View dialogTier1Layout;
    private View dialogTier2Layout;
    private View dialogTier3Layout;

    /**
     * Read from the showMemberPrice boolean resource in bindProduct. It gates the member price
     * block and the member-price line in updateProductView.
     */
    private boolean isMemberLevelShown;
    private boolean isPriceShown = false;

    private LinearLayout serialLayout;
    /**
     * True while a flash sale of promotion type 0 or 6 is switched on and its end time lies ahead.
     * It is computed in bindProduct.
     */
    private boolean isPanic;
    /**
     * True while a group buy of promotion type 1 or 2 is switched on and its group end lies ahead.
     * It also decides whether the favourite button is shown.
     */
    private boolean groupActive;
    private LinearLayout bottomContainer;
    /**
     * 0 when no group was passed. A positive id makes dialogs show groupPrice and finish the
     * activity when they are dismissed.
     */
    private int groupId;//拼团的id
    /**
     * Used instead of the product's own group price whenever groupId is positive.
     */
    private int groupPrice;//拼团价
    private TextView groupNoticeText;
    private GroupRule groupRule;
    private Level currentLevel;

    private View shopInfoArea;
    private ImageView mallLogoView;
    private TextView mallNameView;
    private TextView mallTypeView;
    private TextView mallTagView;
    private RatingBar mallRatingBar;
    private TextView mallRateView;

    private TextView deliverArriveTime;
    private TextView memberPrice;
    private TextView memberLevelName;
    private ConstraintLayout memberBuyLayout;
    private ConstraintLayout memberLevelLayout;
    private LinearLayout deliverArriveLayout;

    private View wholesaleLayout;
    private View tier1Layout;
    private TextView tier1PriceView;
    private TextView tier1LimitView;
    private TextView tier2PriceView;
    private TextView tier2LimitView;
    private View tier2Layout;
    private View tier3Layout;
    private TextView tier3PriceView;
    private TextView tier3LimitView;
    /**
     * One countdown per open group row. onDestroyView cancels and clears all of them, because each
     * holds references to its row views.
     */
    private final List<CountDownTimer> groupTimers = new ArrayList<>();
    /**
     * Address that arrived while product was still null. The network load path applies it once and
     * then clears it.
     */
    private Address pendingAddress;

    private View shopEnterView;
    private View serviceEntryView;
    /**
     * True when the spec dialog was opened with type 2. It makes updateProductView show the group
     * price instead of the member price.
     */
    private boolean buyMode;
    /**
     * Cached result of the last refreshAvailability call, meaning wholesale pricing applies. The
     * spec dialog listeners read this cached value instead of recomputing it.
     */
    private boolean available;
    private ImageButton favorButton;
    /**
     * Id of the user's favourite record for this product. addFavor and checkFavorState set it, and
     * removeFavor sends it.
     */
    private String favorId;
    private View groupRuleLayout;
    private TextView groupRuleContent;
    private View groupRuleAction;
    private TextView checkInfo;
    private TextView customField1;
    private TextView customField2;
    private TextView customField3;
    private TextView minBuyView;
    /**
     * Minimum purchase count, clamped to at least 1. setQuantity accepts only minBuy plus a whole
     * number of addNumber steps.
     */
    private int minBuy;
    /**
     * Price ratio of the member level currently shown, scaled by 10000. For example, 8500 turns a
     * price of 10000 into 8500.
     */
    private Number memberPriceRatio;
    private ViewPager viewPager;
    private NumberIndicator indicator;
    private TextView titleText;
    private ExpandableTextView descriptionView;
    private TextView deductionText;
    private TextView benefitsText;
    private TextView extraInfoText;
    private TextView finalPriceText;
    private TextView originPriceText;
    private TextView pageStockView;
    private ProgressBar productLoadingBar;
    private RecyclerView commentRecycler;
    private TagView tagView;
    private RelativeLayout levelBuyLayout;
    private LinearLayout actionsLayout;
    private TextView memberBenefits;
    private TextView memberBuyLabel;
    private CommentAdapter commentAdapter;

    /*
    * 数据
    * */
    private List<Comment> comments = new ArrayList<>();

    private String productId;
    private Product product;
    private ArrayList<String> picUrls;
    private ArrayList<String> detailImages;
    /**
     * Subscript text chosen in bindProduct. It is copied into ProductData and passed to the
     * alternative spec dialog.
     */
    private String label;
    private List<Voucher> vouchers;
    private TextView productLabel;
    private VoucherAdapter voucherAdapter;

    private Level memberLevel;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). Countdowns longer than this show a whole-day
     * count instead of a running timer.
     */
    private static final long MILLS_IN_DAY = 86400000;
    private TextView postTextView;
    private TextView memberBuyText;
    private TextView dialogDepositPriceView;
    private TextView postText;
    private ArrayList<String> nameList;
    private TextView infoText;
    private RelativeLayout contentLayout;
    private ProductAttrAdapter productAttrAdapter;
    private ImageView productImage;
    private TextView marketPrice;
    private TextView unitDescText;
    private TextView deliverTimeText;
    private TextView commentCountView;
    private ViewPager productViewPager;
    private TextView favCountView;

    /**
     * 创建详细页面的fragment
     */
    public static ProductDetailFragment newInstance(String productId, int groupId, int groupPrice, String content, String detail) {
        // These argument keys must match the ones onCreate reads back.
        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_id", productId);
        bundle.putInt("groupId", groupId);
        bundle.putInt("groupPrice", groupPrice);
        bundle.putString("content", content);
        bundle.putString("simpleDetail", detail);
        productDetailFragment.setArguments(bundle);
        return productDetailFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (ProductDetailActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without a bundle every field keeps its default, for example
        // productId stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getString("product_id");
            groupId = bundle.getInt("groupId");
            groupPrice = bundle.getInt("groupPrice");
            content = bundle.getString("content");
            detailUrl = bundle.getString("simpleDetail");
            // Missing or blank HTML falls back to the empty string resource, so initWebView still
            // has text to put into its template.
            if (content == null || content.trim().isEmpty())
                content = getString(StringIds.empty);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(LayoutIds.mbusiness_fragment_product_info_detail, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Binds every view, wires the listeners and only then starts the loads at the end. The load
     * callbacks write into these view fields, so the lookups must come first.
     */
    private void initViews(View rootView) {
        DebugLog.log();
        // Promotion flags start false here and are recomputed in bindProduct once the product is
        // known.
        isPanic = false;
        groupActive = false;
        consumeHidden = activity.getResources().getBoolean(BoolIds.supplyChain);
        isPresell = false;
        // The lists are created only on the first view creation. When the view is recreated after
        // onDestroyView, the existing selections, quantity and voucher list survive.
        if (attrTextList == null) {
            attrTextList = new ArrayList<>();
            attrNames = new ArrayList<>();
            selectedIndexes = new ArrayList<>();
            picUrls = new ArrayList<>();
            detailImages = new ArrayList<>();
            quantity = 1;
            vouchers = new ArrayList<>();
            voucherAdapter = new VoucherAdapter(vouchers);
        }

        rootView.findViewById(ViewIds.pic_layout).setVisibility(View.VISIBLE);
        normalPriceLayout = rootView.findViewById(ViewIds.price_layout);
        normalPriceLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) rootView.findViewById(ViewIds.view_pager);
        // Makes the image pager square by using the screen width as its height.
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.getScreenWidth(activity)));
        indicator = (NumberIndicator) rootView.findViewById(ViewIds.indicator);
        titleText = (TextView) rootView.findViewById(ViewIds.title);
        descriptionView = (ExpandableTextView) rootView.findViewById(ViewIds.intro);
        deductionText = (TextView) rootView.findViewById(ViewIds.product_privilege_custom);
        benefitsView = (TextView) rootView.findViewById(ViewIds.earning);
        benefitsView.setVisibility(View.GONE);
        finalPriceText = (TextView) rootView.findViewById(ViewIds.price);
        checkInfo = (TextView) rootView.findViewById(ViewIds.product_check_info);
        checkInfo.setVisibility(View.GONE);
        customField1 = (TextView) rootView.findViewById(ViewIds.product_custom_field1);
        customField2 = (TextView) rootView.findViewById(ViewIds.product_custom_field2);
        customField3 = (TextView) rootView.findViewById(ViewIds.product_custom_field3);
        customField1.setVisibility(View.GONE);
        customField2.setVisibility(View.GONE);
        customField3.setVisibility(View.GONE);
        minBuyView = (TextView) rootView.findViewById(ViewIds.product_mini_buy);
        minBuyView.setVisibility(View.GONE);
        originPriceText = (TextView) rootView.findViewById(ViewIds.originPrice);
        sellCountView = (TextView) rootView.findViewById(ViewIds.sell_count);
        contentView = rootView.findViewById(ViewIds.real_content);
        productLoadingBar = (ProgressBar) rootView.findViewById(ViewIds.progressbar);
        pageStockView = (TextView) rootView.findViewById(ViewIds.stock);

        productLabel = (TextView) rootView.findViewById(ViewIds.product_label);
        serialLayout = (LinearLayout) rootView.findViewById(BusinessResource.ViewIds.serial_layout);
        serialLayout.setOnClickListener(this);
        // Strike-through marks the original price as crossed out. The flash-sale and presale
        // original prices get the same treatment below.
        originPriceText.setPaintFlags(originPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        //注册点击事件
        bindPageListener();
        levelBuyLayout = (RelativeLayout) rootView.findViewById(ViewIds.terms_layout);
        levelBuyLayout.setOnClickListener(this);
        actionsLayout = (LinearLayout) rootView.findViewById(ViewIds.terms_info_list);

        //属性选择
        attrLayout = (RelativeLayout) rootView.findViewById(ViewIds.propery_chose);
        attrLayout.setOnClickListener(this);
        attrTitle = (TextView) rootView.findViewById(ViewIds.attr_title);
        attrTitleLabel = (TextView) rootView.findViewById(ViewIds.attr_title_label);

        commentRecycler = (RecyclerView) rootView.findViewById(ViewIds.product_comment_recyclerview);
        commentRecycler.setNestedScrollingEnabled(false);
        // Comments are loaded only when the integer resource equals 1. Otherwise the list is
        // hidden and no request is sent.
        if (activity.getResources().getInteger(BusinessResource.IntegerIds.business_product_is_show_comment) == 1) {
            commentRecycler.setNestedScrollingEnabled(false);
            commentRecycler.setHasFixedSize(false);
            commentRecycler.setLayoutManager(new LinearLayoutManager(activity));
            commentAdapter = new CommentAdapter(comments, productId, 0, activity);
            commentRecycler.setAdapter(commentAdapter);
            BusinessApiManager.getInstance().getProductComments(productId, new ApiCallbacks.ApiCallback<MaxResponse<Comment>>() {
                @Override
                public void onSuccess(MaxResponse<Comment> result) {
                    // Results are appended to the list shared with the adapter, and the total
                    // count is handed to the adapter. A null or empty page leaves the list as it
                    // was.
                    if (result != null && result.getResults() != null && result.getResults().size() > 0) {
                        comments.addAll(result.getResults());
                        commentAdapter.setReviewCount(result.getCount());
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    commentAdapter.notifyDataSetChanged();
                }
            });
        } else {
            commentRecycler.setVisibility(View.GONE);
        }

        //产品标签
        tagView = (TagView) rootView.findViewById(ViewIds.tagview_layout);

        /*
        * 地址信息
        * */
        addressChoseLayout = (RelativeLayout) rootView.findViewById(ViewIds.address_chose);
        postLayout = (RelativeLayout) rootView.findViewById(ViewIds.deliver_fee_layout);
        deliverHintView = (TextView) rootView.findViewById(ViewIds.deliver_hint);
        deliverHintView.setVisibility(View.GONE);
        addressChoseLayout.setOnClickListener(this);
        addressValue = (TextView) rootView.findViewById(ViewIds.address);
        addressLabel = (TextView) rootView.findViewById(ViewIds.address_label);
        deliverFeeText = (TextView) rootView.findViewById(ViewIds.deliver_money);
        deliverFee = (TextView) rootView.findViewById(ViewIds.deliver_fee);
        deliverFee.setVisibility(View.GONE);

        /*
        * 优惠券
        * */
        voucherLayout = (RelativeLayout) rootView.findViewById(ViewIds.product_voucher_layout);
        voucherLayout.setOnClickListener(this);
        voucherLayout.setVisibility(View.GONE);

        /*
        * 营销活动
        * */
        promotionLayout = (RelativeLayout) rootView.findViewById(ViewIds.promotion_layout);
        activeContainer = (LinearLayout) rootView.findViewById(ViewIds.active_container);
        promotionLayout.setOnClickListener(this);
        promotionLayout.setVisibility(View.GONE);

        /*
        * 秒杀
        * */
        panicLayout = (RelativeLayout) rootView.findViewById(ViewIds.panic_layout);
        panicPrice = (TextView) rootView.findViewById(ViewIds.panic_price);
        originalPriceView = (TextView) rootView.findViewById(ViewIds.panic_original_price);
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        countdownHintView = (TextView) rootView.findViewById(ViewIds.panic_countdown_label);
        countdownView = (CountdownView) rootView.findViewById(ViewIds.panic_countdown);
        panicCountView = (TextView) rootView.findViewById(ViewIds.panic_left_count);
        panicBgView = rootView.findViewById(ViewIds.left_layout);
        panicLayout.setVisibility(View.GONE);

        /*
        * 团购
        * */
        bottomContainer = (LinearLayout) rootView.findViewById(ViewIds.product_group);
        groupNoticeText = (TextView) rootView.findViewById(ViewIds.product_group_notice);
        bottomContainer.setVisibility(View.GONE);
        // The spinner stays until loadProduct succeeds or fails. The content stays hidden until
        // success.
        productLoadingBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        shopInfoArea = rootView.findViewById(ViewIds.buiness_shop_info_area);
        mallLogoView = (ImageView) rootView.findViewById(ViewIds.business_shop_image);
        mallNameView = (TextView) rootView.findViewById(ViewIds.business_shop_name);
        mallTypeView = (TextView) rootView.findViewById(ViewIds.business_shop_type);
        mallTagView = (TextView) rootView.findViewById(ViewIds.business_shop_tag);
        mallRatingBar = (RatingBar) rootView.findViewById(ViewIds.business_shop_scope);
        mallRateView = (TextView) rootView.findViewById(ViewIds.business_shop_scope_txt);
        shopEnterView = rootView.findViewById(ViewIds.business_shop_enter);
        serviceEntryView = rootView.findViewById(ViewIds.business_shop_contact);



        if(consumeHidden){
            shopInfoArea.setVisibility(View.GONE);
        }else{
            shopInfoArea.setVisibility(View.VISIBLE);
        }


        favorButton = (ImageButton) rootView.findViewById(ViewIds.favor_btn);
        favorButton.setOnClickListener(this);
        groupRuleLayout = rootView.findViewById(ViewIds.product_group_rule);
        groupRuleLayout.setVisibility(View.GONE);
        groupRuleContent = (TextView) rootView.findViewById(ViewIds.product_group_rule_content);
        groupRuleAction = rootView.findViewById(ViewIds.product_group_rule_action);

        preSellLayout = rootView.findViewById(ViewIds.pre_sell_layout);
        preSellPriceText = (TextView) rootView.findViewById(ViewIds.pre_sell_price);
        depositLayoutView = (TextView) rootView.findViewById(ViewIds.pre_sell_price_label);
        depositPriceView = (TextView) rootView.findViewById(ViewIds.pre_sell_reserve_price);
        preSellOriginalPrice = (TextView) rootView.findViewById(ViewIds.pre_sell_original_price);
        // Takes the flash-sale original-price view's paint flags as the base before adding
        // strike-through.
        preSellOriginalPrice.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        preSellCountdownLabel = (TextView) rootView.findViewById(ViewIds.pre_sell_countdown_label);
        preSellCountdown = (CountdownView) rootView.findViewById(ViewIds.pre_sell_countdown);
        preSellRule = (TextView) rootView.findViewById(ViewIds.pre_sell_rule);
        // The presale rule is fetched again on every tap for the product's mall and shown in a
        // WebViewActivity under the group-rule title.
        preSellRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the product has loaded are ignored.
                if (product == null) return;
                CommonApiManager.getInstance().getPreSellRule(product.getMallObjectId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        try {
                            // Expects a JSON body with a content field. Any exception, including a
                            // missing field or an unreadable body, shows a toast with the empty
                            // string resource.
                            JSONObject object = new JSONObject(new String(result.bytes()));
                            String content = object.getString("content");
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("intent_key_title", activity.getString(StringIds.pro_activity_detail_group_rule_action));
                            intent.putExtra("intent_key_content", content);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils2.show(activity, StringIds.empty);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        ToastUtils2.show(activity, e);
                    }
                });
            }
        });
        fullPayView = (TextView) rootView.findViewById(ViewIds.pre_sell_all);


        memberLevelLayout = (ConstraintLayout) rootView.findViewById(ViewIds.layout_fragment_product_detail_member_level_fee);
        memberPrice = (TextView) rootView.findViewById(ViewIds.tv_fragment_product_detail_member_price);
        memberLevelName = (TextView) rootView.findViewById(ViewIds.tv_fragment_product_detail_member_level);
        memberBuyLayout = (ConstraintLayout) rootView.findViewById(ViewIds.layout_fragment_product_detail_member_level_buy);
        memberBenefits = (TextView) rootView.findViewById(ViewIds.tv_fragment_product_detail_member_level_benefits);
        memberBuyLabel = (TextView) rootView.findViewById(ViewIds.tv_fragment_product_detail_member_level_buy);
        memberBuyLayout.setOnClickListener(this);

        deliverArriveLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_deliver_arrive_time);
        deliverArriveTime = (TextView) rootView.findViewById(ViewIds.tv_deliver_arrive_time);

        bindWholesaleViews(rootView);

        initWebView(rootView);
        // The four loads are independent and may finish in any order. If an address arrives before
        // the product, applyAddress parks it in pendingAddress.
        loadProduct(productId);
        loadVouchers();
        loadDefaultAddress();
        loadPromotions();
    }

    /**
     * Tier layouts start INVISIBLE rather than GONE, so unused tiers keep their space.
     * showWholesalePrices reveals only as many tiers as the product has.
     */
    private void bindWholesaleViews(View view) {
        wholesaleLayout = view.findViewById(BusinessResource.ViewIds.rl_wholesale_price);
        tier1Layout = view.findViewById(BusinessResource.ViewIds.ll_wholesale1);
        tier2Layout = view.findViewById(BusinessResource.ViewIds.ll_wholesale2);
        tier3Layout = view.findViewById(BusinessResource.ViewIds.ll_wholesale3);
        tier1PriceView = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_price1);
        tier1LimitView = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_limit1);
        tier2PriceView = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_price2);
        tier2LimitView = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_limit2);
        tier3PriceView = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_price3);
        tier3LimitView = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_limit3);
        wholesaleLayout.setVisibility(View.GONE);
        tier1Layout.setVisibility(View.INVISIBLE);
        tier2Layout.setVisibility(View.INVISIBLE);
        tier3Layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the detail WebView in code inside webview_container, with a centred progress bar on
     * top of it. It prefers HTML cached under detailUrl and otherwise wraps the argument content
     * in the mobile adapter template.
     */
    private void initWebView(View contentView) {
        FrameLayout webContainer = (FrameLayout) contentView.findViewById(BusinessResource.ViewIds.webview_container);
        loadingBar = new ProgressBar(activity);
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //居中
        progressBarParams.gravity = Gravity.CENTER;
        loadingBar.setLayoutParams(progressBarParams);

        // Read before the WebView exists. An empty result selects the template fallback below.
        String cachedHtml = ContentCache.getInstance(activity).get(detailUrl);
        webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setDomStorageEnabled(true);//开启DOM 存储功能
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
            webSettings.setLoadWithOverviewMode(true);//默认加载时为否，为true时>加载的网页适应手机屏幕
            webSettings.setBuiltInZoomControls(false);//是否使用内置的缩放机制
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//混合内容中不安全的脚本被拦截，图片仍可加载
            }
        }
        // Second group of settings: pages load without cache, JavaScript is enabled for the
        // bridge, and content is laid out in a single column at the device width.
        webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);    //缩放至屏幕的大小
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);   //支持js功能
        webSettings.setUseWideViewPort(true);        //将图片调整到适合webView的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Page scripts reach JsBridge under the name android_bridge.
        final JsBridge jsBridge = new JsBridge(activity);
        webView.addJavascriptInterface(jsBridge, "android_bridge");

        //add web view
        webContainer.addView(webView);
        //add loading bar
        webContainer.addView(loadingBar);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner when a page finishes. loadHtml shows it again before each new
                // load.
                loadingBar.setVisibility(View.GONE);
                ToastUtils2.debug("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own navigation, so every link is handed to
                // ActionUtil and the detail page itself stays in place.
                ActionUtil.handleUrl(activity, url, "");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(webView, handler, error);
            }
        });

        setupChromeClient();
        // The template has one format placeholder that receives the content after
        // JsBridge.formatContent.
        String data = String.format(getString(BusinessResource.StringIds.com_web_mobile_adapter), JsBridge.formatContent(content));
        // Prefer the cached detail page, fall back to the product content
        if (TextUtils.isEmpty(cachedHtml)) {
            loadHtml(data);
        } else {
            loadHtml(cachedHtml);
        }
    }

    /**
     * Public so other code can replace the page. The content passes through fitVideoHtml and is
     * loaded with an empty base URL and an empty history URL.
     */
    public void loadHtml(String content) {
        loadingBar.setVisibility(View.VISIBLE);
        String adaptedContent = fitVideoHtml(content);
        webView.loadDataWithBaseURL("", adaptedContent, "text/html", "UTF-8", "");
    }

    /**
     * Only HTML that contains a closing video tag is changed: every height="auto" becomes
     * height="100%". For example, <video height="auto"></video> becomes <video
     * height="100%"></video>, while HTML with height="auto" but no video tag is returned as it is.
     */
    public static String fitVideoHtml(String originHtml){
        if (!originHtml.contains("</video>")){
            return originHtml;
        }
        return originHtml.replaceAll("height=\"auto\"", "height=\"100%\"");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The group timers update row views, so they are cancelled together with the view. The
        // WebView is destroyed here, and the next onCreateView builds a new one.
        for (CountDownTimer timer : groupTimers) {
            timer.cancel();
        }
        groupTimers.clear();
        webView.removeAllViews();
        webView.destroy();
    }

    private void setupChromeClient() {
        // The fragment is passed to the chrome client, and onActivityResult later forwards results
        // to it.
        chromeClient = new DataHelper(this);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the chrome client. This relies on setupChromeClient having run
        // during view creation.
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    private void setTags(List<String> tagList) {
        // Every tag uses the divider colour, and the tags are joined with a single space.
        List<TagView.Tag> tags = new ArrayList<>();
        for (String tagLabel : tagList) {
            TagView.Tag tag = new TagView.Tag(tagLabel, activity.getResources().getColor(BusinessResource.ColorIds.r_color_divider_product));
            tags.add(tag);
        }
        tagView.setTags(tags, " ");
    }

    @Override
    public void onResume() {
        // Vouchers are reloaded on every resume. A stored positive level id fills memberLevel when
        // none is held yet; that Level carries only the id and is used by the level check in
        // checkBuyable.
        super.onResume();
        if (adapter != null) {
            adapter.resume();
        }
        loadVouchers();
        // -1 stands for no level. Only an Integer stored under level/id replaces it.
        int levelId = -1;
        Object levelObject = UserManager.getInstance().getValue(activity, "level", "id");
        if (levelObject instanceof Integer) {
            levelId = (Integer) levelObject;
        }

        if (memberLevel == null && levelId > 0) {
            memberLevel = new Level();
            memberLevel.setId(levelId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing activity first lets callbacks that test it for null stop early once the
        // fragment is gone.
        if (activity != null) {
            activity = null;
        }
        super.onDestroy();

        if (adapter != null) {
            adapter.destroy();
        }
    }

    private void bindPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator is 1-based, so page 0 shows as 1.
                indicator.setIndex(position + 1);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private boolean refreshAvailability() {
        // Recomputes the wholesale flag on every call and caches it in available. Code that reads
        // available directly sees the value from the most recent call.
        available = WholesaleUtils.isAvailable(product);
        return available;
    }

    private void loadProduct(String productId) {
        // The host activity may already hold the product. Using it skips the network request and
        // binds synchronously, before the other loads start.
        androidx.fragment.app.FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof ProductDetailActivity) {
            Product localProduct = ((ProductDetailActivity) fragmentActivity).getProduct();
            if (localProduct != null) {
                productLoadingBar.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                product = localProduct;
                addNumber = product.getAddNumber();
                // Both load paths clamp the step and the minimum to at least 1 and start quantity
                // at minBuy. For example, add number 0 and minimum 0 become 1 and 1, so quantity
                // starts at 1.
                if (addNumber < 1) {
                    addNumber = 1;
                }
                minBuy = product.getMinBuyNumber();
                if (minBuy < 1) {
                    minBuy = 1;
                }
                quantity = minBuy;
                bindProduct();
                hideUnusedSections(product);

                // When a group id was passed, the group-buy dialog (type 2) opens immediately: the
                // spec dialog if the product has specs, otherwise the count dialog. Dismissing
                // either one finishes the activity when groupId is positive.
                if (groupId != 0) {
                    int levelId = -1;
                    Object levelObject = UserManager.getInstance().getValue(activity, "level", "id");
                    if (levelObject instanceof Integer) {
                        levelId = (Integer) levelObject;
                    }
                    if (memberLevel == null && levelId > 0) {
                        memberLevel = new Level();
                        memberLevel.setId(levelId);
                    }
                    ArrayList<ProductAttrs> productAttrsList = product.getCustomAttrs();
                    if (productAttrsList != null && !productAttrsList.isEmpty()) {
                        showSelectDialog(2);
                    } else {
                        showCountDialog(2);
                    }
                }

                // Promotion type 3 with the flash-sale switch on refreshes only the
                // remaining-count text.
                if (product.isPanicSwitch() && product.getPromotionType() == 3) {
                    updatePanicCount();
                }
                return;
            }
        }
        BusinessApiManager.getInstance().getProduct(productId, new ApiCallbacks.ApiCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                ToastUtils2.debug("fetchProductData product : " + product);
                productLoadingBar.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                ProductDetailFragment.this.product = product;
                addNumber = ProductDetailFragment.this.product.getAddNumber();
                if (addNumber < 1) {
                    addNumber = 1;
                }
                minBuy = ProductDetailFragment.this.product.getMinBuyNumber();
                if (minBuy < 1) {
                    minBuy = 1;
                }
                quantity = minBuy;
                bindProduct();
                hideUnusedSections(ProductDetailFragment.this.product);
                // Consumes an address parked by applyAddress while product was null. The field is
                // cleared before applying, so the address is used once.
                Address pending = pendingAddress;
                pendingAddress = null;
                if (pending != null) {
                    applyAddress(pending);
                }

                if (groupId != 0) {
                    ArrayList<ProductAttrs> productAttrsList = ProductDetailFragment.this.product.getCustomAttrs();
                    if (productAttrsList != null && !productAttrsList.isEmpty()) {
                        showSelectDialog(2);
                    } else {
                        showCountDialog(2);
                    }
                }

                if (ProductDetailFragment.this.product.isPanicSwitch() && ProductDetailFragment.this.product.getPromotionType() == 3) {
                    updatePanicCount();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                // On failure only the spinner is hidden; the content area stays hidden.
                productLoadingBar.setVisibility(View.GONE);
            }
        });
    }

    private void queryGifts(final int action) {
        // The gift check sits between the buy buttons and the order screen. With no promotions it
        // goes straight to goToOrderConfirm.
        if (promotions == null || promotions.isEmpty()) {
            goToOrderConfirm(action);
            return;
        }

        List<ProductCalcData> calcDataList = new ArrayList<>();
        ProductCalcData calcData = new ProductCalcData();
        // Count is the current quantity. The unit price is the member price of the matched spec,
        // or of the product when no spec is matched.
        calcData.setCount(quantity);
        if (productAttrs != null) {
            calcData.setPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), productAttrs.getPrice()));
        } else {
            calcData.setPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()));
        }
        calcData.setProductId(Integer.parseInt(product.getId()));
        // Total is count times unit price, truncated to int; for example, 3 at 1250 gives 3750. It
        // is passed to the gift sheet as the fetch limit.
        final int total = (int) (calcData.getCount() * calcData.getPrice());
        calcDataList.add(calcData);
        BusinessApiManager.getInstance().getGifts(product.getMall().getObjectId(), calcDataList, new ApiCallbacks.ApiCallback<List<Gift>>() {
            @Override
            public void onSuccess(List<Gift> gifts) {
                if (gifts == null || gifts.isEmpty()) {
                    goToOrderConfirm(action);
                    return;
                }
                ArrayList<Gift> resultGifts = new ArrayList<>();
                for (Gift gift : gifts) {
                    if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                        resultGifts.add(gift);
                    }
                }
                if (resultGifts.isEmpty()) {
                    goToOrderConfirm(action);
                    return;
                }
                // An empty or failed gift reply, or gifts without products, fall through to the
                // order screen. Otherwise the sheet opens with the first promotion's offer id as
                // its title argument.
                String offerId = promotions.get(0).getSpecialOfferObjectId();
                showGiftSheet(action, resultGifts, offerId, total);
            }

            @Override
            public void onFail(Throwable throwable) {
                goToOrderConfirm(action);
            }
        });
    }

    private void goToOrderConfirm(int action) {
        // canBuy shows its own message before returning false, so this method simply stops.
        if (!canBuy(action)) {
            return;
        }
        ProductData productData = buildProductData(quantity);
        // Action 2 is the group-buy path. A group id of 0 or -1 becomes -1 with the product's
        // group price, while a positive id keeps the passed group price.
        if (action == 2) {
            if (groupId == 0 || groupId == -1) {
                productData.setGroupId(-1);
                productData.setPrice(product.getGroupPrice());
            } else {
                productData.setGroupId(groupId);
                productData.setPrice(groupPrice);
            }

        }
        // For post type 2 the order must reach the mall's starting amount. For example, price 800
        // × count 2 = 1600 against a starting amount of 2000 gives -400, so a toast shows the 400
        // shortfall and no order screen opens.
        long diff = productData.getPrice() * productData.getCount() - product.getMall().getBeginMoney();
        if (productData.getPostType() == 2 && diff < 0) {
            String shortfallFormat = activity.getString(BusinessResource.StringIds.bbc_cart_adapter_little_than_deliver);
            String diff_text = String.format(shortfallFormat, DensityUtils.formatPrice(-diff));
            // The shortfall format contains one of two escaped currency-sign characters. Whichever
            // is present is swapped for the money_unit string.
            if (diff_text.contains("\u00A5")) {
                diff_text = diff_text.replace("\u00A5", activity.getResources().getString(BusinessResource.StringIds.money_unit));
            } else {
                diff_text = diff_text.replace("\uFFE5", activity.getResources().getString(BusinessResource.StringIds.money_unit));
            }
            ToastUtils2.showToast(activity, diff_text);
            return;
        }
        productData.setProducttype2(product.getType());
        Intent intent = new Intent(activity, OrderConfirmActivity.class);
        intent.putExtra("intent_key_product_data", productData);
        intent.putExtra("mall_id", productData.getMallId());
        intent.putExtra("freight_id", productData.getFreightId());
        intent.putExtra("passed_address_id", addressId);
        startActivity(intent);
    }

    public static class TextEntry {
        private String thirdText;
        private String firstText;
        private String secondText;
        private int number;

        public TextEntry(String firstText, String secondText, String thirdText, int number) {
            this.thirdText = thirdText;
            this.firstText = firstText;
            this.secondText = secondText;
            this.number = number;
        }

        public String getThirdText() {
            return thirdText;
        }

        public String getFirstText() {
            return firstText;
        }

        public String getSecondText() {
            return secondText;
        }

        public int getNumber() {
            return number;
        }
    }

    private void bindProduct() {
        // Renders everything that depends on the product and picks one price block in this
        // precedence: flash sale, presale, wholesale, regular price. Countdown end listeners and
        // the flash-sale fallbacks call it again, so each run rebinds from the current product
        // state.
        if (product.getTag() == null || product.getTag().size() == 0) {
            tagView.setVisibility(View.GONE);
        } else {
            setTags(product.getTag());
        }
        // A non-empty mall tag becomes a coloured badge before the title. For example, tag ab
        // becomes " ab " (4 characters, highlighted), then a space, then the title.
        String mallName = "";
        if (!TextUtils.isEmpty(product.getMallTags())) {
            mallName = product.getMallTags();
        }
        if (TextUtils.isEmpty(mallName)) {
            titleText.setText(product.getTitle());
        } else {
            String lastString = " " + mallName + " ";
            titleText.setText(SpanUtils.colorSpan(activity, lastString + " " + product.getTitle(), BusinessResource.color.white, BusinessResource.color.text_color_high_light, 0, lastString.length()));
        }

        // One timestamp drives the three flags below. Later checks in this method call
        // currentTimeMillis again.
        long currentTamp = System.currentTimeMillis();
        // 设置是否开启抢购逻辑
        isPanic = product.isPanicSwitch() &&
                (product.getPromotionType() == 0 || product.getPromotionType() == 6)
                && currentTamp < product.getPanicEnd();
        // Group buys need promotion type 1 or 2 and a group end in the future.
        groupActive = product.isPanicSwitch() &&
                (product.getPromotionType() == 1 || product.getPromotionType() == 2)
                && currentTamp < product.getGroupEnd();

        // Presale needs promotion type 7. The && chain reads getPresell only after the type check
        // passes.
        isPresell = product.isPanicSwitch() && product.getPromotionType() == 7
                && currentTamp < product.getPresell().getPresellEndAt();

        // The minimum-buy hint appears only for minimums above 1.
        if (product.getMinBuyNumber() > 1) {
            minBuyView.setVisibility(View.VISIBLE);
            minBuyView.setText(String.format(activity.getString(BusinessResource.string.product_mini_buy_number),
                    product.getMinBuyNumber()));
            DensityUtils.setTextWithUnit(minBuyView, product.getUnit());
        }

        isMemberLevelShown = getActivity().getResources().getBoolean(BusinessResource.bool.showMemberPrice);
        // Builds with fresh_lead_support hide the address row for post type 2 products.
        if (getResources().getBoolean(BusinessResource.bool.fresh_lead_support)) {
            if (product != null && product.getPostType() == 2) {
                addressChoseLayout.setVisibility(View.GONE);
            }
        }
        // Presale views start hidden on every run and are shown again only in the presale branch.
        preSellRule.setVisibility(View.GONE);
        preSellLayout.setVisibility(View.GONE);
        // The member price shows early only for a flash sale or presale that has not started yet,
        // and not for points-shop items.
        if (((isPanic && currentTamp < product.getPanicBegin()) || (isPresell && currentTamp < product.getPresell().getPresellStartAt())) && !product.isIntegralShopFlag()) {
            showMemberPrice();
        }

        if (isPanic) {
            // Panic type 1 is the plain timed sale. Status 2 or a passed end time falls back to
            // the regular price block.
            if (product.getPanicType() == 1) {
                if (product.getPanicStatus() == 2 || System.currentTimeMillis() >= product.getPanicEnd()) {
                    showRegularPrice();
                } else {
                    finalPriceText.setVisibility(View.GONE);
                    pageStockView.setVisibility(View.GONE);
                    panicLayout.setVisibility(View.VISIBLE);
                    sellCountView.setVisibility(View.VISIBLE);
                    sellCountView.setText(String.format(activity.getString(BusinessResource.string.product_sell_count),
                                    DensityUtils.formatSellCount(product.isWeighSwitch(), product.getBaseSaleCount() + product.getSaleCount(), product.getWeighBase())));
                    String panicCurrencyPrice = String.format(activity.getString(BusinessResource.string.activity_product_detail_price), DensityUtils.formatPrice(product.getPanicPrice()));
                    panicPrice.setText(panicCurrencyPrice);
                    DensityUtils.setBold(panicPrice, true);
                    String productOrigin = String.format(activity.getString(BusinessResource.string.activity_product_detail_unit_origin), DensityUtils.formatPrice(product.getOriginalPrice()));
                    originalPriceView.setText(DensityUtils.formatSpannedText(activity, productOrigin));
                    panicBgView.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.panic_normal_left));
                    // Before the start the count shows the sale limit. If the start is more than a
                    // day away, a rounded-up day count replaces the timer; for example, 30 hours
                    // gives ceil(1.25) = 2 days.
                    if (System.currentTimeMillis() < product.getPanicBegin()) {
                        panicCountView.setText(String.format(activity.getString(BusinessResource.string.pro_product_detail_limit_num), product.getPanicCount()));
                        DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
                        if (product.getPanicBegin() - System.currentTimeMillis() > MILLS_IN_DAY) {
                            int days = (int) Math.ceil((product.getPanicBegin() - System.currentTimeMillis()) / (MILLS_IN_DAY * 1.0));
                            countdownHintView.setText(String.format(activity.getString(BusinessResource.string.pro_product_adapter_wait_start_by_day), days));
                            countdownView.setVisibility(View.GONE);
                        } else {
                            countdownHintView.setText(BusinessResource.string.pro_product_adapter_wait_start);
                            countdownView.setVisibility(View.VISIBLE);
                            countdownView.start(product.getPanicBegin() - System.currentTimeMillis());
                            // When the countdown reaches zero the whole binding runs again, which
                            // moves the page into the running state.
                            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView countdownView) {
                                    bindProduct();
                                }
                            });
                        }
                        activity.updateButtonState(false, false);
                    } else {
                        // A remaining count of zero or less turns the count text white.
                        if (product.getPanicCount() <= 0) {
                            panicCountView.setTextColor(activity.getResources().getColor(BusinessResource.color.white));
                        }
                        panicCountView.setText(String.format(activity.getString(BusinessResource.string.pro_product_detail_left_num), product.getPanicCount()));
                        DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
                        // While running, the countdown targets the end time, with the same day
                        // rounding as before the start.
                        if (product.getPanicEnd() - System.currentTimeMillis() > MILLS_IN_DAY) {
                            int days = (int) Math.ceil((product.getPanicEnd() - System.currentTimeMillis()) / (MILLS_IN_DAY * 1.0));
                            countdownHintView.setText(String.format(activity.getString(BusinessResource.string.pro_product_adapter_wait_end_by_day), days));
                            countdownView.setVisibility(View.GONE);
                        } else {
                            countdownHintView.setText(BusinessResource.string.pro_product_adapter_wait_end);
                            countdownView.setVisibility(View.VISIBLE);
                            countdownView.start(product.getPanicEnd() - System.currentTimeMillis());
                            activity.updateButtonState(false, false);
                            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView countdownView) {
                                    bindProduct();
                                }
                            });
                        }
                    }
                }
            } else if (product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis() ||
                    product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum() && product.getPanicSignUpEnd() > System.currentTimeMillis()) {
                // Sign-up sales: type 3 while sign-up is still open, or type 2 while sign-ups are
                // below the minimum and still open. They use the sign-up background colour instead
                // of the normal one.
                finalPriceText.setVisibility(View.GONE);
                pageStockView.setVisibility(View.GONE);
                panicLayout.setVisibility(View.VISIBLE);
                sellCountView.setVisibility(View.VISIBLE);
                sellCountView.setText(String.format(activity.getString(BusinessResource.string.product_sell_count),
                                DensityUtils.formatSellCount(product.isWeighSwitch(), product.getBaseSaleCount() + product.getSaleCount(), product.getWeighBase())));
                String panicCurrencyPrice = String.format(activity.getString(BusinessResource.string.activity_product_detail_price), DensityUtils.formatPrice(product.getPanicPrice()));
                panicPrice.setText(panicCurrencyPrice);
                DensityUtils.setBold(panicPrice, true);
                String productOrigin = String.format(activity.getString(BusinessResource.string.activity_product_detail_unit_origin), DensityUtils.formatPrice(product.getOriginalPrice()));
                originalPriceView.setText(DensityUtils.formatSpannedText(activity, productOrigin));
                panicBgView.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.panic_sign_up_left));
                // Before sign-up opens, the page shows the prepared count and a countdown or day
                // count to the sign-up start.
                if (System.currentTimeMillis() < product.getPanicSignUpBegin()) {
                    panicCountView.setText(String.format(activity.getString(BusinessResource.string.pro_product_detail_prepare_num), product.getPanicCount()));
                    DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
                    if (product.getPanicSignUpBegin() - System.currentTimeMillis() > MILLS_IN_DAY) {
                        int days = (int) Math.ceil((product.getPanicSignUpBegin() - System.currentTimeMillis()) / (MILLS_IN_DAY * 1.0));
                        countdownHintView.setText(String.format(activity.getString(BusinessResource.string.bbc_product_adapter_wait_sign_up_by_day), days)); // 报名开始时间大于1天
                        countdownView.setVisibility(View.GONE);
                    } else {
                        countdownHintView.setText(BusinessResource.string.bbc_product_adapter_wait_sign_up);
                        countdownView.setVisibility(View.VISIBLE);
                        countdownView.start(product.getPanicSignUpBegin() - System.currentTimeMillis());
                        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView countdownView) {
                                bindProduct();
                            }
                        });
                    }
                    activity.updateButtonState(false, false);
                } else if (product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum() ||
                        product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis()) {
                    // While sign-up is open there is no timer, and the hint shows how many have
                    // signed up so far.
                    countdownView.setVisibility(View.GONE);
                    panicCountView.setText(String.format(activity.getString(BusinessResource.string.pro_product_detail_prepare_num), product.getPanicCount()));
                    DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
                    countdownHintView.setText(String.format(activity.getString(BusinessResource.string.bbc_product_adapter_attend_number), product.getPanicSignUpNumber())); // 当前报名人数
                    activity.updateButtonState(false, false);
                } else {
                    // Once sign-up has finished, the sale is rewritten to type 1 on the product
                    // object and bound again. The rerun takes the type-1 branch, so the recursion
                    // stops there.
                    product.setPanicType(1);
                    bindProduct();
                }
            } else {
                // Any other panic type is rewritten to 1 as well, so the rerun ends in the type-1
                // branch.
                product.setPanicType(1);
                bindProduct();
            }
        } else if (isPresell) {
            // Presale titles get the presale label in square brackets in front, replacing the mall
            // badge title set earlier.
            titleText.setText("[".concat(activity.getString(BusinessResource.string.pre_sell_title)).concat("]").concat(product.getTitle()));
            preSellRule.setVisibility(View.VISIBLE);
            // The payment window dates use a fixed pattern in the device's default locale and time
            // zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            preSellRule.setText(String.format(getString(BusinessResource.string.pre_sell_rule), dateFormat.format(new Date(product.getPresell().getFinalPaymentStartAt())),
                    dateFormat.format(new Date(product.getPresell().getFinalPaymentEndAt())), product.getPresell().getPlanDeliveryTime()));
            normalPriceLayout.setVisibility(View.GONE);
            finalPriceText.setVisibility(View.GONE);
            pageStockView.setVisibility(View.VISIBLE);
            sellCountView.setText(String.format(activity.getString(BusinessResource.string.product_pre_sell_count),
                    DensityUtils.formatSellCount(product.isWeighSwitch(), product.getPresell().getPresellSaleCount(), product.getWeighBase())));
            // Stock control 1 means stock is tracked. Zero stock then shows the out-of-stock text;
            // untracked stock hides the line.
            if (product.getStockControl() == 1) {
                if (product.getStock() == 0) {
                    pageStockView.setText(BusinessResource.string.product_no_stock);
                } else {
                    pageStockView.setText(String.format(activity.getString(BusinessResource.string.activity_product_detail_stock), product.getStock()));
                    DensityUtils.setTextWithUnit(pageStockView, product.getUnit());
                }
            } else {
                pageStockView.setVisibility(View.GONE);
            }
            panicLayout.setVisibility(View.GONE);
            preSellLayout.setVisibility(View.VISIBLE);
            String presellPriceFormat = String.format(activity.getString(BusinessResource.string.activity_product_detail_unit_origin), DensityUtils.formatPrice(product.getPresell().getPresellPrice()));
            preSellPriceText.setText(presellPriceFormat);
            DensityUtils.setBold(preSellPriceText, true);

            // For example, deposit 1000 with deduction 1000 is displayed as type 0, while
            // deduction 1500 keeps type 2.
            int presellType = product.getPresell().getPresellType();
            if (presellType == 2) { // 定金膨胀，抵扣金额不大于定金时按普通定金展示
                if (product.getPresell().getDepositDeductionPrice() <= product.getPresell().getDepositPrice()) {
                    presellType = 0;
                }
            }
            // 0 shows the deposit, 1 shows full payment and replaces the rule text, 2 shows
            // deposit plus deduction, and any other type falls back to the deposit layout.
            switch (presellType) {
                case 0:
                    fullPayView.setVisibility(View.GONE);
                    depositLayoutView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    String desPrice = String.format(activity.getString(BusinessResource.string.pre_sell_reserve_price), DensityUtils.formatPrice(product.getPresell().getDepositPrice()));
                    depositPriceView.setText(DensityUtils.formatSpannedText(activity, desPrice));
                    break;
                case 1:
                    fullPayView.setVisibility(View.VISIBLE);
                    depositLayoutView.setVisibility(View.GONE);
                    depositPriceView.setVisibility(View.GONE);
                    preSellRule.setText(String.format(getString(BusinessResource.string.pre_sell_all_rule), product.getPresell().getPlanDeliveryTime()));
                    break;
                case 2:
                    fullPayView.setVisibility(View.GONE);
                    depositLayoutView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    String desPrice2 = String.format(activity.getString(BusinessResource.string.pre_sell_reserve_price_expand), DensityUtils.formatPrice(product.getPresell().getDepositPrice()),
                            DensityUtils.formatPrice(product.getPresell().getDepositDeductionPrice()));
                    depositPriceView.setText(DensityUtils.formatSpannedText(activity, DensityUtils.formatSpannedText(activity, desPrice2)));
                    break;
                default:
                    fullPayView.setVisibility(View.GONE);
                    depositLayoutView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    String desPrice3 = String.format(activity.getString(BusinessResource.string.pre_sell_reserve_price), DensityUtils.formatPrice(product.getPresell().getDepositPrice()));
                    depositPriceView.setText(DensityUtils.formatSpannedText(activity, desPrice3));
                    break;
            }

            if (product.isHideOriginPrice()) {
                preSellOriginalPrice.setVisibility(View.GONE);
            } else {
                String productOriginNew = String.format(activity.getString(BusinessResource.string.activity_product_detail_unit_origin),
                        DensityUtils.formatPrice(product.getOriginalPrice()));
                preSellOriginalPrice.setText(DensityUtils.formatSpannedText(activity, productOriginNew));
            }

            // Before the presale starts, the countdown targets the start; after that it targets
            // the end. When a countdown ends, the page is rebound and the activity redraws its
            // buttons.
            if (currentTamp < product.getPresell().getPresellStartAt()) {
                if (product.getPresell().getPresellStartAt() - currentTamp > MILLS_IN_DAY) {
                    int differDay = (int) Math.ceil((product.getPresell().getPresellStartAt() - currentTamp) / (MILLS_IN_DAY * 1.0));
                    preSellCountdownLabel.setText(String.format(activity.getString(BusinessResource.string.pre_sell_start_before_days), differDay));
                    preSellCountdown.setVisibility(View.GONE);
                } else {
                    preSellCountdownLabel.setText(BusinessResource.string.pre_sell_start_before);
                    preSellCountdown.setVisibility(View.VISIBLE);
                    preSellCountdown.start(product.getPresell().getPresellStartAt() - currentTamp);
                    preSellCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView countdownView) {
                            bindProduct();
                            activity.refreshButtons();
                        }
                    });
                }
            } else {
                if (product.getPresell().getPresellEndAt() - currentTamp > MILLS_IN_DAY) {
                    int differDay = (int) Math.ceil((product.getPresell().getPresellEndAt() - currentTamp) / (MILLS_IN_DAY * 1.0));
                    preSellCountdownLabel.setText(String.format(activity.getString(BusinessResource.string.pro_product_adapter_wait_end_by_day), differDay));
                    preSellCountdown.setVisibility(View.GONE);
                } else {
                    preSellCountdownLabel.setText(BusinessResource.string.pro_product_adapter_wait_end);
                    preSellCountdown.setVisibility(View.VISIBLE);
                    preSellCountdown.start(product.getPresell().getPresellEndAt() - currentTamp);
                    preSellCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView countdownView) {
                            bindProduct();
                            activity.refreshButtons();
                        }
                    });
                }
            }

        } else if (refreshAvailability()) {
            // Wholesale applies. Single-spec products show the default tier list now; multi-spec
            // products wait for a spec match, which updateSelectionText triggers through
            // refreshWholesalePrices.
            if (!product.isMultiSpec()) {
                showWholesalePrices((List) product.getWholesalePricesData().getWholesalePrices().get("default"));
            }
        } else {
            // Neither a promotion nor wholesale applies, so the regular price block is shown.
            showRegularPrice();
        }

        // Only keys that the app's custom field config lists are shown, using that config's label
        // and unit around the value. Product keys with no config entry are skipped.
        ArrayList<ProductCustomField> customFields = CustomFieldHelper.getCustomFields(activity);
        if (product.getCustomFields() != null) {
            if (customFields != null && customFields.size() > 0) {
                Object[] customFieldList = product.getCustomFields().entrySet().toArray();
                for (int i = 0; i < customFieldList.length; i++) {
                    Map.Entry customField = (Map.Entry) customFieldList[i];
                    String key = customField.getKey().toString();
                    for (int j = 0; j < customFields.size(); j++) {
                        if (key.equals(customFields.get(j).getKey())) {
                            // For example, 12.00 becomes 12, 10.0 becomes 10, and 3.50 stays as it
                            // is.
                            String value = customField.getValue().toString();
                            if (value.endsWith(".00")) { // 去掉末尾的 .00 或 .0
                                value = value.substring(0, value.length() - 3);
                            } else if (value.endsWith(".0")) {
                                value = value.substring(0, value.length() - 2);
                            }
                            // The entry index, not the match order, picks the view. Index 0 goes
                            // to customField1, index 1 to customField2, and every index of 2 or
                            // more goes to customField3, where the last one written wins.
                            if (i == 0) {
                                customField1.setVisibility(View.VISIBLE);
                                customField1.setText(padWithSpaces(customFields.get(j).getText().concat(value).concat(customFields.get(j).getUnit())));
                            } else if (i == 1) {
                                customField2.setVisibility(View.VISIBLE);
                                customField2.setText(padWithSpaces(customFields.get(j).getText().concat(value).concat(customFields.get(j).getUnit())));
                            } else {
                                customField3.setVisibility(View.VISIBLE);
                                customField3.setText(padWithSpaces(customFields.get(j).getText().concat(value).concat(customFields.get(j).getUnit())));
                            }
                        }
                    }
                }
            }
        }

        // The serial row is hidden when the product hides it or has no serial number.
        if (product.isHideSerial() || TextUtils.isEmpty(product.getSerialNumber())) {
            serialLayout.setVisibility(View.GONE);
        } else {
            serialLayout.setVisibility(View.VISIBLE);
        }

        descriptionView.setText(product.getDescription());
        // Base price for the points-deduction hint: the member price, replaced during presale by
        // the spec's positive presell price or else the product's presell price.
        long price = PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice());
        if (isPresell) {
            if (productAttrs != null && productAttrs.getPresellPrice() > 0) {
                price = productAttrs.getPresellPrice();
            } else {
                price = product.getPresell().getPresellPrice();
            }
        }
        if (isPresell && product.getPresell().getPresellType() == 2) {
            deductionText.setVisibility(View.GONE);
        } else {
            // Shown only for products that allow points exchange at a positive scale and are not
            // wholesale. The amount is price × scale / 100; for example, 2000 at scale 30 gives
            // 600.
            if (product.isIntegralExchangePermit() && product.getIntegralExchangeScale() > 0 && !refreshAvailability()) {
                deductionText.setVisibility(View.VISIBLE);
                String deductionTextString = String.format(activity.getString(BusinessResource.string.product_item_custom_deduction),
                        DensityUtils.formatPrice(price * product.getIntegralExchangeScale() / 100));
                deductionText.setText(deductionTextString);
                DensityUtils.styleDeductionText(deductionText);
            } else {
                deductionText.setVisibility(View.GONE);
            }
        }

        productLabel.setVisibility(View.VISIBLE);
        // Codes 1 to 5 each set the badge text, its background colour and the label copied into
        // order data. Any other code hides the badge and leaves label as it was.
        switch (product.getSubscript()) {
            case 1:
                productLabel.setText(BusinessResource.string.product_subscript_hot);
                productLabel.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.hot_sale));
                label = getString(BusinessResource.string.product_subscript_hot);
                break;
            case 2:
                productLabel.setText(BusinessResource.string.product_subscript_panic);
                productLabel.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.scare_buying));
                label = getString(BusinessResource.string.product_subscript_panic);
                break;
            case 3:
                productLabel.setText(BusinessResource.string.product_subscript_recommend);
                productLabel.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.recommend));
                label = getString(BusinessResource.string.product_subscript_recommend);
                break;
            case 4:
                productLabel.setText(BusinessResource.string.product_subscript_special);
                productLabel.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.special_offer));
                label = getString(BusinessResource.string.product_subscript_special);
                break;
            case 5:
                productLabel.setText(BusinessResource.string.product_prepare_stock);
                productLabel.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.prepare_stock));
                label = getString(BusinessResource.string.product_prepare_stock);
                break;
            default:
                productLabel.setVisibility(View.GONE);
                break;
        }

        showIcons(product);

        String termInfo;
        // customService holds a JSON array of TermsInfo. At most three titles are listed inline,
        // and an empty array or missing field hides the whole row.
        if (product.getCustomService() != null && !TextUtils.isEmpty(product.getCustomService())) {
            termInfo = product.getCustomService();
            terms = new Gson().fromJson(termInfo, new TypeToken<List<TermsInfo>>() {
            }.getType());
            if (terms.size() > 0) {
                actionsLayout.removeAllViews();
                for (int i = 0; i < terms.size() && i < 3; i++) {
                    TermsItemView itemView = new TermsItemView(activity);
                    itemView.setTitle(terms.get(i).getTitle());
                    actionsLayout.addView(itemView);
                }
            } else {
                levelBuyLayout.setVisibility(View.GONE);
            }
        } else {
            levelBuyLayout.setVisibility(View.GONE);
        }

        final ArrayList<ProductAttrs> customAttrs = product.getCustomAttrs();
        // Specs decide the spec row, the action routing and whether refreshPrice defers to
        // updateProductView.
        hasCustomAttrs = customAttrs != null && !customAttrs.isEmpty();

        if (!hasCustomAttrs) {
            attrLayout.setVisibility(View.GONE);
        } else {
            attrIds = new ArrayList<>(customAttrs.size());
            attrLayout.setVisibility(View.VISIBLE);
            selectedIndexes = new ArrayList<>();

            attrTextList = new ArrayList<>();
            attrNames = new ArrayList<>();
            int k = 0;
            // The values of the first spec entry seed the selection, one per group, so the page
            // opens with a complete selection. For example, entry [Red, L] with groups Colour and
            // Size gives attrNames [Colour:Red, Size:L] and selectedIndexes [0, 0].
            for (String attrText : customAttrs.get(0).getAttrs()) {
                selectedIndexes.add(0);
                attrTextList.add(attrText);
                attrNames.add(product.getCustomAttr().get(k).getText() + ":" + attrText);
                k++;
            }

            StringBuilder s = new StringBuilder();
            // Collects the first id of every spec entry into attrIds and logs them joined by dots.
            for (int i = 0; i < customAttrs.size(); i++) {
                // 默认选择第一个
                String id = customAttrs.get(i).getIds().get(0);
                attrIds.add(id);
                if (i > 0) {
                    s.append(".");
                }
                s.append(id);
            }
            DebugLog.debug(s.toString());
            ToastUtils2.log("mAttrTextList : " + attrTextList);
            ToastUtils2.log("mAttrContentList : " + attrNames);

            // The image viewer lists are rebuilt from scratch: the cover with a default caption
            // first, then every spec entry that has an image, captioned with its quoted values,
            // for example "Red" "L".
            picUrls.clear();
            detailImages.clear();
            picUrls.add(product.getCoverIcon());
            detailImages.add(activity.getString(BusinessResource.string.pro_fragment_product_info_detail_pic_desc_default));
            for (ProductAttrs customAttr : customAttrs) {
                if (!TextUtils.isEmpty(customAttr.getImage())) {
                    picUrls.add(customAttr.getImage());
                    if (customAttr.getAttrs() != null && customAttr.getAttrs().size() > 0) {
                        String picDesc = "";
                        for (String attr : customAttr.getAttrs()) {
                            picDesc = picDesc + "\"" + attr + "\" ";
                        }
                        detailImages.add(picDesc);
                    } else {
                        detailImages.add(activity.getString(BusinessResource.string.pro_fragment_product_info_detail_pic_desc_default));
                    }
                }
            }

            // Order matters: updateSelectionText refreshes the labels, getMatchedAttrIds sets
            // productAttrs, and updateProductView reads it.
            updateSelectionText();
            getMatchedAttrIds();
            updateProductView();
        }

        // Logo thumbnail at 40 × 40. Only the first mall tag is shown.
        ImageLoader2.with(activity).load(ImageUrlUtils.buildThumbnailUrl(activity, product.getMall().getLogo(), 40, 40)).into(mallLogoView);
        mallNameView.setText(product.getMall().getName());
        ArrayList<String> mallTags = product.getMall().getTags();
        if (mallTags == null || mallTags.isEmpty()) {
            mallTagView.setVisibility(View.GONE);
        } else {
            mallTagView.setVisibility(View.VISIBLE);
            mallTagView.setText(mallTags.get(0));
        }
        mallTypeView.setVisibility(View.VISIBLE);
        // Mall type 1 picks one label resource, and any other value picks the other.
        mallTypeView.setText(product.getMall().getType() == 1 ? BusinessResource.string.pro_mall_type_self : BusinessResource.string.pro_mall_type_attend);
        mallRatingBar.setRating(product.getMall().getScope());
        mallRateView.setText(String.format(activity.getString(BusinessResource.string.bbc_rate_format), product.getMall().getScope()));

        shopEnterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShopActivity.class);
                intent.putExtra("id", product.getMall().getObjectId());
                activity.startActivity(intent);
            }
        });
        serviceEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors while building or starting the service intent are caught and shown as a
                // server-error toast.
                try {
                    startActivity(IntentHelper.serviceIntent(activity, product.getMall().getObjectId()));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(activity, BusinessResource.string.server_error);
                }
            }
        });

        // For post type 2 the per-address fee row is hidden, and the mall's starting amount and
        // delivery fee are shown instead.
        if (product.getPostType() == 2) {
            postLayout.setVisibility(View.GONE);
            deliverHintView.setVisibility(View.GONE);
            deliverFee.setVisibility(View.VISIBLE);
            // The expected-arrival line needs postage, post type 2, the show_detail_already_time
            // flag and a positive delivery time.
            if (product.isNeedPost() && product.getPostType() == 2 && activity.getResources().getBoolean(BusinessResource.bool.show_detail_already_time)) {
                if (product.getExpectedDeliveryTime() > 0) {
                    DebugLog.log("显示预计送达");
                    deliverArriveLayout.setVisibility(View.VISIBLE);
                    String showDate = "预计送达 | " + TimeUtils.formatDuration(product.getExpectedDeliveryTime());
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(showDate);
                    ForegroundColorSpan labelSpan = new ForegroundColorSpan(Color.parseColor("#8F8F8F"));
                    // The first seven characters, the fixed label and separator, are grey, and the
                    // formatted time after them is dark.
                    stringBuilder.setSpan(labelSpan, 0, 7, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan timeSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    stringBuilder.setSpan(timeSpan, 7, showDate.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    deliverArriveTime.setText(stringBuilder);
                } else {
                    deliverArriveLayout.setVisibility(View.GONE);
                }
            } else {
                deliverArriveLayout.setVisibility(View.GONE);
            }
            // The delivery fee is appended with a separator only when it is not zero.
            if (product.getMall() != null) {
                String lastString = activity.getString(BusinessResource.string.activity_product_detail_deliver_tip);
                String startFee = String.format(activity.getString(BusinessResource.string.bbc_cart_adapter_start_deliver_fee),
                        DensityUtils.formatPrice((long) product.getMall().getBeginMoney()));
                if (product.getMall().getDistMoney() != 0) {
                    String deliver = String.format(activity.getString(BusinessResource.string.bbc_cart_adapter_deliver_fee),
                            DensityUtils.formatPrice((long) product.getMall().getDistMoney()));
                    startFee = startFee.concat("   |   ").concat(deliver);
                }
                deliverFee.setText(String.valueOf(startFee + "  " + lastString));
                DensityUtils.formatPrice(deliverFee);
            } else {
                deliverFee.setVisibility(View.GONE);
            }
        } else {
            deliverFee.setVisibility(View.GONE);
        }


        if (groupActive) {
            // The favourite button is shown only during a group buy, and its selected state is
            // loaded from the server.
            favorButton.setVisibility(View.VISIBLE);
            checkFavorState();
        } else {
            favorButton.setVisibility(View.GONE);
        }
    }

    private void updatePanicCount() {
        // Refreshes only the count text of the flash-sale block, using the matched spec's count
        // where the branch allows it. Prices and timers are left alone.
        if (product.getPanicType() == 1) {
            // Type 1 before the start shows the overall limit. After the start the text changes
            // only when a spec is matched.
            if (product.getPanicStatus() != 2 && System.currentTimeMillis() < product.getPanicEnd()) {
                if (System.currentTimeMillis() < product.getPanicBegin()) {
                    panicCountView.setText(String.format(activity.getString(BusinessResource.StringIds.pro_product_detail_limit_num), product.getPanicCount()));
                    DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
                } else if (productAttrs != null) {
                    if (productAttrs.getPanicCount() <= 0) {
                        panicCountView.setTextColor(activity.getResources().getColor(BusinessResource.ColorIds.white));
                    }
                    panicCountView.setText(String.format(activity.getString(BusinessResource.StringIds.pro_product_detail_left_num), productAttrs.getPanicCount()));
                    DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
                }
            }

            //Flash sale prepare
        } else if ((product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis())
                || product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum() && product.getPanicSignUpEnd() > System.currentTimeMillis()) {

            // Sign-up sales before sign-up opens show the product's prepared count. While sign-up
            // is open they prefer the spec's count.
            if (System.currentTimeMillis() < product.getPanicSignUpBegin()) {
                panicCountView.setText(String.format(activity.getString(BusinessResource.StringIds.pro_product_detail_prepare_num), product.getPanicCount()));
                DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
            } else if (product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum() ||
                    (product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis())) {
                if (productAttrs != null) {
                    panicCountView.setText(String.format(activity.getString(BusinessResource.StringIds.pro_product_detail_prepare_num), productAttrs.getPanicCount()));
                } else {
                    panicCountView.setText(String.format(activity.getString(BusinessResource.StringIds.pro_product_detail_prepare_num), product.getPanicCount()));
                }
                DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
            }

        }
    }

    /**
     * Refresh wholesale price
     */
    private void refreshWholesalePrices() {
        // Single-spec products use the default tier list. Multi-spec products show tiers only
        // after a spec is matched.
        if (!product.isMultiSpec()) {
            List<Product.WholesalePrices> wholesalePrices =
                    product.getWholesalePricesData().getWholesalePrices().get("default");
            showWholesalePrices(wholesalePrices);
        } else {
            // getMatchedAttrIds may run several times here; each call resets and recomputes
            // productAttrs from attrTextList, so the result stays the same.
            if (TextUtils.isEmpty(getMatchedAttrIds())) {
                wholesaleLayout.setVisibility(View.GONE);
                normalPriceLayout.setVisibility(View.VISIBLE);
                finalPriceText.setVisibility(View.VISIBLE);
                benefitsView.setVisibility(View.GONE);
                originPriceText.setVisibility(View.GONE);
                // With no matched spec, the page shows the minimum and maximum wholesale price
                // joined by " - ". For example, 1000 and 1500 become two formatted prices around
                // the dash.
                finalPriceText.setText(String.format(
                        activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                        DensityUtils.formatPrice((long) product.getWholesalePricesData().getMinPrice())) +
                        " - " + String.format(
                        activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                        DensityUtils.formatPrice((long) product.getWholesalePricesData().getMaxPrice())));
                DensityUtils.setBold(finalPriceText, true);
            } else {
                normalPriceLayout.setVisibility(View.GONE);
                wholesaleLayout.setVisibility(View.VISIBLE);
                List<Product.WholesalePrices> wholesalePrices;
                if (TextUtils.isEmpty(getMatchedAttrIds())) {
                    wholesalePrices =
                            product.getWholesalePricesData().getWholesalePrices().get("default");
                } else {
                    wholesalePrices =
                            product.getWholesalePricesData().getWholesalePrices().get(getMatchedAttrIds());
                }
                showWholesalePrices(wholesalePrices);
            }
        }
    }

    /**
     * Displays a wholesale price
     */
    private void showWholesalePrices(List<Product.WholesalePrices> wholesalePrices) {
        // Shows up to three tiers. The first tier gets a "from N" limit; the second and third get
        // a range when both ends are positive, else the start-only text. A null or empty list
        // falls back to the regular price block.
        if (wholesalePrices != null && wholesalePrices.size() > 0) {
            wholesaleLayout.setVisibility(View.VISIBLE);
            normalPriceLayout.setVisibility(View.GONE);
            panicLayout.setVisibility(View.GONE);
            String unit;
            // Products without a unit use the default unit resource in the limit texts.
            if (TextUtils.isEmpty(product.getUnit())) {
                unit = getString(BusinessResource.StringIds.activity_product_detail_unit);
            } else {
                unit = product.getUnit();
            }
            if (wholesalePrices.size() >= 1) {
                //Wholesale price scheme
                tier1Layout.setVisibility(View.VISIBLE);
                Product.WholesalePrices wholesalePrice = wholesalePrices.get(0);
                ToastUtils2.logD("\u53d8\u5316\u91d1\u989d  \uff1a   " + DensityUtils.formatPrice(wholesalePrice.getWholesalePrice()));
                tier1PriceView.setText(String.format(getString(BusinessResource.StringIds.activity_reserve_money),
                        DensityUtils.formatPrice(wholesalePrice.getWholesalePrice())));
                // Tier prices are scaled to 1.8 times and set in bold.
                DensityUtils.setTextSizeAndBold(tier1PriceView, 1.8f, true);
                if (wholesalePrice.getStartWholesaleCount() > 0) {
                    tier1LimitView.setText(String.format(getString(BusinessResource.StringIds.text_wholesale_count_limit_start),
                            wholesalePrice.getStartWholesaleCount(), unit));
                }
            }
            if (wholesalePrices.size() >= 2) {
                //Wholesale price scheme
                tier2Layout.setVisibility(View.VISIBLE);
                Product.WholesalePrices wholesalePrice = wholesalePrices.get(1);
                tier2PriceView.setText(String.format(getString(BusinessResource.StringIds.activity_reserve_money),
                        DensityUtils.formatPrice(wholesalePrice.getWholesalePrice())));
                DensityUtils.setTextSizeAndBold(tier2PriceView, 1.8f, true);
                // For example, tiers [1–9 at 1000, 10–49 at 900, 50+ at 800] fill all three rows,
                // and the third tier uses the start-only text because its end is 0.
                if (wholesalePrice.getStartWholesaleCount() > 0 && wholesalePrice.getEndWholesaleCount() > 0) {
                    tier2LimitView.setText(String.format(getString(BusinessResource.StringIds.text_wholesale_count_limit_range),
                            wholesalePrice.getStartWholesaleCount(), wholesalePrice.getEndWholesaleCount(), unit));
                } else {
                    tier2LimitView.setText(String.format(getString(BusinessResource.StringIds.text_wholesale_count_limit_max),
                            wholesalePrice.getStartWholesaleCount(), unit));
                }
            }
            if (wholesalePrices.size() >= 3) {
                // The third tier uses its own price and limit views.
                tier3Layout.setVisibility(View.VISIBLE);
                // wholesale price scheme
                Product.WholesalePrices wholesalePrice = wholesalePrices.get(2);
                tier3PriceView.setText(String.format(getString(BusinessResource.StringIds.activity_reserve_money),
                        DensityUtils.formatPrice(wholesalePrice.getWholesalePrice())));
                DensityUtils.setTextSizeAndBold(tier3PriceView, 1.8f, true);
                if (wholesalePrice.getStartWholesaleCount() > 0 && wholesalePrice.getEndWholesaleCount() > 0) {
                    tier3LimitView.setText(String.format(getString(BusinessResource.StringIds.text_wholesale_count_limit_range),
                            wholesalePrice.getStartWholesaleCount(), wholesalePrice.getEndWholesaleCount(), unit));
                } else {
                    tier3LimitView.setText(String.format(getString(BusinessResource.StringIds.text_wholesale_count_limit_max),
                            wholesalePrice.getStartWholesaleCount(), unit));
                }
            }
            // Wholesale pages still show sales, stock and the check info.
            updateSalesAndStock();
        } else {
            showRegularPrice();
        }
    }

    private void showRegularPrice() {
        // Regular price block: the member price, or the points price for points-shop items, plus
        // group rules once a running group buy has begun and the original price unless it is
        // hidden or zero.
        normalPriceLayout.setVisibility(View.VISIBLE);
        if (product.getMinBuyNumber() > 1) {
            minBuyView.setVisibility(View.VISIBLE);
            minBuyView.setText(String.format(activity.getString(BusinessResource.StringIds.product_mini_buy_number), product.getMinBuyNumber()));
            DensityUtils.setTextWithUnit(minBuyView, product.getUnit());
        }
        DensityUtils.setTextWithUnit(benefitsView, product.getDistributionBenefits());
        long now = System.currentTimeMillis();
        // Group rules appear only after the group buy's start time. The benefits text is hidden
        // then.
        if (groupActive && now > product.getGroupBegin()) {
            showGroupRules();
            benefitsView.setVisibility(View.GONE);
        }

        // final price
        finalPriceText.setVisibility(View.VISIBLE);
        panicLayout.setVisibility(View.GONE);
        wholesaleLayout.setVisibility(View.GONE);

        finalPriceText.setText(String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                DensityUtils.formatPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()))));
        // Points-shop products replace the price text with the points price and skip the member
        // block.
        if (product.isIntegralShopFlag()) {
            finalPriceText.setText(String.format(activity.getString(BusinessResource.StringIds.product_price), DensityUtils.formatPrice((long) product.getIntegralShopPrice())));
        } else {
            //Membership price display
            showMemberPrice();
        }
        DensityUtils.formatProductPrice(finalPriceText, product);
        // An original price of 0 is hidden even when hiding is off.
        if (product.isHideOriginPrice()) {
            originPriceText.setVisibility(View.GONE);
        } else {
            originPriceText.setVisibility(View.VISIBLE);
            if (product.getOriginalPrice() == 0) {
                originPriceText.setVisibility(View.GONE);
            } else {
                String origin = String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_unit_origin), DensityUtils.formatPrice(product.getOriginalPrice()));
                originPriceText.setText(DensityUtils.formatSpannedText(activity, origin));
            }
        }
        updateSalesAndStock();
    }

    private void updateSalesAndStock() {
        pageStockView.setVisibility(View.VISIBLE);
        // The formatter receives base plus sold, for example 100 + 23 = 123, together with the
        // weighing flag and weigh base.
        sellCountView.setText(String.format(activity.getString(BusinessResource.StringIds.product_sell_count), DensityUtils.formatSellCount(product.isWeighSwitch(), product.getBaseSaleCount() + product.getSaleCount(), product.getWeighBase())));
        if (product.getStockControl() == 1) {
            // Multi-spec products show the number even at zero. Only a single-spec product with
            // zero tracked stock gets the out-of-stock text and the (true, true) button state.
            if (product.isMultiSpec() || product.getStock() != 0) {
                pageStockView.setText(String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_stock), product.getStock()));
                DensityUtils.setTextWithUnit(pageStockView, product.getUnit());
                activity.updateButtonState(false, false);
            } else {
                pageStockView.setText(BusinessResource.StringIds.product_no_stock);
                activity.updateButtonState(true, true);
            }
        } else {
            pageStockView.setVisibility(View.GONE);
            activity.updateButtonState(false, false);
        }

        // Product type 1 with a positive maximum consume number shows the check info, using the
        // default name when the product has none. It is skipped when consumeHidden is set.
        if (product.getProductType() == 1 && product.getMaxConsumeNum() > 0 && !consumeHidden) {
            checkInfo.setText(String.format(
                    getString(BusinessResource.StringIds.product_check_info),
                    TextUtils.isEmpty(product.getConsumeName()) ?
                            activity.getString(BusinessResource.StringIds.product_default_check_info) :
                            product.getConsumeName(),
                    product.getMaxConsumeNum()));
            checkInfo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Product Details - Display member price
     */
    private void showMemberPrice() {
        // When enabled, the main price shows the plain price and the member block loads levels.
        // Level id 0 picks the first level after sorting, the lowest ratio; that id is used when
        // member-level opening is on and for users without a level. Otherwise the user's own level
        // id is used.
        if (isMemberLevelShown) {
            //regular price
            finalPriceText.setText(String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                    DensityUtils.formatPrice(product.getPrice())));
            benefitsView.setVisibility(View.GONE);
            memberLevelLayout.setVisibility(View.VISIBLE);
            memberBuyLayout.setClickable(true);
            if (UserManager.getInstance().isMemberLevelOpened(activity)) {
                memberBuyLabel.setText(
                        getString(BusinessResource.StringIds.fragment_product_detail_member_level_open));
                loadMemberLevels(product.getId(), 0);
            } else {
                memberLevelLayout.setVisibility(View.VISIBLE);
                memberPrice.setText(String.format(
                        activity.getResources().getString(BusinessResource.StringIds.fragment_product_detail_member_price),
                        DensityUtils.formatPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()))));
                // No level id in the profile is treated as logged out and gets the open-membership
                // label.
                boolean isLogout = (UserManager.getInstance().getProfileValue(activity, "level", "id") == null);
                if (isLogout) {
                    memberBuyLabel.setText(
                            getString(BusinessResource.StringIds.fragment_product_detail_member_level_open));
                    loadMemberLevels(product.getId(), 0);
                } else {
                    memberBuyLabel.setText(
                            getString(BusinessResource.StringIds.fragment_product_detail_member_level_upgrade));
                    Object o = UserManager.getInstance().getProfileValue(activity, "level", "id");
                    // A level id that is not an Integer loads nothing, and the block keeps the
                    // member price set above.
                    try {
                        if (o instanceof Integer) {
                            loadMemberLevels(product.getId(), (Integer) o);
                        }
                    } catch (Exception e) {
                        ToastUtils2.logE(" getLevelDetailById((int) o) err->" + e);
                    }
                }
            }
        } else {
            memberLevelLayout.setVisibility(View.GONE);
        }

    }

    private void loadMemberLevels(String productId, final int levelId) {
        // Requests up to 200 levels starting at offset 0. An empty list or a failure hides the
        // member block.
        BusinessApiManager.getInstance().getMemberLevels(productId, 200, 0, new ApiCallbacks.ApiCallback() {

            @Override
            public void onSuccess(Object response) {
                handleMemberLevels((MaxResponse<MemberLevel>) response);
            }

            public void handleMemberLevels(MaxResponse<MemberLevel> response) {
                List<MemberLevel> levels = response.getResults();
                // Two bubble-sort passes. The first orders by ratio; the second swaps only
                // neighbours with equal ratios by id, which keeps the ratio order. For example,
                // [9000 id3, 8500 id5, 8500 id2] ends as [8500 id2, 8500 id5, 9000 id3].
                if (levels != null && levels.size() > 0) {
                    //Sorts discount ratios from lowest to highest
                    for (int i = 0; i < levels.size() - 1; i++) {
                        for (int j = 0; j < levels.size() - i - 1; j++) {

                            if (levels.get(j).getMemberPriceRatio().doubleValue() > levels.get(j + 1).getMemberPriceRatio().doubleValue()) {
                                //exchange
                                MemberLevel tempLevel = levels.get(j);
                                levels.set(j, levels.get(j + 1));
                                levels.set(j + 1, tempLevel);
                            }
                        }
                    }

                    //The member levels have the same discount. The level with the lowest id is displayed first
                    for (int i = 0; i < levels.size() - 1; i++) {
                        for (int j = 0; j < levels.size() - i - 1; j++) {
                            if (levels.get(j).getMemberPriceRatio().equals(levels.get(j + 1).getMemberPriceRatio())) {
                                if (levels.get(j).getId() > levels.get(j + 1).getId()) {
                                    //exchange
                                    MemberLevel tempLevel = levels.get(j);
                                    levels.set(j, levels.get(j + 1));
                                    levels.set(j + 1, tempLevel);
                                }
                            }
                        }
                    }

                    // The shared list is refilled before the price is computed from it.
                    memberLevels.clear();
                    memberLevels.addAll(levels);
                    showMemberPriceForLevel(levelId);
                } else {
                    memberLevelLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Throwable error) {
                memberLevelLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showMemberPriceForLevel(int levelId) {
        // Returns when the fragment was destroyed before the reply arrived.
        if(activity == null){
            return;
        }
        if (memberLevels != null && memberLevels.size() > 0) {
            double price = 0;
            // Member price = product price × ratio / 10000, rounded down to two decimals. For
            // example, 12345 with ratio 8800 gives 10863.6. Level 0 uses the first, lowest-ratio
            // level.
            if (levelId == 0) {
                if (memberLevels.get(0).getMemberPriceRatio() != null) {
                    memberPriceRatio = memberLevels.get(0).getMemberPriceRatio();
                    price = new BigDecimal(((double) product.getPrice()) * memberLevels.get(0).getMemberPriceRatio().doubleValue() / 10000).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                }
                String memberPriceStr = String.format(activity.getResources().getString(BusinessResource.StringIds.
                        fragment_product_detail_member_price), price);
                memberPrice.setText(DensityUtils.formatSpannedText(activity, memberPriceStr));
                memberLevelName.setText(memberLevels.get(0).getName());
                return;
            }
            // A matching id uses that level's ratio and name. If no level matches, the code below
            // falls back to the first level.
            for (MemberLevel memberLevel : memberLevels) {
                if (memberLevel.getId() == levelId) {
                    if (memberLevels.get(0).getMemberPriceRatio() != null) {
                        memberPriceRatio = memberLevel.getMemberPriceRatio();
                        price = new BigDecimal(((double) product.getPrice()) * memberLevel.getMemberPriceRatio().doubleValue() / 10000).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                    }
                    String memberPriceStr = String.format(activity.getResources().getString(BusinessResource.StringIds.
                            fragment_product_detail_member_price), price);
                    memberPrice.setText(DensityUtils.formatSpannedText(activity, memberPriceStr));
                    memberLevelName.setText(memberLevel.getName());
                    return;
                }
            }
            if (memberLevels.get(0).getMemberPriceRatio() != null) {
                memberPriceRatio = memberLevels.get(0).getMemberPriceRatio();
                price = new BigDecimal(((double) product.getPrice()) * memberLevels.get(0).getMemberPriceRatio().doubleValue() / 10000).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            }
            String memberPriceStr = String.format(activity.getResources().getString(BusinessResource.StringIds.
                    fragment_product_detail_member_price), price);
            memberPrice.setText(DensityUtils.formatSpannedText(activity, memberPriceStr));
            memberLevelName.setText(memberLevels.get(0).getName());
        }
    }


    private String padWithSpaces(String origin) {
        // For example, abc becomes " abc ".
        return " " + origin + " ";
    }

    private void showGroupRules() {
        // Builds the rules two ways: a plain string separated by semicolons for RuleActivity, and
        // a bulleted, coloured span list for the page. Without rules nothing is shown and no
        // groups are loaded.
        groupRule = product.getGroupRules();
        final StringBuffer ruleText = new StringBuffer();
        if (groupRule != null) {
            if (groupRule.getPriceRules() != null && groupRule.getPriceRules().size() > 0) {
                SpannableStringBuilder spBuilder = new SpannableStringBuilder("");
                int color = activity.getResources().getColor(R.color.text_color_high_light);
                String tmpTag = activity.getString(R.string.pro_activity_detail_group_rule_item_tag);
                for (int i = 0; i < groupRule.getPriceRules().size(); i++) {
                    GroupRule.PriceRule priceRule = groupRule.getPriceRules().get(i);
                    // The last rule uses the open-ended text when its ceil is -1 and the last-rule
                    // text otherwise. Earlier rules show floor, ceil and price and end with a line
                    // break.
                    if (i == groupRule.getPriceRules().size() - 1) {
                        if (groupRule.getPriceRules().get(i).getCeil() == -1) {
                            String prices = activity.getString(R.string.pro_activity_detail_group_rule_item_last_type_no_limit);
                            prices = String.format(prices, priceRule.getFloor(), DensityUtils.formatPrice(priceRule.getPrice()));
                            ruleText.append(prices);
                            ruleText.append(";");
                            SpannableString sp = new SpannableString("• ".concat(prices));
                            sp.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The bullet prefix is two characters long, so the price span starts
                            // two places after the end of the tag that indexOf found in the
                            // unprefixed text. The first span colours the bullet itself.
                            sp.setSpan(new ForegroundColorSpan(color), prices.indexOf(tmpTag) + tmpTag.length() + 2, prices.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spBuilder.append(sp);
                        } else {
                            String prices = activity.getString(R.string.pro_activity_detail_group_rule_item_last);
                            prices = String.format(prices, priceRule.getFloor(), DensityUtils.formatPrice(priceRule.getPrice()));
                            ruleText.append(prices);
                            ruleText.append(";");
                            SpannableString sp = new SpannableString("• ".concat(prices));
                            sp.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new ForegroundColorSpan(color), prices.indexOf(tmpTag) + tmpTag.length() + 2, prices.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spBuilder.append(sp);
                        }
                    } else {
                        String priceRules = activity.getString(R.string.pro_activity_detail_group_rule_item);
                        priceRules = String.format(priceRules, priceRule.getFloor(), priceRule.getCeil(), DensityUtils.formatPrice(priceRule.getPrice()));
                        ruleText.append(priceRules);
                        ruleText.append("; ");
                        SpannableString sp = new SpannableString("• ".concat(priceRules));
                        // set text color
                        sp.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(color), priceRules.indexOf(tmpTag) + tmpTag.length() + 2, priceRules.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spBuilder.append(sp).append("\n");
                    }
                }
                // The rule action opens RuleActivity with the plain rule text and the group flag.
                groupRuleLayout.setVisibility(View.VISIBLE);
                groupRuleContent.setText(spBuilder);
                groupRuleAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, RuleActivity.class);
                        intent.putExtra("intent_key_rule", ruleText.toString());
                        intent.putExtra("intent_key_is_group", true);
                        startActivity(intent);
                    }
                });
                loadGroupPurchases();
            }
        }
    }

    // 加载拼团列表
    private void loadGroupPurchases() {
        // Adds one row per open group to bottomContainer, showing the leader, size, price, refund
        // note and a live countdown. Failures are ignored, and the section stays hidden.
        BusinessApiManager.getInstance().getProductGroupPurchases(product.getId(), new ApiCallbacks.ApiCallback<MaxResponse<GroupPurchase>>() {
            @Override
            public void onSuccess(MaxResponse<GroupPurchase> data) {
                handleResponse(data);
            }

            @Override
            public void onFail(Throwable error) {
            }

            public void handleResponse(MaxResponse<GroupPurchase> response) {
                if (response != null) {
                    if (response.getCount() > 0) {
                        String suffix;
                        for (int index = 0; index < response.getCount(); index++) {
                            final GroupPurchase purchase = response.getResults().get(index);
                            // Remaining time = group duration in minutes × 60000 + creation time −
                            // server time. For example, 30 minutes with the server 600000 ms after
                            // creation leaves 1800000 − 600000 = 1200000 ms, which is 20 minutes.
                            final long time = purchase.getGroupTimeInterval() * 60000L + purchase.getCreatedAt() - product.getServerTime();
                            // Closed groups are skipped before any row is inflated.
                            if (time < 0) {
                                // skip the closed group purchases
                                continue;
                            }
                            suffix = "";
                            View itemView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_group_item_fragment_info_detail, null);
                            // Finds the tier that holds the group's current size (floor inclusive,
                            // ceil exclusive, -1 open-ended). If the group's price differs from
                            // that tier's price, the difference is shown as a suffix; for example,
                            // 900 against 800 formats 100. The first matching tier wins.
                            for (int i = 0; i < groupRule.getPriceRules().size(); i++) {
                                GroupRule.PriceRule rule = groupRule.getPriceRules().get(i);
                                if (purchase.getCurrentPerson() >= rule.getFloor() && (purchase.getCurrentPerson() < rule.getCeil() || rule.getCeil() == -1)) {
                                    if (purchase.getGroupPrice() != rule.getPrice()) {
                                        suffix = String.format(activity.getString(R.string.bbc_group_purchase_reserve_return), DensityUtils.formatPrice(purchase.getGroupPrice() - rule.getPrice()));
                                    }
                                    break;
                                }
                            }
                            ((TextView) itemView.findViewById(R.id.group_buy_no)).setText(String.format(activity.getString(R.string.bbc_group_purchase_reserve_mems), purchase.getCurrentPerson()).concat(suffix));
                            itemView.findViewById(R.id.group_buy_go).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // start the group buy detail activity
                                    Intent intent = new Intent(activity, GroupPurchaseDetailActivity.class);
                                    intent.putExtra("product_id", purchase.getProductId());
                                    intent.putExtra("group_id", purchase.getId());
                                    activity.startActivity(intent);
                                }
                            });
                            final TextView groupPrice = ((TextView) itemView.findViewById(R.id.group_buy_price));
                            groupPrice.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice((long) purchase.getGroupPrice())));
                            DensityUtils.setPriceStyle(groupPrice, true);
                            ((TextView) itemView.findViewById(R.id.group_buy_leader_name)).setText(purchase.getPartakers().get(0).getMemberNick());
                            ImageLoader2.with(activity)
                                    .load(ImageUrlUtils.getThumbnailUrl(activity, purchase.getPartakers().get(0).getMemberIcon(), 40, 40))
                                    .placeholder(R.mipmap.ic_user)
                                    .circle().into(((ImageView) itemView.findViewById(R.id.group_buy_leader_icon)));

                            // The initial text is set right away so the row does not wait a second
                            // for the first tick.
                            final TextView groupTime = (TextView) itemView.findViewById(R.id.group_buy_time);
                            groupTime.setText(String.format(activity.getString(R.string.bbc_group_purchase_reserve_time),
                                    DateFormatter.formatDuration(activity, time)));
                            // Ticks every second. When activity is null on a tick the row is
                            // hidden instead of updated, and the row is also hidden when time runs
                            // out. Timers are kept so onDestroyView can cancel them.
                            groupTimers.add(new CountDownTimer(time, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (activity == null) {
                                        onFinish();
                                        return;
                                    }
                                    groupTime.setText(String.format(activity.getString(R.string.bbc_group_purchase_reserve_time),
                                            DateFormatter.formatDuration(activity, millisUntilFinished)));
                                }

                                @Override
                                public void onFinish() {
                                    itemView.setVisibility(View.GONE);
                                }
                            }.start());
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, 5, 0, 5);
                            itemView.setLayoutParams(lp);
                            bottomContainer.addView(itemView);
                            // The first added row reveals the container and the notice, formatted
                            // with groupPerson − 1 of that group; for example, 2 for a group size
                            // of 3.
                            if (bottomContainer.getVisibility() == View.GONE) {
                                bottomContainer.setVisibility(View.VISIBLE);
                                groupNoticeText.setText(String.format(activity.getString(R.string.bbc_group_purchase_notice1), String.valueOf(purchase.getGroupPerson() - 1)));
                            }
                        }
                    }
                }
            }
        });
    }

    private void hideUnusedSections(Product product) {
        //描述为空则隐藏
        if (TextUtils.isEmpty(product.getDescription())) {
            // An empty description hides the expandable intro.
            descriptionView.setVisibility(View.GONE);
        }
        //包邮商品隐藏配送地址
        if (!product.isNeedPost()) {
            // Products that need no postage hide the address row, the fee row and the delivery
            // hint.
            addressChoseLayout.setVisibility(View.GONE);
            postLayout.setVisibility(View.GONE);
            deliverHintView.setVisibility(View.GONE);
        }
    }

    private void showIcons(Product product) {
        // The pager adapter receives images and videos. The indicator count is the image count
        // only, and it starts at 1.
        List<String> icons = product.getIcons();
        adapter = new ProductAttrAdapter(activity, icons, product.getVideos());
        viewPager.setAdapter(adapter);
        indicator.setItemCount(icons.size());
        indicator.setIndex(1);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: terms sheet, spec dialog of type 4, address chooser, voucher
        // sheet, favourite toggle, promotion sheet, serial sheet, or the level purchase screen
        // after a login check.
        if (v.getId() == R.id.terms_layout) {
            showTermsSheet();
        } else if (v.getId() == R.id.propery_chose) {
            showSelectDialog(4);
        } else if (v.getId() == R.id.address_chose) {
            showAddressPopup();
        } else if (v.getId() == R.id.product_voucher_layout) {
            showVoucherSheet();
        } else if (v.getId() == R.id.favor_btn) {
            // The selected state mirrors the server-side favourite, so a tap removes it when
            // selected and adds it otherwise.
            if (favorButton.isSelected()) {
                removeFavor();
            } else {
                addFavor();
            }
        } else if (v.getId() == R.id.promotion_layout) {
            showPromotionSheet();
        } else if (v.getId() == R.id.serial_layout) {
            showSerialNumberSheet();
        } else if (v.getId() == R.id.layout_fragment_product_detail_member_level_buy) {
            if (UserManager.getInstance().isNotLoggedIn(activity)) {
                LoginNavigator.toLogin(activity);
                return;
            }
            Intent intent = new Intent(activity, MemberLevelBuyActivity.class);
            intent.putExtra("product_price", product.getPrice());
            intent.putExtra("product_id", product.getId());
            startActivity(intent);
        }
    }

    private boolean canBuy(int from) {
        // Checks against the current product and the matched spec.
        return checkBuyable(from, product, productAttrs);
    }

    private boolean checkBuyable(int from, Product product, ProductAttrs productAttrs) {
        // Returns false after showing the reason when buying cannot go on: unmatched spec, level
        // restriction, stock, per-user or flash-sale limits, an unsupported payment setup, or more
        // than 9999.
        int quan = 0;
        if (product == null) {
            return false;
        }
        // Specs exist but none matches. The toast lists the unselected group names, or the chosen
        // values when all groups are set.
        if (productAttrs == null) {
            if (product.getCustomAttr() != null && !product.getCustomAttr().isEmpty()) {
                ToastUtils2.showText(activity, getSelectedText());
                return false;
            }
        }
        // Source 3 counts only the current quantity; every other source adds what is already in
        // the cart. For example, quantity 3 with 5 in the cart against stock 7 gives 8 > 7, so the
        // no-more toast appears.
        if (from == 3) {
            quan = quantity;
        } else {
            // the amount already in the cart counts too
            quan = quantity;
            if (findCartItem() != null) {
                quan += findCartItem().getCount();
            }
        }
        boolean enableLevel = true;
        // With level restriction on, the held memberLevel must be one of the product's levels. A
        // null memberLevel fails this check.
        if (product.hasLevels() && product.isLevelSwitch()) {
            if (memberLevel != null && product.contain(memberLevel)) {
                enableLevel = true;
            } else {
                enableLevel = false;
            }
        }
        if (enableLevel) {
            // Outside flash sales, tracked stock is checked in this order: zero stock, over stock,
            // then the purchase limit. Untracked stock checks only the purchase limit.
            if (!PanicUtils.isPanicBuy(product)) {
                if (product.getStockControl() == 1) {
                    if (productAttrs != null) {
                        if (productAttrs.getStock() == 0) {
                            ToastUtils2.showResource(activity, R.string.product_no_stock);
                            return false;
                        } else if (quan > productAttrs.getStock()) {
                            ToastUtils2.showResource(activity, R.string.activity_cart_no_more);
                            return false;
                        } else if (product.isLimitBuy() && quan > product.getLimitBuyNumber()) {
                            String text = activity.getString(R.string.toast_limit_buy);
                            text = String.format(text, product.getLimitBuyNumber());
                            text = DensityUtils.replaceUnit(activity, text, product.getUnit());
                            ToastUtils2.showText(activity, text);
                            return false;
                        }
                    } else {
                        if (product.getStock() == 0) {
                            ToastUtils2.showResource(activity, R.string.product_no_stock);
                            return false;
                        } else if (quan > product.getStock()) {
                            ToastUtils2.showResource(activity, R.string.activity_cart_no_more);
                            return false;
                        } else if (product.isLimitBuy() && quan > product.getLimitBuyNumber()) {
                            String text = activity.getString(R.string.toast_limit_buy);
                            text = String.format(text, product.getLimitBuyNumber());
                            text = DensityUtils.replaceUnit(activity, text, product.getUnit());
                            ToastUtils2.showText(activity, text);
                            return false;
                        }
                    }
                } else if (product.isLimitBuy() && quan > product.getLimitBuyNumber()) {
                    String text = activity.getString(R.string.toast_limit_buy);
                    text = String.format(text, product.getLimitBuyNumber());
                    text = DensityUtils.replaceUnit(activity, text, product.getUnit());
                    ToastUtils2.showText(activity, text);
                    return false;
                }
            } else {
                // Flash sales check the remaining sale count first and then the per-user limit.
                if (quan > product.getPanicCount()) {
                    ToastUtils2.showResource(activity, R.string.activity_cart_no_more);
                    return false;
                } else if (quan > product.getSingleUserLimitCount()) {
                    String text = activity.getString(R.string.toast_limit_buy);
                    text = String.format(text, product.getSingleUserLimitCount());
                    text = DensityUtils.replaceUnit(activity, text, product.getUnit());
                    ToastUtils2.showText(activity, text);
                    return false;
                }
            }
        } else {
            // A level-limited product shows an upgrade link when level purchase is enabled, and
            // otherwise just a notice. Either way the purchase stops.
            if (activity.getResources().getInteger(R.integer.member_level_buy_available) == 1) {
                String msg = activity.getResources().getString(R.string.product_level_limit_dialog_content);
                msg = String.format(msg, product.getLevelsText());
                new AlertDialog.Builder(activity).setTitle(R.string.mcommon_level_limit_dialog_title).setMessage(msg).setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The upgrade target is an app-scheme URI built from the app_id string and
                        // sent with a custom action.
                        intent.setData(Uri.parse(activity.getString(R.string.app_id).concat("://module.account.levelbuy")));
                        intent.setAction("ixdelin.action.goto");
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
            } else {
                new AlertDialog.Builder(activity).setTitle(R.string.mcommon_level_limit_dialog_title).setMessage(String.format(getString(R.string.mcommon_level_limit_dialog_content), product.getLevelsText())).setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, null).show();
            }

            return false;
        }
        // With both online and on-delivery payment disabled, only products fully payable by points
        // (scale 100) pass.
        if (activity.getResources().getInteger(R.integer.pay_on_line) == 0 && activity.getResources().getInteger(R.integer.pay_on_delivery) == 0) {
            if (!product.isIntegralExchangePermit() || product.getIntegralExchangeScale() != 100) {
                ToastUtils2.showResource(activity, R.string.activity_cart_not_support_integral);
                return false;
            }
        }
        // 9999 is the hard cap, the same as in setQuantity.
        if (quan > 9999) {
            String max = activity.getString(R.string.limit_buy_max);
            max = DensityUtils.replaceUnit(activity, max, product.getUnit());
            ToastUtils2.showText(activity, max);
            return false;
        }
        return true;
    }

    private void showVoucherSheet() {
        // The sheet shares voucherAdapter with loadVouchers, so it shows the latest list. Each
        // opening creates a new RecyclerView with its own spacing decoration.
        BottomSheetDialog bsDialog = new BottomSheetDialog(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_detail_bottom_sheet_voucher, null);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerview);
        recyclerView.setAdapter(voucherAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, DensityUtils.dpToPx(activity, 8), 0));
        bsDialog.setContentView(dialogView);
        bsDialog.show();
    }

    private void showTermsSheet() {
        BottomSheetDialog bsDialog = new BottomSheetDialog(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_dialog_recycler_view, null);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerview);
        // A new adapter is built over the current terms list on every opening.
        recyclerView.setAdapter(new TermsAdapter(activity, terms));
        bsDialog.setContentView(dialogView);
        bsDialog.show();
    }

    public ProductData buildProductData(int countt) {

        // Snapshot of the current selection as a cart or order line. Later price rules override
        // earlier ones: member price of the spec or product, then presell price, then flash-sale
        // price.
        ProductData productData = new ProductData();

        // Presell details are attached only while the presale is active.
        if (isPresell) productData.setPresell(product.getPresell());

        productData.setIntegralShopFlag(product.isIntegralShopFlag());
        productData.setIntegralShopAmount(product.getIntegralShopAmount());
        productData.setIntegralShopPrice(product.getIntegralShopPrice());
        if (productAttrs != null) {
            productData.setPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), productAttrs.getPrice()));
            // A spec's presell price is used only when it is positive and the presale is active.
            if (productAttrs.getPresellPrice() > 0 && isPresell) {
                productData.setPrice(productAttrs.getPresellPrice());
            }
            if (isPanic) {
                productData.setPrice(productAttrs.getPanicPrice());
                productData.setStock(productAttrs.getPanicCount());
            }

            // The spec image is used when present; otherwise the first product icon is used.
            if (!TextUtils.isEmpty(productAttrs.getImage())) {
                productData.setImageUrl(productAttrs.getImage());
            } else {
                productData.setImageUrl(product.getIcons().get(0));
            }
            productData.setIntegralShopAmount(productAttrs.getIntegralShopAmount());
            productData.setIntegralShopPrice(productAttrs.getIntegralShopPrice());
        } else {
            productData.setPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()));
            if (isPresell) {
                productData.setPrice(product.getPresell().getPresellPrice());
            }
            productData.setImageUrl(product.getIcons().get(0));
        }

        // For wholesale, the current quantity becomes the minimum buy carried into the order.
        // Otherwise the product minimum is clamped to at least 1.
        if (refreshAvailability()) {
            //商品为批发商品
            productData.setWholesalePricesData(product.getWholesalePricesData());
            productData.setWholesaleEnable(true);

            productData.setMinBuyNumber(quantity);
        } else {
            productData.setMinBuyNumber(product.getMinBuyNumber() < 1 ? 1 : product.getMinBuyNumber());
        }

        productData.setId(product.getId());

        String attr = "";

        // Spec names are joined with a full-width comma and the trailing one is removed. For
        // example, [Colour:Red, Size:L] becomes Colour:Red，Size:L; deselected groups add empty
        // parts.
        for (String s : attrNames) {
            attr += s + "，";
        }

        if (attr.length() > 0) {
            attr = attr.substring(0, attr.length() - 1);

            productData.setTitle(product.getTitle());
            productData.setAttrContent(attr);
        } else {
            productData.setTitle(product.getTitle());
        }
        productData.setCount(countt);
        productData.setAddNumber(product.getAddNumber() < 1 ? 1 : product.getAddNumber());
        productData.setOriginalPrice(product.getOriginalPrice());
        productData.setValid(product.isValid());
        // Overwrites any stock set above from the spec. The flash-sale block below sets it again
        // when PanicUtils.isPanic holds.
        productData.setStock(product.getStock());
        productData.setStockControl(product.getStockControl());
        // The key is dot-joined spec ids, or empty without a match. The call also refreshes
        // productAttrs.
        productData.setCustomAttrKey(getMatchedAttrIds());
        productData.setIntegralExchangePermit(product.isIntegralExchangePermit());
        productData.setIntegralExchangeScale(product.getIntegralExchangeScale());
        productData.setLabel(label);
        productData.setFreightId(product.getFreightId());
        productData.setChecked(true);
        productData.setNeedPost(product.isNeedPost());
        productData.setHideBalancePay(product.isHideBalancePay());
        productData.setMallId(product.getMall().getObjectId());
        productData.setMallTitle(product.getMall().getName());
        productData.setPostType(product.getPostType());
        productData.setMallScope(product.getMall());
        productData.setSerialNumber(product.getSerialNumber());
        productData.setAdditionalFee(product.getAdditionalFee());
        productData.setCanNotUseGiftCardSwitch(product.isCanNotUseGiftCardSwitch());
        productData.setSupportShopCommunityGroupSwitch(product.getMall().isSupportShopCommunityGroupSwitch());
        // Flash-sale lines take the spec's or product's flash-sale price and count, with tracked
        // stock and the per-user limit forced on.
        if (PanicUtils.isPanic(product)) {
            if (productAttrs != null) {
                productData.setPrice(productAttrs.getPanicPrice());
                productData.setStock(productAttrs.getPanicCount());
            } else {
                productData.setPrice(product.getPanicPrice());
                productData.setStock(product.getPanicCount());
            }
            productData.setStockControl(1);
            productData.setLimitBuy(true);
            productData.setLimitBuyNumber(product.getSingleUserLimitCount());
            productData.setPanic(true);
        } else {
            productData.setPanic(false);
            productData.setLimitBuy(product.isLimitBuy());
            productData.setLimitBuyNumber(product.getLimitBuyNumber());
        }
        // Type 0 means no special offer. With promotions present, the first promotion's offer id
        // is attached with type 3.
        productData.setSpecialOfferType(0);
        if (promotions != null && !promotions.isEmpty()) {
            productData.setSpecialOfferId(promotions.get(0).getSpecialOfferObjectId());
            productData.setSpecialOfferType(3);
        }
        // Category names become the type list; without categories the list is not set.
        List<Product.Category> categories = product.getCategories();
        if (categories != null && categories.size() > 0) {
            List<String> sts = new ArrayList<>();
            for (Product.Category category : categories) {
                sts.add(category.getName());
            }
            productData.setType((ArrayList<String>) sts);
        }
        productData.setSupportDelivery(product.isSupportDelivery());
        productData.setStorageId(product.getStorageId());
        productData.setProductType(product.getProductType());
        // Values are joined with a plain comma. A noSelected marker is copied as it is.
        String result = "";
        for (String item : attrTextList) {
            result += item + ",";
        }
        if (result.length() < 1) {
            productData.setAttrText("");
        } else {
            productData.setAttrText(result.substring(0, result.length() - 1));
        }
        return productData;
    }

    public void onActionClick(int action) {
        // Entry point for the activity's action buttons. With specs every action opens the spec
        // dialog. Without specs: 1 adds to the cart, 3 needs login and then opens the count
        // dialog, 5 and 6 open it directly, and other codes do nothing.
        if (hasCustomAttrs) {
            showSelectDialog(action);
        } else if (action == 1) {//加入购物车
            ProductData cartItem = findCartItem();
            // When the cart already holds at least the current quantity, the next add uses one
            // step. For example, with minimum 5 and step 1, the first add puts 5 in the cart and
            // the next finds 5 ≥ 5 and adds 1.
            if (cartItem != null && cartItem.getCount() >= quantity) {
                quantity = addNumber;
            }
            addToCart(action);
        } else if (action == 3) {
            if (UserManager.getInstance().isNotLoggedIn(activity)) {
                LoginNavigator.toLogin(activity);
            } else {
                showCountDialog(action);
            }
        } else if (action == 5) {
            showCountDialog(action);
        } else if (action == 6) {//预售购买
            showCountDialog(action);
        }
    }

    private void startPreSellOrder() {
        // Logged-out users go to login and no order starts.
        if (UserManager.getInstance().isNotLoggedIn(activity)) {
            LoginNavigator.toLogin(activity);
            return;
        }

        ProductData productData = buildProductData(quantity);
        Intent intent = new Intent(activity, PreSellOrderConfirmActivity.class);
        intent.putExtra("intent_key_product_data", productData);
        intent.putExtra("passed_address_id", addressId);

        startActivity(intent);
    }

    public boolean addToCart(int action) {

        // canBuy shows its own message, and the cart is left unchanged on false.
        if (canBuy(action)) {
            CartManager manager = CartManager.getInstance(activity);
            ProductData productData = findCartItem();
            // An existing line for the same product and spec is increased by quantity. Otherwise a
            // new line is built. Both paths refresh the badge and post a cart event.
            if (productData != null) {
                productData.setCount(quantity + productData.getCount());
                manager.updateItem(productData);
                activity.updateCartBadge();
            } else {
                manager.addItem(buildProductData(quantity));
                activity.updateCartBadge();
            }

            ToastUtils.showAddedToCart(activity);
            EventBus.getDefault().post(new AMEvent.WaimaiCart());
            return true;
        } else {
            return false;
        }
    }

    private ProductData findCartItem() {
        // Matches by product id and either no stored spec key or the current key; the first match
        // wins. Each candidate calls getMatchedAttrIds, which refreshes productAttrs.
        ProductData productData = null;
        CartManager cartManager = CartManager.getInstance(activity);
        if (cartManager.getItems() != null && !cartManager.getItems().isEmpty()) {
            for (ProductData item : cartManager.getItems()) {
                if (item.getId() != null && item.getId().equals(product.getId())
                        && (item.getCustomAttrKey() == null || item.getCustomAttrKey().equals(getMatchedAttrIds()))) {
                    productData = item;
                    break;
                }
            }
        }
        return productData;
    }

    public void showCountDialog(final int action) {

        // Count dialog for products without specs. Action 5 shows both add-to-cart and buy; every
        // other action shows a single buy button.
        final Dialog dialog = new Dialog(activity, R.style.CustomizeDialog);
        dialog.setContentView(R.layout.mbusiness_layout_count_chose);

        ViewHelper.setRoundCorner(activity, dialog.findViewById(R.id.dialog_add_btn), 10, 1);
        ViewHelper.setRoundCorner(activity, dialog.findViewById(R.id.dialog_buy_btn), 10, 1);

        ViewHelper.applyThemeColor(dialog.findViewById(R.id.dialog_add_btn));
        ViewHelper.applyThemeBackground(activity, dialog.findViewById(R.id.dialog_buy_btn));


        // Releasing a touch on the outer layout dismisses the dialog, and returning true consumes
        // every touch on that layout.
        dialog.findViewById(R.id.dialog_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return true;
            }
        });


        View.OnClickListener buyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 购买
                if (UserManager.getInstance().isNotLoggedIn(activity)) {
                    LoginNavigator.toLogin(activity);
                } else {
                    // Wholesale purchases must reach the minimum count of the matched tier list.
                    // If they do not, the method returns before the dismiss below, so the dialog
                    // stays open.
                    if (refreshAvailability()) {
                        int minCount = WholesaleUtils.getMinCount(product.getWholesalePricesData(), getMatchedAttrIds());
                        if (quantity < minCount) {
                            ToastUtils.show(activity, String.format(getString(R.string.text_wholesale_min_count), minCount));
                            return;
                        }
                    }
                    // Buying passes through the gift check before the order screen.
                    queryGifts(action);
                }

                dialog.dismiss();
            }
        };
        View.OnClickListener addCartListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 加入购物车
                addToCart(action);
                dialog.dismiss();
            }
        };

        if (action == 5) {
            dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addCartListener);
            dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(buyListener);
        } else {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
            Button btnBuy = (Button) dialog.findViewById(R.id.dialog_buy_btn);
            btnBuy.setBackgroundResource(R.drawable.bg_btn_no_corner);
            ViewHelper.applyThemeColor(btnBuy);
            btnBuy.setText(activity.getString(R.string.pro_activity_order_voucher_list_btn));
            // Action 6 or a presale product: deposit presales (type 2) go to the presell order
            // unless the presale has already ended. Other presale types use the normal buy
            // listener.
            if (action == 6 || isPresell) {
                if (product.getPresell().getPresellType() == 2) {
                    btnBuy.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                                ToastUtils.show(activity, R.string.deposit_price_time_overed);
                            } else {
                                startPreSellOrder();
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    btnBuy.setOnClickListener(buyListener);
                }
            } else {
                btnBuy.setOnClickListener(buyListener);
            }
        }


        // In the group-buy flow, closing the dialog closes the whole activity.
        if (groupId > 0) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }

        // Dialog views are kept in fragment fields so refreshPrice and updateProductView can
        // update them. Opening another dialog repoints these fields.
        coverImage = (ImageView) dialog.findViewById(R.id.dialog_product_image);
        priceView = (TextView) dialog.findViewById(R.id.dialog_product_price);
        dialogDepositPriceView = (TextView) dialog.findViewById(R.id.dialog_deposit_price);
        stockView = (TextView) dialog.findViewById(R.id.dialog_stock_control);
        if (priceView != null) {
            refreshPrice(action);
            if (product.getStockControl() == 1 && product.getStock() == 0) {
                stockView.setText(R.string.product_no_stock);
            } else if (product.getStockControl() == 0) {
                stockView.setText("");
            } else {
                stockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), product.getStock()));
                DensityUtils.appendUnit(stockView, product.getUnit());
            }

            // Flash sales override the price and stock shown by refreshPrice with the product-wide
            // sale values.
            if (PanicUtils.isPanic(product)) {
                priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(product.getPanicPrice())));
                if (product.getPanicCount() == 0) {
                    stockView.setText(R.string.product_no_stock);
                } else {
                    stockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), product.getPanicCount()));
                    DensityUtils.appendUnit(stockView, product.getUnit());
                }
            }
            // Cover image resized to 70 × 70, with a placeholder while it loads.
            ImageLoader2.with(activity)
                    .load(ImageUrlUtils.getResizedUrl(activity, ImageUrlUtils.getFullUrl(product.getCoverIcon()), 70, 70))
                    .placeholder(R.mipmap.def_item).into(coverImage);

        }

        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.dialog_flow_container);
        RelativeLayout linearLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mbusiness_view_flow_count, null);
        final ImageButton minusBtn = (ImageButton) linearLayout.findViewById(R.id.minus_btn);
        final ImageButton addBtn = (ImageButton) linearLayout.findViewById(R.id.add_btn);
        TextView limitBuyView = (TextView) linearLayout.findViewById(R.id.limit_buy);
        // The limit hint shows the per-user sale limit during flash sales and the purchase limit
        // otherwise, each only when positive.
        if (PanicUtils.isPanic(product)) {
            if (product.getSingleUserLimitCount() > 0) {
                limitBuyView.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getSingleUserLimitCount()));
                DensityUtils.appendUnit(limitBuyView, product.getUnit());
            }
        } else {
            if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
                limitBuyView.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getLimitBuyNumber()));
                DensityUtils.appendUnit(limitBuyView, product.getUnit());
            }
        }
        countView = (TextView) linearLayout.findViewById(R.id.product_count);
        countView.setText(String.valueOf(quantity));
        // Typed numbers go through setQuantity with the previous quantity, which is restored if
        // the number is rejected.
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberInputDialog.show(activity, quantity, new NumberInputDialog.OnNumberSetListener() {
                    @Override
                    public void onNumberSet(int number) {
                        setQuantity(number, action, quantity);
                    }
                });
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down and clamps to minBuy with a toast. For example, with minimum 2 and
                // step 2, quantity 4 becomes 2; pressing again gives 0, which is clamped to 2.
                quantity = quantity - addNumber;
                if (quantity < minBuy) {
                    quantity = minBuy;
                    ToastUtils.show(activity, String.format(activity.getString(R.string.product_mini_buy_toast), minBuy, addNumber));
                }
                countView.setText(String.valueOf(quantity));
                refreshPrice(action);
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 as the previous count, so a rejected increase steps back by one step
                // instead of restoring a saved value.
                int counttt = quantity + addNumber;
                setQuantity(counttt, action, -1);
            }
        });

        container.addView(linearLayout);

        // Product type 2 hides add-to-cart in both dialog flows.
        if (product != null && product.getType() == 2) {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
        }
        dialog.show();

    }

    private void refreshPrice(int action) {
        // Does nothing until a dialog has set priceView.
        if (priceView == null) {
            return;
        }
        // With specs, the spec-aware refresh handles the price.
        if (hasCustomAttrs) {
            updateProductView();
        } else {
            // Later rules override earlier ones: the product's group price, the passed group price
            // when groupId is positive, the member price for actions 3 and 5, the tiered wholesale
            // price for the current quantity, and finally the presell price for action 6 or
            // presale products.
            long priceFin = product.getGroupPrice();
            if (groupId > 0) {
                priceFin = groupPrice;
            }
            if (3 == action || action == 5) {
                priceFin = (int) PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice());
            }
            if (refreshAvailability()) {
                priceFin = WholesaleUtils.getPrice(product.getWholesalePricesData(), getMatchedAttrIds(), quantity);
            }
            priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(priceFin)));
            if (refreshAvailability()) {
                DensityUtils.stylePrice(priceView, true);
            } else {
                DensityUtils.stylePrice(priceView, product);
            }
            // Presale shows the full price scaled to 0.7, plus the deposit line unless the presale
            // type is 1, full payment.
            if (action == 6 || isPresell) {
                priceFin = (int) product.getPresell().getPresellPrice();
                priceView.setText(String.format(activity.getString(R.string.pre_sell_all_price), DensityUtils.formatPrice(priceFin)));
                DensityUtils.scalePriceText(priceView, 0.7f, false);
                if (product.getPresell().getPresellType() != 1) {
                    dialogDepositPriceView.setVisibility(View.VISIBLE);
                    dialogDepositPriceView.setText(String.format(activity.getString(R.string.pre_sell_reserve_price), DensityUtils.formatPrice(product.getPresell().getDepositPrice())));
                    DensityUtils.scalePriceText(dialogDepositPriceView, 0.7f, false);
                }
            }
        }
    }

    private void dismissPopup() {
        // Clearing the field makes the next showSelectDialog build a fresh dialog.
        if (specDialog != null && specDialog.isShowing()) {
            specDialog.dismiss();
            specDialog = null;
        }
    }

    public void showSelectDialog(final int type) {
        // With the feature flag on and one to three spec groups, types 1 and 3 outside presale and
        // group buys use the reusable AddCartDialog. Everything else builds the dialog below.
        if (FeatureConfig.isSpecDialogEnabled() && (type == 1 || type == 3) && !isPresell && !groupActive) {
            ArrayList<CustomAttr> customAttr = product.getCustomAttr();
            if (customAttr != null && !customAttr.isEmpty() && customAttr.size() <= 3) {
                if (specDialog == null) {
                    specDialog = new AddCartDialog(activity, R.style.smart_dialog, type, memberLevel, promotions, label, available, activity.freshLeadMode, product);
                    if (!TextUtils.isEmpty(addressId)) {
                        specDialog.setPassedAddressId(addressId);
                    }
                    specDialog.setOnConfirmListener(new AddCartDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dismissPopup();
                        }
                    });
                }
                specDialog.show();
                return;
            }
        }
        // Type 2 switches updateProductView to the group price.
        buyMode = type == 2;
        final Dialog dialog = new Dialog(activity, R.style.smart_dialog);
        dialog.setContentView(R.layout.mbusiness_layout_property_chose);
        ButtonStyleUtils.setCorners(activity, dialog.findViewById(R.id.dialog_add_btn), 10, 1);
        ButtonStyleUtils.setCorners(activity, dialog.findViewById(R.id.dialog_buy_btn), 10, 1);
        ButtonStyleUtils.styleOutlined(dialog.findViewById(R.id.dialog_add_btn));
        ButtonStyleUtils.styleFilled(activity, dialog.findViewById(R.id.dialog_buy_btn));

        dialog.findViewById(R.id.dialog_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        // Login first. Wholesale purchases must reach the minimum of the matched tier list, and
        // the dialog stays open when they do not. Buying then goes through the gift check.
        View.OnClickListener payListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isNotLoggedIn(activity)) {
                    LoginNavigator.toLogin(activity);
                } else {
                    if (available) {
                        int minCount = WholesaleUtils.getMinCount(product.getWholesalePricesData(), getMatchedAttrIds());
                        if (quantity < minCount) {
                            ToastUtils2.showMessage(activity, String.format(getString(R.string.text_wholesale_min_count), minCount));
                            return;
                        }
                    }
                    queryGifts(type);
                    dialog.dismiss();
                }
            }
        };
        // Adds to the cart. For wholesale multi-spec products the dialog stays open so another
        // spec can be added, and quantity resets to 1 through setQuantity.
        View.OnClickListener addcartListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(type);
                if (available && product.isMultiSpec()) {
                    quantity = 1;
                    setQuantity(quantity, type, quantity);
                } else {
                    dialog.dismiss();
                }
            }
        };
        boolean presellNotStarted = false;
        // Type 4 during presale: before the start both buttons are disabled and the buy button
        // turns grey. Afterwards, deposit presales disable add-to-cart and route buy to the
        // presell order.
        if (type == 4 && isPresell) {
            Button addBtn = ((Button) dialog.findViewById(R.id.dialog_add_btn));
            Button payBtn = ((Button) dialog.findViewById(R.id.dialog_buy_btn));
            if (product.getPresell().getPresellStartAt() > System.currentTimeMillis()) {
                addBtn.setEnabled(false);
                payBtn.setEnabled(false);
                presellNotStarted = true;

                if (product.getPresell().getPresellType() == 2) {
                    payBtn.setText(activity.getString(R.string.pre_sell_reserve_pay_now));
                }
                payBtn.setBackgroundColor(activity.getResources().getColor(R.color.bg_btn_disable));
            } else {
                if (product.getPresell().getPresellType() == 2) {
                    addBtn.setEnabled(false);
                    payBtn.setText(activity.getString(R.string.pre_sell_reserve_pay_now));
                    payBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                                ToastUtils2.showMessageRes(activity, R.string.deposit_price_time_overed);
                            } else {
                                startPreSellOrder();
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addcartListener);
                    dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(payListener);

                }
            }
        } else if (type == 4 || type == 5 || (type == 1 && groupActive)) {
            // Types 4 and 5, and type 1 during a group buy, show both buttons.
            dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addcartListener);
            dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(payListener);
        } else {
            // All other types show a single outlined button. Type 1 adds to the cart, deposit
            // presales start the presell order, and the rest buy.
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
            Button addBtn = ((Button) dialog.findViewById(R.id.dialog_buy_btn));
            ButtonStyleUtils.styleOutlined(addBtn);
            addBtn.setText(activity.getString(R.string.pro_activity_order_voucher_list_btn));
            if (type == 1) {
                addBtn.setOnClickListener(addcartListener);
            } else if (isPresell && product.getPresell().getPresellType() == 2) {
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                            ToastUtils2.showMessageRes(activity, R.string.deposit_price_time_overed);
                        } else {
                            startPreSellOrder();
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                addBtn.setOnClickListener(payListener);
                // In the group-buy flow, closing the dialog closes the whole activity.
                if (type == 2 && groupId > 0) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
                }
            }
        }
        if (product != null) {
            if (product.getType() == 2) {
                dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
            }
        }

        // Dialog views are stored in fields shared with the count dialog, so the update methods
        // always target the dialog opened last.
        coverImage = (dialog.findViewById(R.id.dialog_product_image));
        productImage2 = (dialog.findViewById(R.id.dialog_product_image2));
        priceView = (dialog.findViewById(R.id.dialog_product_price));
        dialogDepositPriceView = (dialog.findViewById(R.id.dialog_deposit_price));
        stockView = (dialog.findViewById(R.id.dialog_stock_control));
        attrView = (dialog.findViewById(R.id.dialog_attr));
        dialogWholesaleLayout = dialog.findViewById(R.id.rl_wholesale_price);
        dialogTier1Layout = dialog.findViewById(R.id.ll_wholesale1);
        dialogTier2Layout = dialog.findViewById(R.id.ll_wholesale2);
        dialogTier3Layout = dialog.findViewById(R.id.ll_wholesale3);
        dialogTier1PriceView = dialog.findViewById(R.id.tv_wholesale_price1);
        dialogTier2PriceView = dialog.findViewById(R.id.tv_wholesale_price2);
        dialogTier3PriceView = dialog.findViewById(R.id.tv_wholesale_price3);
        dialogTier1LimitView = dialog.findViewById(R.id.tv_wholesale_limit1);
        dialogTier2LimitView = dialog.findViewById(R.id.tv_wholesale_limit2);
        dialogTier3LimitView = dialog.findViewById(R.id.tv_wholesale_limit3);
        dialogPriceRangeView = dialog.findViewById(R.id.tv_show_price);
        // Tiers start invisible, and showDialogWholesalePrices reveals as many as there are.
        dialogTier1Layout.setVisibility(View.INVISIBLE);
        dialogTier2Layout.setVisibility(View.INVISIBLE);
        dialogTier3Layout.setVisibility(View.INVISIBLE);
        // Uses the cached wholesale flag from the last refreshAvailability call.
        if (available) {
            updatePriceRange();
        } else {
            dialogPriceRangeView.setVisibility(View.GONE);
            dialogWholesaleLayout.setVisibility(View.GONE);
        }
        // Opens the slide viewer at the matched spec's image. indexOf gives -1 when that image is
        // not in picUrls, so the position falls back to 0.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = 0;
                if (productAttrs != null)
                    position = picUrls.indexOf(productAttrs.getImage());
                if (position < 0)
                    position = 0;
                Intent intent = new Intent(activity, ImageSlideViewerActivity.class);
                intent.putStringArrayListExtra("pics", picUrls);
                intent.putStringArrayListExtra("texts", detailImages);
                intent.putExtra("show_number", true);
                intent.putExtra("position", position);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity, coverImage, activity.getString(R.string.slide_image_transition_name));
                ActivityCompat.startActivity(activity, intent, options.toBundle());
            }
        });
        // Runs before the groups are added, so the price and stock reflect the selection kept from
        // earlier.
        updateProductView();

        attrContainer = dialog.findViewById(R.id.dialog_flow_container);
        int index = 0;
        // Group indexes follow product.getCustomAttr() order, which must match the order of
        // attrTextList and selectedIndexes.
        for (CustomAttr customAttr : product.getCustomAttr()) {
            addAttrGroup(customAttr, index++);
        }

        // Runs after every group is inflated, because it reads the FlowLayouts by child position.
        updateOptionStates();

        RelativeLayout flowView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mbusiness_view_flow_count, null);
        ImageButton minusButton = flowView.findViewById(R.id.minus_btn);
        ImageButton addButton = flowView.findViewById(R.id.add_btn);
        countView = flowView.findViewById(R.id.product_count);
        countView.setText(String.valueOf(quantity));
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showNumberInput(activity, quantity, new ToastUtils.NumberPickerListener() {
                    @Override
                    public void onNumberPicked(int number) {
                        setQuantity(number, type, quantity);
                    }
                });
            }
        });

        // Per-user purchase limit hint
        TextView limitView = flowView.findViewById(R.id.limit_buy);
        // The limit hint shows the per-user sale limit during flash sales and the purchase limit
        // otherwise, each only when positive.
        if (PanicUtils.isPanicBuy(product)) {
            if (product.getSingleUserLimitCount() > 0) {
                limitView.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getSingleUserLimitCount()));
                DensityUtils.appendUnit(limitView, product.getUnit());
            }
        } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
            limitView.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getLimitBuyNumber()));
            DensityUtils.appendUnit(limitView, product.getUnit());
        }
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity -= addNumber;
                if (quantity < minBuy) {
                    quantity = minBuy;
                    ToastUtils2.showMessage(activity, String.format(activity.getString(R.string.product_mini_buy_toast), minBuy, addNumber));
                }
                countView.setText(String.valueOf(quantity));
                // After clamping, the count goes through setQuantity again, so the stock and limit
                // checks also apply to decrements.
                updateSelectionText();
                setQuantity(quantity, type, -1);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = quantity + addNumber;
                setQuantity(number, type, -1);
            }
        });
        attrContainer.addView(flowView);

        // The dialog sits at the bottom with the display width. The attributes are applied after
        // show.
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_style);
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth();
        dialog.show();
        window.setAttributes(p);
        updateSelectionText();

        // Fresh-lead mode shows the not-in-delivery notice and disables both buttons. Otherwise
        // they are disabled only before a presale starts.
        if (activity.freshLeadMode) {
            dialog.findViewById(R.id.tv_product_not_in_delivery).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.dialog_add_btn).setEnabled(false);
            dialog.findViewById(R.id.dialog_buy_btn).setEnabled(false);

        } else {
            dialog.findViewById(R.id.tv_product_not_in_delivery).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_add_btn).setEnabled(!presellNotStarted);
            dialog.findViewById(R.id.dialog_buy_btn).setEnabled(!presellNotStarted);

        }
    }

    private void showDialogWholesalePrices(List<Product.WholesalePrices> prices) {
        // Same tier layout as the page version, but each reveal also hides the tiers above it, so
        // a shorter list from a new spec clears leftover rows.
        if (prices != null && prices.size() > 0) {
            String unit = "";
            if (TextUtils.isEmpty(product.getUnit())) {
                unit = getString(R.string.activity_product_detail_unit);
            } else {
                unit = product.getUnit();
            }
            if (prices.size() >= 1) {
                dialogTier1Layout.setVisibility(View.VISIBLE);
                dialogTier2Layout.setVisibility(View.INVISIBLE);
                dialogTier3Layout.setVisibility(View.INVISIBLE);

                Product.WholesalePrices price = prices.get(0);
                dialogTier1PriceView.setText(String.format(getString(R.string.activity_reserve_money), DensityUtils.formatPrice(price.getWholesalePrice())));
                DensityUtils.scaleText(dialogTier1PriceView, 1.8f, true);
                if (price.getStartWholesaleCount() > 0) {
                    dialogTier1LimitView.setText(String.format(getString(R.string.text_wholesale_count_limit_start),
                            price.getStartWholesaleCount(), unit));
                }

            }
            if (prices.size() >= 2) {
                dialogTier2Layout.setVisibility(View.VISIBLE);
                dialogTier3Layout.setVisibility(View.INVISIBLE);
                Product.WholesalePrices price = prices.get(1);
                dialogTier2PriceView.setText(String.format(getString(R.string.activity_reserve_money), DensityUtils.formatPrice(price.getWholesalePrice())));
                DensityUtils.scaleText(dialogTier2PriceView, 1.8f, true);
                if (price.getStartWholesaleCount() > 0 && price.getEndWholesaleCount() > 0) {
                    dialogTier2LimitView.setText(String.format(getString(R.string.text_wholesale_count_limit_range), price.getStartWholesaleCount(),
                            price.getEndWholesaleCount(), unit));
                } else {
                    dialogTier2LimitView.setText(String.format(getString(R.string.text_wholesale_count_limit_max),
                            price.getStartWholesaleCount(), unit));
                }
            }
            if (prices.size() >= 3) {
                dialogTier3Layout.setVisibility(View.VISIBLE);
                Product.WholesalePrices price = prices.get(2);
                dialogTier3PriceView.setText(String.format(getString(R.string.activity_reserve_money), DensityUtils.formatPrice(price.getWholesalePrice())));
                DensityUtils.scaleText(dialogTier3PriceView, 1.8f, true);
                if (price.getStartWholesaleCount() > 0 && price.getEndWholesaleCount() > 0) {
                    dialogTier3LimitView.setText(String.format(getString(R.string.text_wholesale_count_limit_range), price.getStartWholesaleCount(),
                            price.getEndWholesaleCount(), unit));
                } else {
                    dialogTier3LimitView.setText(String.format(getString(R.string.text_wholesale_count_limit_max),
                            price.getStartWholesaleCount(), unit));
                }
            }
        }
    }
    //设置购买数量
    private void setQuantity(int count, int source, int pastCount) {
        // Validates a requested count. Above 9999 is refused. Otherwise the count must be minBuy
        // plus a multiple of addNumber; for example, minimum 2 with step 3 accepts 2, 5 and 8 but
        // refuses 4.
        if (count > 9999) {
            String limitMax = activity.getString(BusinessResource.StringIds.limit_buy_max);
            limitMax = DensityUtils.replaceUnit(activity, limitMax, product.getUnit());
            ToastUtils2.showToast(activity, limitMax);
            return;
        }
        // On rejection quantity goes back to pastCount, or one step down when pastCount is -1, and
        // a toast explains why.
        if (count >= minBuy && (count - minBuy) % addNumber == 0) {
            quantity = count;
            int totalQuantity = quantity;
            // Only sources 1 and 4 add the cart's quantity to the total being checked.
            if ((source == 1 || source == 4) && findCartItem() != null) {
                totalQuantity = quantity + findCartItem().getCount();
            }
            // Flash sales check the total against the remaining sale count and then the positive
            // per-user limit.
            if (PanicUtils.isPanicBuy(product)) {
                if (totalQuantity > product.getPanicCount()) {
                    quantity = quantity - addNumber;
                    if (pastCount != -1) quantity = pastCount;
                    ToastUtils2.showToastById(activity, BusinessResource.StringIds.activity_cart_no_more);
                } else if (product.getSingleUserLimitCount() > 0 && totalQuantity > product.getSingleUserLimitCount()) {
                    quantity = quantity - addNumber;
                    String limitToast = String.format(activity.getString(BusinessResource.StringIds.toast_limit_buy), product.getSingleUserLimitCount());
                    limitToast = DensityUtils.replaceUnit(activity, limitToast, product.getUnit());
                    if (pastCount != -1) quantity = pastCount;
                    ToastUtils2.showToast(activity, limitToast);
                } else {
                    countView.setText(String.valueOf(quantity));
                    updateSelectionText();
                    refreshPrice(source);
                }
            } else {
                // Tracked stock comes from the matched spec when there is one. Otherwise the
                // product's stock is used, followed by the purchase limit.
                if (product.getStockControl() == 1 && totalQuantity > (productAttrs == null ? product.getStock() : productAttrs.getStock())) {
                    //如果大于库存
                    quantity = quantity - addNumber;
                    if (pastCount != -1) quantity = pastCount;
                    ToastUtils2.showToastById(activity, BusinessResource.StringIds.activity_cart_no_more);
                } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && totalQuantity > product.getLimitBuyNumber()) {
                    String limitToast = String.format(activity.getString(BusinessResource.StringIds.toast_limit_buy), product.getLimitBuyNumber());
                    limitToast = DensityUtils.replaceUnit(activity, limitToast, product.getUnit());
                    quantity = quantity - addNumber;
                    if (pastCount != -1) quantity = pastCount;
                    ToastUtils2.showToast(activity, limitToast);
                } else {
                    countView.setText(String.valueOf(quantity));
                    updateSelectionText();
                    refreshPrice(source);
                }
            }
        } else {
            ToastUtils2.showToast(activity, String.format(activity.getString(BusinessResource.StringIds.product_mini_buy_toast), minBuy, addNumber));
        }
    }

    //添加一组规格选项
    private void addAttrGroup(final CustomAttr attr, final int index) {
        // Inflates one titled FlowLayout for a spec group. Tapping a selected value clears it to
        // the noSelected marker and -1; tapping another value selects it alone within the group.
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = (LinearLayout) inflater.inflate(BusinessResource.LayoutIds.mbusiness_view_flow, null);
        TextView title = (TextView) layout.findViewById(BusinessResource.ViewIds.flow_title);
        title.setText(attr.getText());
        final FlowLayout flowLayout = (FlowLayout) layout.findViewById(BusinessResource.ViewIds.flow_layout);

        for (int pos = 0; pos < attr.getVal().size(); pos++) {
            final ProductAttrValue value = attr.getVal().get(pos);
            TextView item = (TextView) inflater.inflate(BusinessResource.LayoutIds.mbusiness_view_attr, flowLayout, false);
            item.setText(value.getVal());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected value toggles off, which leaves the group unselected so
                    // getMatchedAttrIds finds no spec.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        attrTextList.set(index, "noSelected");
                        attrNames.set(index, "");
                        selectedIndexes.set(index, -1);
                    } else {
                        for (int i = 0; i < flowLayout.getChildCount(); i++) {
                            flowLayout.getChildAt(i).setSelected(false);
                        }
                        v.setSelected(true);
                        attrTextList.set(index, ((TextView) v).getText().toString());
                        attrNames.set(index, attr.getText() + ":" + ((TextView) v).getText().toString());
                        selectedIndexes.set(index, flowLayout.indexOfChild(v));
                        indexNames.put(index, value.getKey());
                    }
                    // After each tap the spec is matched again, and the price, range, count,
                    // labels and enabled values are refreshed in this order.
                    isPriceShown = true;
                    getMatchedAttrIds();
                    DebugLog.log(getMatchedAttrIds());
                    updateProductView();
                    updatePriceRange();
                    countView.setText(String.valueOf(quantity));
                    updateSelectionText();
                    updateOptionStates();
                }
            });
            flowLayout.addView(item);
        }
        // Restores the saved selection when the dialog is rebuilt. A group at -1 shows nothing
        // selected.
        if (selectedIndexes.get(index) > -1) {
            flowLayout.getChildAt(selectedIndexes.get(index)).setSelected(true);
        }
        attrContainer.addView(layout);
    }

    private void updatePriceRange() {
        //多规格
        if (refreshAvailability()) {
            // Only wholesale multi-spec products show a range or tiers in the dialog.
            if (product.isMultiSpec()) {
                dialogWholesaleLayout.setVisibility(View.VISIBLE);
                String key = getMatchedAttrIds();
                // No match shows the minimum and maximum price joined by " - ". A matched spec
                // shows that spec's tier list.
                if (TextUtils.isEmpty(key)) {
                    //规格价格区间
                    dialogPriceRangeView.setVisibility(View.VISIBLE);
                    dialogWholesaleLayout.setVisibility(View.GONE);
                    String minPrice = String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                            DensityUtils.formatPrice((long) product.getWholesalePricesData().getMinPrice()));
                    String maxPrice = String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                            DensityUtils.formatPrice((long) product.getWholesalePricesData().getMaxPrice()));
                    dialogPriceRangeView.setText(minPrice + " - " + maxPrice);
                    DensityUtils.setPriceTextStyle(dialogPriceRangeView, true);
                } else {
                    //规格批发价格
                    dialogPriceRangeView.setVisibility(View.GONE);
                    dialogWholesaleLayout.setVisibility(View.VISIBLE);
                    showDialogWholesalePrices(product.getWholesalePricesData().getWholesalePrices().get(getMatchedAttrIds()));
                }
            }
        }
    }

    private String getSelectedText() {
        // With any group unselected, the result lists those group names joined by 、; otherwise it
        // lists the chosen values. For example, [Red, noSelected] with groups Colour and Size
        // gives Size.
        String text = "";
        if (attrTextList == null)
            return text;
        try {
            // Also sets hasUnselected. Any exception leaves the text built so far.
            if (attrTextList.contains("noSelected")) {
                hasUnselected = true;
                for (int i = 0; i < attrTextList.size(); i++) {
                    if ("noSelected".equals(attrTextList.get(i))) {
                        text += product.getCustomAttr().get(i).getText() + "、";
                    }
                }
            } else {
                hasUnselected = false;
                for (int i = 0; i < attrTextList.size(); i++) {
                    text += attrTextList.get(i) + "、";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops the trailing separator when there is more than one character.
        if (text.length() > 1) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    //抢购商品取抢购数量
    private int getAvailableStock(ProductAttrs attr) {
        // During flash sales every spec uses the product-wide remaining sale count.
        int stock = attr.getStock();
        if (PanicUtils.isPanicBuy(product)) {
            stock = product.getPanicCount();
        }
        return stock;
    }

    private void updateOptionStates() {
        // Enables or disables spec values by stock for products with one or two groups. Three or
        // more groups are left unchanged. Any exception is caught and printed.
        try {
            if (product.getCustomAttrs() == null || product.getCustomAttrs().isEmpty()) {
                return;
            }
            if (product.getCustomAttr() == null) return;
            if (product.getCustomAttr().isEmpty()) return;
            if (product.getCustomAttr().size() > 2) return;
            // One group: every value other than the selected one is enabled or disabled by its
            // stock. The child index follows the entry order in getCustomAttrs.
            if (product.getCustomAttr().size() == 1) {
                String text = attrTextList.get(0);
                FlowLayout flowLayout = attrContainer.getChildAt(0).findViewById(BusinessResource.ViewIds.flow_layout);
                int index = 0;
                for (ProductAttrs attr : product.getCustomAttrs()) {
                    if (!text.equals(attr.getAttrs().get(0))) {
                        if (getAvailableStock(attr) > 0) {
                            flowLayout.getChildAt(index).setEnabled(true);
                        } else {
                            flowLayout.getChildAt(index).setEnabled(false);
                        }
                    }
                    index++;
                }
            } else if (product.getCustomAttr().size() == 2) {
                // Two groups: the k-th entry sharing the selected first value maps to the k-th
                // child of the second group, and the reverse. This relies on the combinations
                // being listed in the same order as each group's values.
                String text1 = attrTextList.get(0);
                String text2 = attrTextList.get(1);
                FlowLayout flowLayout1 = attrContainer.getChildAt(0).findViewById(BusinessResource.ViewIds.flow_layout);
                FlowLayout flowLayout2 = attrContainer.getChildAt(1).findViewById(BusinessResource.ViewIds.flow_layout);
                // Both groups are selected, so each group's states are derived from the other's
                // choice.
                if (!"noSelected".equals(text1) && !"noSelected".equals(text2)) {
                    // text1 text2 是选中状态
                    int index1 = 0;
                    int index2 = 0;
                    for (ProductAttrs attr : product.getCustomAttrs()) {
                        if (text1.equals(attr.getAttrs().get(0))) {
                            if (!text2.equals(attr.getAttrs().get(1))) {
                                if (getAvailableStock(attr) > 0) {
                                    flowLayout2.getChildAt(index1).setEnabled(true);
                                } else {
                                    flowLayout2.getChildAt(index1).setEnabled(false);
                                }
                            }
                            index1++;
                        }
                        if (text2.equals(attr.getAttrs().get(1))) {
                            if (!text1.equals(attr.getAttrs().get(0))) {
                                if (getAvailableStock(attr) > 0) {
                                    flowLayout1.getChildAt(index2).setEnabled(true);
                                } else {
                                    flowLayout1.getChildAt(index2).setEnabled(false);
                                }
                            }
                            index2++;
                        }
                    }
                } else if (!"noSelected".equals(text1) && "noSelected".equals(text2)) {
                    // text1选中 text2未选中
                    for (int i = 0; i < flowLayout1.getChildCount(); i++) {
                        // Only the first group is chosen, so its values are all enabled and the
                        // second group is filtered by it.
                        flowLayout1.getChildAt(i).setEnabled(true);
                    }

                    int index = 0;
                    for (ProductAttrs attr : product.getCustomAttrs()) {
                        if (text1.equals(attr.getAttrs().get(0))) {
                            if (getAvailableStock(attr) > 0) {
                                flowLayout2.getChildAt(index).setEnabled(true);
                            } else {
                                flowLayout2.getChildAt(index).setEnabled(false);
                            }
                            index++;
                        }
                    }
                } else if ("noSelected".equals(text1) && !"noSelected".equals(text2)) {
                    // text1 未选中 text2选中
                    for (int i = 0; i < flowLayout2.getChildCount(); i++) {
                        // Only the second group is chosen, so its values are all enabled and the
                        // first group is filtered by it.
                        flowLayout2.getChildAt(i).setEnabled(true);
                    }

                    int index = 0;
                    for (ProductAttrs attr : product.getCustomAttrs()) {
                        if (text2.equals(attr.getAttrs().get(1))) {
                            if (getAvailableStock(attr) > 0) {
                                flowLayout1.getChildAt(index).setEnabled(true);
                            } else {
                                flowLayout1.getChildAt(index).setEnabled(false);
                            }
                            index++;
                        }
                    }
                } else {
                    // text1 text2都未选中
                    for (int i = 0; i < flowLayout1.getChildCount(); i++) {
                        // Nothing is chosen, so every value is enabled.
                        flowLayout1.getChildAt(i).setEnabled(true);
                    }
                    for (int i = 0; i < flowLayout2.getChildCount(); i++) {
                        flowLayout2.getChildAt(i).setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSelectionText() {
        // Products without specs keep the spec row as it is.
        if (attrTextList == null || attrTextList.isEmpty()) return;
        // Reads hasUnselected as set by the most recent getSelectedText call.
        if (hasUnselected) {
            attrTitleLabel.setText(BusinessResource.StringIds.text_choose);
        } else {
            attrTitleLabel.setText(BusinessResource.StringIds.product_attr_tip_choosed);
        }
        attrTitle.setText(getSelectedText());
        // Wholesale multi-spec products also refresh the page tiers for the current selection.
        if (refreshAvailability() && product.isMultiSpec()) {
            refreshWholesalePrices();
        }
        DensityUtils.applyUnit(attrTitle, product.getUnit());
    }

    private String getMatchedAttrIds() {
        // Resolves the selection to a spec entry and returns its ids joined by dots; for example,
        // ids [12, 34] give 12.34. productAttrs is reset first and stays null when there are no
        // specs or no match.
        productAttrs = null;
        String text = "";
        for (String str : attrTextList) {
            text += str + ",";
        }
        // Without specs it returns an empty key. It returns before the substring, which would
        // otherwise run on the joined text.
        if (product.getCustomAttrs() == null || product.getCustomAttrs().size() == 0) return "";
        text = text.substring(0, text.length() - 1);
        ProductAttrs attrs = new ProductAttrs();
        attrs.setAttrs(attrTextList);
        ToastUtils2.log("text : " + text);
        // Finds the entry with List.indexOf, which matches the probe through ProductAttrs.equals.
        int index = product.getCustomAttrs().indexOf(attrs);
        if (index < 0 || index >= product.getCustomAttrs().size())
            return "";
        productAttrs = product.getCustomAttrs().get(index);
        ToastUtils2.log("mProductAttrs : " + productAttrs);
        String attrIds = "";
        // The ids are joined with dots and the trailing dot is removed.
        for (String id : productAttrs.getIds()) {
            attrIds += id + ".";
        }
        attrIds = attrIds.substring(0, attrIds.length() - 1);
        return attrIds;
    }

    private void updateProductView() {
        // Returns when the fragment has been destroyed.
        if (activity == null) {
            return;
        }

        // Refreshes prices, stock and images for the current selection on the page and in any open
        // dialog. The base price is the points price or the price, replaced by the presell price
        // for promotion type 7 and then by the matched spec's values.
        long price = product.isIntegralShopFlag() ? product.getIntegralShopPrice() : product.getPrice();
        if (product.getPromotionType() == 7) {
            price = product.getPresell().getPresellPrice();
        }

        int integralPrice = product.getIntegralShopAmount();
        int stock = product.getStock();
        String image = product.getCoverIcon();
        // A matched spec overrides the price, points amount, stock and image. During presale its
        // positive presell price also updates the page's presale price.
        if (productAttrs != null) {
            price = product.isIntegralShopFlag() ? productAttrs.getIntegralShopPrice() : productAttrs.getPrice();
            integralPrice = productAttrs.getIntegralShopAmount();
            stock = productAttrs.getStock();
            image = productAttrs.getImage();
            if (isPresell) {
                if (productAttrs.getPresellPrice() > 0) {
                    price = productAttrs.getPresellPrice();
                    preSellPriceText.setText(String.format(activity.getString(R.string.activity_product_detail_unit_origin), DensityUtils.formatPrice(price)));
                    DensityUtils.setPriceStyle(preSellPriceText, true);
                }
            }
        }
        // Dialog-only views stay null until a dialog has opened.
        if (stockView != null) {
            stockView.setVisibility(View.VISIBLE);
        }

        // The dialog part runs only after a dialog has set priceView.
        if (priceView != null) {
            if (attrView != null) {
                attrView.setText(getSelectedText());
            }
            if (PanicUtils.isPanicBuy(product)) {    // Panic buying.
                if (productAttrs != null) {
                    priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(productAttrs.getPanicPrice())));
                    if (productAttrs.getPanicCount() == 0) {
                        stockView.setText(R.string.product_no_stock);
                    } else {
                        stockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), productAttrs.getPanicCount()));
                        DensityUtils.appendUnit(stockView, product.getUnit());
                    }
                } else {
                    priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(product.getPanicPrice())));
                    if (product.getPanicCount() == 0) {
                        stockView.setText(R.string.product_no_stock);
                    } else {
                        stockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), product.getPanicCount()));
                        DensityUtils.appendUnit(stockView, product.getUnit());
                    }
                }
            } else {
                // The group-buy flow shows the group price, or the passed one when groupId is
                // positive. Otherwise the member price of the base price is shown.
                if (buyMode || groupId > 0) {
                    int shownGroupPrice = product.getGroupPrice();
                    if (groupId > 0) {
                        shownGroupPrice = groupPrice;
                    }
                    priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice((long) shownGroupPrice)));
                } else {
                    priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price)
                            , DensityUtils.formatPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), price))));//会员价
                }

                // Zero stock shows the out-of-stock text; otherwise the count is shown with the
                // unit.
                if (stock == 0) {
                    stockView.setText(R.string.product_no_stock);
                } else {
                    stockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), stock));
                    DensityUtils.appendUnit(stockView, product.getUnit());
                }
            }

            // Wholesale uses the tier price for the current quantity, with the product price
            // passed as well.
            if (refreshAvailability()) {
                long maxPrice = WholesaleUtils.getWholesalePrice(product.getWholesalePricesData(), getMatchedAttrIds(), quantity, product.getPrice());
                priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(maxPrice)));
                DensityUtils.setPriceStyle(priceView, true);
            } else {
                DensityUtils.showIntegralPrice(priceView, product.isIntegralShopFlag(), integralPrice, price);
            }
            // Presale replaces the dialog price with the full presell price at 0.7 scale, plus the
            // deposit line unless the presale type is 1.
            if (isPresell) {
                priceView.setText(String.format(activity.getString(R.string.pre_sell_all_price), DensityUtils.formatPrice(price)));
                DensityUtils.scalePriceText(priceView, 0.7f, false);
                if (product.getPresell().getPresellType() != 1) {
                    dialogDepositPriceView.setVisibility(View.VISIBLE);
                    dialogDepositPriceView.setText(String.format(activity.getString(R.string.pre_sell_reserve_price), DensityUtils.formatPrice(product.getPresell().getDepositPrice())));
                    DensityUtils.scalePriceText(dialogDepositPriceView, 0.7f, false);
                }
            }
            // Stock is hidden, keeping its space, until a spec is matched.
            if (productAttrs == null) {
                stockView.setVisibility(View.INVISIBLE);
            }
        }
        // The page price updates only when wholesale is off. Points-shop items keep their normal
        // weight; others are bold.
        if (!refreshAvailability()) {
            long memberPriceProduct = PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), price);
            finalPriceText.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(memberPriceProduct)));
            DensityUtils.showIntegralPrice(finalPriceText, product.isIntegralShopFlag(), integralPrice, price);
            if (!product.isIntegralShopFlag()) {
                finalPriceText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // Updates the deduction hint only while it is visible. The amount is the presale price
            // or the member price × scale / 100; for example, 2000 at 30 gives 600.
            if (deductionText != null && deductionText.getVisibility() == View.VISIBLE) {
                deductionText.setText(String.format(activity.getString(R.string.product_item_custom_deduction),
                        DensityUtils.formatPrice((isPresell ? price : memberPriceProduct) * product.getIntegralExchangeScale() / 100)));
                DensityUtils.styleDeductionText(deductionText);
            }
        }
        // The member price line uses the base price × ratio / 10000; for example, 10000 × 8500
        // gives 8500.
        if (memberPriceRatio != null && isMemberLevelShown) {
            BigDecimal b = new BigDecimal(price * memberPriceRatio.floatValue());
            memberPrice.setText(DensityUtils.toStyledText(activity, String.format(activity.getResources().getString(R.string.fragment_product_detail_member_price), b.divide(new BigDecimal(10000)))));
        }

        // pageStockView mirrors the regular stock. In panic mode the panic price and count are
        // refreshed only when a spec is selected.
        if (!isPanic) {
            // Outside flash sales the page stock follows the selected spec or the product.
            if (stock == 0) {
                pageStockView.setText(R.string.product_no_stock);
                activity.updateButtonState(false, false);
            } else {
                pageStockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), stock));
                DensityUtils.appendUnit(pageStockView, product.getUnit());
                activity.updateButtonState(false, false);
            }
        } else {
            // During flash sales, the page's sale price and count change only when a spec is
            // matched.
            if (productAttrs != null) {
                String panicPriceText = String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(productAttrs.getPanicPrice()));
                panicPrice.setText(panicPriceText);
                DensityUtils.setPriceStyle(panicPrice, true);

                updatePanicCount();
            }
        }

        // Passes the member price of the base price to the activity.
        activity.updateGroupPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), price));

        // Falls back to the cover when the spec has no image. The same image is loaded into both
        // dialog image views.
        if (coverImage != null) {
            if (TextUtils.isEmpty(image)) {
                image = product.getCoverIcon();
            }
            ImageLoader2.with(activity).load(ImageUrlUtils.getResizedUrl(activity, ImageUrlUtils.getFullUrl(image), 70, 70)).placeholder(R.mipmap.def_item).into(coverImage);
            ImageLoader2.with(activity).load(ImageUrlUtils.getResizedUrl(activity, ImageUrlUtils.getFullUrl(image), 70, 70)).placeholder(R.mipmap.def_item).into(productImage2);
        }
    }

    private void loadDeliverFee() {
        // Asks the server for the freight of one unit of this product to the current zone code,
        // with express set to 0.
        FreightPost postInfo = new FreightPost();
        postInfo.setExpress(0);
        postInfo.setZoneCode(selectedSpecIndex);
        FreightPost.Item productInfo = new FreightPost.Item();
        productInfo.setCount(1);
        productInfo.setProductId(product.getId());
        ArrayList<FreightPost.Item> list = new ArrayList<>();
        list.add(productInfo);
        postInfo.setItems(list);
        BusinessApiManager.getInstance().calcFreight(postInfo, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                parseFee((ResponseBody) result);
            }

            public void parseFee(ResponseBody body) {
                if (activity == null) {
                    return;
                }
                try {
                    String ss = new String(body.bytes());
                    JSONObject jsonObject = new JSONObject(ss);
                    ToastUtils2.debug("calcFee jsonObject : " + jsonObject);
                    // A missing fee field gives 0. Read or parse errors are printed and the fee
                    // text is left unchanged.
                    int fee = jsonObject.optInt("fee");
                    if (deliverFeeText != null) {
                        deliverFeeText.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), DensityUtils.formatPrice((long) fee)));
                        DensityUtils.styleFeeText(deliverFeeText);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.debug("calcFee throwable : " + e.getMessage());
            }
        });
    }

    private void showAddressPicker() {
        // Returns when the activity is finishing.
        if (PrefUtil.isActivityFinishing(activity)) {
            return;
        }
        final AddressPickerDialog dialog = new AddressPickerDialog(activity);
        dialog.setOnAddressSelectListener(new OnAddressSelectListener() {
            @Override
            public void onAddressSelected(int zoneCode, String street) {
                // The picked zone and street form a new Address without an id, which goes through
                // applyAddress like any other.
                Address address = new Address();
                address.setZoneCode(zoneCode);
                address.setStreet(street);
                applyAddress(address);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //领取优惠券列表
    private void loadVouchers() {
        // Deposit presales skip vouchers entirely. This check reads product, which may still be
        // null when the page first opens.
        if (isPresell && product.getPresell().getPresellType() == 2) {
            return;
        }
        // Requests up to 1000 vouchers from offset 0, sorted by the sort field ascending and then
        // by creation time descending.
        BusinessApiManager.getInstance().getProductVouchers(productId, 0, 1000,
                "+sort,-createdAt", new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        applyVouchers((MaxResponse<Voucher>) result);
                    }

                    public void applyVouchers(MaxResponse<Voucher> response) {
                        if (activity == null) {
                            return;
                        }
                        if ((response.getResults() != null && response.getResults().size() > 0) && !(activity.getResources().getBoolean(R.bool.supplyChain))) {
                            // Shown only when the list is not empty and the build is not
                            // supply-chain. The shared list is refilled in place because the
                            // adapter holds it.
                            vouchers.clear();
                            vouchers.addAll(response.getResults());
                            voucherLayout.setVisibility(View.VISIBLE);
                            showVoucherTags();
                            voucherAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        if (activity == null) {
                            return;
                        }
                        voucherLayout.setVisibility(View.GONE);
                    }
                });
    }

    //满减优惠券前三个
    private void showVoucherTags() {
        // Fills up to three tag slots from the vouchers in list order. Type 0 uses the amount-off
        // text and type 1 the discount text; other types are skipped without using a slot.
        int index = 0;
        for (Voucher voucher : vouchers) {
            if (index < 3 && voucher.getVoucherType() == 0) {
                TextView txtVoucher;
                if (index == 0) {
                    txtVoucher = voucherLayout.findViewById(R.id.can_minus_1);
                    setMinusVoucherText(txtVoucher, voucher);
                } else if (index == 1) {
                    txtVoucher = voucherLayout.findViewById(R.id.can_minus_2);
                    setMinusVoucherText(txtVoucher, voucher);
                } else if (index == 2) {
                    txtVoucher = voucherLayout.findViewById(R.id.can_minus_3);
                    setMinusVoucherText(txtVoucher, voucher);
                }
                index++;
            } else if (index < 3 && voucher.getVoucherType() == 1) {
                TextView txtVoucher;
                if (index == 0) {
                    txtVoucher = (TextView) voucherLayout.findViewById(R.id.can_minus_1);
                    setDiscountVoucherText(txtVoucher, voucher);
                } else if (index == 1) {
                    txtVoucher = (TextView) voucherLayout.findViewById(R.id.can_minus_2);
                    setDiscountVoucherText(txtVoucher, voucher);
                } else if (index == 2) {
                    txtVoucher = (TextView) voucherLayout.findViewById(R.id.can_minus_3);
                    setDiscountVoucherText(txtVoucher, voucher);
                }
                index++;
            }
        }
    }

    private void setMinusVoucherText(TextView view, Voucher voucher) {
        // Amounts are divided by 100 before formatting, and .00 is removed from the result. For
        // example, a face value of 500 formats as 5.00 when the format prints two decimals and is
        // then shown as 5.
        long manJianMoney = voucher.getManJianMoney();
        long faceValue = voucher.getFaceValue();
        String content = voucher.isManJian() ? String.format(activity.getString(R.string.bbc_voucher_manjian_strip), manJianMoney / 100f, (faceValue / 100f)) : String.format(activity.getString(R.string.product_detail_voucher_label), faceValue / 100f);
        view.setVisibility(View.VISIBLE);
        view.setText(content.replace(".00", ""));
    }

    private void setDiscountVoucherText(TextView view, Voucher voucher) {
        // Without a threshold only the discount text is shown. With one, the limit text combines
        // the threshold divided by 100 with the discount.
        view.setVisibility(View.VISIBLE);
        long limitMoney = voucher.getManJianMoney();
        String limitText = StringFormatter.format(activity, R.string.text_voucher_limit_by_discount, limitMoney / 100f, voucher.getDiscountStr());
        String content = !voucher.isManJian() ? String.format(activity.getString(R.string.text_voucher_discount2), voucher.getDiscountStr()) : limitText;
        view.setText(content.replace(".00", ""));
    }

    private void addFavor() {
        // Users who need to log in get a confirm dialog that leads to login, and no request is
        // sent.
        if (UserManager.getInstance().needLogin(activity)) {
            new AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.activity_product_detail_need_sign_in))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginNavigator.toLogin(activity);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null).create().show();
            return;
        }
        String token = UserManager.getInstance().getSessionToken(activity);
        // Posts the product id with kind 4 and an empty note. A successful reply stores the new
        // record id for removeFavor.
        FavorPost post = new FavorPost(Integer.parseInt(product.getId()), 4, "");
        BusinessApiManager.getInstance().addFavor(token, post,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleFavorAdd((FavorAddResponse) result);
                    }

                    public void handleFavorAdd(FavorAddResponse response) {
                        favorId = String.valueOf(response.getId());
                        ToastUtils2.showToast(activity, R.string.toast_favor_add_success);
                        favorButton.setSelected(true);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        ToastUtils2.showErrorToast(activity, R.string.toast_favor_add_fail);
                    }
                });
    }

    private void removeFavor() {
        // Removes the record stored in favorId. Success clears the selected state and failure only
        // shows a toast.
        String token = UserManager.getInstance().getSessionToken(activity);
        BusinessApiManager.getInstance().removeFavor(token, favorId,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleFavorRemove((ResponseBody) result);
                    }

                    public void handleFavorRemove(ResponseBody body) {
                        favorButton.setSelected(false);
                        ToastUtils2.showToast(activity, R.string.toast_favor_cancel_success);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        ToastUtils2.showErrorToast(activity, R.string.toast_favor_cancel_fail);
                    }
                });
    }

    //加载当前用户的收藏列表
    private void checkFavorState() {
        // Asks whether this product is in the user's favourites. A failure leaves the button
        // unselected.
        String token = UserManager.getInstance().getSessionToken(activity);
        BusinessApiManager.getInstance().getFavorState(token, productId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleFavorList((FavorList) result);
            }

            public void handleFavorList(FavorList favorList) {
                // A non-empty result list marks the button selected. favorId is
                // taken only from the first entry.
                if (favorList.getResultList().getProduceBBCResults() != null
                        && favorList.getResultList().getProduceBBCResults().size() > 0) {
                    favorButton.setSelected(true);
                    if (favorList.getResultList().getProduceBBCResults().size() > 0)
                        favorId = favorList.getResultList().getProduceBBCResults().get(0).getSelfId();
                } else {
                    favorButton.setSelected(false);
                }

            }

            @Override
            public void onFail(Throwable e) {
                favorButton.setSelected(false);
            }
        });
    }

    private void loadDefaultAddress() {
        // An empty session token and an empty or failed address list all fall back to the default
        // region from the district database.
        String token = UserManager.getInstance().getSessionToken(activity);
        if (TextUtils.isEmpty(token)) {
            loadDefaultZone();
        } else {
            CommonApiManager.getInstance().getAddressList(UserManager.getInstance().getUserId(activity), new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleAddressList((AddressList) result);
                }

                public void handleAddressList(AddressList addressList) {
                    // Saved addresses are kept for the chooser, and the preferred one is applied.
                    if (addressList != null && addressList.getResults() != null && !addressList.getResults().isEmpty()) {
                        addresses = addressList.getResults();
                        applyAddress(findSelectedAddress());
                    } else {
                        loadDefaultZone();
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    loadDefaultZone();
                }
            });
        }
    }

    private void loadDefaultZone() {
        // Builds a placeholder address from the first province, its first city and that city's
        // first district. Any exception, such as an empty table, is caught, and no address is
        // applied.
        new ArrayList<>();
        List<CityItem> cityItems;
        List<ProvinceItem> provinceItems;
        List<DistrictItem> districtItems;
        try {
            cityItems = new ArrayList<>();
            districtItems = new ArrayList<>();

            DistrictDbHelper helper = DistrictDbHelper.getInstance(activity);

            android.database.sqlite.SQLiteDatabase db = helper.getDatabase();
            if (db == null) {
                return;
            }

            // Each level is looked up using the first entry of the level above.
            provinceItems = helper.getProvinces(db);
            if (provinceItems.size() > 0) {
                String firstProvinceName = provinceItems.get(0).name;
                cityItems = helper.getCities(db, provinceItems.get(0).code);
            }
            if (cityItems.size() > 0) {
                districtItems = helper.getDistricts(db, cityItems.get(0).code);
            }

            String provinceName = provinceItems.get(0).name;
            String cityName = cityItems.get(0).name;
            String districtName = districtItems.get(0).name;
            String street = AddressStore.buildAddress(activity, provinceName, cityName, districtName);
            // The zone code prefers the district code, then the city code, then the province code.
            if (districtItems != null && !districtItems.isEmpty()) {
                selectedSpecIndex = Integer.valueOf(districtItems.get(0).code);
            } else if (cityItems != null && !cityItems.isEmpty()) {
                selectedSpecIndex = Integer.valueOf(cityItems.get(0).code);
            } else {
                selectedSpecIndex = Integer.valueOf(provinceItems.get(0).code);
            }
            Address address = new Address();
            address.setZoneCode(selectedSpecIndex);
            address.setStreet(street);
            applyAddress(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找用户选择收货地址或已保存收货地址的address，若无返回addresses内的第一条
     */
    private Address findSelectedAddress() {
        // Priority: the address the user selected, then the saved address id, then the first
        // address in the list. The loop returns as soon as the selected id matches, so the saved
        // match is used only when no selected one is found.
        String userSelectedAddressId = UserManager.getInstance().getSelectedAddressId(activity);
        String savedAddressId = AddressPrefs.getSavedAddressId(activity);
        Address savedAddress =null;
        for (Address address : addresses) {
            if (address.getId().equals(savedAddressId)) {
                savedAddress = address;
            }
            if (address.getId().equals(userSelectedAddressId)) {
                return address;
            }
        }
        if(savedAddress != null) {
            return savedAddress;
        }
        return addresses.get(0);
    }

    private void showSerialNumberSheet() {
        // Shows the serial number in a bottom sheet.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
        View viewSheet = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_param, null);
        TextView serialNum = (TextView) viewSheet.findViewById(R.id.serial_num);
        serialNum.setText(product.getSerialNumber());
        mBottomSheetDialog.setContentView(viewSheet);
        mBottomSheetDialog.show();
    }

    private void showAddressPopup() {
        // Without saved addresses the region picker opens directly. Otherwise a sheet lists them
        // with a choose-other link that opens the picker.
        if (addresses == null || addresses.isEmpty()) {
            showAddressPicker();
        } else {
            final BottomSheetDialog sheet = new BottomSheetDialog(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_popup_address, null);
            TextView textView = (TextView) view.findViewById(R.id.choose_other);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            // Picking an address applies it and closes the sheet. The current addressId is passed
            // so the adapter can mark it.
            recyclerView.setAdapter(new AddressAdapter2(addresses, addressId, new AddressAdapter2.OnAddressSelectedListener() {
                @Override
                public void onAddressSelected(Address address) {
                    ProductDetailFragment.this.applyAddress(address);
                    sheet.dismiss();
                }
            }));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddressPicker();
                    sheet.dismiss();
                }
            });
            sheet.setContentView(view);
            sheet.show();
        }
    }

    private void applyAddress(Address address) {
        // Before the product exists the address is parked; the network load path applies it later.
        if (product == null) {
            pendingAddress = address;
            return;
        }
        // The id is also pushed into the reusable spec dialog when it exists.
        addressId = address.getId();
        if (specDialog != null) {
            specDialog.setPassedAddressId(addressId);
        }
        long deliverTime = 0;
        // Delivery time is taken only when the product has a freight id and a freight object.
        // Otherwise it stays 0.
        if(!TextUtils.isEmpty(product.getFreightId())&& product.getFreight() != null) {
            deliverTime = product.getFreight().getDeliverTime();
        }
        addressLabel.setText(R.string.mproduct_activity_detail_address_choose_label);
        addressValue.setText(address.getZoneAddress() + " " + address.getStreet());
        selectedSpecIndex = address.getZoneCode();
        // Except for post type 2, shows a delivery hint in minutes. For example, 0 means now, 45
        // shows 45 minutes, 90 shows 1 hour, and 3000 shows 2 days, all by integer division.
        if(product.getPostType() != 2) {
            deliverHintView.setVisibility(View.VISIBLE);
            Freight freight = product.getFreight();
            if (deliverTime <= 0) {
                deliverHintView.setText(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_now));
            } else if (deliverTime >= 60 * 24) {
                deliverHintView.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_day), deliverTime / 60 / 24));
            } else if (deliverTime >= 60) {
                deliverHintView.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_hour), deliverTime / 60));
            } else {
                deliverHintView.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_minute), deliverTime));
            }
            // Free freight shows 0. Region-limited freight loads the fee only for a supported zone
            // and otherwise shows the not-supported hint. Other freight always loads the fee, and
            // a missing freight object shows 0.
            if (freight != null) {
                if (freight.isFree()) {
                    deliverFeeText.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), 0f));
                } else if (freight.isRegionSupport()) {
                    if (freight.contain(String.valueOf(selectedSpecIndex))) {
                        loadDeliverFee();
                    } else {
                        deliverHintView.setText(R.string.mproduct_activity_detail_address_choose_not_support);
                        deliverFeeText.setText("");
                    }

                } else {
                    loadDeliverFee();
                }
            } else {
                deliverFeeText.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), 0f));
            }
            DensityUtils.formatPrice(deliverFeeText);

        }else{
            deliverHintView.setVisibility(View.GONE);
            postLayout.setVisibility(View.GONE);
        }
    }

    private void loadPromotions() {
        // Keeps the list for gift checks, order data and the sheet, and shows up to three summary
        // rows. An empty reply or a failure hides the section.
        BusinessApiManager.getInstance().getProductPromotions(productId, new ApiCallbacks.ApiCallback<List<Promotion>>() {
            @Override
            public void onSuccess(List<Promotion> promotions) {
                if (promotions == null || promotions.isEmpty()) {
                    promotionLayout.setVisibility(View.GONE);
                    return;
                }
                // Stored in the field because buildActiveItems reads promotions from there.
                ProductDetailFragment.this.promotions = promotions;
                promotionLayout.setVisibility(View.VISIBLE);
                fillActiveContainer(activeContainer, 3, R.layout.mbusiness_item_active);
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.showError(activity, throwable);
                promotionLayout.setVisibility(View.GONE);
            }
        });
    }

    private void fillActiveContainer(ViewGroup container, int limit, int layoutId) {
        // A limit above zero caps the number of rows added; zero or below adds every row.
        ArrayList<ProductOption> promotions = buildActiveItems(limit);
        container.removeAllViews();
        for (ProductOption promotion : promotions) {
            if (limit > 0) {
                if (container.getChildCount() < limit) {
                    container.addView(createActiveItemView(promotion, layoutId));
                }
            } else {
                container.addView(createActiveItemView(promotion, layoutId));
            }
        }
    }

    private View createActiveItemView(ProductOption promotion, int layoutId) {
        // activeContainer is only the parent used for layout parameters. The view is returned
        // unattached and added by the caller.
        View viewItem = LayoutInflater.from(activity).inflate(layoutId, activeContainer, false);
        ((TextView)viewItem.findViewById(R.id.active_label)).setText(promotion.getCode());
        ((TextView)viewItem.findViewById(R.id.active_content)).setText(promotion.getLabel());
        if (!TextUtils.isEmpty(promotion.getTitle())) {
            ((TextView)viewItem.findViewById(R.id.active_desc)).setText(promotion.getTitle());
            ((TextView)viewItem.findViewById(R.id.active_desc)).setVisibility(View.VISIBLE);
        }
        return viewItem;
    }

    /**
     * Builds one row per promotion kind, in the order full reduction, discount, giveaway, voucher.
     * The limit argument is not used here; callers cap the rows in fillActiveContainer. The last
     * constructor argument carries the promotion type code (1, 2, 4 or 3), which
     * showPromotionSheet reads back through getQuantity.
     */
    private ArrayList<ProductOption> buildActiveItems(int limit) {
        // Type 1 and 2 rows concatenate every promotion of that type. Types 3 and 4 keep only the
        // smallest condition amount.
        String fullActiveContent = "";
        String discountActiveContent = "";
        String voucherActiveDesc = "";
        String giftActiveDesc = "";
        int discountMin = -1;
        int giftMin = -1;
        ArrayList<ProductOption> activeItems = new ArrayList<>();
        for (Promotion promotion : promotions) {
            switch (promotion.getType()) {
                case 1:
                    if (TextUtils.isEmpty(fullActiveContent)) {
                        // Amounts are divided by 100 with integer division. For example, condition
                        // 10000 and preferential 2000 give 100 and 20.
                        fullActiveContent = String.format(
                                activity.getString(R.string.active_item_content_full_reduction),
                                promotion.getConditionsAmount() / 100,
                                Integer.valueOf(promotion.getPreferential()) / 100);
                    } else {
                        fullActiveContent = fullActiveContent +
                                "，" + (String.format(
                                activity.getString(R.string.active_item_content_full_reduction),
                                promotion.getConditionsAmount() / 100,
                                Integer.valueOf(promotion.getPreferential()) / 100));
                    }
                    break;
                case 2:
                    // Discount rows pass the preferential value unscaled.
                    if (TextUtils.isEmpty(discountActiveContent)) {
                        discountActiveContent = StringFormatter.format(activity, R.string.active_item_content_discount,
                                promotion.getConditionsAmount() / 100,
                                promotion.getPreferential());
                    } else {
                        discountActiveContent = discountActiveContent + "，" + StringFormatter.format(activity, R.string.active_item_content_discount,
                                promotion.getConditionsAmount() / 100,
                                promotion.getPreferential());
                    }
                    break;
                case 3:
                    // The smallest condition wins. For example, type 3 amounts 5000 and then 3000
                    // leave 3000, shown as 30.
                    if (discountMin < 0) {
                        discountMin = promotion.getConditionsAmount();
                    }
                    if (promotion.getConditionsAmount() < discountMin) {
                        discountMin = promotion.getConditionsAmount();
                    }
                    break;
                case 4:
                    if (giftMin < 0) {
                        giftMin = promotion.getConditionsAmount();
                    }
                    if (promotion.getConditionsAmount() < giftMin) {
                        giftMin = promotion.getConditionsAmount();
                    }
                    break;
                default:
                    break;
            }
            // The voucher and giveaway texts are rebuilt after every promotion from the current
            // minimums. A minimum of zero or less gives no text.
            if (discountMin > 0) {
                voucherActiveDesc = String.format(activity.getString(R.string.active_item_content_voucher), discountMin / 100);
            }

            if (giftMin > 0) {
                giftActiveDesc = String.format(activity.getString(R.string.active_item_content_giveaway), giftMin /100);
            }
        }
        // Rows are added in a fixed order regardless of the order of the promotions.
        if (!TextUtils.isEmpty(fullActiveContent)) {
            activeItems.add(new ProductOption(activity.getString(R.string.active_item_label_full_reduction), fullActiveContent, null, 1));
        }
        if (!TextUtils.isEmpty(discountActiveContent)) {
            activeItems.add(new ProductOption(activity.getString(R.string.active_item_label_discount), discountActiveContent, null, 2));
        }
        if (!TextUtils.isEmpty(giftActiveDesc)) {
            activeItems.add(new ProductOption(activity.getString(R.string.active_item_label_giveaway), giftActiveDesc, null, 4));
        }
        if (!TextUtils.isEmpty(voucherActiveDesc)) {
            activeItems.add(new ProductOption(activity.getString(R.string.active_item_label_voucher), voucherActiveDesc, activity.getString(R.string.active_gift_limit), 3));
        }
        return activeItems;

    }

    private void showPromotionSheet() {
        // Lists every row, with no limit. The button opens the product list for the first
        // promotion's offer.
        final BottomSheetDialog sheet = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_promotion, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        container.removeAllViews();
        fillActiveContainer(container, -1, R.layout.mbusiness_item_active_sheet);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
                // The product list gets the first promotion's offer id and a flag saying it was
                // opened from the detail screen.
                Intent intent = new Intent(activity, ProductsActivity.class);
                intent.putExtra("title", activity.getString(R.string.active_label));
                intent.putExtra("promotion_key", promotions.get(0).getSpecialOfferObjectId());
                intent.putExtra("from_product_detail", true);
                List<ProductOption> options = buildActiveItems(3);
                if(!options.isEmpty()) {
                    // An Active of type 1 carries the joined texts, separated by a full-width
                    // comma. It is attached only when at least one matching row exists.
                    Active active = new Active();
                    active.setType(1);
                    // only full-reduction and discount items are passed on
                    for (ProductOption option : options) {
                        if(option.getQuantity() == 1 || option.getQuantity() == 2) {
                            if(active.getContent() == null) {
                                active.setContent(option.getLabel());
                            } else {
                                active.setContent(active.getContent() + "，" + option.getLabel());
                            }
                        }
                    }
                    if(active.getContent()!=null) {
                        intent.putExtra("active", active);
                    }
                }
                startActivity(intent);
            }
        });
        sheet.setContentView(view);
        sheet.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop. Because the subscription is sticky, the last login
        // event is delivered again on every registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined logined) {
        // The sticky event is read again and not removed, so each new registration while a product
        // is loaded triggers another refetch.
        AMEvent.Logined event = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
        if(event != null) {
            if(product != null) {
                refreshProduct();
            }
        }
    }

    private void refreshProduct() {
        // Replaces the product with a fresh copy and refreshes only the benefits, the early member
        // price and the spec view. Other sections and the promotion flags keep their previous
        // values.
        BusinessApiManager.getInstance().getProduct(productId, new ApiCallbacks.ApiCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                if (product != null) {
                    ProductDetailFragment.this.product = product;


                    // Flash-sale, presale and member-price products hide the benefits text. Others
                    // show the fresh product's distribution benefits.
                    if(PanicUtils.isPanicProduct(ProductDetailFragment.this.product) || PanicUtils.isPresellProduct(ProductDetailFragment.this.product)
                            || isMemberLevelShown){
                        benefitsView.setVisibility(View.GONE);
                    }else{
                        DensityUtils.showBenefits(benefitsView, ProductDetailFragment.this.product.getDistributionBenefits());
                    }

                    long now = System.currentTimeMillis();
                    // Uses the isPanic and isPresell flags from the last bindProduct run with the
                    // new product's times.
                    if (((isPanic && now < ProductDetailFragment.this.product.getPanicBegin())
                            || (isPresell && now < ProductDetailFragment.this.product.getPresell().getPresellStartAt()))
                            && !ProductDetailFragment.this.product.isIntegralShopFlag()) {
                        showMemberPrice();
                    }
                    updateProductView();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    private void showGiftSheet(final int mode, final List<Gift> gifts, String title, final int fetchLimit) {
        // Does nothing for a null or empty list.
        if (gifts == null || gifts.isEmpty()) {
            return;
        }
        final BottomSheetDialog sheet = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_gift, null);
        final TextView fetchedNumText = (TextView) view.findViewById(R.id.fetched_num);
        final TextView confirmButton = (TextView) view.findViewById(R.id.confirm);
        TextView gotoBuyButton = (TextView) view.findViewById(R.id.goto_buy);
        gotoBuyButton.setVisibility(View.GONE);
        RecyclerView giftRecyclerView = (RecyclerView) view.findViewById(R.id.group_recycler_view);
        // A negative limit hides the bottom bar with the counter and confirm button.
        if(fetchLimit < 0) {
            view.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }
        // The counter updates whenever a gift selection changes.
        giftRecyclerView.setAdapter(new GiftGroupAdapter(fetchLimit, gifts, null, new GiftProductAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                fetchedNumText.setText(String.format(activity.getString(R.string.active_gift_fetch_already), countCheckedGifts(gifts)));
            }
        }));
        giftRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        fetchedNumText.setText(String.format(activity.getString(R.string.active_gift_fetch_already), countCheckedGifts(gifts)));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the checked gift products, tags each with its offer id and this
                // product's id, then continues to the order.
                ArrayList<Gift.GiftProduct> giftProducts = new ArrayList<>();
                for (Gift gift : gifts) {
                    if (gift.getGiftProducts() == null || gift.getGiftProducts().isEmpty()) {
                        continue;
                    }
                    for (Gift.GiftProduct product : gift.getGiftProducts()) {
                        if (!product.isChecked()) {
                            continue;
                        }
                        product.setSelectSpecialOfferObjectId(gift.getSpecialOfferObjectId());
                        List<String> productIds = new ArrayList<>();
                        // The loop variable shadows the field, so the bound product id is read
                        // through the outer instance.
                        productIds.add(String.valueOf(ProductDetailFragment.this.product.getId()));
                        product.setBindProductId(productIds);
                        giftProducts.add(product);
                    }
                }
                ProductDetailFragment.this.goToOrderWithGifts(mode, giftProducts);
                sheet.dismiss();
            }
        });
        sheet.setContentView(view);
        sheet.show();
    }

    /**
     * Order path with gifts. It passes the gift list but does not apply group pricing or the
     * starting-amount check.
     */
    private void goToOrderWithGifts(int mode, ArrayList<Gift.GiftProduct> gifts) {
        // canBuy shows its own message before returning false.
        if(!canBuy(mode)) {
            return;
        }
        ProductData productData = buildProductData(quantity);
        Intent intent = new Intent(activity, OrderConfirmActivity.class);
        intent.putExtra("intent_key_product_data", productData);
        intent.putExtra("mall_id", productData.getMallId());
        intent.putExtra("freight_id", productData.getFreightId());
        intent.putExtra("gift_date", gifts);
        intent.putExtra("passed_address_id", addressId);
        startActivity(intent);
    }

    private int countCheckedGifts(List<Gift> gifts) {
        // Counts the checked products across every gift.
        int fetched = 0;
        for (Gift gift : gifts) {
            if (gift.getGiftProducts() == null || gift.getGiftProducts().isEmpty()) {
                continue;
            }
            for (Gift.GiftProduct product : gift.getGiftProducts()) {
                if (!product.isChecked()) {
                    continue;
                }
                fetched ++;
            }
        }
        return fetched;
    }
}
