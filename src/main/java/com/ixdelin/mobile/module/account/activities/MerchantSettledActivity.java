/*
 * Runs a merchant application screen: it checks login and location, then either shows an existing
 * application read-only with its fee state, or leads the user through a four-page form and submits
 * it. onCreate binds the views, and checkSettledState then starts two requests at once, one for
 * the saved application and one for the cashier desk. A missing application or id 0 leads to
 * permission requests, one location request and the step pager; an existing one is drawn by
 * showSettledStatus, and a fetched ShopProtocol then feeds showDepositInfo. The public
 * setCurrentStep, getDraftSettled and submitSettled expose the pager, the draft and submission to
 * callers outside the class; submitting records the returned id and shows a submitted page that
 * may offer payment through loadCashDetail and PayActivity. The fields settledInfo, shopProtocol,
 * applyId, resubmitting and needReload carry state between these asynchronous callbacks.
 */
package com.ixdelin.mobile.module.account.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.SettledStepAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.CategorySelectedEvent;
import com.ixdelin.mobile.module.account.models.MerchantSettled;
import com.ixdelin.mobile.module.account.models.ShopProtocol;
import com.ixdelin.mobile.module.account.models.ShopProtocolCashDetail;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.AddressUtils;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CashierDeskInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;
import com.ixdelin.mobile.module.common.widget.PicRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入驻申请页面
 */
