/*
 * Shows the membership levels that can be bought for a product and runs the purchase of one of
 * them. On create it reads the current member's cached level id, fetches that level's amount when
 * present, and then loads and sorts the product's levels into a list whose rows open a benefit
 * screen or start a purchase. Buying either goes straight to a third-party order, or first shows a
 * bottom sheet where the member chooses balance or third-party payment. The order is then created
 * on the server, and the member is sent to the payment screen or the success screen. After a
 * payment the cached user info is reloaded several times so the list reflects the new level.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.MemberLevelBuyAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberLevelBuyActivity extends BaseBusinessActivity {

    private MemberLevelBuyAdapter adapter;

    private RecyclerView recyclerView;
    private TextView emptyView;

    private String productId;
    /**
     * Price passed in by the caller; it is -1 when the extra is missing, and it is only handed to
     * the adapter when the adapter is created.
     */
    private long productPrice;

    /**
     * Amount of the member's current level, or 0 when no cached level id exists or that level
     * failed to load; like productPrice it only reaches the adapter on first creation.
     */
    private int levelAmount;

    private int itemCount;
    /**
     * Guards fetchLevels against starting a second request while one is in flight.
     */
    private boolean loading;
    /**
     * Set by resetAndLoad so the next successful response replaces the list contents instead of
     * being appended to them.
     */
    private boolean refreshing = false;

    /**
     * -1 means nothing chosen, 1 means balance and 2 means integral; it is reset to -1 each time
     * the pay sheet opens.
     */
    private int payType = -1;
    private long balance;
    private long integral;

    private BottomSheetDialog payDialog;//选择支付方式dialog
    private RelativeLayout integralLayout;
    private ImageView balanceIcon;
    private ImageView integralIcon;
    private TextView integralText;
    private Button confirmButton;
    private boolean balanceEnough;
    private boolean integralEnough;
    private MemberLevel memberLevel;
    /**
     * Set once a payment result comes back OK, so that returning to this screen from the success
     * screen triggers one more user refresh in onRestart.
     */
    private boolean payReturning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_member_level_buy);
        if (getIntent() != null) {
            productPrice = getIntent().getLongExtra("product_price", -1);
            productId = getIntent().getStringExtra("product_id");
            // Without a product id nothing can be loaded, so the screen closes and returns before
            // the views are looked up or any request is made.
            if (TextUtils.isEmpty(productId)) {
                ToastUtils2.showToast(this, "productId 不允许为空！");
                onBackPressed();
                return;
            }
        }
        initToolbar();
        initViews();
        loadLevels();
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.activity_member_level_buy_member_fee));
        toolbar.setTitleTextColor(getResources().getColor(R.color.navigation_bar_fc));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initViews() {
        emptyView = (TextView) findViewById(R.id.tv_empty);
        recyclerView = (RecyclerView) findViewById(R.id.rv_member_level_buy);
    }

    private void resetAndLoad() {
        refreshing = true;

        itemCount = 0;

        fetchLevels();
    }

    private void loadLevels() {
        // The cached value is only used when it is an Integer; any other type, including a missing
        // value, skips the level lookup and loads the list with levelAmount left at 0.
        Object id = UserManager.getInstance().getCachedValue(this, "level", "id");
        if (id instanceof Integer) {
            int levelId = (int) id;
            loadLevelAmount(levelId);
        }
        else {
            resetAndLoad();
        }
    }

    private void loadLevelAmount(int id) {
        CommonApiManager.getInstance().loadMemberLevelById(id, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onLevelLoaded((MemberLevel) response);
            }

            // levelAmount must be set before resetAndLoad, because showLevels reads it when it
            // builds the adapter.
            public void onLevelLoaded(MemberLevel memberLevel) {
                levelAmount = memberLevel.getAmount();
                resetAndLoad();
            }
            @Override
            public void onFail(Throwable throwable) {
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void fetchLevels() {
        if (loading) {
            return;
        }

        emptyView.setVisibility(View.GONE);

        loading = true;

        // Everything is requested in a single call with fixed paging arguments; because no further
        // page is requested here, refreshing only decides whether old rows are cleared first.
        BusinessApiManager.getInstance().loadMemberLevels(productId, 300, 0, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onLevelsLoaded((MaxResponse<MemberLevel>) response);
            }

            public void onLevelsLoaded(MaxResponse<MemberLevel> response) {
                // Clearing the existing adapter data here, rather than in resetAndLoad, keeps the
                // old rows visible until the new ones arrive.
                if (refreshing) {
                    refreshing = false;
                    if (adapter != null) {
                        adapter.getData().clear();
                    }
                }

                if (response.getResults() != null) {
                    showLevels(response.getResults());
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                // Clearing the flags lets a later call to resetAndLoad start a new request.
                loading = false;

                if (refreshing) {
                    refreshing = false;
                }

                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                // The error toast appears only when the network is up; when it is down, only the
                // empty view is shown.
                if (isNetworkAvailable()) {
                    ToastUtils2.showToast(MemberLevelBuyActivity.this, throwable);
                }
            }
        });
    }

    private void showLevels(List<MemberLevel> levels) {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // The adapter, its listeners and the layout manager are set up once, so the price and
        // level amount it receives are the values known at the first successful load.
        if (adapter == null) {
            adapter = new MemberLevelBuyAdapter(R.layout.mbusiness_item_member_level, productPrice, levelAmount);
            // Row taps that open the benefit screen are registered only when the splash has been
            // shown; the target activity class is resolved by name from a string resource, and a
            // missing class is only logged.
            if (CommonLibApp.getInstance().isSplashShown()) {
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                        MemberLevel level = (MemberLevel) adapter.getData().get(position);
                        try {
                            Intent intent = new Intent(MemberLevelBuyActivity.this,
                                    Class.forName(getResources().getString(R.string.activity_name_member_level_benefit_activity)));
                            intent.putExtra("member_level", level);
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            adapter.addChildClickViewIds(R.id.btn_item_member_level_buy);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    if (view.getId() == R.id.btn_item_member_level_buy) {
                        // Checks the position against the current data size so that a tap arriving
                        // while the list is being cleared or refilled cannot index past the end.
                        if(adapter.getData().size() > position) {
                            MemberLevel level = (MemberLevel) adapter.getData().get(position);
                            startBuy(level);
                        }
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }

        // The empty view is shown only when both the response and the list are empty; an empty
        // response added to existing rows leaves them on screen.
        if (levels.size() == 0 && adapter.getData().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            //级别升序
            for (int i = 0; i < levels.size() - 1; i++) {
                for (int j = 0; j < levels.size() - i - 1; j++) {
                    if (levels.get(j).getMemberPriceRatio().longValue() > levels.get(j + 1).getMemberPriceRatio().longValue()) {
                        MemberLevel temp;
                        temp = levels.get(j);
                        levels.set(j, levels.get(j + 1));
                        levels.set(j + 1, temp);
                    }
                }
            }

            //相同级别安id升序
            for (int i = 0; i < levels.size() - 1; i++) {
                for (int j = 0; j < levels.size() - i - 1; j++) {
                    if (levels.get(j).getMemberPriceRatio().equals(levels.get(j + 1).getMemberPriceRatio())) {
                        if (levels.get(j).getId() > levels.get(j + 1).getId()) {
                            MemberLevel temp;
                            temp = levels.get(j);
                            levels.set(j, levels.get(j + 1));
                            levels.set(j + 1, temp);
                        }
                    }
                }
            }
            adapter.getData().addAll(levels);
            itemCount = adapter.getData().size();
        }
        adapter.refresh();
    }

    /**
     * Levels that allow balance payment open the pay sheet; all others go straight to a
     * third-party order (mode 0).
     */
    private void startBuy(MemberLevel level) {
        if (level == null) {
            return;
        }
        this.memberLevel = level;
        if (memberLevel.isSupportBalancePay()) {
            showPayDialog();
        } else {
            createOrder(0);
        }
    }

    //支付方式dialog
    private void showPayDialog() {
        // The choice from a previous opening of the sheet is cleared, so confirm needs a fresh
        // selection every time.
        payType = -1;
        payDialog = new BottomSheetDialog(this);
        View view = View.inflate(this, R.layout.mbusiness_view_level_buy_type, null);
        TextView tvVoucherMoney = (TextView) view.findViewById(R.id.tv_money);
        RelativeLayout rlBalancePay = (RelativeLayout) view.findViewById(R.id.rl_balance_pay);
        integralLayout = (RelativeLayout) view.findViewById(R.id.rl_integral_pay);
        // The integral row is hidden and is given no click listener, so in this flow payType can
        // only be set to 1.
        integralLayout.setVisibility(View.GONE);
        RelativeLayout rlThirdPay = (RelativeLayout) view.findViewById(R.id.rl_third_pay);
        TextView tvBalance = (TextView) view.findViewById(R.id.tv_balance);
        integralText = (TextView) view.findViewById(R.id.tv_integral);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm_pay);
        balanceIcon = (ImageView) view.findViewById(R.id.iv_balance);
        integralIcon = (ImageView) view.findViewById(R.id.iv_integral);
        balanceIcon.setImageResource(R.drawable.ic_pay_normal);
        integralIcon.setImageResource(R.drawable.ic_pay_normal);
        // The amount is divided by 100 before formatting, so an amount of 1999 is passed to the
        // format string as 19.99.
        tvVoucherMoney.setText(DensityUtils.formatText(MemberLevelBuyActivity.this, String.format(getString(R.string.acc_activity_my_voucher_value), memberLevel.getAmount() / 100f)));

        setPayIconState(balanceIcon, false);
        setPayIconState(integralIcon, false);

        rlThirdPay.setOnClickListener(payClickListener);
        confirmButton.setOnClickListener(payClickListener);

        balanceEnough = false;
        integralEnough = false;

        JSONObject userInfo = UserManager.getInstance().getUserInfo(this);
        if (userInfo != null) {
            try {
                balance = userInfo.getLong("balance");
                integral = userInfo.getLong("integral");

                // The balance row becomes selectable, and confirm is enabled, only when the
                // balance is positive and covers the full level amount; for example, a balance of
                // 3000 against an amount of 5000 disables both and shows the shortfall text.
                if (balance > 0 && balance >= memberLevel.getAmount()) {
                    rlBalancePay.setOnClickListener(payClickListener);
                    setPayIconState(balanceIcon, true);
                    balanceEnough = true;
                    confirmButton.setEnabled(true);
                } else {
                    tvBalance.setText(getString(R.string.cashier_balance_less));
                    tvBalance.setTextColor(getResources().getColor(R.color.unable_text_color));
                    confirmButton.setEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        payDialog.setContentView(view);
        payDialog.show();
    }

    private void setPayIconState(ImageView imageView, boolean isSupported) {
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // users of the same resource.
        Drawable drawable =  getResources().getDrawable(R.drawable.ic_pay_normal).mutate();
        if (isSupported) {
            drawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable.setColorFilter(getResources().getColor(R.color.unable_text_color), PorterDuff.Mode.SRC_ATOP);
        }

        imageView.setImageDrawable(drawable);
    }

    /**
     * One listener serves the selectable rows and the confirm button, and it branches on the id of
     * the clicked view.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Drawable drawableSelected = getResources().getDrawable(R.drawable.ic_pay_selected).mutate();
            drawableSelected.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            if (view.getId() == R.id.rl_balance_pay) {
                balanceIcon.setImageDrawable(drawableSelected);
                payType = 1;
            } else if (view.getId() == R.id.rl_integral_pay) {
                integralIcon.setImageDrawable(drawableSelected);
                payType = 2;
            } else if (view.getId() == R.id.rl_third_pay) {
                payDialog.dismiss();
                createOrder(0);
            } else if (view.getId() == R.id.btn_confirm_pay) {
                // Confirm does nothing beyond a toast until a row has been selected.
                if (payType == -1) {
                    ToastUtils2.showToast(MemberLevelBuyActivity.this, getString(R.string.activity_order_confirm_no_pay_chose));
                } else {
                    payDialog.dismiss();
                    if (payType == 1) {
                        createOrder(1);
                    } else if (payType == 2) {

                    }
                }
            }

        }
    };

    private void createOrder(final int payMode) {
        // The dialog cannot be cancelled, which keeps the user on this screen until the create
        // call succeeds or fails; both callbacks dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.mim_dialog_compress_image_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        JSONObject jobject = new JSONObject();
        try {
            jobject.put("levelId", memberLevel.getId());
            jobject.put("memberId", UserManager.getInstance().getMemberId(this));
            jobject.put("payPrice", memberLevel.getAmount());
            jobject.put("totalPrice", memberLevel.getAmount());
            // The full amount goes to a single payer. For an amount of 5000, mode 0 sends
            // balanceFee 0 and thirdPartPrice 5000, and mode 1 sends balanceFee 5000 and
            // thirdPartPrice 0.
            if (payMode == 0) {
                jobject.put("balanceFee", 0);
                jobject.put("thirdPartPrice", memberLevel.getAmount());
            } else if (payMode == 1) {
                jobject.put("balanceFee", memberLevel.getAmount());
                jobject.put("thirdPartPrice", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonApiManager.getInstance().createMemberLevelBuyOrder(jobject.toString(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onBuyCreated((MemberLevelBuy) response);
            }

            public void onBuyCreated(MemberLevelBuy buy) {
                // Third-party orders need a returned id and bill number. A positive pay price
                // opens the payment screen for a result, while a price of zero or less counts as
                // already paid.
                if (payMode == 0) {
                    if (buy != null && !TextUtils.isEmpty(buy.getId()) && !TextUtils.isEmpty(buy.getBillNum())) {
                        if (buy.getPayPrice() > 0) {
                            Intent intent = new Intent(MemberLevelBuyActivity.this, PayActivity.class);
                            intent.putExtra("orderId", buy.getId());
                            intent.putExtra("objectId", buy.getId());
                            intent.putExtra("bilNum", buy.getBillNum());
                            intent.putExtra("order_price", buy.getPayPrice());
                            intent.putExtra("payType", 18);
                            intent.putExtra("order_subject", memberLevel.getName());
                            startActivityForResult(intent, 18);
                        } else {
                            startActivity(new Intent(MemberLevelBuyActivity.this, PaySuccessActivity.class));
                            refreshUserInfo();
                        }
                    } else {
                        ToastUtils2.showToast(MemberLevelBuyActivity.this, R.string.text_buy_fail);
                    }
                } else {
                    startActivity(new Intent(MemberLevelBuyActivity.this, PaySuccessActivity.class));
                    refreshUserInfo();
                }
                progressDialog.dismiss();
            }
            @Override
            public void onFail(Throwable error) {
                progressDialog.dismiss();
                // The error toast appears only when checkNetwork(true) returns true.
                if (checkNetwork(true)) {
                    ToastUtils2.showToast(MemberLevelBuyActivity.this, error);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when the payment screen was started from onBuyCreated.
        if (requestCode == 18) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(MemberLevelBuyActivity.this, PaySuccessActivity.class));
                payReturning = true;
                // The user info is refreshed immediately and again after 3000 ms, and payReturning
                // adds a further refresh when this screen restarts, so the saved info has several
                // chances to pick up the new level.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserInfo();
                    }
                }, 3000);
                refreshUserInfo();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (payReturning) {
            payReturning = false;
            refreshUserInfo();
        }
    }

    private void refreshUserInfo() {
        String memberId = UserManager.getInstance().getMemberId(MemberLevelBuyActivity.this);
        if (!TextUtils.isEmpty(memberId)) {
            CommonApiManager.getInstance().loadUser(memberId, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    onUserLoaded((ResponseBody) response);
                }

                public void onUserLoaded(ResponseBody body) {
                    try {
                        JSONObject jsonUserInfo = new JSONObject(new String(body.bytes()));
                        // The loaded user JSON is saved over the stored user info, so the current
                        // session token is copied into it first to keep it in the saved copy.
                        jsonUserInfo.put("sessionToken", UserManager.getInstance().getSessionToken(MemberLevelBuyActivity.this));

                        UserManager.getInstance().saveUserInfo(MemberLevelBuyActivity.this, jsonUserInfo);

                    } catch (Exception e) {
                    }
                    // The list is redrawn even when parsing or saving failed, because the catch
                    // above swallows every exception.
                    if (adapter != null) {
                        adapter.refresh();
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                }
            });
        }
    }
}
