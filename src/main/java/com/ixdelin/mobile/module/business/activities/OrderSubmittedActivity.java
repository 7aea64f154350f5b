/*
 * Shows orders that were just placed, passed in as a serialized list, and offers one action for
 * all of them: pay or buy again. Each time the screen resumes it refetches every order and copies
 * the fresh status onto the local copy. Cancelled orders are dropped, and the action area is
 * hidden when the remaining orders differ in status or none remain. The first order's status then
 * picks between pay and buy again. Paying joins the orders' ids, bill numbers, mall ids and
 * descriptions into separated strings for the payment screen; buying again adds every order to the
 * cart and opens the cart once all adds have reported back.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.OrderAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.utils.CartUtils;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.Prize;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

public class OrderSubmittedActivity extends BaseBusinessActivity {
    private Context context;
    private ListView orderListView;
    private OrderAdapter orderAdapter;

    /**
     * Counts add-to-cart callbacks in buyAgain; the cart opens when it reaches the number of
     * orders.
     */
    private int completedCount = 0;
    private Button actionButton;
    private LinearLayout confirmArea;
    /**
     * First non-cancelled status seen in the current refresh, with 0 meaning none seen yet.
     */
    private int orderStatus;
    /**
     * Shared by the adapter, onResume's callbacks and the pay and cart actions, so removing a
     * cancelled order here also removes it from the list on screen.
     */
    private ArrayList<Order> orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_order_submitted);
        readOrdersAndInitViews();
    }

    private void readOrdersAndInitViews() {
        context = this;

        // Without orders there is nothing to show or act on, so the screen closes before any view
        // is set up.
        orders = (ArrayList<Order>)getIntent().getSerializableExtra("order_list");
        if(orders == null || orders.isEmpty()){
            finish();
            return;
        }

        // The prize check runs only when the caller sets "check_prize".
        boolean checkPrize = getIntent().getBooleanExtra("check_prize", false);
        if (checkPrize) {
            requestPrize();
        }

        setupToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String token = UserManager.getInstance().getToken(context);
        // Reset on each resume so the status comparison starts fresh for this round of fetches.
        orderStatus = 0;
        confirmArea.setVisibility(orders.isEmpty() ? View.GONE : View.VISIBLE);
        // One request per order; responses may arrive in any order, and each one re-evaluates the
        // action area from the current state.
        for (final Order order: orders) {
            BusinessApiManager.getInstance().getOrder(token, order.getId(), new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    onOrderLoaded((Order)response);
                }

                public void onOrderLoaded(Order fetchedOrder) {
                    order.setOrderStatus(fetchedOrder.getOrderStatus());
                    // status 20: the order was cancelled
                    if(fetchedOrder.getOrderStatus() == 20){
                        orders.remove(order);
                    } else {
                        // The first non-cancelled response sets the reference status, and any
                        // later one that differs hides the action area: statuses 1 then 3 hide it,
                        // while 1 then 1 leave it shown.
                        if(orderStatus == 0){
                            orderStatus = fetchedOrder.getOrderStatus();
                        }
                        if(orderStatus != fetchedOrder.getOrderStatus()){
                            confirmArea.setVisibility(View.GONE);
                        }
                    }
                    if(orders.isEmpty()){
                        confirmArea.setVisibility(View.GONE);
                    } else {
                        // status 1: the order is still unpaid
                        if (orders.get(0).getOrderStatus() == 1) {
                            actionButton.setText(BusinessResource.StringIds.pay_button_title);
                            actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    payOrders();
                                }
                            });
                        }else{
                            actionButton.setText(BusinessResource.StringIds.morder_buy_again);
                            actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    buyAgain();
                                }
                            });
                        }
                    }
                    // The adapter shares this list, so the refresh shows removed orders and
                    // updated statuses.
                    orderAdapter.notifyDataSetChanged();

                }

                @Override
                public void onFail(Throwable error) {
                }
            });
        }
    }

    private void initViews() {
        orderListView = (ListView) findViewById(BusinessResource.ViewIds.my_order_list);
        confirmArea = (LinearLayout) findViewById(BusinessResource.ViewIds.order_confirm_area);


        orderAdapter = new OrderAdapter(this, orders);
        orderListView.setAdapter(orderAdapter);
        orderListView.setEmptyView(findViewById(BusinessResource.ViewIds.my_order_empty_view));
        actionButton = findViewById(BusinessResource.ViewIds.order_btn);
        // The first button choice, made before any refresh, comes from the first order's pay
        // method; onResume replaces it based on status once responses arrive.
        if (orders.get(0).getPayMethod()==4) {
            actionButton.setText(BusinessResource.StringIds.pay_button_title);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payOrders();
                }
            });

        }else{
            actionButton.setText(BusinessResource.StringIds.morder_buy_again);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyAgain();
                }
            });
        }
    }

    /**
     * Builds "title plus formatted count" for each item, joined with commas, applies the
     * product-unit replacement, then drops the final character, which is the trailing comma; an
     * order with no items gives "".
     */
    private String describeOrder(Order order){
        List<Item> items = order.getItems();
        String productNameStr = "";
        for (Item item : items) {
            productNameStr += (item.getTitle() + " " +
                    String.format(getString(BusinessResource.StringIds.activity_my_order_product_pay), item.getCount()) + ",");
        }
        productNameStr = DensityUtils.replaceProductUnit(context, productNameStr, context.getString(BusinessResource.StringIds.productUnit));
        return (productNameStr.length() == 0) ? "" : productNameStr.substring(0, productNameStr.length() - 1);
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle(BusinessResource.StringIds.activity_main_tab_border);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void payOrders(){
        long price = 0;
        String orderIds = "";
        String bilNums = "";
        String subjects = "";
        String mallIds = "";
        // Each field is followed by a separator and the last one is cut off below, so orders "A"
        // and "B" give orderIds "A,B"; prices are summed into one total.
        for(Order order: orders){
            orderIds += order.getId() + ",";
            price += order.getPayPrice();
            bilNums += order.getBillNum() + ",";
            mallIds += order.getMallId() + ",";
            subjects += describeOrder(order) + ";";
        }
        // Each trim removes the trailing separator and needs at least one order in the list.
        orderIds = orderIds.substring(0, orderIds.length() - 1);
        bilNums = bilNums.substring(0, bilNums.length() - 1);
        mallIds = mallIds.substring(0, mallIds.length() - 1);
        subjects = subjects.substring(0, subjects.length() - 1);
        // When the subSettlement_enable resource is true, payment from this screen is refused with
        // a message and no payment screen is started.
        boolean isSolid=getResources().getBoolean(BusinessResource.BoolIds.subSettlement_enable);
        if (isSolid){
            ToastUtils2.show(this, BusinessResource.StringIds.mall_book_orders_pay_not_allow);
            return;
        }else {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderId", orderIds);
            intent.putExtra("mall_id", mallIds);
            intent.putExtra("bilNum", bilNums);
            intent.putExtra("order_price", price);
            intent.putExtra("order_subject", subjects);
            intent.putExtra("payType", 4);
            // Request code 20 is checked again in onActivityResult to recognise the payment
            // screen's answer.
            startActivityForResult(intent, 20);
        }
    }

    private void buyAgain(){
        // Reset on each tap so a repeated buy-again counts its own callbacks from zero.
        completedCount = 0;
        for(Order order:orders) {
            CartUtils.addOrderToCart(this, order, new CartUtils.OnAddedListener() {
                @Override
                public void onAdded() {
                    completedCount++;
                    // The equality check opens the cart once, when the add matching the list size
                    // reports back.
                    if (completedCount == orders.size()) {
                        Intent intent = new Intent();
                        // Opens the cart through an implicit intent whose URI scheme is the app_id
                        // string, using the custom action "ixdelin.action.goto".
                        intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id) + "://module.business.cart"));
                        intent.setAction("ixdelin.action.goto");
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; together with request code 20 it means the payment screen reported
        // success, and the paid orders are passed on.
        if(resultCode == -1 && requestCode ==20){
            Intent intent = new Intent(this, PaySuccessActivity.class);
            intent.putExtra("orders", orders);
            startActivity(intent);
        }
    }

    private void requestPrize() {
        List<String> orderIds = new ArrayList<>();
        for (Order order : orders) {
            orderIds.add(order.getId());
        }
        // The ids of all orders are sent together; a prize with a non-zero id triggers the prize
        // toast, while a null result, id 0 or a failure shows nothing.
        CommonApiManager.getInstance().checkPrize(2, 1, orderIds.toArray(new String[0]), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object prize) {
                onPrizeLoaded((Prize) prize);
            }

            public void onPrizeLoaded(Prize prize) {
                if (prize != null && prize.getId() != 0) {
                    ToastUtils.showPrize(OrderSubmittedActivity.this, prize.getId());
                }
            }

            @Override
            public void onFail(Throwable error) {

            }
        });
    }
}
