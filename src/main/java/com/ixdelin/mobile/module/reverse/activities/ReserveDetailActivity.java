/*
 * Loads one reservation item by the "id" extra, then shows its name, price, a web description
 * fragment and a review list, and lets the user pick a store, choose gift cards and book.
 * Everything past loading waits for reserve: showReserve wires the buttons only after loadReserve
 * succeeds, so no click can reach a null reserve. The fee is recalculated by the server on load
 * and after each gift card choice, and the card dialog opens only once a fee has arrived. book
 * sends a one-unit order with the chosen store, possibly none, and the current card ids.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.PriceUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.reverse.api.ReserveApiManager;
import com.ixdelin.mobile.module.reverse.fragments.ReserveWebDetailFragment;
import com.ixdelin.mobile.module.reverse.fragments.ReviewListFragment;
import com.ixdelin.mobile.module.reverse.fragments.ShoppingCardDialog;
import com.ixdelin.mobile.module.reverse.listener.GiftCardSelectListener;
import com.ixdelin.mobile.module.reverse.model.RefreshGiftCardParam;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderCalFee;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;
import com.tianma.yigou.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A reservation item (extra "id"): its description and reviews, and the booking of it at a store
 * picked from the list, paid in part or whole with gift cards.
 */
public class ReserveDetailActivity extends ReserveBaseActivity {
    /**
     * Request code for the store list; onActivityResult checks it before reading the result.
     */
    private static final int REQUEST_STORE = 1;