public class MerchantSettledActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Picture lists for the read-only status page; initViews turns editing off on each one, and
     * showSettledStatus clears and refills them from settledInfo.
     */
    private PicRecyclerView logoPicView;
    private PicRecyclerView shopPicsView;
    private PicRecyclerView identityPicView;
    private PicRecyclerView licencePicView;
    private PicRecyclerView otherPicView;
    private Button resubmitButton;
    private View shopImagesLayout;
    private View licenceLayout;
    private View identityLayout;
    private View otherLayout;
    /**
     * scrollView, submittedLayout, stepPager and loadingLayout are the main panels; each screen
     * method hides the others and shows one, so a new panel must be added to every one of those
     * visibility switches.
     */
    private View scrollView;
    private View submittedLayout;
    private View loadingLayout;
    private View statusLayout;
    private View progressBar;
    private TextView emptyText;
    private TextView statusText;
    private TextView statusDescText;
    private TextView otherAboutText;

    /**
     * Fee block of the status page, filled by showDepositInfo from the fee statuses in settledInfo
     * and the fee flags and prices in shopProtocol.
     */
    private LinearLayout depositLayout;
    private TextView securityDepositValue;
    private TextView payDepositText;
    private Button payDepositButton;
    private TextView contributeText;
    private TextView applyText;
    private TextView totalMoneyText;
    private TextView lookStatusText;
    private TextView applyRefundText;

    /**
     * Created anew on each checkSettledState call as a non-cancelable dialog; submitSettled and
     * loadCashDetail show it, and their callbacks must dismiss it because the user cannot.
     */
    private Dialog loadingDialog;
    private View businessRangeLayout;
    private View shopAddressLayout;
    private TextView businessRangeText;
    private TextView shopAddressText;
    private AutoNextLineLayout areaLayout;

    private View businessAreaLayout;
    private EditText shopNameEdit;

    private EditText shopDescEdit;
    private EditText shopBossEdit;
    private EditText phoneEdit;
    private EditText detailAddressEdit;
    private Toolbar toolbar;

    private NoScrollViewPager stepPager;

    /**
     * Replaced on each startLocation call that has no cached location, and destroyed and cleared
     * in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Static, so a successful location result outlives this activity instance; once it is set,
     * startLocation skips locating and goes straight to the form.
     */
    public static AMapLocation lastLocation;

    private MerchantSettled settledInfo;//申请入驻信息
    private MerchantSettled draftSettled;//用于表单->请注意，这里是草稿入驻信息
    /**
     * First result of the cashier desk request; it stays null if that request fails or returns no
     * results.
     */
    private CashierDeskInfo cashierDeskInfo;
    private boolean resubmitting;//申请退款后，重新加载时标记为退款中
    /**
     * Id passed to the cash detail request; it is taken from a loaded application's id or from the
     * id field of the submit response, and kept unchanged when the load returns null.
     */
    private String applyId;
    /**
     * Null until loadShopProtocol succeeds; the two visibility checks return false while it is
     * null, and showDepositInfo is only reached from the protocol success callback, after this is
     * set.
     */
    private ShopProtocol shopProtocol;
    private boolean needReload;//是否为重新申请
    private TextView earnestMoneyValue;//保证金
    /**
     * Rows of the status page fee block, one per fee, that showDepositInfo shows or hides.
     */
    private RelativeLayout t_rl_earnest_money, t_rl_annual_fee;
    private TextView annualFeeValue;//年费
    private RelativeLayout earnestMoneyLayout, annualFeeRowLayout;
    private TextView earnestMoneyBenefitText, annualFeeBenefitText;//保证金数值和年费数值

    /**
     * Section that lists the saved mall categories as tags; showSettledStatus hides it when there
     * are none.
     */
    LinearLayout categoryContainer;
    AutoNextLineLayout categoryLayout;

    /**
     * Order matters: initViews must bind every view before checkSettledState toggles their
     * visibility, and the toolbar must exist before the pager listener writes its title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_merchant_settled);
        initToolbar();
        initViews();
        checkSettledState();
    }

    /**
     * The navigation arrow goes through onBackPressed, so it steps back through the form pages the
     * same way the system back key does.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, getString(R.string.text_merchant_settled));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds every view, makes all picture lists read-only, wires the step pager and click
     * handlers, and ends with only the loading panel visible.
     */
    private void initViews() {
        scrollView = findViewById(R.id.scroll_view);
        submittedLayout = findViewById(R.id.ll_submited);

        loadingLayout = findViewById(R.id.ll_loading);
        statusLayout = findViewById(R.id.ll_status);
        statusText = (TextView) findViewById(R.id.tv_status);
        statusDescText = (TextView) findViewById(R.id.tv_status_desc);
        logoPicView = (PicRecyclerView) findViewById(R.id.prv_logo);
        logoPicView.setEditable(false);
        shopNameEdit = (EditText) findViewById(R.id.et_shop_name);

        shopDescEdit = (EditText) findViewById(R.id.et_shop_desc);
        businessRangeLayout = findViewById(R.id.ll_business_range);
        businessRangeText = (TextView) findViewById(R.id.tv_business_range);
        shopAddressLayout = findViewById(R.id.ll_shop_address);
        shopAddressText = (TextView) findViewById(R.id.tv_shop_address);
        detailAddressEdit = (EditText) findViewById(R.id.et_shop_detail_address);
        shopBossEdit = (EditText) findViewById(R.id.et_shop_boss);
        phoneEdit = (EditText) findViewById(R.id.et_phone);

        resubmitButton = (Button) findViewById(R.id.btn_resubmit);
        lookStatusText = (TextView) findViewById(R.id.tv_look_status);
        progressBar = findViewById(R.id.progress_bar);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        shopImagesLayout = findViewById(R.id.ll_shop_images);
        shopPicsView = (PicRecyclerView) findViewById(R.id.prv_images);

        businessAreaLayout = findViewById(R.id.ll_business_area);
        areaLayout = (AutoNextLineLayout) findViewById(R.id.auto_next_layout);

        licenceLayout = findViewById(R.id.ll_licence);
        licencePicView = (PicRecyclerView) findViewById(R.id.prv_licence);
        identityLayout = findViewById(R.id.ll_identity);
        identityPicView = (PicRecyclerView) findViewById(R.id.prv_identity);
        otherLayout = findViewById(R.id.ll_other);
        otherPicView = (PicRecyclerView) findViewById(R.id.prv_other);
        otherAboutText = (TextView) findViewById(R.id.tv_other_about);

        applyText = (TextView) findViewById(R.id.tv_apply_text);
        payDepositButton = (Button) findViewById(R.id.btn_pay_deposit);
        depositLayout = (LinearLayout) findViewById(R.id.ll_deposit);
        securityDepositValue = (TextView) findViewById(R.id.tv_security_deposit);
        contributeText = (TextView) findViewById(R.id.tv_contribute);
        payDepositText = (TextView) findViewById(R.id.tv_pay_deposit);
        categoryContainer = (LinearLayout) findViewById(R.id.shop_category_content);
        categoryLayout = (AutoNextLineLayout) findViewById(R.id.anl_category);
        applyRefundText = (TextView) findViewById(R.id.tv_apply_refund);
        t_rl_earnest_money = (RelativeLayout) findViewById(R.id.t_rl_earnest_money);
        earnestMoneyValue = (TextView) findViewById(R.id.t_earnest_money_value);
        annualFeeValue = (TextView) findViewById(R.id.t_annual_fee_value);
        t_rl_annual_fee = (RelativeLayout) findViewById(R.id.t_rl_annual_fee);

        totalMoneyText = (TextView) findViewById(R.id.tv_money);
        earnestMoneyLayout = (RelativeLayout) findViewById(R.id.rl_earnest_money);
        earnestMoneyBenefitText = (TextView) findViewById(R.id.tv_earnest_money_value);
        annualFeeRowLayout = (RelativeLayout) findViewById(R.id.rl_annual_fee);
        annualFeeBenefitText = (TextView) findViewById(R.id.tv_annual_fee_value);
        shopPicsView.setEditable(false);
        licencePicView.setEditable(false);
        identityPicView.setEditable(false);
        otherPicView.setEditable(false);

        stepPager = (NoScrollViewPager) findViewById(R.id.nvp_step);
        // A limit of 4 keeps pages up to four positions from the current one attached, which
        // covers steps 0 to 3 used by setCurrentStep, so moving between steps does not rebuild
        // their views.
        stepPager.setOffscreenPageLimit(4);
        SettledStepAdapter settledStepAdapter = new SettledStepAdapter(getSupportFragmentManager());
        stepPager.setAdapter(settledStepAdapter);
        stepPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so position 2 gives "3/4" followed by the settled title
                // string.
                toolbar.setTitle((position + 1) + "/4" + getString(R.string.text_merchant_settled));
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each registered view is dispatched by id in onClick; the refund text is not registered
        // here but in showDepositInfo, only when that link is shown.
        businessRangeLayout.setOnClickListener(this);
        shopAddressLayout.setOnClickListener(this);
        resubmitButton.setOnClickListener(this);
        lookStatusText.setOnClickListener(this);
        payDepositButton.setOnClickListener(this);
        payDepositText.setOnClickListener(this);

        // Start state: only the loading panel is visible until a load or the location check
        // decides which panel follows.
        scrollView.setVisibility(View.GONE);
        submittedLayout.setVisibility(View.GONE);
        stepPager.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onCreate, from the status link and after a successful payment for an earlier
     * application. A user who must log in is sent to the login screen and this activity finishes
     * without loading anything; without location available, the loading panel shows the empty text
     * instead of the spinner and no request is made.
     */
    private void checkSettledState() {
        // Each call builds a fresh dialog that back and outside taps cannot close, so every show
        // must be paired with a dismiss in its request callback.
        loadingDialog = ToastUtils.createLoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        if (UserManager.getInstance().needLogin(MerchantSettledActivity.this)) {
            LoginNavigator.startLogin(MerchantSettledActivity.this);
            finish();
            return;
        }

        if (!LocationUtils.isAvailable(this)) {
            scrollView.setVisibility(View.GONE);
            stepPager.setVisibility(View.GONE);
            submittedLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            // These run at the same time; their callbacks write different fields, so their
            // completion order does not matter.
            loadSettledInfo();
            loadCashierDesk();
        }
    }

    /**
     * Puts the spinner up, then fetches the saved application. A null result or id 0 means no
     * application yet and leads to the permission request; otherwise the status page is drawn and
     * the protocol fetched with no dialog, which routes its success to showDepositInfo.
     */
    private void loadSettledInfo() {
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        stepPager.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        submittedLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        AccountApi.getInstance().getMerchantSettled(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onSettledLoaded((MerchantSettled) response);
            }


            public void onSettledLoaded(MerchantSettled settledInfo) {
                MerchantSettledActivity.this.settledInfo = settledInfo;
                if (resubmitting) {//申请退款后，已缴纳的费用标记为退款中
                    // Refund is marked in progress only when one fee has status 2; e.g. margin
                    // status 2 sets refund status 1, which later hides the refund link and labels
                    // the fee with code 5. The flag is cleared either way, so it affects only the
                    // first load after a refund request.
                    if (settledInfo != null && (settledInfo.getMarginPriceStatus() == 2 || settledInfo.getAnnualMoneyStatus() == 2)) {
                        MerchantSettledActivity.this.settledInfo.setMarginRefundStatus(1);
                    }
                    resubmitting = false;
                }

                // A null result keeps the previous applyId, so an id recorded by an earlier submit
                // is not lost.
                applyId = settledInfo == null ? applyId : String.valueOf(settledInfo.getId());

                if (MerchantSettledActivity.this.settledInfo == null || MerchantSettledActivity.this.settledInfo.getId() == 0) {//没有申请入驻
                    requestPermissions();
                } else {
                    showSettledStatus();
                    loadShopProtocol(null);
                }
            }

            @Override
            public void onFail(Throwable error) {
                progressBar.setVisibility(View.GONE);
                if (isNetworkAvailable()) {
                    ToastUtils2.showError(MerchantSettledActivity.this, error);
                }
            }
        });
    }

    /**
     * Used by the location callback; it hides only the loading panel, leaving showFirstStep to
     * switch the other panels.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 商户入驻信息回显
     */
    private void showSettledStatus() {
        // Requires settledInfo to be non-null, which loadSettledInfo ensures by calling this only
        // for a non-zero id. Every field is filled and disabled, and the range and address rows
        // are disabled too, so the page cannot be edited.
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.text_apply_status);
        statusLayout.setVisibility(View.VISIBLE);

        // Scroll is reset so a page redrawn after a refund reload starts at the top.
        scrollView.scrollTo(0, 0);

        // Resubmit is hidden first and shown only for status 0; a status other than 0, 1 or 2
        // leaves the status text empty.
        resubmitButton.setVisibility(View.GONE);
        int status = settledInfo.getExamineState();
        String statusString = "";
        if (status == 0) {//被拒绝了
            statusString = getString(R.string.text_apply_status_fail);
            resubmitButton.setVisibility(View.VISIBLE);
        } else if (status == 1) {//待审核
            statusString = getString(R.string.text_apply_status_wait);
        } else if (status == 2) {//已通过
            statusString = getString(R.string.text_apply_status_success);
        }
        statusText.setText(statusString);
        otherAboutText.setVisibility(View.GONE);

        // Remarks show only for status 0 with non-empty text; resubmit clears them to an empty
        // string.
        if (status == 0 && !TextUtils.isEmpty(settledInfo.getRemarks())) {
            statusDescText.setVisibility(View.VISIBLE);
            statusDescText.setText(settledInfo.getRemarks());
        } else {
            statusDescText.setVisibility(View.GONE);
        }

        // A null logo becomes an empty string, so addPictures always gets a one-element list
        // without a null entry.
        String logo = settledInfo.getLogo();
        if (TextUtils.isEmpty(logo)) {
            logo = "";
        }
        // Every picture list is cleared before it is filled, so redrawing this page does not
        // duplicate pictures.
        logoPicView.clearPictures();
        logoPicView.addPictures(Arrays.asList(logo));
        logoPicView.setupAdapter();

        shopNameEdit.setText(settledInfo.getShopName());
        shopNameEdit.setEnabled(false);
        businessRangeText.setText(settledInfo.getSellScope());
        businessRangeLayout.setEnabled(false);
        DebugLog.log();
        // Categories and business areas are drawn as tags with the delete icon hidden; old tags
        // are removed first so a redraw does not append duplicates.
        if (settledInfo.getMallCategories() != null && settledInfo.getMallCategories().size() > 0) {
            categoryContainer.setVisibility(View.VISIBLE);
            categoryLayout.removeAllViews();
            for (CategorySelectedEvent bean : settledInfo.getMallCategories()) {
                View tagView = LayoutInflater.from(this).inflate(R.layout.maccount_view_merchant_area_selected_item, null);
                TextView tagText = (TextView) tagView.findViewById(R.id.tv);
                ImageView deleteImg = (ImageView) tagView.findViewById(R.id.iv_delete);
                tagText.setText(bean.getName());
                deleteImg.setVisibility(View.GONE);
                categoryLayout.addView(tagView);
            }
            categoryLayout.setVisibility(View.VISIBLE);
        } else {
            categoryContainer.setVisibility(View.GONE);
        }

        shopDescEdit.setText(settledInfo.getShopDesc());
        shopDescEdit.setEnabled(false);
        // AddressUtils turns the stored address object into the display text.
        shopAddressText.setText(AddressUtils.formatAddress(settledInfo.getShopAddress()));
        shopAddressLayout.setEnabled(false);
        detailAddressEdit.setText(settledInfo.getDetailedAddress());
        detailAddressEdit.setEnabled(false);
        shopBossEdit.setText(settledInfo.getOperator());
        shopBossEdit.setEnabled(false);
        phoneEdit.setText(settledInfo.getPhoneNumber());
        phoneEdit.setEnabled(false);

        List<MerchantSettled.BusinessArea> rangeBeanListList = settledInfo.getSellArea();
        if (rangeBeanListList != null && rangeBeanListList.size() > 0) {
            businessAreaLayout.setVisibility(View.VISIBLE);
            areaLayout.removeAllViews();
            for (MerchantSettled.BusinessArea bean : rangeBeanListList) {
                View tagView = LayoutInflater.from(this).inflate(R.layout.maccount_view_merchant_area_selected_item, null);
                TextView tagText = (TextView) tagView.findViewById(R.id.tv);
                ImageView deleteImg = (ImageView) tagView.findViewById(R.id.iv_delete);
                deleteImg.setVisibility(View.GONE);
                tagText.setText(bean.getName());
                areaLayout.addView(tagView);
            }
        } else {
            businessAreaLayout.setVisibility(View.GONE);
        }

        // Each picture section below follows one rule: hidden when its list is null or empty, or
        // its string is empty, and filled otherwise.
        List<String> shopPics = settledInfo.getShopPics();
        shopPicsView.clearPictures();
        if (shopPics != null && shopPics.size() > 0) {
            shopImagesLayout.setVisibility(View.VISIBLE);
            shopPicsView.addPictures(shopPics);
            shopPicsView.setupAdapter();
        } else {
            shopImagesLayout.setVisibility(View.GONE);
        }

        String licence = settledInfo.getBusinessLicense();
        licencePicView.clearPictures();
        if (TextUtils.isEmpty(licence)) {
            licenceLayout.setVisibility(View.GONE);
        } else {
            licenceLayout.setVisibility(View.VISIBLE);
            licencePicView.addPictures(Arrays.asList(licence));
            licencePicView.setupAdapter();
        }

        List<String> idPicList = settledInfo.getIdentityCard();
        identityPicView.clearPictures();
        if (idPicList != null && idPicList.size() > 0) {
            identityLayout.setVisibility(View.VISIBLE);
            identityPicView.addPictures(idPicList);
            identityPicView.setupAdapter();
        } else {
            identityLayout.setVisibility(View.GONE);
        }

        List<String> otherPics = settledInfo.getAdditionalPics();
        otherPicView.clearPictures();
        if (otherPics != null && otherPics.size() > 0) {
            otherLayout.setVisibility(View.VISIBLE);
            otherPicView.addPictures(otherPics);
            otherPicView.setupAdapter();
        } else {
            otherLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 展示保证金
     */
    private void showDepositInfo() {
        // Callers must have loaded both settledInfo and shopProtocol. The block stays hidden only
        // when both fee statuses are 0 and the protocol requires neither fee; the other cases fall
        // into the approved-but-unpaid branch, the paid-or-required branch, or a final hide.
        if (settledInfo.getMarginPriceStatus() == 0 && settledInfo.getAnnualMoneyStatus() == 0 && !shopProtocol.isDepositFlag() && !shopProtocol.isAnnualMoneyFlag()) {
            //有免缴特权  隐藏
            depositLayout.setVisibility(View.GONE);
        } else {
            // depositVal sums the amounts of the rows shown and becomes the total in
            // securityDepositValue.
            long depositVal = 0;
            // Branch for a required fee that is still at status 0 after examine state 2: only fees
            // whose status is not 0 get a row and count toward the total. E.g. margin status 2
            // with price 500 and annual status 0 shows one row and a total of 500; the pay and
            // status labels are hidden.
            if ((shopProtocol.isDepositFlag() || shopProtocol.isAnnualMoneyFlag()) && (settledInfo.getMarginPriceStatus() == 0 || settledInfo.getAnnualMoneyStatus() == 0) && settledInfo.getExamineState() == 2) {
                depositLayout.setVisibility(View.VISIBLE);
                if (settledInfo.getMarginPriceStatus() != 0) {
                    t_rl_earnest_money.setVisibility(View.VISIBLE);
                    earnestMoneyValue.setText(String.format(getString(R.string.account_shop_deposit), DensityUtils.formatPrice(settledInfo.getMarginPrice())));
                    depositVal += settledInfo.getMarginPrice();
                }
                if (settledInfo.getAnnualMoneyStatus() != 0) {
                    t_rl_annual_fee.setVisibility(View.VISIBLE);
                    annualFeeValue.setText(String.format(getString(R.string.account_shop_deposit), DensityUtils.formatPrice(settledInfo.getAnnualMoney())));
                    depositVal += settledInfo.getAnnualMoney();
                }

                securityDepositValue.setText(String.format(getString(R.string.account_shop_deposit), DensityUtils.formatPrice(depositVal)));
                payDepositText.setVisibility(View.GONE);
                contributeText.setVisibility(View.GONE);
            } else if (settledInfo.getMarginPriceStatus() == 2 || settledInfo.getAnnualMoneyStatus() == 2 || shopProtocol.isDepositFlag() || shopProtocol.isAnnualMoneyFlag()) {
                if (isEarnestMoneyNeeded()) {//判断保证金是否要显示并且设置文案
                    t_rl_earnest_money.setVisibility(View.VISIBLE);
                    if (settledInfo.getMarginPriceStatus() != 0) {
                        earnestMoneyValue.setText(String.format(getString(R.string.account_shop_deposit), DensityUtils.formatPrice(settledInfo.getMarginPrice())));
                        depositVal += settledInfo.getMarginPrice();
                    } else {
                        earnestMoneyValue.setText(String.format(getString(R.string.account_shop_deposit), DensityUtils.formatPrice(shopProtocol.getDepositMoney())));
                        depositVal += shopProtocol.getDepositMoney();
                    }

                } else {
                    t_rl_earnest_money.setVisibility(View.GONE);
                }
                if (isAnnualFeeNeeded()) { //判断年费是否要显示，并且设置文案
                    t_rl_annual_fee.setVisibility(View.VISIBLE);
                    if (settledInfo.getAnnualMoneyStatus() != 0) {
                        annualFeeValue.setText(String.format(getString(R.string.account_shop_deposit), DensityUtils.formatPrice(settledInfo.getAnnualMoney())));
                        depositVal += settledInfo.getAnnualMoney();
                    } else {
                        annualFeeValue.setText(String.format(getString(R.string.account_shop_deposit), DensityUtils.formatPrice(shopProtocol.getAnnualMoney())));
                        depositVal += shopProtocol.getAnnualMoney();
                    }
                } else {
                    t_rl_annual_fee.setVisibility(View.GONE);
                }
                //文案，金额，缴费入口，申请退费入口，保证金已缴
                depositLayout.setVisibility(View.VISIBLE);
                securityDepositValue.setText(String.format(getString(R.string.account_shop_deposit), DensityUtils.formatPrice(depositVal)));
                // The refund link needs a fee at status 2 and examine state 0, and stays hidden
                // while refund status is 1; its listener is set here because initViews does not
                // register this view.
                if ((settledInfo.getMarginPriceStatus() == 2 || settledInfo.getAnnualMoneyStatus() == 2) && settledInfo.getExamineState() == 0) {//申请退费入口
                    applyRefundText.setVisibility(View.VISIBLE);
                    applyRefundText.setOnClickListener(this);
                    if (settledInfo.getMarginRefundStatus() == 1) {
                        applyRefundText.setVisibility(View.GONE);
                    }
                } else {
                    applyRefundText.setVisibility(View.GONE);
                }
                // The pay link shows only in examine state 1 when at least one fee the protocol
                // requires is not yet at status 2.
                if (((shopProtocol.isDepositFlag() && settledInfo.getMarginPriceStatus() != 2) || (shopProtocol.isAnnualMoneyFlag() && settledInfo.getAnnualMoneyStatus() != 2)) && settledInfo.getExamineState() == 1) {//待支付
                    payDepositText.setVisibility(View.VISIBLE);
                } else {
                    payDepositText.setVisibility(View.GONE);
                }

                // Neither fee at 2: refund status 1 gives code 5; refund status 2 gives code 1 in
                // examine state 1, else code 3; any other refund status uses the margin status
                // itself, so margin 0 gets the same text as 1.
                if (settledInfo.getMarginPriceStatus() != 2 && settledInfo.getAnnualMoneyStatus() != 2) {//尚未完成支付
                    if (settledInfo.getMarginRefundStatus() == 1) {//退款中
                        contributeText.setText(getStatusText(5));
                    } else
                        if (settledInfo.getMarginRefundStatus() == 2) {
                            if (settledInfo.getExamineState() == 1) {//待审核
                                contributeText.setText(getStatusText(1));
                            } else {
                                contributeText.setText(getStatusText(3));
                            }
                        } else {
                            contributeText.setText(getStatusText(settledInfo.getMarginPriceStatus()));
                        }
                } else {//已完成支付
                    if (settledInfo.getMarginPriceStatus() == 2) {
                        contributeText.setText(getStatusText(settledInfo.getMarginPriceStatus()));
                        payDepositText.setVisibility(View.GONE);
                    } else if (settledInfo.getAnnualMoneyStatus() == 2) {
                        contributeText.setText(getStatusText(settledInfo.getAnnualMoneyStatus()));
                        payDepositText.setVisibility(View.GONE);
                    }
                    if (settledInfo.getMarginRefundStatus() == 1) {//退款中
                        contributeText.setText(getStatusText(5));
                    }
                }
            } else {
                depositLayout.setVisibility(View.GONE);
            }
        }
    }

    //判断保证金是否展示
    private boolean isEarnestMoneyNeeded() {
        // Returns false while shopProtocol is null. With a required deposit, the row shows unless
        // annual status is 2 while margin is not, in states other than 2; in state 2 it shows only
        // for margin 2. Without one, it shows for margin 2 when pending, for 2, 3 or 4 when
        // approved, else by the same annual rule. E.g. flag set, state 2, margin 0 gives false.
        if (shopProtocol != null) {
            if (shopProtocol.isDepositFlag()) {//需要收保证金
                if (settledInfo.getExamineState() == 1) {//待审批
                    if (settledInfo.getAnnualMoneyStatus() == 2 && settledInfo.getMarginPriceStatus() != 2) {
                        return false;
                    }
                    return true;
                } else if (settledInfo.getExamineState() == 2) {//通过
                    if (settledInfo.getMarginPriceStatus() == 2) {
                        return true;
                    }
                } else {//不通过
                    if (settledInfo.getAnnualMoneyStatus() == 2 && settledInfo.getMarginPriceStatus() != 2) {
                        return false;
                    }
                    return true;
                }
            } else {//不需要收保证金
                if (settledInfo.getExamineState() == 1) {//待审批
                    if (settledInfo.getMarginPriceStatus() == 2) {
                        return true;
                    }
                } else if (settledInfo.getExamineState() == 2) {//通过
                    if (settledInfo.getMarginPriceStatus() == 2 || settledInfo.getMarginPriceStatus() == 3 || settledInfo.getMarginPriceStatus() == 4) {
                        return true;
                    }
                } else {//不通过
                    if (settledInfo.getAnnualMoneyStatus() == 2 && settledInfo.getMarginPriceStatus() != 2) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    //判断年费是否展示
    private boolean isAnnualFeeNeeded() {
        // Mirror of isEarnestMoneyNeeded with the two fees swapped: the annual flag picks the
        // branch, and the row hides when the margin is at 2 but the annual fee is not. E.g. flag
        // set, examine state 1, margin 2 and annual 0 give false; the same with annual 2 gives
        // true.
        if (shopProtocol != null) {
            if (shopProtocol.isAnnualMoneyFlag()) {
                if (settledInfo.getExamineState() == 1) {//待审批
                    if (settledInfo.getMarginPriceStatus() == 2 && settledInfo.getAnnualMoneyStatus() != 2) {
                        return false;
                    }
                    return true;
                } else if (settledInfo.getExamineState() == 2) {//通过
                    if (settledInfo.getAnnualMoneyStatus() == 2) {
                        return true;
                    }
                } else {//不通过
                    if (settledInfo.getMarginPriceStatus() == 2 && settledInfo.getAnnualMoneyStatus() != 2) {
                        return false;
                    }
                    return true;
                }
            } else {
                if (settledInfo.getExamineState() == 1) {//待审批
                    if (settledInfo.getAnnualMoneyStatus() == 2) {
                        return true;
                    }
                } else if (settledInfo.getExamineState() == 2) {//通过
                    if (settledInfo.getAnnualMoneyStatus() == 2 || settledInfo.getAnnualMoneyStatus() == 3 || settledInfo.getAnnualMoneyStatus() == 4) {
                        return true;
                    }
                } else {//不通过
                    if (settledInfo.getMarginPriceStatus() == 2 && settledInfo.getAnnualMoneyStatus() != 2) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps fee status codes to labels: 0 and 1 share one string, 3 and 4 share another, 2 and 5
     * each have their own, and any other code yields an empty string.
     */
    private String getStatusText(int status) {
        String text = "";
        switch (status) {
            case 0:
            case 1:
                text = getResources().getString(R.string.account_unpaid);
                break;
            case 2:
                text = getResources().getString(R.string.account_paid);
                break;
            case 3:
            case 4:
                text = getResources().getString(R.string.account_refund);
                break;
            case 5:
                text = getResources().getString(R.string.account_refunding);
                break;
        }
        return text;
    }


    /**
     * Only steps 0 to 3 move the pager, with a smooth scroll; other values are ignored, so no
     * caller can go past the four pages. The pager listener then updates the title.
     */
    public void setCurrentStep(int step) {
        switch (step) {
            case 0:
            case 1:
            case 2:
            case 3:
                stepPager.setCurrentItem(step, true);
                break;
        }
    }

    /**
     * Returns the form's working object set by showFirstStep; it is null until the form has been
     * opened.
     */
    public MerchantSettled getDraftSettled() {
        return draftSettled;
    }


    /**
     * 展示申请表格
     */
    private void showFirstStep() {
        // Hides the other panels and shows the pager at the first step.
        toolbar.setTitle(R.string.text_merchant_settled);
        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        submittedLayout.setVisibility(View.GONE);

        stepPager.setVisibility(View.VISIBLE);

        // With a loaded application, as on resubmit or an id of 0, the draft is the same object as
        // settledInfo, so form edits also change the loaded application; otherwise a new empty one
        // is used.
        if (settledInfo == null) {
            draftSettled = new MerchantSettled();
        } else {
            draftSettled = settledInfo;
        }
        // Same title format the page listener uses, written here for step 1.
        toolbar.setTitle("1/4" + getString(R.string.text_merchant_settled));
        setCurrentStep(0);
    }

    /**
     * Asks for location, phone state, storage and camera permissions. From Android 10 (Q)
     * background location is added and each result goes to the observer; below that one combined
     * boolean decides. A grant starts location, anything else opens this app's system settings
     * page and the form is not shown.
     */
    @SuppressLint("CheckResult")
    private void requestPermissions() {
        // Used below Q, where RxPermissions' request emits one value that is true only when all
        // listed permissions were granted.
        Consumer<Boolean> consumer = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    startLocation();
                } else {
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    startActivity(intent);
                }
            }
        };

        // Used from Q, where requestEach emits one Permission per requested name and then
        // completes.
        Observer<Permission> observer = new Observer<Permission>() {
            final List<Permission> permissions = new ArrayList<>();

            @Override
            public void onSubscribe(Disposable disposable) {
                permissions.clear();
            }

            @Override
            public void onNext(Permission permission) {
                // Collects every result whose granted flag is false. onComplete proceeds only when
                // none were collected, or when the only one is background location.
                if (!permission.granted) {
                    permissions.add(permission);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                //只缺少后台定位权限时也可以继续
                if (permissions.size() == 0 || (permissions.size() == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION".equals(permissions.get(0).name))) {
                    startLocation();
                } else {
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    startActivity(intent);
                }
            }
        };

        // ACCESS_BACKGROUND_LOCATION exists from API 29 (Q), so it is requested only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new RxPermissions(this)
                    .requestEach(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .subscribe(observer);
        } else {
            new RxPermissions(this)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .subscribe(consumer);
        }
    }

    //开始定位
    private void startLocation() {
        // A cached location from an earlier run in this process opens the form at once. Otherwise
        // a one-shot AMap request with address data runs, and only a result with error code 0 is
        // cached and opens the form.
        ToastUtils2.log("onLocationChanged locate start");
        if (lastLocation != null) {
            showFirstStep();
        } else {
            locationOption = new AMapLocationClientOption();
            //只定位一次
            locationOption.setOnceLocation(true);
            locationOption.setNeedAddress(true);
            locationOption.setOnceLocationLatest(true);
            //初始化定位
            if (locationClient != null) {
                // An earlier client is destroyed before it is replaced, so at most one client is
                // held.
                locationClient.onDestroy();
            }
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationOption(locationOption);

            AMapLocationListener amapLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    ToastUtils2.log("onLocationChanged : " + amapLocation);
                    // The loading panel is hidden on every callback, even a null one.
                    hideLoading();
                    if (null != amapLocation) {
                        if (amapLocation.getErrorCode() == 0) {
                            // Cached in the static field so later opens of the screen skip
                            // locating.
                            lastLocation = amapLocation;
                            showFirstStep();
                        } else {
                            // On an error code the form stays closed; the code and info are logged
                            // and the info is shown as a toast.
                            emptyText.setVisibility(View.VISIBLE);

                            //失败提示错误信息
                            ToastUtils2.log("location Error, ErrCode:"
                                    + amapLocation.getErrorCode() + ", errInfo:"
                                    + amapLocation.getErrorInfo());
                            ToastUtils.showToast(MerchantSettledActivity.this, amapLocation.getErrorInfo());
                        }
                    }
                }
            };
            locationClient.setLocationListener(amapLocationListener);
            locationClient.startLocation();
        }
    }

    /**
     * Dispatches by view id. The range and address rows open picker screens for a result, and the
     * pay button and pay text share one path that fetches cash details with clickPay true.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ll_business_range) {//选择经营范围
            startActivityForResult(new Intent(this, BusinessRangeActivity.class), 3);
        } else if (vId == R.id.ll_shop_address) {//商家地址
            Intent intent = new Intent(this, ChooseAddressActivity.class);
            intent.putExtra("enableSearch", true);
            startActivityForResult(intent, 10);
        } else if (vId == R.id.btn_resubmit) {//重新申请
            resubmit();
        } else if (vId == R.id.tv_look_status) {//查看状态
            // The status link re-runs the whole state check, reloading the application and the
            // cashier desk.
            checkSettledState();
        } else if (vId == R.id.btn_pay_deposit || vId == R.id.tv_pay_deposit) {//缴纳保证金 和 待缴纳点了
            // Uses the current protocol and applyId; clickPay true sends the bills straight to
            // PayActivity.
            loadCashDetail(shopProtocol, applyId, true);
        } else if (vId == R.id.tv_apply_refund) {//申请退款
            progressBar.setVisibility(View.VISIBLE);
            // Refund type is 1 unless isAnnualFeeNeeded is true, then 2; e.g. with the annual flag
            // off, examine state 0, margin 2 and annual 0 it returns false, so type stays 1.
            int type = 1;
            if (isAnnualFeeNeeded()) {
                type = 2;
            }
            AccountApi.getInstance().applyRefund(String.valueOf(settledInfo.getId()), type, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    onApplied((ResponseBody) response);
                }

                public void onApplied(ResponseBody responseBody) {
                    // Set before reloading so onSettledLoaded marks a paid application as
                    // refunding; loadSettledInfo puts the spinner back up.
                    resubmitting = true;
                    progressBar.setVisibility(View.GONE);
                    loadSettledInfo();//重新加载
                }

                @Override
                public void onFail(Throwable error) {
                    // On failure only the spinner is hidden; no message is shown.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Keeps only the first cashier desk result; a failure is ignored and leaves the field as it
     * was.
     */
    private void loadCashierDesk() {
        CommonApiManager.getInstance().loadCashierDesk(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onCashierDeskLoaded((CashierDeskResponse) response);
            }


            public void onCashierDeskLoaded(CashierDeskResponse response) {
                if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                    cashierDeskInfo = response.getResults().get(0);
                }
            }

            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    //重新申请
    private void resubmit() {
        // Requires a loaded settledInfo; the resubmit button is made visible only in
        // showSettledStatus, for status 0. needReload makes a later successful payment re-run
        // checkSettledState instead of showing the submitted page. Remarks are cleared so the
        // reused object drops the rejection text, and the permission and location path leads back
        // to the form.
        needReload = true;
        settledInfo.setId(settledInfo.getId());
        settledInfo.setRemarks("");
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        submittedLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        scrollView.scrollTo(0, 0);

        requestPermissions();
    }

    /**
     * Stamps the draft with the user's nickname, shows the blocking dialog and posts the draft. It
     * needs showFirstStep to have created the draft and checkSettledState to have created the
     * dialog. On success the protocol is loaded with that dialog, whose callback dismisses it and
     * shows the submitted page.
     */
    public void submitSettled() {
        draftSettled.setMemberNickname(UserManager.getInstance().getNickname(this));
        loadingDialog.show();
        AccountApi.getInstance().submitMerchantSettled(draftSettled, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onSubmitted((ResponseBody) response);

            }

            public void onSubmitted(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = null;
                    // The body is read once and its id field becomes applyId; a read or parse
                    // failure is only logged, leaves applyId as it was, and the flow still goes on
                    // to the protocol.
                    String response = responseBody.string();
                    jsonObject = new JSONObject(response);
                    applyId = jsonObject.getString("id");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadShopProtocol(loadingDialog);
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the dialog closes and the user stays on the form; the error toast
                // depends on the network check.
                loadingDialog.dismiss();
                if (checkNetwork(true)) {
                    ToastUtils2.showError(MerchantSettledActivity.this, error);
                }
            }
        });
    }

    /**
     * The dialog argument picks the route: non-null, after a submit, dismisses it and shows the
     * submitted page with the protocol; null, from the status page, draws the fee block. On
     * failure only the submit route reacts, showing the submitted page without fee info.
     */
    private void loadShopProtocol(final Dialog dialog) {
        AccountApi.getInstance().getShopProtocol(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onProtocolLoaded((ShopProtocol) response);
            }


            public void onProtocolLoaded(ShopProtocol shopProtocol) {
                MerchantSettledActivity.this.shopProtocol = shopProtocol;
                if (dialog != null) {
                    dialog.dismiss();
                    showSubmitted(MerchantSettledActivity.this.shopProtocol);
                } else {
                    showDepositInfo();
                }
            }

            @Override
            public void onFail(Throwable error) {
                if (dialog != null) {
                    dialog.dismiss();
                    showSubmitted(null);
                }
            }
        });
    }

    //展示申请回调
    private void showSubmitted(ShopProtocol shopProtocol) {
        // Switches to the submitted panel. If the protocol requires a deposit or annual fee, cash
        // details decide between the waiting text and the pay prompt; with a null protocol or
        // neither flag, the waiting text and status link show with no amount or pay button.
        scrollView.setVisibility(View.GONE);

        stepPager.setVisibility(View.GONE);
        toolbar.setTitle(R.string.mlive_report_submit_success);

        loadingLayout.setVisibility(View.GONE);
        submittedLayout.setVisibility(View.VISIBLE);

        if (shopProtocol != null && (shopProtocol.isDepositFlag() || shopProtocol.isAnnualMoneyFlag())) {
            loadCashDetail(shopProtocol, applyId, false);
        } else {
            applyText.setText(getResources().getString(R.string.text_submited_apply_wait));
            totalMoneyText.setVisibility(View.GONE);
            payDepositButton.setVisibility(View.GONE);
            lookStatusText.setVisibility(View.VISIBLE);
        }
    }

    //加载当前申请订单详情
    private void loadCashDetail(final ShopProtocol shopProtocol, String applyId, final boolean clickPay) {
        // Fetches the bills for applyId behind the loading dialog, which both callbacks dismiss.
        // With clickPay true every bill is summed and sent to PayActivity; otherwise the first
        // bill's status picks what the submitted page shows.
        loadingDialog.show();
        AccountApi.getInstance().getShopCashDetail(applyId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onCashDetailLoaded((List<ShopProtocolCashDetail>) response);
            }


            public void onCashDetailLoaded(List<ShopProtocolCashDetail> result) {
                loadingDialog.dismiss();
                if (result != null) {
                    // The first bill's status decides the display when not paying: 1 shows the
                    // waiting text, any other value shows the pay prompt.
                    int status = result.get(0).getStatus();
                    if (clickPay) {//去支付
                        Intent intent = new Intent(MerchantSettledActivity.this, PayActivity.class);
                        // Pay type starts at 23 and becomes 30 when any bill has a positive annual
                        // amount. totalPrice adds each positive annual and margin amount; e.g.
                        // margin 500 and annual 300 give 800 and type 30. Bill numbers are joined
                        // with commas and the trailing comma is dropped, so two bills give
                        // "n1,n2".
                        int type = 23;
                        long totalPrice = 0;
                        StringBuilder billId = new StringBuilder();
                        for (ShopProtocolCashDetail cashDetail : result) {
                            if (cashDetail.getAnnualMoney() > 0) {
                                type = 30;
                                totalPrice += cashDetail.getAnnualMoney();
                            }
                            if (cashDetail.getMarginPrice() > 0) {
                                totalPrice += cashDetail.getMarginPrice();
                            }
                            billId.append(cashDetail.getBillNum()).append(",");
                        }
                        CharSequence id = billId.subSequence(0, billId.length() - 1);
                        //商家缴费
                        intent.putExtra("bilNum", id);
                        intent.putExtra("order_price", totalPrice);
                        intent.putExtra("payType", type);
                        // Request code 33 is the one onActivityResult handles for a finished
                        // payment.
                        startActivityForResult(intent, 33);
                    } else {
                        if (status == 1) {//待审核
                            applyText.setText(getResources().getString(R.string.text_submited_apply_wait));
                            totalMoneyText.setVisibility(View.GONE);
                            payDepositButton.setVisibility(View.GONE);
                            lookStatusText.setVisibility(View.VISIBLE);
                        } else {//待缴费
                            applyText.setText(getResources().getString(R.string.account_shop_text));
                            totalMoneyText.setVisibility(View.VISIBLE);
                            payDepositButton.setVisibility(View.VISIBLE);
                            lookStatusText.setVisibility(View.GONE);
                            // Prompt amounts come from the protocol prices, not the bills, and the
                            // checks read the activity's shopProtocol and settledInfo fields
                            // rather than the parameter. E.g. deposit 1000 shown and annual fee
                            // hidden give a total of 1000.
                            long totalMoney = 0;
                            if (isEarnestMoneyNeeded()) {//判断保证金是否要显示并且设置文案
                                totalMoney += MerchantSettledActivity.this.shopProtocol.getDepositMoney();
                                earnestMoneyLayout.setVisibility(View.VISIBLE);
                                earnestMoneyBenefitText.setText(String.format(getResources().getString(R.string.activity_reserve_share_benefit), DensityUtils.formatPrice(MerchantSettledActivity.this.shopProtocol.getDepositMoney())));
                            } else {
                                earnestMoneyLayout.setVisibility(View.GONE);
                            }
                            if (isAnnualFeeNeeded()) {//判断年费是否要显示，并且设置文案
                                totalMoney += MerchantSettledActivity.this.shopProtocol.getAnnualMoney();
                                annualFeeRowLayout.setVisibility(View.VISIBLE);
                                annualFeeBenefitText.setText(String.format(getResources().getString(R.string.activity_reserve_share_benefit), DensityUtils.formatPrice(MerchantSettledActivity.this.shopProtocol.getAnnualMoney())));
                            } else {
                                annualFeeRowLayout.setVisibility(View.GONE);
                            }
                            totalMoneyText.setText(String.format(getResources().getString(R.string.activity_reserve_share_benefit), DensityUtils.formatPrice(totalMoney)));
                        }
                    }
                }
            }

            @Override
            public void onFail(Throwable error) {
                loadingDialog.dismiss();
                ToastUtils2.showError(MerchantSettledActivity.this, error);
            }
        });
    }

    //支付成功回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Handles only an OK result for request 33. After a fresh submission the submitted page is
        // redrawn with a null protocol, which shows the waiting text; after a resubmit
        // (needReload) the whole state is loaded again.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 33) {
                if (!needReload) {//表单提交后
                    showSubmitted(null);
                } else {//已经申请过的用户
                    checkSettledState();
                }
            }
        }
    }

    /**
     * Releases the AMap client created in startLocation before the base class teardown.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    /**
     * While the pager is on screen, back moves to the previous step, e.g. from step 2 to 1; only
     * at step 0, or when the pager is not shown, does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (stepPager.isShown()) {
            int step = stepPager.getCurrentItem();
            if (step > 0) {
                setCurrentStep(--step);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
