/*
 * Drives checkout for a deposit-based pre-sale purchase of one product. It either builds a new
 * order from product data passed in the intent, or updates an existing order that is passed in or
 * fetched by id. Startup runs initData, then initToolbar and initViews, and initViews ends in
 * loadData, which loads address, receipt settings, prices, freight and fees. The single request in
 * reqOrderFees collects the express mode, zone code, pick-up point, voucher and balance/integral
 * switches, and loadOrderFees sends it for server-computed fees. For a new order the address and
 * freight template arrive asynchronously in either order, and whichever arrives second triggers
 * applyFreightModes. Submitting validates the form, creates or updates the order, and opens
 * payment, whose result leads to the success screen or closes this one.
 */
package com.ixdelin.mobile.module.business.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.Receipt;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.AddAddressActivity;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.ExpressUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.IdCardUtils;
import com.ixdelin.mobile.module.common.utils.AddressPrefs;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.Freight;
import com.ixdelin.mobile.module.common.models.FreightMode;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.Product;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the address, freight, pick-up, receipt, remarks, voucher
 * and submit views all share one onClick that dispatches by view id.
 */
public class PreSellOrderConfirmActivity extends BaseBusinessActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them, and the
     * two address codes share one branch. The pay code is the only one whose non-OK result closes
     * this screen.
     */
    private static final int REQUEST_CODE_MODIFY_ADDRESS = 10;
    private static final int REQUEST_CODE_ADD_ADDRESS = 11;
    private static final int REQUEST_CHOOSE_VOUCHER = 20;
    private static final int REQUEST_CODE_CHOOSE_DELIVERY_POINT = 30;

    private static final int REQUEST_CODE_TO_PAY = 40;
    private static final int REQUEST_CODE_CHOOSE_RECEIPT = 200;

    private View identityLayout;
    private View locationAddressDetail;
    private EditText doorNumberInput;
    /**
     * Set to the online-pay text in initViews, with its arrow hidden. validateSubmit rejects a
     * submit only while this text equals the pay-choose prompt string.
     */
    private TextView payTypeView;
    private String payOnlineText;
    private String payTypeText;
    private Button submitButton;

    private View receiptLayout;
    private TextView receiptText;

    /**
     * Receipt choice returned by ReceiptActivity. It is sent back to that screen as a four-element
     * array in the order type, heading, content, number. An empty heading means no receipt is
     * requested.
     */
    private String receiptType;
    private String receiptHeading;
    private String receiptNumber;
    private String receiptContent;

    private TextView remarksText;

    private ImageView productIcon;
    private TextView productTitle;
    private TextView productNo;
    private TextView productPrice;
    private TextView productAttr;

    private TextView depositPrice;
    private TextView restPrice;
    private TextView deliverFeeLabel;
    private TextView deliverFee;
    private TextView realPriceText;
    private TextView expressType;
    private View expressTypeChoose;
    private View vipDiscountLayout;
    private TextView vipDiscountValue;
    private TextView voucherCount;
    private TextView voucherValue;
    private View voucherLayout;
    private View voucherArrow;
    private View freightLayout;
    private View selfFetchLayout;
    private TextView fetchAddressText;
    private View fetchAddressChoose;
    private View integralLayout;
    private SwitchCompat integralSwitch;
    private TextView integralUsed;
    private View integralRuleLayout;
    private TextView integralRule;
    private View balanceLayout;
    private SwitchCompat balanceSwitch;
    private TextView balanceUsed;
    private View shoppingCardLayout;
    private TextView shoppingCardLabel;
    private TextView shoppingCardValue;
    private TextView depositPriceLabel;
    private TextView depositExpandLabel;
    private TextView restPriceLabel;
    private TextView restPayTime;
    private TextView productDetailInfo;
    private SwitchCompat depositAgreeSwitch;

    private View address_layout;
    private View order_addr_choose;
    private TextView order_confirm_input_address;
    private TextView order_confirm_name;
    private TextView order_confirm_tel;
    private TextView order_confirm_street;
    private View order_real_name;
    private EditText et_identity;
    private EditText et_real_name;
    private TextView order_confirm_bottom_address;
    /**
     * Set to this activity in initData and used by the anonymous callbacks. loadOrderFees casts it
     * to Activity so it can finish the screen.
     */
    private Context context;
    private View pre_sell_price_layout;

    /**
     * Null while confirming a new order built from product data, and non-null for an existing
     * order. After a successful create or update it is replaced by the order the server returns.
     */
    private Order order;
    /**
     * Address id passed in the intent or taken from the existing order. loadDefaultAddress prefers
     * it over the user's default address id.
     */
    private String addressId;
    private Product product;//用于获取商品设置信息(积分\余额是否开启抵扣等)
    private Address address;
    /**
     * Single-element list wrapping productData. Submit reads the mall id from its first entry.
     */
    private List<ProductData> productDataList;
    /**
     * Holds exactly one fee request, built in initReqOrderFees. Every picker and switch edits
     * index 0, and loadOrderFees sends adjusted clones of it.
     */
    private List<ReqOrderFee> reqOrderFees;
    /**
     * Delivery modes offered for the current address, rebuilt by applyFreightModes. The
     * freight-type dialog lists them and opens only when there are at least two.
     */
    private List<FreightMode> freightModes;
    /**
     * Freight template of the product, null until loadFreight resolves it. A product without a
     * template, or a failed fetch, gets an empty Freight so mode selection can still run.
     */
    private Freight freight;
    /**
     * Last successful fee result. Updating an existing order copies fees from it, and submit
     * fetches it first when it is still null.
     */
    private OrderFee orderFee;
    private String userId;

    /**
     * Product being confirmed, either passed in the intent or rebuilt from the order's first item.
     * Nearly every price and request field is derived from it.
     */
    private ProductData productData;

    /**
     * One-shot AMap location client, created on demand by startLocation and released in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_pre_sell_order_confirm);
        // All setup is delegated to initData, which may defer view setup until an order has been
        // fetched.
        initData();
    }

    /**
     * Chooses one of three entry paths by intent extra: product data for a new order, a serialized
     * order, or an order id that must be fetched first. In the fetched case the toolbar and views
     * are only initialised inside the success callback, so the method returns early. On failure
     * the screen only shows the error.
     */
    private void initData() {
        context = this;
        payOnlineText = getString(R.string.activity_order_detail_pay_online);
        payTypeText = getString(R.string.activity_order_detail_pay_type_0);

        userId = UserManager.getInstance().getUserId(this);

        if (getIntent().hasExtra("intent_key_product_data")) {

            addressId = getIntent().getStringExtra("passed_address_id");
            // A new order starts from one product, so the list and productData refer to the same
            // object.
            productData = ((ProductData) getIntent().getSerializableExtra("intent_key_product_data"));
            productDataList = new ArrayList<>();
            productDataList.add(productData);
            findViewById(R.id.address_notice).setVisibility(View.VISIBLE);

        } else if (getIntent().hasExtra("intent_key_order_data")) {

            order = ((Order) getIntent().getSerializableExtra("intent_key_order_data"));
            // An order passed in whole is used as is. productData is rebuilt from it so the same
            // price code serves both paths.
            initProductDataFromOrder();
        } else if (getIntent().hasExtra("intent_key_order_id")) {

            String orderId = getIntent().getStringExtra("intent_key_order_id");
            BusinessApiManager.getInstance().getOrder(userId, orderId, new ApiCallbacks.ApiCallback<Order>() {
                @Override
                public void onSuccess(Order order) {
                    // The callback parameter shadows the field, so the qualified name is needed to
                    // store the fetched order.
                    PreSellOrderConfirmActivity.this.order = order;
                    initProductDataFromOrder();
                    initToolbar();
                    initViews();
                }

                @Override
                public void onFail(Throwable throwable) {
                    ToastUtils2.showError(PreSellOrderConfirmActivity.this, throwable);
                }
            });
            return;
        }

        // Reached only by the first two entry paths. productData must already be set because
        // initViews reads it immediately.
        initToolbar();
        initViews();
    }


    /**
     * Copies the order's first item into a fresh ProductData, so an order with several items is
     * shown by its first one only. The attribute key and text are copied only when the key is
     * non-empty. For existing orders, loadData uses the order's own receiver address id rather
     * than productData to decide whether an address applies.
     */
    private void initProductDataFromOrder() {
        addressId = String.valueOf(order.getReceiverAddressId());
        productData = new ProductData();
        Item firstItem = order.getItems().get(0);
        productData.setPresell(firstItem.getPresell());
        productData.setCount(firstItem.getCount());
        productData.setId(String.valueOf(firstItem.getProductId()));
        productData.setTitle(firstItem.getTitle());
        productData.setImageUrl(firstItem.getCoverIcon());
        if (!TextUtils.isEmpty(firstItem.getCustomAttrKey())) {
            productData.setCustomAttrKey(firstItem.getCustomAttrKey());
            productData.setAttrContent(firstItem.getCustomAttrInfo());
        }
        productData.setSerialNumber(firstItem.getSerialNumber());
        productData.setPrice(firstItem.getPrice());
        productData.setMallScope(order.getMallScope());
    }

    /**
     * Installs the toolbar as the action bar with an up arrow whose tap simply finishes the
     * screen.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_order_confirm_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Binds all views, then configures them for one of two cases. For a new order the pickers are
     * clickable and freight shows zero. For an existing order the choice arrows and deposit
     * agreement are hidden and product settings are loaded. It finishes with loadData and must run
     * after productData is set.
     */
    private void initViews() {
        address_layout = findViewById(R.id.address_layout);
        order_addr_choose = findViewById(R.id.order_addr_choose);
        order_confirm_input_address = (TextView) findViewById(R.id.order_confirm_input_address);
        order_confirm_name = (TextView) findViewById(R.id.order_confirm_name);
        order_confirm_tel = (TextView) findViewById(R.id.order_confirm_tel);
        order_confirm_street = (TextView) findViewById(R.id.order_confirm_street);
        identityLayout = findViewById(R.id.order_identity);
        order_real_name = findViewById(R.id.order_real_name);
        et_identity = (EditText) findViewById(R.id.et_identity);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        // The identity rows appear only when the resource flag equals 1 and the user is not a
        // guest. validateSubmit checks these fields only while the rows are on screen, so hiding
        // them here also skips that validation.
        if (getResources().getInteger(R.integer.support_receiver_id_info) == 1
                && !UserManager.getInstance().isGuest(this)) {
            identityLayout.setVisibility(View.VISIBLE);
            order_real_name.setVisibility(View.VISIBLE);

            // Prefills the stored real name and identity number from the user record. Values that
            // are not strings are ignored.
            Object realName = UserManager.getInstance().getUserField(this, "realname");
            if (realName != null && realName instanceof String) {
                et_real_name.setText((String) realName);
            }

            Object identity = UserManager.getInstance().getUserField(this, "identity");
            if (identity != null && identity instanceof String) {
                et_identity.setText((String) identity);
            }
        } else {
            identityLayout.setVisibility(View.GONE);
            order_real_name.setVisibility(View.GONE);
        }
        order_confirm_bottom_address = (TextView) findViewById(R.id.order_confirm_bottom_address);
        locationAddressDetail = findViewById(R.id.location_address_detail);
        doorNumberInput = (EditText) findViewById(R.id.door_number_input);
        // Starts in the empty-address state with only the input prompt visible. showAddress swaps
        // this for the name, phone and street rows.
        order_confirm_input_address.setVisibility(View.VISIBLE);
        order_confirm_name.setVisibility(View.GONE);
        order_confirm_tel.setVisibility(View.GONE);
        order_confirm_street.setVisibility(View.GONE);

        payTypeView = (TextView) findViewById(R.id.order_confirm_pay_type);
        payTypeView.setText(payOnlineText);
        findViewById(R.id.iv_pay_type_arrow).setVisibility(View.GONE);
        receiptLayout = findViewById(R.id.order_confirm_receipt_rl);
        receiptLayout.setOnClickListener(this);
        receiptText = (TextView) findViewById(R.id.order_confirm_receipt);
        remarksText = (TextView) findViewById(R.id.order_confirm_remarks);
        findViewById(R.id.order_confirm_remarks_rl).setOnClickListener(this);

        productIcon = (ImageView) findViewById(R.id.item_order_product_icon);
        productTitle = (TextView) findViewById(R.id.item_order_product_title);
        productNo = (TextView) findViewById(R.id.item_order_product_no);
        productPrice = (TextView) findViewById(R.id.item_order_product_price);
        productAttr = (TextView) findViewById(R.id.item_order_product_attr);
        pre_sell_price_layout = findViewById(R.id.pre_sell_price_layout);

        depositPrice = (TextView) findViewById(R.id.deposit_price);
        depositPriceLabel = (TextView) findViewById(R.id.deposit_price_label);
        depositExpandLabel = (TextView) findViewById(R.id.deposit_price_expand_label);
        restPrice = (TextView) findViewById(R.id.rest_price);
        restPriceLabel = (TextView) findViewById(R.id.rest_price_label);
        restPayTime = (TextView) findViewById(R.id.rest_pay_time);

        deliverFeeLabel = (TextView) findViewById(R.id.deliver_fee_label);
        deliverFee = (TextView) findViewById(R.id.deliver_fee);

        voucherLayout = findViewById(R.id.voucher_layout);
        voucherCount = (TextView) findViewById(R.id.order_voucher_count);
        voucherValue = (TextView) findViewById(R.id.order_voucher_value);
        voucherArrow = findViewById(R.id.order_voucher_arrow);


        freightLayout = findViewById(R.id.freight_layout);
        expressType = (TextView) findViewById(R.id.express_type);
        expressTypeChoose = findViewById(R.id.express_type_choose);
        selfFetchLayout = findViewById(R.id.self_fetch_layout);
        fetchAddressText = (TextView) findViewById(R.id.fetch_address);
        fetchAddressChoose = findViewById(R.id.fetch_address_choose);
        vipDiscountLayout = findViewById(R.id.vip_order_discount_layout);
        vipDiscountValue = (TextView) findViewById(R.id.vip_order_discount_value);

        /*积分的规则*/
        integralLayout = findViewById(R.id.integral_layout_0);
        integralSwitch = (SwitchCompat) findViewById(R.id.integral_switch);
        integralRuleLayout = findViewById(R.id.integral_layout_2);
        integralRule = (TextView) findViewById(R.id.integral_rule);
        integralUsed = (TextView) findViewById(R.id.integral_used);
        balanceLayout = findViewById(R.id.balance_layout_0);
        balanceSwitch = (SwitchCompat) findViewById(R.id.balance_switch);
        balanceUsed = (TextView) findViewById(R.id.balance_used);
        shoppingCardLayout = findViewById(R.id.shopping_card_layout);
        shoppingCardLabel = (TextView) findViewById(R.id.order_shopping_card_label);
        shoppingCardValue = (TextView) findViewById(R.id.order_shopping_card_value);
        productDetailInfo = (TextView) findViewById(R.id.product_detail_info);
        // Deposit summary showing the count and the amount to pay now. For a new order the amount
        // is count times deposit price, e.g. 2 × 3000 = 6000; for an existing order it is the
        // order's pay price. loadOrderFees rewrites this text with the server's real price for
        // existing orders.
        String info = context.getString(R.string.pre_sell_deposit_summary_info);
        info = String.format(info, productData.getCount(),
                DensityUtils.formatPrice(order == null ? (productData.getCount() * productData.getPresell().getDepositPrice()) : order.getPayPrice()));
        String payInfo = DensityUtils.applyMoneyUnit(context, info);
        int lightColor = context.getResources().getColor(R.color.text_color_high_light);
        String yuan = context.getResources().getString(R.string.money_unit);

        SpannableString richStr = new SpannableString(payInfo);
        // Colours from the first money-unit symbol to two characters past the first dot. With the
        // unit at index 5 and the dot at index 8, the span covers 5 to 11, clamped to the string
        // length. If either is missing, or the dot comes first, nothing is coloured.
        int startIndex = payInfo.indexOf(yuan);
        int endIndex = payInfo.indexOf(".");
        if (!TextUtils.isEmpty(yuan) && startIndex >= 0 && startIndex < endIndex && endIndex > startIndex && endIndex < payInfo.length()) {
            int highLightEndIndex = endIndex + 3;//包含.00
            if (highLightEndIndex > payInfo.length()) {
                highLightEndIndex = payInfo.length();
            }
            richStr.setSpan(new ForegroundColorSpan(lightColor), startIndex, highLightEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        productDetailInfo.setText(richStr);
        depositAgreeSwitch = (SwitchCompat) findViewById(R.id.deposit_agree_switch);
        // Tapping the rule label fetches the mall's pre-sale rule and opens it in a web view. The
        // response body must be JSON with a content field, which is passed on as the page content.
        findViewById(R.id.deposit_agree_label_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonApiManager.getInstance().getPresellRule(productData.getMallId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody body) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(body.bytes()));

                            String url = jsonObject.getString("content");
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("intent_key_title", context.getString(R.string.pro_activity_detail_group_rule_action));
                            intent.putExtra("intent_key_content", url);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils2.showToast(context, R.string.empty);
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        ToastUtils2.showError(context, throwable);
                    }
                });
            }
        });

        realPriceText = (TextView) findViewById(R.id.order_confirm_price_real);
        submitButton = (Button) findViewById(R.id.order_confirm_btn);
        submitButton.setOnClickListener(this);

        // Only a new order lets the user change address, delivery type and pick-up point. For an
        // existing order those are fixed and their arrows hidden.
        if (order == null) {
            address_layout.setOnClickListener(this);
            freightLayout.setOnClickListener(this);
            selfFetchLayout.setOnClickListener(this);

            // Freight shows as zero until loadOrderFees returns the computed fee.
            String freightText = String.format(getString(R.string.activity_my_order_freight), 0.0f);
            String freightWithUnit = DensityUtils.applyMoneyUnit(context, freightText);
            deliverFee.setText(freightWithUnit);
        } else {
            // The stored fee is divided by 100 before formatting, so a freight fee of 1250 becomes
            // 12.5.
            String freightText = String.format(getString(R.string.activity_my_order_freight), order.getFreightFee() / 100.0f);
            String freightWithUnit = DensityUtils.applyMoneyUnit(context, freightText);
            deliverFee.setText(freightWithUnit);
            order_addr_choose.setVisibility(View.GONE);
            expressTypeChoose.setVisibility(View.GONE);
            fetchAddressChoose.setVisibility(View.GONE);
            findViewById(R.id.deposit_agree_layout).setVisibility(View.GONE);

            // Product settings are only fetched for an existing order, where the balance and
            // integral switches can change the fee.
            loadProduct();
        }
        loadData();
    }

    /**
     * Fetches the product of the order's first item. Depending on a resource flag and the
     * product's settings, it reveals the balance and integral switches. Each switch edits the
     * shared fee request and refetches fees, so the request must already exist when they fire. A
     * failed fetch wires neither switch.
     */
    private void loadProduct() {
        BusinessApiManager.getInstance().getProduct(String.valueOf(order.getItems().get(0).getProductId()), new ApiCallbacks.ApiCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                PreSellOrderConfirmActivity.this.product = product;

                if (context.getResources().getInteger(R.integer.balance_available) == 1 && !PreSellOrderConfirmActivity.this.product.isHideBalancePay()) {
                    balanceLayout.setVisibility(View.VISIBLE);
                    balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Only one fee request exists, so toggling always edits index 0.
                            reqOrderFees.get(0).setBalanceSwitch(isChecked);
                            loadOrderFees();
                        }
                    });
                }
                if (context.getResources().getInteger(R.integer.integral_available) == 1 && PreSellOrderConfirmActivity.this.product.isIntegralExchangePermit()) {
                    integralLayout.setVisibility(View.VISIBLE);
                    integralSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            reqOrderFees.get(0).setIntegralSwitch(isChecked);
                            loadOrderFees();
                        }
                    });
                }
            }

            @Override
            public void onFail(Throwable throwable) {

            }
        });
    }

    /**
     * Loads address, receipt settings, prices and fees. An existing order fetches its receiver
     * address by id and takes delivery info from the order. A new order gets its address from
     * location or the default address. It then builds the fee request and either loads freight
     * (new order) or enables vouchers and fetches fees directly (existing order).
     */
    private void loadData() {
        if (order != null) {
            // A receiver address id of 0 or less means no delivery address, so the address and
            // freight rows are hidden.
            if (order.getReceiverAddressId() > 0) {
                CommonApiManager.getInstance().getAddress(userId,
                        String.valueOf(order.getReceiverAddressId()),
                        new ApiCallbacks.ApiCallback<Address>() {
                            @Override
                            public void onSuccess(Address addr) {
                                showAddress(addr);
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                                ToastUtils2.log("getAddress throwable : " + throwable.getMessage());
                            }
                        });
                // The express name is resolved from the order's express code, then replaced by the
                // delivery alias when the order carries one.
                expressType.setText(ExpressUtils.getExpressName(this, order.getExpress()));
                if (order.getDistInfo() != null) {
                    if (!TextUtils.isEmpty(order.getDistInfo().getExpressAlias())) {
                        expressType.setText(order.getDistInfo().getExpressAlias());
                    }
                    // The pick-up row appears when express is 5 or the mall scope has its
                    // community group switch on. The same rule is applied in applyFreightModes,
                    // the freight dialog and validateSubmit.
                    if (order.getExpress() == 5 || productData.getMallScope().isSupportShopCommunityGroupSwitch()) {
                        selfFetchLayout.setVisibility(View.VISIBLE);
                        fetchAddressText.setText(order.getDistInfo().getDeliveryPointName());
                    }
                }
            } else {
                address_layout.setVisibility(View.GONE);
                freightLayout.setVisibility(View.GONE);
            }
        } else {
            // Starts the location-based address lookup, which does nothing unless the
            // current-location flag is on and location services are enabled.
            loadLocationAddress();
            if (productData.isNeedPost()) {
                // With the current-location flag on, the default address is not loaded here and
                // the address is left to the location flow.
                if (!getResources().getBoolean(R.bool.current_location_address)) {
                    loadDefaultAddress(null);
                }
            } else {
                // A product that needs no posting shows neither address nor freight.
                address_layout.setVisibility(View.GONE);
                freightLayout.setVisibility(View.GONE);
            }
        }
        loadReceiptConfig();

        showRealPrice();

        showProductInfo();
        // The fee request must exist before loadFreight or loadOrderFees run, since both read or
        // write its index 0.
        initReqOrderFees();
        // New orders wait for freight modes, which pick the express before fees are fetched.
        // Existing orders already carry their express, so fees load at once, and only they can
        // open the voucher picker.
        if (order == null) {
            loadFreight();
        } else {
            initVoucher();
            loadOrderFees();
        }

    }

    /**
     * Runs only with the current-location flag on and location enabled. With a known position it
     * asks the server for the matching address. Without one it requests permission and starts a
     * one-shot location, whose success stores the position and calls this method again.
     */
    private void loadLocationAddress() {
        if (getResources().getBoolean(R.bool.current_location_address) && LocationUtils.isLocationEnabled(this)) {
            locationAddressDetail.setVisibility(View.VISIBLE);

            if (CommonLibApp.getInstance().getLatLng() != null) {
                CommonApiManager.getInstance().getAddressByLocation(CommonLibApp.getInstance().getLatLng().latitude, CommonLibApp.getInstance().getLatLng().longitude, new ApiCallbacks.ApiCallback<Address>() {
                    @Override
                    public void onSuccess(Address address) {
                        PreSellOrderConfirmActivity.this.address = address;
                        // An empty id means the position matched no saved address, so the user's
                        // name and phone fill it in. A non-empty id goes to loadDefaultAddress,
                        // which loads the saved pick-up point only when that id equals the
                        // preferred address id.
                        if (TextUtils.isEmpty(address.getId())) {
                            PreSellOrderConfirmActivity.this.address.setName(UserManager.getInstance().getUserName(PreSellOrderConfirmActivity.this));
                            PreSellOrderConfirmActivity.this.address.setTel(UserManager.getInstance().getUserField(PreSellOrderConfirmActivity.this, "phone").toString());
                            PreSellOrderConfirmActivity.this.address.setLatitude(address.getLatitude());
                            PreSellOrderConfirmActivity.this.address.setLongitude(address.getLongitude());
                        } else {
                            PreSellOrderConfirmActivity.this.loadDefaultAddress(address.getId());
                        }
                        // The address is shown in both cases, so the location-matched address
                        // becomes the current one.
                        showAddress(PreSellOrderConfirmActivity.this.address);
                    }

                    @Override
                    public void onFail(Throwable throwable) {

                    }
                });

            } else {

                // No stored position yet, so ask for permission. startLocation's callback will
                // call this method again.
                requestLocationPermission();

            }
        }
    }

    /**
     * 获取发票配置选项
     */
    private void loadReceiptConfig() {
        // The receipt row shows only when the config's show value equals 1. A null config or a
        // failed request hides it.
        BusinessApiManager.getInstance().getReceiptConfig(new ApiCallbacks.ApiCallback<Receipt>() {
            @Override
            public void onSuccess(Receipt receipt) {
                if (receipt != null && receipt.getShow() == 1) {
                    receiptLayout.setVisibility(View.VISIBLE);
                } else {
                    receiptLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                receiptLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Picks which address id to use: the passed or order address id first, then the user's
     * default, then the id saved in address preferences. Nothing happens without a user id and an
     * address id. With a null argument the address is fetched and shown. When the argument equals
     * the resolved id, that address's saved pick-up point is loaded instead. Called with "12"
     * while the resolved id is "34", neither branch runs.
     */
    private void loadDefaultAddress(String currentAddressId) {
        // These locals shadow the fields of the same names, so this.addressId below refers to the
        // field.
        String userId = UserManager.getInstance().getUserId(this);
        String addressId = UserManager.getInstance().getDefaultAddressId(this);

        if (!TextUtils.isEmpty(this.addressId)) {
            addressId = this.addressId;
        }

        if (TextUtils.isEmpty(addressId)) {
            addressId = AddressPrefs.getAddressId(context);
        }

        ToastUtils2.log("initDefaultAddress userId / addrId : " + userId + " / " + addressId);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(addressId)) {
            return;
        }
        if (currentAddressId == null) {
            CommonApiManager.getInstance().getAddress(userId,
                    addressId,
                    new ApiCallbacks.ApiCallback<Address>() {
                        @Override
                        public void onSuccess(Address addr) {
                            showAddress(addr);
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            ToastUtils2.log("getAddress throwable : " + throwable.getMessage());
                        }
                    });
        }
        if (currentAddressId != null && currentAddressId.equals(addressId)) {
            loadDeliveryPoint(addressId);
        }
    }

    /**
     * Looks up the pick-up point id saved for this address. If the server returns the point, its
     * id and name are stored in the fee request.
     */
    private void loadDeliveryPoint(String addressId) {
        String deliveryPointId = AddressPrefs.getDeliveryPointId(context, addressId);
        if (TextUtils.isEmpty(deliveryPointId)) {
            return;
        }
        BusinessApiManager.getInstance().getDeliveryPoint(deliveryPointId, new ApiCallbacks.ApiCallback<DeliveryPoint>() {
            @Override
            public void onSuccess(DeliveryPoint deliveryPoint) {
                if (deliveryPoint != null) {
                    reqOrderFees.get(0).setDeliveryPointId(deliveryPoint.getObjectId());
                    reqOrderFees.get(0).setDeliveryPointName(deliveryPoint.getName());
                }
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    /**
     * Shows the amount due now: for a new order count times deposit price, e.g. 3 × 500 = 1500,
     * and for an existing order the order's pay price. loadOrderFees replaces it with the server's
     * real price for an existing order.
     */
    private void showRealPrice() {
        String realPayInfo = getString(R.string.activity_order_confirm_real_price);
        realPayInfo = String.format(realPayInfo, DensityUtils.formatPrice(order == null ? (productData.getCount() * productData.getPresell().getDepositPrice()) : order.getPayPrice()));
        String realPayWithUnit = DensityUtils.applyMoneyUnit(context, realPayInfo);
        int textPrice = getResources().getColor(R.color.text_color_high_light);
        SpannableString span = new SpannableString(realPayWithUnit);
        span.setSpan(new ForegroundColorSpan(textPrice), getString(R.string.activity_order_confirm_real_price).length() - 7, realPayWithUnit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPriceText.setText(span);
        DensityUtils.adjustPriceText(realPriceText, span);
    }

    /**
     * Fills the product row and the deposit and balance rows from productData. For an existing
     * order, the order's final payment price replaces the computed one.
     */
    private void showProductInfo() {
        // The deposit expansion label appears only when a deduction price is set. It shows
        // deduction times count, e.g. 4000 × 2 = 8000.
        if (productData.getPresell().getDepositDeductionPrice() > 0) {
            depositExpandLabel.setText(String.format(getString(R.string.morder_activity_my_order_expand_label),
                    DensityUtils.formatPrice(productData.getPresell().getDepositDeductionPrice() * productData.getCount())));
            DensityUtils.applyPriceStyle(depositPrice);
        } else {
            depositExpandLabel.setText("");
        }


        ImageLoader2.with(context).
                load(ImageUrlUtils.getResizedUrl(context, productData.getImageUrl(), 86, 86)).
                centerCrop(true).
                placeholder(R.mipmap.def_item).
                into(productIcon);
        productTitle.setText(productData.getTitle());

        productNo.setText(String.format(context.getString(R.string.activity_my_order_product_no), productData.getCount()));
        productPrice.setText(String.format(context.getString(R.string.activity_my_order_product_price), DensityUtils.formatPrice(productData.getPrice())));
        DensityUtils.applyPriceStyle(productPrice);
        productAttr.setText(productData.getAttrContent());


        depositPrice.setText(String.format(context.getString(R.string.activity_my_order_product_price),
                DensityUtils.formatPrice((productData.getCount() * productData.getPresell().getDepositPrice()))));
        DensityUtils.applyPriceStyle(depositPrice);

        // The remaining balance per unit is price minus the deduction price, or minus the deposit
        // when no deduction is set, multiplied by count. Price 10000, deposit 2000, no deduction,
        // count 2 gives (10000 − 2000) × 2 = 16000. With a deduction of 3000 it becomes 14000.
        long finalPaymentPrice = (productData.getPrice() - (productData.getPresell().getDepositDeductionPrice() == 0
                ? productData.getPresell().getDepositPrice()
                : productData.getPresell().getDepositDeductionPrice())) * productData.getCount();
        finalPaymentPrice = order != null ? order.getFinalPaymentPrice() : finalPaymentPrice;
        restPrice.setText(String.format(context.getString(R.string.activity_my_order_product_price),
                DensityUtils.formatPrice(finalPaymentPrice)));
        DensityUtils.applyPriceStyle(restPrice);

        // The final payment start time is treated as milliseconds since the epoch and formatted
        // with the resource pattern in the device's default locale and time zone.
        restPayTime.setText(new SimpleDateFormat(getString(R.string.pre_sell_rest_pay_time)).
                format(new Date(productData.getPresell().getFinalPaymentStartAt())));

        // For an existing order with a deposit pay time of 0, the balance rows are highlighted and
        // the deposit rows muted. Otherwise, including every new order, the deposit rows are
        // highlighted.
        if (order != null && order.getDepositPayTime() == 0) {
            depositPrice.setTextColor(getResources().getColor(R.color.text_color_black));
            depositPriceLabel.setTextColor(getResources().getColor(R.color.text_color_black));
            depositExpandLabel.setTextColor(getResources().getColor(R.color.normal_hint_color));
            restPrice.setTextColor(getResources().getColor(R.color.text_color_high_light));
            restPriceLabel.setTextColor(getResources().getColor(R.color.text_color_high_light));
        } else {
            depositPrice.setTextColor(getResources().getColor(R.color.text_color_high_light));
            depositPriceLabel.setTextColor(getResources().getColor(R.color.text_color_high_light));
            depositExpandLabel.setTextColor(getResources().getColor(R.color.text_color_high_light));
            restPrice.setTextColor(getResources().getColor(R.color.r_color_major));
            restPriceLabel.setTextColor(getResources().getColor(R.color.r_color_major));
        }
    }

    /**
     * Only existing orders reach this, so only they make the voucher row clickable.
     */
    private void initVoucher() {
        voucherLayout.setOnClickListener(this);
    }

    /**
     * Builds the single fee request with both switches off and no voucher. An existing order
     * supplies zone code, express and pick-up point. A new order takes the zone code from the
     * address if already known. Its express is -10 without a freight template and 0 with one, and
     * -2 when the product needs no posting, which overrides both.
     */
    private void initReqOrderFees() {
        reqOrderFees = new ArrayList<>();
        ReqOrderFee reqOrderFee = new ReqOrderFee();
        reqOrderFee.setBalanceSwitch(false);
        reqOrderFee.setIntegralSwitch(false);
        reqOrderFee.setVoucherId("");
        if (order != null) {
            reqOrderFee.setZoneCode(order.getZoneCode());
            reqOrderFee.setExpress(order.getExpress());
            if (order.getDistInfo() != null) {
                reqOrderFee.setDeliveryPointName(order.getDistInfo().getDeliveryPointName());
                reqOrderFee.setDeliveryPointId(order.getDistInfo().getDeliveryPointId());
            }
        } else {
            if (address != null) {
                reqOrderFee.setZoneCode(address.getZoneCode());
            }
            if (TextUtils.isEmpty(productData.getFreightId())) {
                reqOrderFee.setExpress(-10);
            } else {
                reqOrderFee.setExpress(0);
            }

            if (!productData.isNeedPost()) {
                reqOrderFee.setExpress(-2);
            }
        }
        // One item carries count, pre-sale ids, attribute key and product id. The voucher picker
        // later receives this same item list.
        ArrayList<ReqOrderFee.Item> items = new ArrayList<>();
        ReqOrderFee.Item item = new ReqOrderFee.Item();
        item.setCount(productData.getCount());
        item.setPresellType(productData.getPresell().getPresellType());
        item.setPresellId(productData.getPresell().getId());
        item.setCustomAttrKey(productData.getCustomAttrKey());
        // The product id must be numeric text, since Integer.valueOf throws NumberFormatException
        // otherwise.
        item.setProductId(Integer.valueOf(productData.getId()));
        items.add(item);
        reqOrderFee.setItems(items);
        reqOrderFee.setPresellType(productData.getPresell().getPresellType());
        reqOrderFees.add(reqOrderFee);
    }

    /**
     * Resolves the freight template: an empty Freight when the product has none or the fetch
     * fails, and the server's template otherwise. Modes are applied only if an address is already
     * known; otherwise showAddress applies them when the address arrives.
     */
    private void loadFreight() {
        freightModes = new ArrayList<>();
        if (TextUtils.isEmpty(productData.getFreightId())) {
            freight = new Freight();
            if (address != null) {
                applyFreightModes();
            }
        } else {
            BusinessApiManager.getInstance().getFreight(productData.getFreightId(), new ApiCallbacks.ApiCallback<Freight>() {
                @Override
                public void onSuccess(Freight freight) {
                    ToastUtils2.log("getFreightTemplate freight : " + freight);
                    // A null template is ignored and freight stays null, so showAddress will not
                    // apply modes either.
                    if (freight != null) {
                        PreSellOrderConfirmActivity.this.freight = freight;
                        if (address != null) {
                            applyFreightModes();
                        }
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                    ToastUtils2.log("getFreightTemplate throwable : " + throwable.getMessage());
                    PreSellOrderConfirmActivity.this.freight = new Freight();
                    if (address != null) {
                        applyFreightModes();
                    }
                }
            });
        }
    }

    /**
     * 获取运费详情后，解析运费设置及选择条件
     * */
    private void applyFreightModes() {
        // Rebuilds the delivery modes. A region-aware template gives the modes for the address's
        // zone code; any other gives its full mode list. An empty result gets one fallback mode:
        // express -10 when the template is not region-aware or is free, and -1 otherwise. Each run
        // resets the selected express to the first mode and refetches fees.
        freightModes.clear();
        if (freight.isRegionSupport()) {
            freightModes.addAll(freight.getModeList(address == null ? "" : String.valueOf(address.getZoneCode())));
        } else {
            if (freight.getFreightModes() != null) {
                for (FreightMode mode : freight.getFreightModes()) {
                    freightModes.add(mode);
                }
            }
        }

        //如果没有邮寄、同城、到点自提
        if (freightModes.isEmpty()) {
            FreightMode freightMode = new FreightMode();
            if (!freight.isRegionSupport() || freight.isFree()) {
                freightMode.setExpress(-10);
            } else {
                freightMode.setExpress(-1);
            }
            freightModes.add(freightMode);
        }

        reqOrderFees.get(0).setExpress(freightModes.get(0).getExpress());
        // The alias is shown when set; otherwise the name is resolved from the express code.
        expressType.setText(TextUtils.isEmpty(freightModes.get(0).getAlias()) ? ExpressUtils.getExpressName(context, freightModes.get(0).getExpress()) : freightModes.get(0).getAlias());

        // With one mode there is nothing to choose, so the arrow is hidden and the freight_layout
        // click returns early.
        if (freightModes.size() <= 1) {
            expressTypeChoose.setVisibility(View.GONE);
        } else {
            expressTypeChoose.setVisibility(View.VISIBLE);
        }

        // The pick-up row follows the same express-5 or community-group rule. Its label shows
        // whatever point the request already holds, which may be empty.
        if (reqOrderFees.get(0).getExpress() == 5 || productData.getMallScope().isSupportShopCommunityGroupSwitch()) {
            selfFetchLayout.setVisibility(View.VISIBLE);
            fetchAddressText.setText(reqOrderFees.get(0).getDeliveryPointName());
        } else {
            selfFetchLayout.setVisibility(View.GONE);
        }
        loadOrderFees();
    }

    /**
     * Makes addr the current address and shows its name, phone and street. It copies a positive
     * zone code into the fee request and, once the freight template is known, reapplies delivery
     * modes so fees follow the new address. It relies on reqOrderFees already being built.
     */
    private void showAddress(Address addr) {
        address = addr;
        order_confirm_input_address.setVisibility(View.GONE);
        order_confirm_name.setVisibility(View.VISIBLE);
        order_confirm_tel.setVisibility(View.VISIBLE);
        order_confirm_street.setVisibility(View.VISIBLE);

        order_confirm_name.setText(address.getName());
        order_confirm_tel.setText(address.getTel());
        order_confirm_street.setText(address.getDetailAddress());

        String bottomAddress = String.format(getString(R.string.order_bottom_address), address.getDetailAddress());
        order_confirm_bottom_address.setText(bottomAddress);

        // While the location detail row is visible, the street omits the door number, which goes
        // into the separate door input.
        if (locationAddressDetail.getVisibility() == View.VISIBLE) {
            order_confirm_street.setText(address.getDetailAddressWithOutDoor());
            doorNumberInput.setText(address.getStreetNum());
        } else {
            order_confirm_street.setText(address.getDetailAddress());
        }

        if (address.getZoneCode() > 0) {
            reqOrderFees.get(0).setZoneCode(address.getZoneCode());
        }
        if (freight != null) {
            applyFreightModes();
        }
    }

    /**
     * Requests location permission through the shared helper. If granted it starts a one-shot
     * location; if refused it posts a LocateFail event on the default EventBus.
     */
    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        PermissionUtils.requestLocationPermission(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                ToastUtils2.log("RxPermissions granted " + granted);
                if (granted) {
                    startLocation();
                } else {
                    EventBus.getDefault().post(new AMEvent.LocateFail());
                }
            }
        });
    }

    /**
     * Configures a single fix that returns the latest position with address info, then starts it.
     * On success the position is stored app-wide and loadLocationAddress runs again. Any error
     * code other than 0 is logged and its info shown as a toast. A null location is ignored.
     */
    private void startLocation() {
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                ToastUtils2.log("onLocationChanged : " + location);
                if (location != null) {
                    if (location.getErrorCode() == 0) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        CommonLibApp.getInstance().setLatLng(latLng);
                        loadLocationAddress();
                    } else {
                        ToastUtils2.log("location Error, ErrCode:" + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                        ToastUtils.showToast(PreSellOrderConfirmActivity.this, location.getErrorInfo(), true);
                    }
                }
            }
        });
        locationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the location client if one was created, so no location callback
        // arrives after the activity is gone.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only branches whose views were given this listener can fire. Address, freight and
        // pick-up are wired for new orders only, and the voucher row for existing orders only.
        if (view.getId() == R.id.address_layout) {
            Object addressIds = UserManager.getInstance().getUserField(this, "addressIds");
            // A user with at least one saved address id gets the address list in choose mode, with
            // the current address preselected. Otherwise the add-address screen opens, prefilled
            // with the current address, which may be null.
            if (addressIds instanceof JSONArray && ((JSONArray) addressIds).length() > 0) {
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("intent_choose_key", true);
                intent.putExtra("intent_show_selected", true);
                if (address != null) {
                    intent.putExtra("intent_selected_address_id", address.getId());
                }
                startActivityForResult(intent, REQUEST_CODE_MODIFY_ADDRESS);
            } else {
                Intent intent = new Intent(this, AddAddressActivity.class);
                intent.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", true);
                intent.putExtra("intent_address_key", address);
                startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
            }
        } else if (view.getId() == R.id.order_confirm_receipt_rl) {
            Intent intent = new Intent(context, ReceiptActivity.class);
            // This array order must match how onActivityResult reads the returned array. With no
            // heading, null is passed so the receipt screen starts empty.
            intent.putExtra("receipt", TextUtils.isEmpty(receiptHeading) ? null : new String[]{receiptType, receiptHeading, receiptContent, receiptNumber});
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_RECEIPT);
        } else if (view.getId() == R.id.order_confirm_remarks_rl) {
            // The hint text counts as empty remarks, both when editing here and when submitting.
            String remarks = remarksText.getText().toString().equals(getString(R.string.activity_order_confirm_remarks_hint)) ? "" : remarksText.getText().toString();
            ToastUtils.showInputDialog(this, getString(R.string.remarks_dialog_title), getString(R.string.remarks_dialog_hint), remarks, new ToastUtils.InputDialogListener() {

                @Override
                public void onConfirm(String text) {
                    remarksText.setText(text);
                }

                @Override
                public void onCancel() {

                }
            });


        } else if (view.getId() == R.id.order_confirm_btn) {

            // validateSubmit may show a dialog and return false. That dialog's agree button
            // triggers this click again.
            if (validateSubmit()) {

                // Shared by the create and update paths. It routes either to the success screen or
                // to the payment screen.
                ApiCallbacks.ApiCallback<Order> callback = new ApiCallbacks.ApiCallback<Order>() {
                    @Override
                    public void onSuccess(Order order) {
                        // Reads the field, not the argument. Payment is skipped only when an
                        // existing order was being updated and its pay price is 0, and this screen
                        // stays open in that case.
                        if (PreSellOrderConfirmActivity.this.order != null && order.getPayPrice() == 0) {
                            Intent intent = new Intent(PreSellOrderConfirmActivity.this, PaySuccessActivity.class);
                            intent.putExtra("order", order);
                            startActivity(intent);
                            return;
                        }

                        // Stored so that a successful payment result can pass this order to the
                        // success screen.
                        PreSellOrderConfirmActivity.this.order = order;

                        Intent intent = new Intent(PreSellOrderConfirmActivity.this, PayActivity.class);
                        intent.putExtra("orderId", order.getId());
                        intent.putExtra("bilNum", order.getBillNum());
                        String subject = "";
                        // Builds the subject from each item's title, a space, the formatted count
                        // text and a trailing comma, then applies the product unit to the result.
                        for (Item item : order.getItems()) {
                            subject = subject + item.getTitle() + " " + String.format(getString(R.string.activity_my_order_product_pay), item.getCount()) + ",";
                        }
                        intent.putExtra("order_subject"
                                , DensityUtils.applyProductUnit(context, subject, context.getString(R.string.productUnit)));

                        // A positive deposit pay time sends payType 4 with the order's pay price
                        // and balance fee. Otherwise it sends payType 22 with the deposit price
                        // and the bill number plus a suffix, so the two payments use different
                        // bill numbers.
                        if (order.getDepositPayTime() > 0) {
                            intent.putExtra("payType", 4);
                            intent.putExtra("order_price", order.getPayPrice());
                            intent.putExtra("balance", order.getBalanceFee());
                        } else {
                            intent.putExtra("payType", 22);
                            intent.putExtra("bilNum", order.getBillNum() + "_dj");
                            intent.putExtra("order_price", order.getDepositPrice());
                        }
                        startActivityForResult(intent, REQUEST_CODE_TO_PAY);
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        ToastUtils2.showError(context, throwable);
                    }
                };

                // A new order is built from productData plus the fee request's express, receipt,
                // remarks and address, then created. An existing order gets the fetched fee
                // results copied in and is updated.
                if (order == null) {
                    Order order = new Order();
                    order.setExpress(reqOrderFees.get(0).getExpress());
                    order.setMallId(productDataList.get(0).getMallId());
                    // The -10 express placeholder is sent as 0. Express 5 marks a community order
                    // and carries the chosen pick-up point.
                    if (order.getExpress() == -10) {
                        order.setExpress(0);
                    } else if (order.getExpress() == 5) {
                        order.setCommunityOrderFlag(true);
                        order.setDeliveryPointId(reqOrderFees.get(0).getDeliveryPointId());
                    }
                    order.setRemarks(remarksText.getText().toString().equals(getString(R.string.activity_order_confirm_remarks_hint)) ? "" : remarksText.getText().toString());
                    if (!TextUtils.isEmpty(receiptHeading)) {
                        order.setReceiptType(receiptType);
                        order.setReceiptContent(receiptContent);
                        order.setReceiptHeading(receiptHeading);
                        order.setReceiptNumber(receiptNumber);
                        PrefUtil.save(this, "", "receipt_heading", receiptHeading);
                    } else {
                        order.setReceiptType("");
                        order.setReceiptContent("");
                        order.setReceiptHeading("");
                    }

                    order.setPayMethod(4);

                    Item item = new Item();
                    item.setPresellType(productData.getPresell().getPresellType());
                    item.setCount(productData.getCount());
                    item.setProductId(Integer.valueOf(productData.getId()));
                    item.setTitle(productData.getTitle());
                    if (!TextUtils.isEmpty(productData.getCustomAttrKey())) {
                        item.setCustomAttrKey(productData.getCustomAttrKey());
                        item.setCustomAttrInfo(productData.getAttrContent());
                    }
                    item.setSerialNumber(productData.getSerialNumber());
                    item.setMallId(productData.getMallId());
                    String productTypeId = "";
                    if (productData.getType() != null) {
                        for (int i = 0; i < productData.getType().size(); i++) {
                            productTypeId = productTypeId.concat(productData.getType().get(i));
                            if (i < productData.getType().size() - 1)
                                productTypeId = productTypeId.concat(",");
                        }
                    }
                    item.setPrice(productData.getPrice());
                    ArrayList<Item> items = new ArrayList<>();
                    items.add(item);
                    order.setItems(items);
                    order.setTotal(productData.getPrice());
                    order.setPresellType(productData.getPresell().getPresellType());
                    // Only a product that needs posting sends the receiver address. Its id must
                    // parse as an int, or parseInt throws.
                    if (address != null && productData.isNeedPost()) {
                        order.setReceiverAddressId(Integer.parseInt(address.getId()));
                        order.setZoneCode(address.getZoneCode());
                    }
                    BusinessApiManager.getInstance().createOrder(userId, order, callback);

                } else {
                    // Without a fee result the tap only starts a fee fetch, and the user must tap
                    // submit again once it arrives.
                    if (orderFee == null) {
                        loadOrderFees();
                        return;
                    }
                    // Discount, balance and integral come from the first item result and the total
                    // from the overall real price. The update therefore reflects the last fetched
                    // fees and the switch states they were computed with.
                    OrderFee.ItemsResult result = orderFee.getItemsResult().get(0);
                    order.setDiscountFee(result.getLevelDiscountFee());
                    order.setVoucherId(reqOrderFees.get(0).getVoucherId());
                    order.setBalanceFee(result.getMaxBalance());
                    order.setIntegral(result.getMaxIntegral());
                    order.setTotal(orderFee.getTotalRealPrice());
                    BusinessApiManager.getInstance().updateOrder(userId, order, callback);
                }
            }
        } else if (view.getId() == R.id.freight_layout) {
            // With no modes or a single mode there is no choice, so nothing opens.
            if (freightModes == null || freightModes.size() <= 1) {
                return;
            }
            // The preselected row is the last mode whose express equals the current one. If none
            // match, the first row is preselected.
            int selectedIndex = 0;
            String[] freightModeAlias = new String[freightModes.size()];
            int index = 0;
            for (FreightMode mode : freightModes) {
                freightModeAlias[index] = mode.getAlias();
                if (mode.getExpress() == reqOrderFees.get(0).getExpress()) {
                    selectedIndex = index;
                }
                index++;
            }

            new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.activity_order_confirm_dialog_title)
                    .setSingleChoiceItems(freightModeAlias, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int selectedExpressType = freightModes.get(which).getExpress();
                            reqOrderFees.get(0).setExpress(selectedExpressType);
                            expressType.setText(freightModes.get(which).getAlias());
                            // Choosing a pick-up mode keeps the row. Any other mode hides it and
                            // clears the chosen point, so an old point is not kept with a
                            // different express. Fees are refetched either way.
                            if (selectedExpressType == 5 || productData.getMallScope().isSupportShopCommunityGroupSwitch()) {
                                selfFetchLayout.setVisibility(View.VISIBLE);
                            } else {
                                selfFetchLayout.setVisibility(View.GONE);
                                reqOrderFees.get(0).setDeliveryPointId("");
                                reqOrderFees.get(0).setDeliveryPointName("");
                                fetchAddressText.setText(reqOrderFees.get(0).getDeliveryPointName());
                            }
                            loadOrderFees();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.receipt_dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else if (view.getId() == R.id.self_fetch_layout) {
            // Passes the current address id and coordinates, or nulls when there is no address,
            // plus the selected point id so the list can mark it.
            Intent intent = new Intent(context, DeliveryPointActivity.class);
            intent.putExtra("address_id", address == null ? null : address.getId());
            intent.putExtra("intent_key_latitude", address == null ? null : address.getLatitude());
            intent.putExtra("intent_key_longitude", address == null ? null : address.getLongitude());
            intent.putExtra("selected_id", reqOrderFees.get(0).getDeliveryPointId());
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_DELIVERY_POINT);
        } else if (view.getId() == R.id.voucher_layout) {
            // Passes the single item list and the current voucher id. Product position 0 refers to
            // the only fee request.
            Intent intent = new Intent(context, OrderVoucherListActivity.class);
            intent.putExtra("product_position", 0);
            intent.putExtra("voucher_id", reqOrderFees.get(0).getVoucherId());
            intent.putParcelableArrayListExtra("products", reqOrderFees.get(0).getItems());
            startActivityForResult(intent, REQUEST_CHOOSE_VOUCHER);
        }
    }

    /**
     * Runs its checks in order and stops at the first failure: address, identity fields, pay type,
     * pick-up point, then the deposit agreement for new orders. Each failure shows a toast or
     * dialog and returns false.
     */
    private boolean validateSubmit() {
        // A submit needs an address with an id when the order carries a receiver address.
        boolean needAddress = order == null ? productData.isNeedPost() : order.getReceiverAddressId() > 0;
        if (needAddress && (address == null || TextUtils.isEmpty(address.getId()))) {
            ToastUtils2.showToast(this, R.string.activity_order_confirm_no_address);
            return false;
        }

        // isShown also requires every ancestor to be visible, so these checks apply only when the
        // identity rows are actually on screen.
        if (identityLayout.isShown()) {
            if (TextUtils.isEmpty(et_real_name.getText().toString().trim())) {

                showIdentityDialog();

                return false;
            }

            String identity = et_identity.getText().toString().trim();
            if (TextUtils.isEmpty(identity)) {

                showIdentityDialog();

                return false;
            }

            // A non-empty identity number still has to pass IdCardUtils.isValid.
            if (!IdCardUtils.isValid(identity)) {
                ToastUtils2.showToast(this, getString(R.string.text_indentity_number_error));
                return false;
            }
        }

        if (payTypeView.getText().toString().equals(getString(R.string.activity_order_confirm_pay_choose))) {
            ToastUtils2.showToast(this, R.string.activity_order_confirm_no_pay_chose);
            submitButton.setEnabled(true);
            return false;
        }
        // Any fee request whose express is 5 needs a pick-up point id, and so does every request
        // when the community group switch is on.
        for (ReqOrderFee reqOrderFee : reqOrderFees) {
            if (reqOrderFee.getExpress() == 5 || productData.getMallScope().isSupportShopCommunityGroupSwitch()) {
                if (TextUtils.isEmpty(reqOrderFee.getDeliveryPointId())) {
                    ToastUtils2.showToast(this, R.string.activity_order_confirm_toast_self_fetch);
                    return false;
                }
            }
        }

        // Only new orders need the agreement. Declining just closes the dialog. Agreeing ticks the
        // switch and clicks submit again, which reruns every check.
        if (!depositAgreeSwitch.isChecked() && order == null) {
            new AlertDialog.Builder(this).
                    setTitle(R.string.text_notice).
                    setMessage(R.string.pre_sell_deposit_agree_dialog_message).
                    setPositiveButton(R.string.pre_sell_deposit_agree_dialog_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            depositAgreeSwitch.setChecked(true);
                            submitButton.performClick();
                            dialogInterface.dismiss();
                        }
                    }).
                    setNegativeButton(R.string.pre_sell_deposit_agree_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).
                    create().show();
            return false;
        }
        return true;
    }

    /**
     * Non-cancellable notice shown when the name or identity number is empty. Its button only
     * closes it.
     */
    private void showIdentityDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_notice)
                .setMessage(R.string.text_order_identity_number_detail_extra)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result is ignored, except for payment, where it closes this screen. The result
        // data is read only for RESULT_OK.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CODE_TO_PAY) {
                finish();
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_MODIFY_ADDRESS:
            case REQUEST_CODE_ADD_ADDRESS:
                if (data.getExtras() != null) {
                    // The previous id is captured before showAddress replaces the address, so the
                    // two can be compared.
                    String addressId = address != null ? address.getId() : null;
                    showAddress((Address) data.getExtras().getSerializable("intent_address_key"));
                    if (!address.getId().equals(addressId)) {//修改地址后需要清除之前选中的自提点
                        reqOrderFees.get(0).setDeliveryPointId(null);
                        reqOrderFees.get(0).setDeliveryPointName(null);
                    }
                }
                break;
            case REQUEST_CHOOSE_VOUCHER:
                String voucherId = data.getStringExtra("voucherId");
                // The position defaults to 0, the only fee request. A voucher change refetches
                // fees.
                int position = data.getIntExtra("position", 0);
                reqOrderFees.get(position).setVoucherId(voucherId);
                loadOrderFees();
                break;

            case REQUEST_CODE_CHOOSE_RECEIPT: {
                // A non-empty array is read as type, heading, content, number. An empty or null
                // array clears the receipt and restores the hint.
                String[] strings = data.getStringArrayExtra("receipt");
                if (strings != null && strings.length > 0) {
                    receiptType = strings[0];
                    receiptContent = strings[2];
                    receiptHeading = strings[1];
                    receiptNumber = strings[3];
                    receiptText.setText(receiptHeading);
                } else {
                    receiptType = null;
                    receiptContent = null;
                    receiptHeading = null;
                    receiptNumber = null;
                    receiptText.setText(getString(R.string.activity_order_confirm_receipt_hint));
                }
            }
            break;
            case REQUEST_CODE_CHOOSE_DELIVERY_POINT:
                // Stores the picked point in the fee request, shows its name and refetches fees.
                DeliveryPoint deliveryPoint = (DeliveryPoint) data.getSerializableExtra("point");
                reqOrderFees.get(0).setDeliveryPointId(deliveryPoint.getObjectId());
                reqOrderFees.get(0).setDeliveryPointName(deliveryPoint.getName());
                fetchAddressText.setText(reqOrderFees.get(0).getDeliveryPointName());
                loadOrderFees();
                break;
            // Payment succeeded: opens the success screen with the order stored at submit time and
            // closes this one.
            case REQUEST_CODE_TO_PAY:
                Intent intent = new Intent(this, PaySuccessActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Sends clones of the fee requests so the adjustments made for the server leave the screen
     * state untouched. Express values below -1 become 0, so -10 and -2 go out as 0 while -1 and 5
     * stay, and the pre-sale type is forced to 2. The result is kept in orderFee. A new order
     * updates only the freight line; an existing order also updates the integral, balance,
     * discount, summary and total lines.
     */
    public void loadOrderFees() {
        List<ReqOrderFee> temp = new ArrayList<>();
        for (ReqOrderFee orderFee : reqOrderFees) {
            ReqOrderFee clone = orderFee.clone();
            if (clone.getExpress() < -1) {
                clone.setExpress(0);
            }
            clone.setPresellType(2);
            temp.add(clone);
        }
        BusinessApiManager.getInstance().getOrderFee(userId, temp, new ApiCallbacks.ApiCallback<OrderFee>() {
            @Override
            public void onSuccess(OrderFee orderFee) {
                if (orderFee != null) {
                    PreSellOrderConfirmActivity.this.orderFee = orderFee;
                    // For a new order only the freight line changes; the fee is divided by 100 as
                    // elsewhere.
                    if (order == null) {
                        String freightText = String.format(getString(R.string.activity_my_order_freight)
                                , orderFee.getItemsResult().get(0).getFreightFee() / 100.0f);
                        String freightWithUnit = DensityUtils.applyMoneyUnit(context, freightText);
                        deliverFee.setText(freightWithUnit);
                    } else {
                        // With integral on, the used points and rule text are shown. With it off,
                        // a positive total integral but zero available integral shows the
                        // not-supported text. Otherwise both lines are hidden.
                        if (reqOrderFees.get(0).isIntegralSwitch()) {
                            integralUsed.setVisibility(View.VISIBLE);
                            integralRuleLayout.setVisibility(View.VISIBLE);
                            integralUsed.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_integral_used)
                                    , orderFee.getItemsResult().get(0).getMaxIntegral()));
                            integralRule.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_integral_rule)
                                    , orderFee.getTotalIntegral()
                                    , orderFee.getIntegralForOneYuan()
                                    , orderFee.getItemsResult().get(0).getAvailableIntegral()));
                        } else if (orderFee.getTotalIntegral() > 0 && orderFee.getItemsResult().get(0).getAvailableIntegral() == 0) {
                            integralRuleLayout.setVisibility(View.GONE);
                            integralUsed.setText(context.getString(R.string.pro_activity_order_confirm_adapter_integral_no_support_show));
                        } else {
                            integralUsed.setVisibility(View.GONE);
                            integralRuleLayout.setVisibility(View.GONE);
                        }

                        // The balance line shows only while its switch is on. The maximum balance
                        // is divided by 100 for display, e.g. 2550 becomes 25.5.
                        if (reqOrderFees.get(0).isBalanceSwitch()) {
                            balanceUsed.setVisibility(View.VISIBLE);
                            balanceUsed.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_balance_used)
                                    , orderFee.getItemsResult().get(0).getMaxBalance() / 100.0f));
                        } else {
                            balanceUsed.setVisibility(View.GONE);
                        }

                        // The discount row is shown only for a positive level discount, and
                        // nothing here hides it again.
                        if (orderFee.getItemsResult().get(0).getLevelDiscountFee() > 0) {
                            vipDiscountLayout.setVisibility(View.VISIBLE);
                            vipDiscountValue.setText(String.format(context.getString(R.string.activity_my_order_vip)
                                    , DensityUtils.formatPrice(orderFee.getItemsResult().get(0).getLevelDiscountFee())));
                            DensityUtils.applyPriceStyle(vipDiscountValue);
                        }

                        String payInfo = context.getString(R.string.pre_sell_deposit_summary_info);
                        int lightColor = context.getResources().getColor(R.color.text_color_high_light);

                        // Same summary text and highlighting as in initViews, but using the
                        // server's real price for the first item instead of the order's pay price.
                        payInfo = String.format(payInfo, productData.getCount(),
                                DensityUtils.formatPrice(orderFee.getItemsResult().get(0).getRealPrice()));
                        payInfo = DensityUtils.applyMoneyUnit(context, payInfo);
                        String yuan = context.getResources().getString(R.string.money_unit);

                        SpannableString richStr = new SpannableString(payInfo);
                        int startIndex = payInfo.indexOf(yuan);
                        int endIndex = payInfo.indexOf(".");
                        if (!TextUtils.isEmpty(yuan) && startIndex >= 0 && startIndex < endIndex && endIndex > startIndex && endIndex < payInfo.length()) {
                            int highLightEndIndex = endIndex + 3;//包含.00
                            if (highLightEndIndex > payInfo.length()) {
                                highLightEndIndex = payInfo.length();
                            }
                            richStr.setSpan(new ForegroundColorSpan(lightColor), startIndex, highLightEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        productDetailInfo.setText(richStr);

                        String realPayInfo = getString(R.string.activity_order_confirm_real_price);
                        realPayInfo = String.format(realPayInfo, DensityUtils.formatPrice(orderFee.getItemsResult().get(0).getRealPrice()));
                        realPayInfo = DensityUtils.applyMoneyUnit(context, realPayInfo);

                        SpannableString span = new SpannableString(realPayInfo);

                        span.setSpan(new ForegroundColorSpan(lightColor), getString(R.string.activity_order_confirm_real_price).length() - 7, realPayInfo.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        realPriceText.setText(span);
                        DensityUtils.adjustPriceText(realPriceText, span);
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                try {
                    // Expects the failure message to be a JSON body carrying errorCode. A message
                    // that is not JSON lands in the catch, which shows the generic error.
                    String errorCode = new JSONObject(throwable.getMessage()).optString("errorCode");
                    // This one error code shows the panic-buy message and closes the screen. Any
                    // other code shows the generic error.
                    if ("42034".equals(errorCode)) {
                        ToastUtils2.showToast(context, R.string.panic_buy_error);
                        ((Activity) context).finish();
                        return;
                    }
                    ToastUtils2.showError(context, throwable);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils2.showError(context, throwable);
                }
            }
        });
    }

}
