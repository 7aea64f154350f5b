/*
 * Shows the confirmation screen for buying one product with the knowledge-coin balance, asks the
 * server what the order will cost, and submits it once nothing is left to pay. onCreate inflates
 * the layout and wires the toolbar and views, then bindData reads the ProductData extra, fills the
 * header and builds one ReqOrderFee that calculateOrderFee sends. The fee response is kept in
 * orderFee and drives the voucher, discount and balance rows. The submit click reads orderFee to
 * either prompt a top-up or build and send a KnowledgeOrder. Coming back with RESULT_OK from the
 * top-up screen (request 1) or the voucher list (request 2) recalculates the fee, and the voucher
 * case first stores the chosen voucher id in the shared request.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.BaseBusinessActivity;
import com.ixdelin.mobile.module.business.activities.OrderVoucherListActivity;
import com.ixdelin.mobile.module.business.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.KnowledgeOrder;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.activities.knowledge.KnowledgeBalanceFillMoneyActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识币下单确认页
 */
public class KnowledgeOrderConfirmActivity extends BaseBusinessActivity implements View.OnClickListener {


    //请求
    private ReqOrderFee orderFeeRequest;
    /**
     * Body sent to the fee API; it only ever holds orderFeeRequest, so index 0 and orderFeeRequest
     * are the same object.
     */
    private List<ReqOrderFee> requests = new ArrayList<>();

    //相应
    private OrderFee orderFee;

    /**
     * Id sent with both the fee and the submit calls; "0" when UserManager returns an empty id.
     */
    private String userId;
    /**
     * Copied from the product in bindData and sent as the mall of the submitted order.
     */
    private String mallId;

    //视图
    //顶部商品部分
    private TextView orderPrice;//商品价格
    private ImageView icon;
    private TextView orderTitle;
    private RelativeLayout discountLayout;
    private TextView discountView;

    //中部使用其它货币部分
    private TextView balanceView;

    //应用代金券部分
    private RelativeLayout voucherLayout;
    private TextView voucherCount;//可用代金券数量
    private TextView voucherPrice;//代金券金额

    //备注
    private RelativeLayout remarkLayout;
    private TextView remarksView;

    //底部提交部分
    private Button submitButton;
    private ProgressBar progressBar;

    /**
     * Top-up reminder, built on the first submit that still needs payment and reused by later
     * clicks.
     */
    private CommonDialog dialog;