    /**
     * Null until loadReserve succeeds, so getReserve returns null before then.
     */
    private ReserveItem reserve;
    /**
     * Latest fee answer from the server; null until the first calcFee succeeds, which gates
     * chooseGiftCards.
     */
    private ReserveOrderCalFee fee;
    /**
     * Stores from the latest getStores answer; the index sent back by the store picker points into
     * this list.
     */
    private ArrayList<ReserveStore> stores = new ArrayList<>();
    /**
     * Picked store; null until one is picked, in which case book sends a null store id.
     */
    private ReserveStore store;
    /**
     * Ids of the chosen gift cards; replaced, not merged, on each dialog choice and sent with
     * every fee request and with the order.
     */
    private ArrayList<Long> giftCardIds = new ArrayList<>();
    private TextView storeView;
    private TextView cardView;
    private TextView feeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_reserve_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        storeView = findViewById(R.id.reserve_store);
        cardView = findViewById(R.id.reserve_gift_card);
        feeView = findViewById(R.id.reserve_fee);
        // If this fails only a toast is shown, and the screen stays without content or working
        // buttons.
        ReserveApiManager.getInstance().loadReserve(getIntent().getStringExtra("id"), new ApiCallbacks.ApiCallback<ReserveItem>() {
            @Override
            public void onSuccess(ReserveItem item) {
                reserve = item;
                showReserve();
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(ReserveDetailActivity.this, e);
            }
        });
    }

    public ReserveItem getReserve() {
        return reserve;
    }

    private void showReserve() {
        ((TextView) findViewById(R.id.title)).setText(reserve.getName());
        ((TextView) findViewById(R.id.reserve_name)).setText(reserve.getName());
        ((TextView) findViewById(R.id.reserve_price)).setText(getString(R.string.mreserve_price, PriceUtils.formatPrice(reserve.getPrice())));
        Bundle args = new Bundle();
        args.putBoolean("addHead", false);
        ReserveWebDetailFragment web = new ReserveWebDetailFragment();
        web.setArguments(args);
        // commitAllowingStateLoss lets the transaction run even when the answer arrives after the
        // activity saved its state, where commit would throw; the fragments may then be missing
        // after a restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.reserve_web_container, web)
                .replace(R.id.reserve_review_container, ReviewListFragment.newInstance(reserve.getId(), 0)).commitAllowingStateLoss();
        storeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStore();
            }
        });
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGiftCards();
            }
        });
        findViewById(R.id.reserve_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                book();
            }
        });
        // First fee request, made with an empty card list.
        calcFee();
    }

    /** Works out the fee of one booking with the chosen gift cards. */
    private void calcFee() {
        JSONObject request = new JSONObject();
        try {
            // The item id must be decimal integer text; otherwise parseInt throws
            // NumberFormatException, which this catch does not handle.
            request.put("reserveId", Integer.parseInt(reserve.getId()));
            request.put("orderQuantity", 1);
            // An empty list is sent as [].
            request.put("giftCardIds", new JSONArray(giftCardIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReserveApiManager.getInstance().calcReserveFee(request, new ApiCallbacks.ApiCallback<ReserveOrderCalFee>() {
            @Override
            public void onSuccess(ReserveOrderCalFee result) {
                fee = result;
                feeView.setText(getString(R.string.mreserve_to_pay, PriceUtils.formatPrice(fee.getPayMoney())));
                // With no cards chosen the label shows the plain gift card prompt; otherwise it
                // shows the card amount from the answer.
                cardView.setText(giftCardIds.isEmpty() ? getString(R.string.mreserve_gift_cards)
                        : getString(R.string.mreserve_gift_card_fee, PriceUtils.formatPrice(fee.getGiftCardFee())));
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(ReserveDetailActivity.this, e);
            }
        });
    }

    private void chooseGiftCards() {
        // Does nothing until a fee exists, since the dialog is handed the fee object as an
        // argument.
        if (fee == null) {
            return;
        }
        RefreshGiftCardParam param = new RefreshGiftCardParam();
        param.reserveId = Integer.parseInt(reserve.getId());
        param.orderQuantity = 1;
        param.reserveCards = giftCardIds;
        // Quantity 1 and range "0" are the same values calcFee and book use.
        param.range = "0";
        param.mallId = reserve.getMallId();
        Bundle args = new Bundle();
        args.putString("intent_key_mall_id", reserve.getMallId());
        args.putSerializable("intent_key_reserve_date", fee);
        args.putSerializable("intent_key_reserve_refresh", param);
        ShoppingCardDialog dialog = new ShoppingCardDialog();
        dialog.setArguments(args);
        dialog.setCallback(new GiftCardSelectListener() {
            @Override
            public void onGiftCardsSelected(ArrayList<Long> ids) {
                // Replaces the chosen ids and requests a new fee; the labels update when that
                // answer arrives.
                giftCardIds = ids;
                calcFee();
            }
        });
        dialog.show(getSupportFragmentManager(), "gift_cards");
    }

    private void chooseStore() {
        // Stores are fetched anew on each tap and kept in stores before the picker opens, so the
        // index read back later refers to this list.
        ReserveApiManager.getInstance().getStores(new ApiCallbacks.ApiCallback<MaxResponse<ReserveStore>>() {
            @Override
            public void onSuccess(MaxResponse<ReserveStore> result) {
                stores = new ArrayList<>(result.getResults());
                // The list travels as a Serializable ArrayList extra; the result is read back as
                // the int extra "store".
                startActivityForResult(new Intent(ReserveDetailActivity.this, ReserveStoreActivity.class).putExtra("stores", stores), REQUEST_STORE);
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(ReserveDetailActivity.this, e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STORE && resultCode == RESULT_OK && data != null) {
            // A missing "store" extra defaults to 0, the first store; an index outside the list
            // throws.
            store = stores.get(data.getIntExtra("store", 0));
            storeView.setText(store.getName());
        }
    }

    private void book() {
        ReserveOrder order = new ReserveOrder();
        order.setReserveId(Integer.parseInt(reserve.getId()));
        order.setMallId(reserve.getMallId());
        order.setStoreId(store == null ? null : store.getId());
        order.setGiftCardIds(giftCardIds);
        // The item's type fills both type and reserveType.
        order.setType(reserve.getType());
        order.setReserveType(reserve.getType());
        // Quantity 1 and range "0", the same values used for the fee shown on screen.
        order.setOrderQuantity(1);
        order.setRange("0");
        ReserveApiManager.getInstance().createOrder(order, new ApiCallbacks.ApiCallback<ReserveOrder>() {
            @Override
            public void onSuccess(ReserveOrder result) {
                // Shows the bill number of the created order, then closes the screen.
                ToastUtils2.showToast(ReserveDetailActivity.this, getString(R.string.mreserve_booked, result.getBillNum()));
                finish();
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(ReserveDetailActivity.this, e);
            }
        });
    }
}
