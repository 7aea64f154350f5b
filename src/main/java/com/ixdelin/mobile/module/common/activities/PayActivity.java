/*
 * Shows a payment screen for one order whose bill number, price, subject and related ids come from
 * the launching intent, and lets the user pick a payment method from a list. Pressing the confirm
 * button in the list footer builds a PayRequest from the order fields and an extras map. Most
 * methods hand it to PaymentManager through startPay, with UNION_APP waiting for a phone-state
 * permission first. A custom channel is instead registered through CustomChannelPay, and the
 * returned page opens in ThridPayWebViewActivity. Third-party channels are appended to the adapter
 * asynchronously by loadPayTypes after the fixed types are set. Either path reports success
 * through setResult, the optional callback URL and finish.
 */
package com.ixdelin.mobile.module.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.maxleap.exception.MLException;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.PayTypeAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.ThridPayList;
import com.ixdelin.mobile.module.common.pay.CustomChannelPay;
import com.ixdelin.mobile.module.common.pay.PayCallback;
import com.ixdelin.mobile.module.common.pay.PayCallback2;
import com.ixdelin.mobile.module.common.pay.PayRequest;
import com.ixdelin.mobile.module.common.pay.PayRequest2;
import com.ixdelin.mobile.module.common.pay.PaymentManager;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.ChannelNameProvider;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.OrderUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

    private Toolbar toolbar;
    private ListView listView;
    private TextView priceView;
    private Button confirmButton;

    private PayTypeAdapter payAdapter;

    /**
     * Built anew on each confirm click and kept in a field so the permission callback in
     * checkPermissionThenPay can pay with it later.
     */
    private PayRequest payRequest;

    private String billNum;
    /**
     * Order amount from the intent. The -1 default marks it as missing and is rejected in
     * readIntentExtras.
     */
    private long orderPrice;
    /**
     * Used only in the MALLBOOK split-settlement path, where it goes with the price to
     * addMallOrder; it defaults to 0.
     */
    private long balance;
    private String orderSubject;
    /**
     * Order type. It is sent as orderType in the extras and in the web URL, decides whether split
     * settlement applies, and picks which OrderUtils notification runs after payment.
     */
    private int payType;
    /**
     * Optional list of method codes as strings, handed to the adapter; when it is null,
     * loadPayTypes also fetches third-party channels.
     */
    private ArrayList<String> payTypes;

    private String mallId;
    private String objectId;
    private String orderId;
    private String orderTime;

    private String callbackUrl;//订单支付成功后的callback

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_pay);
        // WeChat is registered only when the resource flag is 1 and an app id is configured, and
        // this happens before initPage builds the UI.
        if (getResources().getInteger(R.integer.pay_support_wechat) == 1 && !TextUtils.isEmpty(getString(R.string.pay_wechat_app_id))) {
            PaymentManager.initWechat(this, getString(R.string.pay_wechat_app_id));
        }

        initPage();
    }

    private void initPage() {
        // Must run first: it fills orderPrice for the price label and payTypes for the adapter,
        // and it throws when the bill number or price is missing, which stops page setup.
        readIntentExtras();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_pay_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        priceView = (TextView) findViewById(R.id.pay_money);
        priceView.setText(String.format(getString(R.string.activity_pay_price), DensityUtils.formatPrice(orderPrice)));
        DensityUtils.applyPriceStyle(priceView);
        // The confirm button sits in a footer view added to the list, so it appears below the
        // payment methods.
        View foot = View.inflate(this, R.layout.mcommon_view_fill_money_foot, null);
        confirmButton = (Button) foot.findViewById(R.id.fill_money_confirm);
        confirmButton.setText(getString(R.string.activity_pay_confirm));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = UserManager.getInstance().getUserId(PayActivity.this);
                // Users with no id, and guests, are stopped before any request is built.
                if (TextUtils.isEmpty(userId) || UserManager.getInstance().isGuest(PayActivity.this)) {
                    ToastUtils2.showToast(PayActivity.this, getString(R.string.toast_please_login_first));
                    return;
                }
                // These extras travel with the request on every channel. purchaseId and orderTime
                // are added only when non-empty, while mallId is put as it is, even when null.
                Map<String, String> map = new HashMap<String, String>();
                map.put("appid", PayActivity.this.getString(R.string.app_id));
                map.put("orderType", String.valueOf(PayActivity.this.payType));
                map.put("userId", userId);
                map.put("mallId", PayActivity.this.mallId);
                if (!TextUtils.isEmpty(objectId)) {
                    map.put("purchaseId", PayActivity.this.objectId);
                }
                if (!TextUtils.isEmpty(orderTime)) {
                    map.put("orderTime", PayActivity.this.orderTime);
                }
                payRequest = new PayRequest();
                payRequest.setSubject(PayActivity.this.orderSubject);
                payRequest.setBillNum(PayActivity.this.billNum);
                // The long price is narrowed to int, so an amount above Integer.MAX_VALUE wraps;
                // for example, 2147483648 becomes -2147483648.
                payRequest.setTotalFee((int) PayActivity.this.orderPrice);
                payRequest.setExtras(map);
                // Selected method codes: 3 and 2 go to startPay as WECHAT_APP and ALIPAY_APP, 5 as
                // UNION_APP after a permission check, 6 as PAYPAL, and 7 to the custom-channel
                // flow. Any other code does nothing.
                if (payAdapter.getSelectedType() == 3) {
                    // When split settlement is enabled and the order type is 8, 4, 14, 17 or 12,
                    // the request goes through MALLBOOK with the WeChat app as the inner channel
                    // and one mall order carrying price and balance.
                    if (getResources().getBoolean(R.bool.subSettlement_enable) && (payType == 8 || payType == 4 || payType == 14 || payType == 17 || payType == 12)) {
                        payRequest.setPaySource(PayRequest.PayType.MALLBOOK);
                        payRequest.setMallChannel(PayRequest.MallPayChannel.WECHAT_APP);
                        payRequest.addMallOrder(mallId, orderPrice, balance, billNum);
                    } else {
                        payRequest.setPaySource(PayRequest.PayType.WECHAT_APP);
                    }
                    startPay(payRequest);
                } else if (payAdapter.getSelectedType() == 2) {
                    // Same split-settlement rule as the branch above, with the Alipay app as the
                    // inner channel.
                    if (getResources().getBoolean(R.bool.subSettlement_enable) && (payType == 8 || payType == 4 || payType == 14 || payType == 17 || payType == 12)) {
                        payRequest.setPaySource(PayRequest.PayType.MALLBOOK);
                        payRequest.setMallChannel(PayRequest.MallPayChannel.ALIPAY_APP);
                        payRequest.addMallOrder(mallId, orderPrice, balance, billNum);
                    } else {
                        payRequest.setPaySource(PayRequest.PayType.ALIPAY_APP);
                    }
                    startPay(payRequest);
                } else if (payAdapter.getSelectedType() == 5) {
                    payRequest.setPaySource(PayRequest.PayType.UNION_APP);
                    // The request is already stored in the payRequest field, so the permission
                    // callback can start payment once READ_PHONE_STATE is granted.
                    checkPermissionThenPay();
                } else if (payAdapter.getSelectedType() == 6) {
                    payRequest.setPaySource(PayRequest.PayType.PAYPAL);
                    startPay(payRequest);
                } else if (payAdapter.getSelectedType() == 7) {
                    // Custom channels use the adapter's selected item, whose channel and url drive
                    // requestPay and then startWebPay.
                    requestPay(payRequest, payAdapter.getSelectedItem());
                }
            }
        });
        listView = (ListView) findViewById(R.id.pay_list_view);
        payAdapter = new PayTypeAdapter(this);
        payAdapter.setPayTypes(payTypes);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(foot);
        listView.setAdapter(payAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                payAdapter.select(position);
            }
        });
        // With no fixed types the button is hidden; loadPayTypes shows it again if third-party
        // channels arrive.
        if (payAdapter.getCount() == 0) {
            confirmButton.setVisibility(View.GONE);
        }
        loadPayTypes();
    }

    /**
     * Disables the button, then asks CustomChannelPay to register the payment for the item's
     * channel. On success, the returned result string becomes the id parameter of the web page
     * URL. On failure, a toast is shown and the screen closes.
     */
    private void requestPay(PayRequest payRequest, PayTypeAdapter.PayTypeItem payTypeItem) {
        confirmButton.setText(R.string.start_pay_waiting);
        confirmButton.setEnabled(false);
        CustomChannelPay.sendCustomChannelPay(payRequest.getBillNum(), payRequest.getExtras(), payRequest.getSubject(),
                payRequest.getTotalFee(), payTypeItem.channel, new PayCallback2() {
                    @Override
                    public void onSuccess(PayRequest2 payRequest2, String result, JSONObject jsonObject) throws JSONException, MLException {
                        startWebPay(payRequest, payTypeItem, result);
                    }

                    @Override
                    protected void notifyFailure(final PayCallback callback, final String result, final MLException exception) {
                        // Posting to the main looper makes the toast and finish run on the UI
                        // thread, whichever thread delivers the failure.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // With both a result and an exception, the exception message is
                                // shown when it is non-empty; every other case gets the generic
                                // failure text.
                                if (result != null && exception != null) {
                                    String msg = exception.getMessage();
                                    if (TextUtils.isEmpty(msg)) {
                                        ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_fail));
                                    } else {
                                        ToastUtils2.showToast(getApplicationContext(), msg);
                                    }
                                    exception.printStackTrace();
                                } else {
                                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_fail));
                                }
                                PayActivity.this.finish();
                            }
                        });
                    }

                });
    }

    /**
     * Appends the order fields as query parameters to the channel url, starting with '?' when the
     * url has none and with '&' otherwise. Text values are passed through Uri.encode, while
     * orderType and totalFee are appended as plain numbers, and a null orderId is sent as an empty
     * value. An empty url is passed on unchanged. The page opens with request code 16, which
     * onActivityResult matches.
     */
    private void startWebPay(PayRequest payRequest, PayTypeAdapter.PayTypeItem payTypeItem, String result) {
        String url = payTypeItem.url;
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("?")) {
                url += "?";
            } else {
                url += "&";
            }
            String orderId = this.orderId;
            if (orderId == null) {
                orderId = "";
            }
            url += "billNum=" + Uri.encode(payRequest.getBillNum()) + "&orderId=" + Uri.encode(orderId) + "&orderType=" + payType
                    + "&totalFee=" + payRequest.getTotalFee() + "&id=" + Uri.encode(result) + "&channel=" + Uri.encode(payTypeItem.channel) + "&subject=" + Uri.encode(payRequest.getSubject());
        }
        ToastUtils2.log(url);
        Intent intent = new Intent(PayActivity.this, ThridPayWebViewActivity.class);
        intent.putExtra("intent_key_url", url);
        intent.putExtra("intent_key_title", getString(R.string.mcommon_go_pay));
        startActivityForResult(intent, 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the web page is forwarded, with its data. Any other result leaves
        // this screen open with the button enabled again.
        if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                // Same success steps as startPay: set the result, hand off the callback URL, then
                // finish.
                notifyCallback();
                finish();
            } else {
                confirmButton.setText(getString(R.string.activity_pay_confirm));
                confirmButton.setEnabled(true);
            }
        }
    }

    private void loadPayTypes() {
        // 指定了支付方式时，仅在包含自定义支付(7)时加载第三方支付列表
        if (payTypes == null || payTypes.contains(String.valueOf(7))) {
            // Channels are fetched only when this resource flag is 1. A null or empty list changes
            // nothing; otherwise the items are appended to the adapter and the confirm button is
            // made visible.
            if (getResources().getInteger(R.integer.pay_support_thrid) == 1) {
                CommonApiManager.getInstance().loadThirdPayList(new ApiCallbacks.ApiCallback<ThridPayList>() {
                    @Override
                    public void onSuccess(ThridPayList thridPayList) {
                        showPayTypes(thridPayList);
                    }

                    @Override
                    public void onFail(Throwable error) {

                    }

                    public void showPayTypes(ThridPayList thridPayList) {
                        if (thridPayList != null && thridPayList.getResults() != null && !thridPayList.getResults().isEmpty()) {
                            if (payAdapter != null) {
                                payAdapter.addThirdPayItems(thridPayList.getResults());
                            }
                            confirmButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    @SuppressLint("CheckResult")
    private void checkPermissionThenPay() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    startPay(payRequest);
                } else {
                    ToastUtils2.showToast(PayActivity.this, R.string.activity_pay_permission_required);
                }
            }
        });
    }

    /**
     * 读取 intent extra
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        orderTime = intent.getStringExtra("orderTime");
        objectId = intent.getStringExtra("objectId");
        orderId = intent.getStringExtra("orderId");
        billNum = intent.getStringExtra("bilNum");
        // A missing price reads as -1, which the check below rejects; a missing balance reads as
        // 0.
        orderPrice = intent.getLongExtra("order_price", -1);
        balance = intent.getLongExtra("balance", 0);
        orderSubject = intent.getStringExtra("order_subject");
        payType = intent.getIntExtra("payType", 0);
        payTypes = intent.getStringArrayListExtra("payTypes");
        mallId = intent.getStringExtra("mall_id");
        callbackUrl = intent.getStringExtra("callback_url");
        ToastUtils2.debug("mBillNum mOrderPrice mOrderSubject " + billNum + "/" + orderPrice + "/" + orderSubject);

        // Callers must pass the bilNum extra and a price of at least 0. A price of exactly 0 is
        // accepted.
        if (billNum == null || orderPrice < 0) {
            throw new IllegalStateException("You should pass order id,price");
        }
        if (orderSubject == null) {
            orderSubject = "ali pay";
        }
    }

    /**
     * 启动支付，结果返回后finish
     */
    private void startPay(PayRequest payRequest) {
        // WECHAT_APP is matched by comparing labels. When the WeChat package is not installed, a
        // toast is shown and the method returns with the button still enabled.
        if (payRequest.getPaySource().getLabel().equals(PayRequest.PayType.WECHAT_APP.getLabel()) && !ChannelNameProvider.isAppInstalled(this, "com.tencent.mm")) {
            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_no_wx_installed));
            return;
        }
        confirmButton.setText(R.string.start_pay_waiting);
        confirmButton.setEnabled(false);
        PaymentManager.startPayment(PayActivity.this, payRequest, new PayCallback() {
            @Override
            public void onResult(String result, MLException exception) {
                // Success needs a result and no exception. Order type 0 then notifies OrderUtils
                // with orderId, and type 4 uses the cart variant, before the OK result and the
                // callback URL.
                if (result != null && exception == null) {
                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_success));
                    if (payType == 0) {
                        OrderUtils.notifyOrderPaid(orderId);
                    } else if (payType == 4) {
                        OrderUtils.notifyCartOrderPaid(orderId);
                    }
                    PayActivity.this.setResult(RESULT_OK);
                    notifyCallback();
                } else if (result != null && exception != null) {
                    String msg = exception.getMessage();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_fail));
                    } else {
                        ToastUtils2.showToast(getApplicationContext(), msg);
                    }
                    exception.printStackTrace();
                } else {
                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_pay_fail));
                }
                // Every outcome reported by PaymentManager closes the screen, whether payment
                // succeeded or not.
                PayActivity.this.finish();
            }

        });
    }

    private void notifyCallback() {
        // The callback_url extra is handed to ActionUtil with the success text only when it is
        // non-empty.
        if (!TextUtils.isEmpty(callbackUrl)) {
            ActionUtil.handleCallbackUrl(this, callbackUrl, getString(R.string.activity_pay_success));
        }
    }
}