    /**
     * Product from the intent; read by the header, the voucher screen extras and the items of the
     * submitted order.
     */
    private ProductData product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before bindData, because bindData writes to the views and shows
        // progressBar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_knowledge_order_confirm);
        setupToolbar();
        initViews();
        bindData();
    }


    /**
     * Fills the product header and starts the first fee calculation; when the extra is null, no
     * request is built and orderFee stays null, so submit does nothing.
     */
    private void bindData() {
        product = (ProductData) getIntent().getSerializableExtra("intent_key_knowledge_order_data");
        ToastUtils2.log(product.toString());
        if (product != null) {
            mallId = product.getMallId();
            Glide.with(this).load(product.getImageUrl()).apply(new RequestOptions().centerCrop()).into(icon);
            orderTitle.setText(product.getTitle());
            // The price goes through DensityUtils.formatPrice before being put into the
            // activity_reserve_money format.
            String price = String.format(getString(R.string.activity_reserve_money), DensityUtils.formatPrice(product.getPrice()));
            orderPrice.setText(price);
            DensityUtils.applyPriceStyle(orderPrice);
            userId = UserManager.getInstance().getUserId(this);
            // An empty user id falls back to "0" so the API calls still get a value.
            if (TextUtils.isEmpty(userId)) {
                userId = "0";
            }
            orderFeeRequest = new ReqOrderFee();
            // The balance switch is on from the start, and the voucher id stays empty until one is
            // picked on the voucher screen.
            orderFeeRequest.setBalanceSwitch(true);
            orderFeeRequest.setVoucherId("");
            ReqOrderFee.Item item = new ReqOrderFee.Item();
            ArrayList<ReqOrderFee.Item> items = new ArrayList<>();
            item.setCount(product.getCount());
            // Integer.valueOf throws NumberFormatException if the product id is not a whole
            // number.
            item.setProductId(Integer.valueOf(product.getId()));
            items.add(item);
            orderFeeRequest.setItems(items);
            requests.add(orderFeeRequest);
            // Shown until the fee callback hides it on success or on failure.
            progressBar.setVisibility(View.VISIBLE);
            calculateOrderFee();
        }
    }

    /**
     * The toolbar's back arrow goes through onBackPressed, so it leaves the screen the same way as
     * the system back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("订单确认");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Registers this activity as the click listener for the submit button, the voucher row and the
     * remark row, which are the three ids onClick handles.
     */
    private void initViews() {
        //顶部商品部分
        orderTitle = (TextView) findViewById(R.id.tv_order_title);
        orderPrice = (TextView) findViewById(R.id.tv_order_price);
        icon = (ImageView) findViewById(R.id.iv_order_icon);

        //中部使用其它货币部分
        balanceView = (TextView) findViewById(R.id.tv_balance);

        //顶部商品部分
        icon = (ImageView) findViewById(R.id.iv_order_icon);
        discountView = (TextView) findViewById(R.id.tv_discount);
        discountLayout = (RelativeLayout) findViewById(R.id.layout_discount);

        //底部提交部分
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_cal_order);

        //应用代金券部分
        voucherPrice = (TextView) findViewById(R.id.tv_voucher);
        voucherCount = (TextView) findViewById(R.id.tv_voucher_count);
        voucherLayout = (RelativeLayout) findViewById(R.id.layout_voucher);
        voucherLayout.setOnClickListener(this);

        //备注部分
        remarkLayout = (RelativeLayout) findViewById(R.id.layout_remark);
        remarkLayout.setOnClickListener(this);
        remarksView = (TextView) findViewById(R.id.order_confirm_remarks);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the voucher list with the current voucher id, mall and items; request code 2
        // brings the picked voucher back through onActivityResult.
        if (id == R.id.layout_voucher) {//应用代金券
            Intent intent = new Intent(this, OrderVoucherListActivity.class);
            intent.putExtra("product_position", 0);
            intent.putExtra("voucher_id", requests.get(0).getVoucherId());
            intent.putExtra("mall_id", product.getMallId());
            intent.putParcelableArrayListExtra("products", orderFeeRequest.getItems());
            startActivityForResult(intent, 2);
            ToastUtils2.log("跳转到代金券页面");
        } else if (id == R.id.btn_submit) {//提交订单
            // Submit is ignored until a fee response has arrived and been stored in orderFee.
            if (orderFee != null) {
                // A positive total real price means the balance and vouchers do not cover the
                // order, so the user is sent to top up instead of ordering.
                if (orderFee.getTotalRealPrice() > 0) {//仍需支付金额大于0，弹窗提醒充值
                    if (dialog == null) {
                        dialog = new CommonDialog.LoadingDialogBuilder(this, R.style.dialog).setLayout(R.layout.mbusiness_dialog_remind_top_up).applyDefaultStyle()
                                .setOnClickListener(R.id.tv_dialog_remind_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {//弹窗取消按钮
                                        dialog.dismiss();
                                    }
                                }).setOnClickListener(R.id.tv_dialog_remind_sure, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(KnowledgeOrderConfirmActivity.this, KnowledgeBalanceFillMoneyActivity.class);
                                        // Passes the remaining amount to the top-up screen;
                                        // request code 1 makes a successful return recalculate the
                                        // fee.
                                        intent.putExtra("total_real_price", orderFee.getTotalRealPrice());
                                        startActivityForResult(intent, 1);//弹窗跳转到充值页面
                                        dialog.dismiss();
                                    }
                                }).build();
                    }
                    dialog.show();
                } else {
                    ArrayList<KnowledgeOrder.ItemsBean> itemsList = new ArrayList<>();
                    KnowledgeOrder knowledgeOrder = new KnowledgeOrder();
                    // Pay type and sales channel are fixed codes sent as they stand.
                    knowledgeOrder.setPayType(4);//设置支付类型
                    knowledgeOrder.setSalesChannelsType(2);
                    knowledgeOrder.setMallId(mallId);
                    knowledgeOrder.setVoucherId(orderFeeRequest.getVoucherId());
                    // Voucher, discount and balance amounts come from the first items result,
                    // which matches the single item in the fee request.
                    if (orderFee != null && orderFee.getItemsResult().get(0) != null) {
                        knowledgeOrder.setVoucherFee(orderFee.getItemsResult().get(0).getMaxVoucherFee());
                        knowledgeOrder.setDiscountFee(orderFee.getItemsResult().get(0).getLevelDiscountFee());
                        knowledgeOrder.setBalanceFee(orderFee.getItemsResult().get(0).getMaxBalance());
                    }
                    // The placeholder label_add_remark text counts as no remark and is sent as an
                    // empty string.
                    knowledgeOrder.setRemarks(remarksView.getText().toString().equals(getString(R.string.label_add_remark)) ? "" : remarksView.getText().toString());
                    KnowledgeOrder.ItemsBean item = new KnowledgeOrder.ItemsBean();
                    item.setTitle(product.getTitle());
                    item.setProductId(Integer.parseInt(product.getId()));
                    item.setCount(product.getCount());
                    item.setPrice(product.getPrice());
                    itemsList.add(item);
                    knowledgeOrder.setItems(itemsList);
                    // Disabled so a second tap cannot send the order twice; onFail turns it back
                    // on.
                    submitButton.setEnabled(false);
                    submitOrder(knowledgeOrder);
                }
            }
        } else if (id == R.id.layout_remark) {
            // Prefills the remark dialog with the current remark, leaving it empty while the
            // placeholder is shown.
            String remarks = remarksView.getText().toString().equals(getString(R.string.label_add_remark)) ? "" : remarksView.getText().toString();
            ToastUtils.showRemarksDialog(this, getString(R.string.remarks_dialog_title), getString(R.string.remarks_dialog_hint), remarks, new ToastUtils.RemarksCallback() {
                @Override
                public void onConfirm(String text) {
                    // Confirming replaces the row text; cancelling leaves the previous remark or
                    // placeholder in place.
                    remarksView.setText(text);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }


    /**
     * 获取订单应付金额
     */
    public void calculateOrderFee() {
        // Sends every queued request; each callback hides the progress bar before anything else.
        BusinessApiManager.getInstance().getOrderFee(userId, requests, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                handleOrderFee((OrderFee) data);
            }

            @Override
            public void onFail(Throwable e) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // The failure message is expected to be a JSON body. If it is not, the
                    // JSONException is logged and the raw exception text is shown.
                    JSONObject object = new JSONObject(e.getMessage());
                    String errorCode = object.optString("errorCode");
                    // Error code "42034" shows panic_buy_error and closes the screen, while any
                    // other code shows the exception text.
                    if ("42034".equals(errorCode)) {
                        ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, R.string.panic_buy_error);
                        finish();
                    } else {
                        ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, e.toString());
                    }
                } catch (JSONException e1) {
                    ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, e.toString());
                    e1.printStackTrace();
                }
            }

            // Stores the response, then renders each items result into the same views, so with
            // several entries the last one stays visible; here the request has one item, so there
            // is one pass.
            public void handleOrderFee(OrderFee orderFee) {
                progressBar.setVisibility(View.GONE);
                if (orderFee != null) {
                    KnowledgeOrderConfirmActivity.this.orderFee = orderFee;
                    for (int position = 0; position < KnowledgeOrderConfirmActivity.this.orderFee.getItemsResult().size(); position++) {
                        OrderFee.ItemsResult itemsResult = KnowledgeOrderConfirmActivity.this.orderFee.getItemsResult().get(position);
                        //代金券处理
                        if (itemsResult.getAvailableVoucherCount() > 0) {
                            voucherCount.setVisibility(View.VISIBLE);
                            voucherCount.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_available_voucher_count), itemsResult.getAvailableVoucherCount()));
                            if (itemsResult.getMaxVoucherFee() > 0) {
                                voucherPrice.setVisibility(View.VISIBLE);
                                // Amounts arrive in hundredths and are divided by 100, e.g. 1250
                                // is passed to the format as 12.5.
                                voucherPrice.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_voucher_price), (float) itemsResult.getMaxVoucherFee() / 100));
                                DensityUtils.applyPriceStyle(voucherPrice);
                                voucherPrice.setTextColor(getResources().getColor(R.color.normal_font_color));
                            } else {
                                voucherPrice.setVisibility(View.GONE);
                            }
                        } else {
                            // With no vouchers the count is hidden and the no-voucher text is
                            // shown in the hint colour.
                            voucherCount.setVisibility(View.GONE);
                            voucherPrice.setVisibility(View.VISIBLE);
                            voucherPrice.setText(R.string.pro_activity_order_confirm_adapter_no_voucher);
                            voucherPrice.setTextColor(getResources().getColor(R.color.normal_hint_color));
                        }
                        //会员折扣处理
                        if (itemsResult.getLevelDiscountFee() > 0) {
                            discountLayout.setVisibility(View.VISIBLE);
                            discountView.setText(String.format(KnowledgeOrderConfirmActivity.this.getString(R.string.activity_my_order_vip), DensityUtils.formatPrice(itemsResult.getLevelDiscountFee())));
                            DensityUtils.applyDiscountPriceStyle(discountView);
                        } else {
                            discountLayout.setVisibility(View.GONE);
                        }
                        //知识币
                        balanceView.setText(String.format(getString(R.string.text_knowledge_gold_pay) + getResources().getString(R.string.balance_unit), (float)itemsResult.getMaxBalance()/100));
                    }
                }
            }
        });
    }


    /**
     * 知识币支付
     */
    private void submitOrder(KnowledgeOrder order) {
        // On success an order without an id counts as a failed submit; otherwise
        // PaySuccessActivity opens with the order and this class's simple name as come_from, and
        // this screen closes in both cases.
        ApiCallbacks.ApiCallback callback = new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                handleOrder((Order) data);
            }

            public void handleOrder(Order order) {
                if (order.getId() == null) {
                    ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, R.string.toast_submit_order_error);
                    finish();
                } else {
                    Intent intent = new Intent(KnowledgeOrderConfirmActivity.this, PaySuccessActivity.class);
                    intent.putExtra("order", order);
                    intent.putExtra("come_from", KnowledgeOrderConfirmActivity.class.getSimpleName());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFail(Throwable e) {
                try {
                    // The server's errorMessage is shown when the failure text is a JSON body;
                    // otherwise a generic submit error is shown.
                    JSONObject object = new JSONObject(e.getMessage());
                    ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, object.optString("errorMessage"));
                } catch (JSONException e1) {
                    ToastUtils2.showToast(KnowledgeOrderConfirmActivity.this, R.string.toast_submit_order_error);
                    e1.printStackTrace();
                }
                // Restores the button disabled in onClick so the user can retry.
                submitButton.setEnabled(true);
                submitButton.setText(R.string.activity_order_confirm_commit);
            }
        };
        BusinessApiManager.getInstance().submitKnowledgeOrder(userId, order, callback);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns leave the current fee untouched.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 1:
                ToastUtils2.log("onActivityResult--->calOrderFee");
                // After a top-up the same request is sent again so the new balance is reflected.
                calculateOrderFee();
                break;
            case 2:
                if (data != null) {
                    // Stores the picked voucher id; clearing and re-adding keeps requests at
                    // exactly one entry, the same request object, before recalculating.
                    orderFeeRequest.setVoucherId(data.getStringExtra("voucherId"));
                    ToastUtils2.log(orderFeeRequest.getVoucherId());
                    requests.clear();
                    requests.add(orderFeeRequest);
                    calculateOrderFee();
                }
                break;
        }
    }
}
