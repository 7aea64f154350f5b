/*
 * Shows the member levels as a swipeable card pager and lets the user buy a level that costs more
 * than their own. Startup runs onCreate, then checkAutoGetAndLoad, then loadMemberLevels, which
 * orders the levels into a chain and calls setupLevelPager. From there, updateLevelInfo fills the
 * details, the vouchers, the two product tabs and the benefit card image for the selected level. A
 * buy button leads through buyLevel, an optional balance dialog and payLevel to either PayActivity
 * or the success screen. Refreshing the member after payment reloads the levels, so the new
 * current level and its amount take effect. The callbacks share levels, currentLevelPosition,
 * selectedLevel and levelAmount.
 */
package com.ixdelin.mobile.appmaker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.appmaker.adapters.LevelCardAdapter;
import com.ixdelin.mobile.appmaker.adapters.VoucherAdapter;
import com.ixdelin.mobile.appmaker.fragments.ProductListFragment;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity2;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.common.adapters.FragmentTabAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.AutoGet;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.ScrollToBottomEvent;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PageTransformer;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.statusbar.StatusBarUtils;
import com.ixdelin.mobile.module.common.widget.HorizontalRecycleview;
import com.ixdelin.mobile.module.common.widget.HorizontalScrollListener;
import com.ixdelin.mobile.module.common.widget.VerticalNestedScrollView;
import com.ixdelin.mobile.module.common.widget.WrapHeightViewPager;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberLevelBenefitsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The level whose details are shown. updateLevelInfo sets it on each page change, buyLevel
     * sets it again, and the pay dialog and payLevel read its id, name and amount.
     */
    private MemberLevel selectedLevel;

    TextView levelNameText;
    TextView levelDurationText;
    TextView levelFeeText;
    ImageView backImage;
    TextView buySmallText;
    TextView buyLargeText;
    /**
     * Public; the scroll-to-bottom listener checks it for null before posting an event.
     */
    public WrapHeightViewPager productViewPager;


    private ViewPager headViewPager;
    private VerticalNestedScrollView scrollView;
    private Toolbar toolbar;
    private LinearLayoutCompat shipCardLayout;
    private LinearLayoutCompat voucherLayout;
    private ImageView cardImage;
    private CardView cardView;
    private HorizontalRecycleview voucherList;
    private LinearLayoutCompat productTabsLayout;
    private TabLayout tabLayout;


    private BottomSheetDialog balancePayDialog;

    /**
     * Read from the cached member JSON each time the pay dialog opens. Only balance is compared
     * with the level amount.
     */
    private long balance;
    private long integral;

    private ImageView balanceCheckIcon;
    private ImageView integralCheckIcon;
    private RelativeLayout integralPayLayout;
    private TextView integralText;
    private Button confirmPayButton;

    private boolean hasBalanceEnough;
    private boolean hasIntegralEnough;

    /**
     * Set in onActivityResult after a successful payment. The first member refresh that then
     * completes clears it and reloads the levels.
     */
    private boolean returnedFromPay;

    /**
     * Created on the first showProgress call and reused by later calls.
     */
    protected CommonDialog progressDialog;
    private LevelCardAdapter levelCardAdapter;
    private VoucherAdapter voucherAdapter;
    private FragmentTabAdapter productPagerAdapter;
    /**
     * Index of the selected product tab. It is kept by the product pager listener and used for the
     * scroll-to-bottom event and for refreshing only the visible product list.
     */
    private int productPosition;

    /**
     * Amount of the member's own level, in the same unit as MemberLevel.getAmount. It stays 0 when
     * the member's level is not in the loaded chain, so every paid level can then be bought.
     */
    public long levelAmount = 0;
    /**
     * Level id read from the cached member's "level.id". It is 0 when absent or not an Integer.
     */
    private int currentMemberLevelId;

    /**
     * Filled in chain order, starting at the level with no predecessor.
     */
    private List<MemberLevel> levels = new ArrayList<>();
    private List<MemberVoucher> vouchers = new ArrayList<>();
    /**
     * Index into levels of the shown card. It starts at 0 and keeps its old value when the
     * member's level is not found.
     */
    private int currentLevelPosition;

    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> productFragments = new ArrayList<>();

    /**
     * Passed to VoucherAdapter when it is built, so it must be decided in onCreate before
     * initVoucherList runs.
     */
    private boolean showVoucherAsGift;
    /**
     * Self reference that onDestroy nulls. Callbacks and the progress helpers check it so they do
     * no UI work after the activity is destroyed.
     */
    private MemberLevelBenefitsActivity activity;

    public int getProductPosition() {
        return productPosition;
    }

    /**
     * After destroy, activity is null and neither branch runs. A dialog that is already built is
     * only shown again if it is hidden.
     */
    public void showProgress() {
        if (progressDialog == null && activity != null) {
            progressDialog = new CommonDialog.LoadingDialogBuilder(activity)
                    .setLayout(R.layout.mcommon_dialog_progress_new)
                    .build();
            progressDialog.show();
        } else if (activity != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_member_level_benefit);
        activity = this;
        // The action bar is hidden because the layout supplies its own toolbar, which initViews
        // finds.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        //modify statusBar
        StatusBarUtils.setStatusBarStyle(this, true);

        {
            // Both resource integers at 1000 or more leave the screen on a fresh start. Otherwise
            // vouchers are shown as gifts exactly when business is below 1000, also after
            // recreation.
            if (getResources().getInteger(R.integer.business) >= 1000 &&
                    getResources().getInteger(R.integer.product) >= 1000) {
                if (savedInstanceState == null) {
                    // No return follows, so the init calls below still run while the activity is
                    // being left.
                    onBackPressed();
                }
            } else if (getResources().getInteger(R.integer.business) < 1000 &&
                    getResources().getInteger(R.integer.product) < 1000) {
                showVoucherAsGift = true;
            } else {
                showVoucherAsGift = getResources().getInteger(R.integer.business)
                        >= 1000 ? false : true;
            }
        }

        // The order matters: views must exist before the loaders below touch them, and
        // showVoucherAsGift is already set for initVoucherList. Loading starts last because its
        // callbacks fill these views.
        initViews();
        initCardViews();
        initVoucherList();
        initProductTabs();

        checkAutoGetAndLoad();
    }

    /**
     * Safe to call when no dialog was ever built or after destroy; it then does nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null && activity != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // mutate gives this toolbar its own drawable state, so the alpha of 0 makes only this
        // background transparent and leaves other users of the same resource unchanged.
        toolbar.getBackground().mutate().setAlpha(0);
        headViewPager = (ViewPager) findViewById(R.id.head_view_pager);
        levelNameText = (TextView) findViewById(R.id.tv_level_benefit_level_name);
        levelFeeText = (TextView) findViewById(R.id.tv_level_benefit_level_fee);
        levelDurationText = (TextView) findViewById(R.id.tv_level_benefit_level_duration_time);
        backImage = (ImageView) findViewById(R.id.iv_back);
        buySmallText = (TextView) findViewById(R.id.tv_level_benefit_level_buy_small);
        buyLargeText = (TextView) findViewById(R.id.tv_level_benefit_level_buy_large);
        // Alpha 0 only hides the large button visually. While VISIBLE it still receives clicks,
        // which go to the same buy handler.
        buyLargeText.setAlpha(0);

        scrollView = (VerticalNestedScrollView) findViewById(R.id.scroll_view_level_benefit);
        scrollView.setSmartScrollChangedListener(new VerticalNestedScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                ToastUtils2.log("接口调用--->onScrollToBottom");
                if (productViewPager != null) {
                    // Carries the selected product tab index so subscribers can tell which list
                    // the user scrolled to the bottom of.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ScrollToBottomEvent(getProductPosition()));
                }
            }
        });
        backImage.setOnClickListener(this);
        buySmallText.setOnClickListener(this);
        buyLargeText.setOnClickListener(this);
    }


    /**
     * Level loading always waits for the getAutoGet request to end, whether it succeeds or fails,
     * unless the supplyChain flag skips that request.
     */
    private void checkAutoGetAndLoad() {
        if (getResources().getBoolean(R.bool.supplyChain)) {  //供应链不获取优惠券
            loadMemberLevels();
            return;
        }
        CommonApiManager.getInstance().getAutoGet(new ApiCallbacks.ApiCallback<AutoGet>() {
            @Override
            public void onSuccess(AutoGet model) {
                handleAutoGet(model);
            }

            // The AutoGet result is not used; any answer just starts the level load.
            void handleAutoGet(AutoGet model) {
                loadMemberLevels();
            }

            @Override
            public void onFail(Throwable e) {
                loadMemberLevels();
            }
        });
    }

    private void loadMemberLevels() {
        CommonApiManager.getInstance().getMemberLevels(200, 0, "", new ApiCallbacks.ApiCallback<MaxResponse<MemberLevel>>() {
            @Override
            public void onSuccess(MaxResponse<MemberLevel> model) {
                handleMemberLevels(model);
            }

            void handleMemberLevels(MaxResponse<MemberLevel> response) {
                // A null activity means the screen was destroyed before the answer arrived, so
                // nothing is changed.
                if (activity == null) return;
                // Cleared before the null check, so a null response leaves levels empty and the
                // pager untouched.
                levels.clear();
                if (response != null) {
                    // Reset before reading, so a missing id or a non-Integer value such as a Long
                    // leaves 0.
                    currentMemberLevelId = 0;
                    Object memberLevelId = UserManager.getInstance().getMemberField(activity, "level", "id");
                    if (memberLevelId instanceof Integer) {
                        currentMemberLevelId = (int) memberLevelId;
                    }
                    int count = response.getCount();
                    List<MemberLevel> results = response.getResults();
                    levels.clear();

                    // Scans the first count results for a root level, one whose predecessor is 0,
                    // and keeps only the first root found.
                    for (int i = 0; i < count; i++) {
                        if (response.getResults().get(i).getBeforeMemberLevel() == 0) {
                            levels.add(results.get(i));
                            break;
                        }
                    }
                    // order the levels by following each level's predecessor
                    boolean isChange = !levels.isEmpty();
                    // Each pass appends the first result whose predecessor is the last level
                    // added, and the loop stops when a whole pass finds none. Example: results
                    // A(id 1, before 0), C(id 3, before 2), B(id 2, before 1) give [A], then B,
                    // then C, and no result has predecessor 3. Levels not reachable from the root
                    // are left out.
                    while (isChange) {
                        for (int j = 0; j < results.size(); j++) {
                            if (results.get(j).getBeforeMemberLevel() == levels.get(levels.size() - 1).getId()) {
                                levels.add(results.get(j));
                                break;
                            } else if (j == results.size() - 1) {
                                isChange = false;
                            }
                        }
                    }

                    // Finds the member's own level in the chain. In the example, a member on id 2
                    // gets position 1 and levelAmount set to B's amount.
                    for (int k = 0; k < levels.size(); k++) {
                        if (levels.get(k).getId() == currentMemberLevelId) {
                            currentLevelPosition = k;
                            levelAmount = levels.get(k).getAmount();
                            break;
                        }
                    }

                    // With an empty chain no pager is set up, and the detail views keep their
                    // layout defaults.
                    if (!levels.isEmpty()) {
                        setupLevelPager(levels);
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                // Without levels the screen has nothing to show, so it leaves after the toast.
                ToastUtils2.showToast(activity, "未获取到会员等级");
                onBackPressed();
            }
        });
    }


    /**
     * Builds a new adapter on every call, including the reload after payment, with the member's
     * level id passed in for the cards.
     */
    private void setupLevelPager(List<MemberLevel> levels) {
        levelCardAdapter = new LevelCardAdapter(activity, levels, currentMemberLevelId);
        headViewPager.setAdapter(levelCardAdapter);
        if (levels.size() > 1) {
            // The transformer is only applied when there is more than one card to swipe between.
            headViewPager.setPageTransformer(false, new PageTransformer());
        }
        headViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ToastUtils2.log("onPageSelected-->" + position);
                currentLevelPosition = position;
                updateLevelInfo();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // setCurrentItem on the page that is already current, such as 0 on first load, fires no
        // onPageSelected, so updateLevelInfo is called directly below to fill the details.
        headViewPager.setCurrentItem(currentLevelPosition);
        updateLevelInfo();
    }

    /**
     * Requires levels to be non-empty and currentLevelPosition within range; only setupLevelPager
     * and the page listener call it. Each call also starts a voucher request, a product refresh
     * and a card image load for the selected level.
     */
    public void updateLevelInfo() {
        ToastUtils2.log("mCurrentLevelPosition");
        selectedLevel = levels.get(currentLevelPosition);

        // A negative expire time means the fixed duration text is shown. Otherwise the
        // milliseconds are divided by 86,400,000 to give days, so 2,592,000,000 shows 30 days,
        // followed by " / ".
        if (selectedLevel.getExpireTime() < 0) {
            levelDurationText.setText(activity.getResources().getString(R.string.activity_level_benefit_member_duration));
        } else {
            levelDurationText.setVisibility(View.VISIBLE);
            levelDurationText.setText(String.format(activity.getResources().getString(R.string.time_days), selectedLevel.getExpireTime() / (24 * 60 * 60 * 1000)).concat(" / "));
        }

        // The amount is divided by 100 for display, so 9900 is formatted as 99.0 through the
        // string resource.
        String fee = DensityUtils.formatPrice(activity,
                String.format(activity.getResources().getString(R.string.acc_activity_my_voucher_value), selectedLevel.getAmount() / 100f));
        levelFeeText.setText(fee);
        levelNameText.setText(selectedLevel.getName());
        // Buying is offered only for a paid level above the member's current one. With levelAmount
        // 9900, a level at 19900 shows both buttons, while levels at 9900, 4900 or 0 hide them.
        if (selectedLevel.getAmount() > 0
                && selectedLevel.getAmount() > levelAmount) {
            buySmallText.setVisibility(View.VISIBLE);
            buyLargeText.setVisibility(View.VISIBLE);
        } else {
            buySmallText.setVisibility(View.INVISIBLE);
            buyLargeText.setVisibility(View.INVISIBLE);
        }
        loadVouchers(selectedLevel.getId());
        updateProductFragments(selectedLevel.getId());

        loadCardImage(selectedLevel.getMemberLevelInterestPicture());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();

        } else if (id == R.id.tv_level_benefit_level_buy_small || id == R.id.tv_level_benefit_level_buy_large) {
            // Guards against clicks made before levels are loaded or when the index is outside the
            // list.
            if (levels.size() > 0 && levels.size() > currentLevelPosition) {
                buyLevel(levels.get(currentLevelPosition));
            }
        }
    }

    private void initCardViews() {
        shipCardLayout = (LinearLayoutCompat) findViewById(R.id.layout_member_level_benefit_ship_card);
        cardImage = (ImageView) findViewById(R.id.iv_level_benefit_card);
        cardView = (CardView) findViewById(R.id.layout_level_benefit_card_view);
    }

    /**
     * The flag makes sure the adapter is built only once. It wraps the shared vouchers list, which
     * loadVouchers changes in place.
     */
    private void initVoucherList() {
        voucherLayout = (LinearLayoutCompat) findViewById(R.id.layout_level_benefit_voucher);
        if (!vouchersInitialized) {
            voucherList = (HorizontalRecycleview) findViewById(R.id.rv_level_benefit_voucher);
            voucherList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            voucherList.addOnScrollListener(new HorizontalScrollListener() {
                @Override
                public void onScrolled() {

                }
            });
            voucherAdapter = new VoucherAdapter(activity, vouchers, showVoucherAsGift);
            voucherList.setAdapter(voucherAdapter);
            vouchersInitialized = true;
        }
    }

    /**
     * Set once initVoucherList has built the voucher adapter.
     */
    private volatile boolean vouchersInitialized;

    /**
     * Each call replaces the contents of the shared vouchers list. A failure empties it and
     * refreshes the adapter, so vouchers from a previous level are not left showing.
     */
    public void loadVouchers(int levelId) {
        CommonApiManager.getInstance().getLevelVouchers(0, 400, levelId, new ApiCallbacks.ApiCallback<List<MemberVoucher>>() {

            @Override
            public void onSuccess(List<MemberVoucher> model) {
                handleVouchers(model);
            }

            void handleVouchers(List<MemberVoucher> response) {
                // Cleared before the null check, so a null response also empties the list.
                if (vouchers.size() > 0)
                    vouchers.clear();
                if (response != null) {
                    vouchers.addAll(response);
                    voucherAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Throwable e) {
                vouchers.clear();
                voucherAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * An empty url hides the card section. Otherwise the bitmap is scaled to the screen width
     * minus 22dp and the view height is set to match.
     */
    public void loadCardImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            shipCardLayout.setVisibility(View.VISIBLE);
            Glide.with(activity).asBitmap().load(ImageUrlUtils.getImageUrl(activity, url, -1, 0)).apply(ImageSlideViewerActivity2.requestOptions).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                    // Example: a 1080px screen at density 3 loses 66px, so the target width is
                    // 1014. A 500x250 image then gets scale 2.028 and a height of 507.
                    int screenWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 22);
                    int height = resource.getHeight();
                    int width = resource.getWidth();
                    float scale = 0;
                    // A zero width leaves scale at 0. Any exception thrown while creating the
                    // scaled bitmap is logged, and the image is not set.
                    if (width != 0) {
                        scale = (float) screenWidth / width;//按比例计算图片的高度
                    }
                    int targetHeight = (int) (height * scale);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardImage.getLayoutParams();
                    layoutParams.height = targetHeight;
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);
                        cardImage.setLayoutParams(layoutParams);
                        cardImage.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        ToastUtils2.logError(e.getMessage());
                    }

                }
            });
        } else {
            shipCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds two product tabs backed by ProductListFragment instances 0 and 1, with fixed titles,
     * on the shared productFragments list.
     */
    private void initProductTabs() {
        productTabsLayout = (LinearLayoutCompat) findViewById(R.id.layout_benefit_product);
        tabTitles.add("特价商品");
        tabTitles.add("专属商品");
        tabLayout = (TabLayout) findViewById(R.id.tab_level_benefit_product);
        productViewPager = (WrapHeightViewPager) findViewById(R.id.vp_level_benefit_product);
        productFragments.clear();
        productFragments.add(ProductListFragment.newInstance(0));
        productFragments.add(ProductListFragment.newInstance(1));
        productPagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), productFragments, tabTitles);
        productViewPager.setAdapter(productPagerAdapter);
        productViewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(productViewPager);
        productPagerAdapter.notifyDataSetChanged();

        // Custom views are attached after setupWithViewPager, because that call rebuilds the tabs
        // from the adapter and would drop views set earlier.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = createTabView(i);
                tab.setCustomView(view);
            }
        }
        // Restyles the custom view on each selection change. The first tab starts bold in
        // createTabView because page 0 is the one selected at startup.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    setTabSelected(tab, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    setTabSelected(tab, false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        productViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Remembers the new tab and refreshes only that list. requestLayout asks the pager
                // to measure itself again for the page now shown.
                productPosition = position;
                ((ProductListFragment) productFragments.get(productPosition)).refreshData();
                productViewPager.requestLayout();
                ToastUtils2.log("mProductViewpager-->onPageSelected-->" + productPosition);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Inflated without a parent. Position 0 gets the selected style so it matches the initial page
     * 0.
     */
    private View createTabView(int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.mcommon_tab_text_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_tab_item);
        tv.setText(tabTitles.get(position));
        if (position == 0) {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextColor(Color.parseColor("#333333"));
        }
        return view;
    }

    /**
     * Bold dark text marks the selected tab and normal grey text the others. The text is reset
     * from the tab title, which comes from the adapter.
     */
    private void setTabSelected(TabLayout.Tab tab, boolean isSelected) {
        if (isSelected) {
            TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_item);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setText(tab.getText());
        } else {
            TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_item);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setText(tab.getText());
        }
    }


    /**
     * Every fragment gets the new level id, but only the visible one refreshes now. The other one
     * refreshes when its tab is selected through the page listener.
     */
    public void updateProductFragments(final int levelId) {
        for (int i = 0; i < productFragments.size(); i++) {
            ((ProductListFragment) productFragments.get(i)).setLevelId(levelId);
        }
        ((ProductListFragment) productFragments.get((productPosition))).refreshData();
    }

    /**
     * Does nothing without a stored member id, which also leaves returnedFromPay set.
     */
    private void refreshUserInfo() {
        String userId = UserManager.getInstance().getMemberId(activity);
        if (TextUtils.isEmpty(userId)) return;
        CommonApiManager.getInstance().getMemberInfo(userId, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody model) {
                handleUserInfo(model);
            }

            void handleUserInfo(ResponseBody response) {
                try {
                    // The fetched member JSON is given the current session token before it is
                    // saved. Any parsing or saving error is ignored, but the reload after payment
                    // still follows.
                    JSONObject data = new JSONObject(new String(response.bytes()));
                    data.put("sessionToken", UserManager.getInstance().getSessionToken(activity));
                    // Records whether saving worked, so the delayed retry in onActivityResult can
                    // skip a second fetch.
                    userInfoRefreshed = UserManager.getInstance().saveMember(activity, data);
                } catch (Exception e) {
                }
                if (returnedFromPay) {
                    // Cleared before reloading, so a second completed refresh, such as the delayed
                    // one, does not reload the levels again.
                    returnedFromPay = false;
                    checkAutoGetAndLoad();
                }
            }

            // A failure changes nothing, so returnedFromPay stays set and the delayed retry can
            // still do the reload.
            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    private void buyLevel(MemberLevel level) {
        if (level == null) {
            return;
        }
        selectedLevel = level;
        // Levels that support balance payment open the method chooser; others go straight to
        // third-party payment in mode 0.
        if (selectedLevel.isSupportBalancePay()) {
            showBalancePayDialog();
        } else {
            payLevel(0);
        }
    }

    /**
     * Builds a new dialog each time. payType is reset to -1 so a choice made in an earlier dialog
     * does not carry over.
     */
    private void showBalancePayDialog() {
        payType = -1;
        balancePayDialog = new BottomSheetDialog(activity);
        View dialogView = View.inflate(this, R.layout.mcommon_view_level_buy_type,
                null);
        TextView moneyText = (TextView) dialogView.findViewById(R.id.tv_money);
        RelativeLayout balanceLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_balance_pay);
        integralPayLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_integral_pay);
        // The integral row is always hidden, so only balance and third-party payment can be
        // picked.
        integralPayLayout.setVisibility(View.GONE);
        RelativeLayout thirdPayLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_third_pay);
        TextView balanceText = (TextView) dialogView.findViewById(R.id.tv_balance);
        integralText = (TextView) dialogView.findViewById(R.id.tv_integral);
        confirmPayButton = (Button) dialogView.findViewById(R.id.btn_confirm_pay);
        balanceCheckIcon = (ImageView) dialogView.findViewById(R.id.iv_balance);
        integralCheckIcon = (ImageView) dialogView.findViewById(R.id.iv_integral);

        balanceCheckIcon.setImageResource(R.mipmap.ic_pay_normal);
        integralCheckIcon.setImageResource(R.mipmap.ic_pay_normal);
        moneyText.setText(DensityUtils.formatPrice(activity, String.format(getString(R.string.acc_activity_my_voucher_value), selectedLevel.getAmount() / 100f)));
        setPayIconState(balanceCheckIcon, false);
        setPayIconState(integralCheckIcon, false);
        thirdPayLayout.setOnClickListener(payClickListener);
        confirmPayButton.setOnClickListener(payClickListener);
        hasBalanceEnough = false;
        hasIntegralEnough = false;
        final JSONObject user = UserManager.getInstance().getMemberJson(activity);
        if (user != null) {
            try {
                // A missing key throws and skips the rest of this block, leaving both flags false.
                balance = user.getLong("balance");
                integral = user.getLong("integral");
                // Balance must be positive and cover the full amount: a balance of 10000 for a
                // 9900 level makes the row clickable and enables confirm. Even then, payType stays
                // -1 until the row is tapped.
                if (balance > 0 && balance >= selectedLevel.getAmount()) {
                    balanceLayout.setOnClickListener(payClickListener);
                    setPayIconState(balanceCheckIcon, true);
                    hasBalanceEnough = true;
                    confirmPayButton.setEnabled(true);
                } else {
                    balanceText.setText(getString(R.string.cashier_balance_less));
                    balanceText.setTextColor(getResources().getColor(R.color.unable_text_color));
                    confirmPayButton.setEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        balancePayDialog.setContentView(dialogView);
        balancePayDialog.show();
    }

    /**
     * -1 means no choice yet, 1 balance and 2 integral. Confirm only pays for 1.
     */
    private int payType = -1;
    /**
     * Shared by the balance row, the third-party row and the confirm button. A mutated drawable is
     * used so the highlight tint does not change other uses of the same icon.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.ic_pay_selected).mutate();
            drawable.setColorFilter(getResources().getColor(
                    R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            int id = v.getId();
            if (id == R.id.rl_balance_pay) {
                balanceCheckIcon.setImageDrawable(drawable);
                payType = 1;

            } else if (id == R.id.rl_integral_pay) {
                integralCheckIcon.setImageDrawable(drawable);
                payType = 2;

            } else if (id == R.id.rl_third_pay) {
                // Third-party payment starts at once from the row tap, without the confirm button.
                balancePayDialog.dismiss();
                payLevel(0);

            } else if (id == R.id.btn_confirm_pay) {
                // Confirm does nothing but show a toast until a row has been picked.
                if (payType == -1) {
                    ToastUtils2.showToast(activity, getString(R.string.activity_order_confirm_no_pay_chose));
                    return;
                }
                balancePayDialog.dismiss();
                if (payType == 1) {
                    payLevel(1);
                }

            }
        }
    };

    /**
     * The same icon is tinted with the major color when the method can be used and with the
     * disabled text color otherwise. mutate keeps the tint local to this view.
     */
    private void setPayIconState(ImageView checkIconView, boolean valid) {
        Drawable drawable = getResources().getDrawable(
                R.mipmap.ic_pay_normal).mutate();
        if (valid) {
            drawable.setColorFilter(getResources().getColor(
                    R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable.setColorFilter(getResources().getColor(
                    R.color.unable_text_color), PorterDuff.Mode.SRC_ATOP);
        }
        checkIconView.setImageDrawable(drawable);
    }


    /**
     * Mode 0 charges the full amount to third-party payment and mode 1 to balance. For an amount
     * of 9900, mode 0 sends balanceFee 0 and thirdPartPrice 9900, and mode 1 the reverse. A JSON
     * error is only printed, and the request is still sent.
     */
    private void payLevel(final int mode) {
        showProgress();
        JSONObject json = new JSONObject();
        try {
            json.put("levelId", selectedLevel.getId());
            json.put("memberId", UserManager.getInstance().getMemberId(activity));
            json.put("payPrice", selectedLevel.getAmount());
            json.put("totalPrice", selectedLevel.getAmount());
            if(0==mode){
                json.put("balanceFee", 0);
                json.put("thirdPartPrice", selectedLevel.getAmount());
            }else if(1==mode){
                json.put("balanceFee", selectedLevel.getAmount());
                json.put("thirdPartPrice", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonApiManager.getInstance().buyMemberLevel(json.toString(), new ApiCallbacks.ApiCallback<MemberLevelBuy>() {
            @Override
            public void onSuccess(MemberLevelBuy model) {
                handleBuyResult(model);
            }

            void handleBuyResult(MemberLevelBuy response) {
                // Mode 0 needs both an order id and a bill number. A positive payPrice opens
                // PayActivity with request code 18, which onActivityResult checks. Otherwise
                // nothing is left to pay, so the success screen opens and the member is refreshed.
                if (mode == 0) {
                    if (response != null && !TextUtils.isEmpty(response.getId()) && !TextUtils.isEmpty(response.getBillNum())) {
                        if (response.getPayPrice() > 0) {
                            Intent intent = new Intent(activity, PayActivity.class);
                            intent.putExtra("orderId", response.getId());
                            intent.putExtra("objectId", response.getId());
                            intent.putExtra("bilNum", response.getBillNum());
                            intent.putExtra("order_price", response.getPayPrice());
                            intent.putExtra("payType", 18);
                            intent.putExtra("order_subject", selectedLevel.getName());
                            startActivityForResult(intent, 18);
                        } else {
                            startActivity(new Intent(activity, PaySuccessActivity.class));
                            refreshUserInfo();
                        }
                    } else {
                        ToastUtils2.showToastRes(activity, R.string.text_buy_fail);
                    }
                } else {
                    // Balance mode (1) opens the success screen without looking at the response.
                    startActivity(new Intent(activity, PaySuccessActivity.class));
                    refreshUserInfo();
                }
                dismissProgress();
            }

            @Override
            public void onFail(Throwable e) {
                dismissProgress();
                // The error toast appears only when checkNetwork(true) returns true.
                if (checkNetwork(true)) {
                    ToastUtils2.showError(activity, e);
                }
            }
        });
    }

    /**
     * Written by the member refresh callback and read by the delayed retry runnable.
     */
    private volatile boolean userInfoRefreshed;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity. onDestroy clears its pending retry.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, and 18 is the request code used when PayActivity is started.
        if (requestCode == 18 && resultCode == -1) {
            startActivity(new Intent(this, PaySuccessActivity.class));
            returnedFromPay = true;
            // Refreshes the member at once and again after 3 s, but only if no refresh has stored
            // the member yet. Reloading the levels after the refresh then picks up the new current
            // level and its amount for the buy buttons.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!userInfoRefreshed) {
                        refreshUserInfo();
                    }
                }
            }, 3000L);
            refreshUserInfo();
        }
    }


    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        refreshHandler.removeCallbacksAndMessages(null);
        if (activity != null)
            activity = null;
        super.onDestroy();
    }
}
