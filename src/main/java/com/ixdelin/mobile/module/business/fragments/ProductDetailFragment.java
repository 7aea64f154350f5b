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

/**
 * 商品详细页面的详情部分
 */
@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends androidx.fragment.app.d_2 implements View.OnClickListener {

    /**
     * Marked volatile so that a new list reference assigned on one thread is seen by other
     * threads; it does not make the list's contents thread-safe.
     */
    private volatile ArrayList<MemberLevel> memberLevels = new ArrayList<>();
    private List<TermsInfo> terms = new ArrayList<>();


    private List<String> attrIds;


    /**
     * Immutable holder for one option: key, label, title and a quantity, with getters only.
     */
    public static class ProductOption {
        private String title;
        private String key;
        private String label;
        private int count;

        /**
         * The constructor takes key, label, title and then quantity. This order differs from the
         * field order, so callers must pass the values in the parameter order.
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

        /**
         * Returns the key passed to the constructor.
         */
        public String getCode() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Returns the count given as quantity in the constructor.
         */
        public int getQuantity() {
            return count;
        }
    }

    private ProductDetailActivity activity;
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
    private boolean hasCustomAttrs;

    private List<Address> addresses;

    private String addressId;

    private Map<Integer, String> indexNames = new HashMap<>();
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
    private ArrayList<String> attrTextList;

    private int selectedSpecIndex;
    private ProductAttrs productAttrs;
    private ArrayList<Integer> selectedIndexes;
    private ArrayList<String> attrNames;
    private int quantity;
    private int addNumber;
    private TextView attrTitleLabel;

    private LinearLayout attrContainer;
    private TextView benefitsView;
    private RelativeLayout promotionLayout;
    private LinearLayout activeContainer;
    private List<Promotion> promotions;

    private AddCartDialog specDialog;

    /*
    * 图文详情
    * */
    private WebView webView;
    private String content;
    private String detailUrl;
    private ProductAttrAdapter adapter;
    private DataHelper chromeClient;
    private ProgressBar loadingBar;
    private TextView sellCountView;
    private View normalPriceLayout;
    private View contentView;


    //预售
    private boolean isPresell;
    private View preSellLayout;
    private TextView originPriceText;
    private TextView depositLayoutView;
    private TextView depositPriceView;
    private TextView preSellOriginalPrice;
    private TextView preSellCountdownLabel;
    private CountdownView preSellCountdown;
    private TextView preSellRule;
    private TextView fullPayView;
    private TextView preSellLabel1;
    private TextView preSellLabel2;
    private TextView preSellLabel3;
    private TextView preSellLabel4;
    private TextView preSellLabel5;
    private TextView preSellLabel6;
    private TextView preSellLabel7;
    private View preSellView1;
    private View preSellView2;
    private View preSellView3;
    private View preSellView4;

    private boolean isMemberLevelShown;
    private boolean isPriceShown = false;

    private LinearLayout serialLayout;
    private boolean isPanic;
    private boolean groupActive;
    private LinearLayout bottomContainer;
    /**
     * Read from the "groupId" argument, with 0 when the argument is absent.
     */
    private int groupId;//拼团的id
    /**
     * Stored as an int, read from the "groupPrice" argument.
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
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private View tier2Layout;
    private View tier3Layout;

    private View shopEnterView;
    private View serviceEntryView;
    private boolean buyMode;
    private boolean available;
    private ImageButton favorButton;
    private String favorId;
    private View groupRuleLayout;
    private TextView groupRuleContent;
    private View groupRuleAction;
    private TextView checkInfo;
    private TextView customField1;
    private TextView customField2;
    private TextView customField3;
    private TextView minBuyView;
    private int minBuy;
    private Number memberPriceRatio;
    private ViewPager viewPager;
    private NumberIndicator indicator;
    private TextView titleText;
    private ExpandableTextView descriptionView;
    private TextView deductionText;
    private TextView benefitsText;
    private TextView extraInfoText;
    private TextView finalPriceText;
    private TextView originPriceText2;
    private TextView stockView2;
    private ProgressBar loadingBar2;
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
    private String label;
    private List<Voucher> vouchers;
    private TextView productLabel;
    private VoucherAdapter voucherAdapter;

    /**
     * 创建详细页面的fragment
     */
    public static ProductDetailFragment newInstance(String productId, int groupId, int groupPrice, String content, String detail) {
        // Values go into the arguments Bundle so the system can restore them when it re-creates
        // the fragment. onCreate reads them back under the same keys.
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
        // The cast means this fragment can only be attached to a ProductDetailActivity; any other
        // host throws ClassCastException here. Every later use of activity depends on this type.
        activity = (ProductDetailActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, productId and content stay null, and groupId and groupPrice stay 0.
        if (bundle != null) {
            productId = bundle.getString("product_id");
            // Bundle.getInt returns 0 when the key is missing, so a 0 group id or price may also
            // mean it was never passed.
            groupId = bundle.getInt("groupId");
            groupPrice = bundle.getInt("groupPrice");
            content = bundle.getString("content");
            detailUrl = bundle.getString("simpleDetail");
            // A null or blank content is replaced with the empty string resource, but only when
            // arguments exist.
            if (content == null || content.trim().isEmpty())
                content = getString(StringIds.empty);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.mbusiness_fragment_product_info_detail, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        DebugLog.log();
        // These flags are reset on every view build, so earlier state is cleared before the
        // product is loaded again.
        isPanic = false;
        groupActive = false;
        // The boolean resource supplyChain is read here and later decides whether the shop info
        // area is hidden.
        consumeHidden = activity.getResources().getBoolean(BoolIds.supplyChain);
        isPresell = false;
        // The null check makes this block run only once per fragment instance. initViews runs on
        // every onCreateView, so the lists, quantity and voucherAdapter keep their values when the
        // view is rebuilt instead of being reset.
        if (attrTextList == null) {
            attrTextList = new ArrayList<>();
            attrNames = new ArrayList<>();
            selectedIndexes = new ArrayList<>();
            picUrls = new ArrayList<>();
            detailImages = new ArrayList<>();
            // The purchase quantity starts at 1, not 0.
            quantity = 1;
            vouchers = new ArrayList<>();
            voucherAdapter = new VoucherAdapter(vouchers);
        }

        // The picture area starts visible and the normal price row starts hidden, so the price row
        // only appears once product state chooses it.
        rootView.findViewById(ViewIds.pic_layout).setVisibility(View.VISIBLE);
        normalPriceLayout = rootView.findViewById(ViewIds.price_layout);
        normalPriceLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) rootView.findViewById(ViewIds.view_pager);
        // The height is set to the screen width, so the picture pager is square; for example, a
        // 1080 px wide screen gives a 1080 px tall pager.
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
        originPriceText2 = (TextView) rootView.findViewById(ViewIds.originPrice);
        sellCountView = (TextView) rootView.findViewById(ViewIds.sell_count);
        contentView = rootView.findViewById(ViewIds.real_content);
        loadingBar2 = (ProgressBar) rootView.findViewById(ViewIds.progressbar);
        stockView2 = (TextView) rootView.findViewById(ViewIds.stock);

        productLabel = (TextView) rootView.findViewById(ViewIds.product_label);
        serialLayout = (LinearLayout) rootView.findViewById(BusinessResource.ViewIds.serial_layout);
        serialLayout.setOnClickListener(this);
        // The strike-through flag is OR-ed into the existing flags so the other paint flags are
        // kept.
        originPriceText2.setPaintFlags(originPriceText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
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
        // Nested scrolling is turned off so the list scrolls with its parent instead of on its
        // own.
        commentRecycler.setNestedScrollingEnabled(false);
        // Comments are loaded only when this integer resource is exactly 1. In the other branch
        // commentAdapter is not created here and the list is hidden.
        if (activity.getResources().getInteger(BusinessResource.IntegerIds.business_product_is_show_comment) == 1) {
            commentRecycler.setNestedScrollingEnabled(false);
            commentRecycler.setHasFixedSize(false);
            commentRecycler.setLayoutManager(new LinearLayoutManager(activity));
            commentAdapter = new CommentAdapter(comments, productId, 0, activity);
            commentRecycler.setAdapter(commentAdapter);
            BusinessApiManager.getInstance().getProductComments(productId, new ApiCallbacks.ApiCallback<MaxResponse<Comment>>() {
                @Override
                public void onSuccess(MaxResponse<Comment> result) {
                    // Only a non-null, non-empty result is appended. A null or empty result leaves
                    // both the list and the review count unchanged.
                    if (result != null && result.getResults() != null && result.getResults().size() > 0) {
                        comments.addAll(result.getResults());
                        commentAdapter.setReviewCount(result.getCount());
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    // On failure the adapter is only refreshed with whatever comments it already
                    // holds.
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
        // Voucher, promotion, panic, group and group-rule sections all start hidden here.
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
        // The progress bar shows and the real content stays hidden while the data loads.
        loadingBar2.setVisibility(View.VISIBLE);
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



        // When the supplyChain flag is true, the shop info area is hidden; otherwise it is shown.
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
        originPriceText = (TextView) rootView.findViewById(ViewIds.pre_sell_price);
        depositLayoutView = (TextView) rootView.findViewById(ViewIds.pre_sell_price_label);
        depositPriceView = (TextView) rootView.findViewById(ViewIds.pre_sell_reserve_price);
        preSellOriginalPrice = (TextView) rootView.findViewById(ViewIds.pre_sell_original_price);
        preSellOriginalPrice.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        preSellCountdownLabel = (TextView) rootView.findViewById(ViewIds.pre_sell_countdown_label);
        preSellCountdown = (CountdownView) rootView.findViewById(ViewIds.pre_sell_countdown);
        preSellRule = (TextView) rootView.findViewById(ViewIds.pre_sell_rule);
        preSellRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until product has been set, because the rule request needs
                // the mall id from it.
                if (product == null) return;
                CommonApiManager.getInstance().getPreSellRule(product.getMallObjectId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        try {
                            // result.bytes() consumes the response body, so it is read once here.
                            // A body that is not JSON, or has no "content" key, throws and falls
                            // into the catch below.
                            JSONObject object = new JSONObject(new String(result.bytes()));
                            String content = object.getString("content");
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            // The title reuses the group-rule action string, while the content
                            // comes from the pre-sale rule response.
                            intent.putExtra("intent_key_title", activity.getString(StringIds.pro_activity_detail_group_rule_action));
                            intent.putExtra("intent_key_content", content);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            // Any parse failure shows a toast built from the empty string resource
                            // instead of opening the page.
                            ToastUtils2.show(activity, StringIds.empty);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // The failure's Throwable is handed straight to the toast helper.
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

        // These calls run last, after every view field above is bound, so anything they start
        // finds the fields already set.
        initWebView(rootView);
        loadProduct(productId);
        loadVouchers();
        refreshDetails();
    }
}
