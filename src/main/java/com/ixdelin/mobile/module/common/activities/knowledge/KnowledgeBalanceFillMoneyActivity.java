/*
 * Lets the user pick one knowledge-coin recharge package from a three-column grid and pay for it.
 * initViews wires the recharge button and then calls requestBalances, whose callback fills the
 * grid through showBalances; tapping a cell stores the chosen BuyBalance and its integral and
 * highlights the cell via BalanceItemsAdaper.setSelectedPosition. The button starts PayActivity
 * for result with request code 1, and a successful result reaches handlePayResult. handlePayResult
 * adds the stored integral to the balance kept by UserManager, returns the pay intent to the
 * caller and closes the screen. selectedIntegral is saved in the instance state so the credit can
 * still be applied after the pay screen returns to a recreated activity.
 */
package com.ixdelin.mobile.module.common.activities.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.common.CommonResources.ColorRes;
import com.ixdelin.mobile.module.common.CommonResources.DrawableRes;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.ImageRes;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.CommonResources.StringRes;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.BuyBalance;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

/**
 * 知识币充值
 */
public class KnowledgeBalanceFillMoneyActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BalanceItemsAdaper adapter;
    private Button rechargeButton;
    private int selectedIndex = -1;
    private int lastSelectedIndex = -1;
    /**
     * Integral of the last picked item; kept across recreation so a pay result can still credit it.
     */
    private long selectedIntegral;
    private LinearLayout rechargeInfoLayout;
    private TextView totalPayView;
    /**
     * Amount supplied by the caller and shown divided by 100; -1 means the extra was absent.
     */
    private int totalRealPrice;
    /**
     * Package chosen in the grid; it stays null until a cell is tapped, and the recharge button
     * checks it before paying.
     */
    private BuyBalance selectedBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.mbusiness_activity_knowledge_balance_recharge);
        // The integral is restored before initViews so that a pay result delivered to a recreated
        // activity credits the right amount.
        if (savedInstanceState != null) {
            selectedIntegral = savedInstanceState.getLong("selected_integral");
        }

        // Both init steps look up views, so they must run after setContentView.
        initToolbar();
        initViews();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("selected_integral", selectedIntegral);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(IdResources.recycler_view_recharge);
        rechargeInfoLayout = (LinearLayout) findViewById(IdResources.layout_recharge_info);
        totalPayView = (TextView) findViewById(IdResources.tv_total_pay);
        // A missing extra yields -1 and hides the info row, while 0 or more shows it; for example
        // 1250 is passed to the format as 12.5, with the balance unit appended.
        totalRealPrice = getIntent().getIntExtra("total_real_price", -1);
        if (totalRealPrice > -1) {
            rechargeInfoLayout.setVisibility(View.VISIBLE);
            totalPayView.setText(String.format(getString(StringRes.text_knowledge_gold_count) + getResources().getString(StringRes.balance_unit), ((float) totalRealPrice / 100)));
        } else {
            rechargeInfoLayout.setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        rechargeButton = (Button) findViewById(IdResources.btn_recharge_now);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping with nothing selected disables the button; a later cell tap makes it
                // clickable again.
                if (selectedBalance == null) {
                    ToastUtils.showToast(KnowledgeBalanceFillMoneyActivity.this, "当前没有可支付项");
                    rechargeButton.setClickable(false);
                } else {
                    Intent intent = new Intent(KnowledgeBalanceFillMoneyActivity.this, PayActivity.class);
                    intent.putExtra("payType", 10);
                    // A fresh random bill number is generated on every tap, so each pay attempt
                    // gets its own.
                    intent.putExtra("bilNum", UUID.randomUUID().toString());
                    intent.putExtra("order_subject", selectedBalance.getTitle());
                    intent.putExtra("order_price", selectedBalance.getPrice());
                    intent.putExtra("objectId", selectedBalance.getObjectId());
                    // onActivityResult checks for this request code 1 before crediting the
                    // balance.
                    KnowledgeBalanceFillMoneyActivity.this.startActivityForResult(intent, 1);
                }
            }
        });
        // Loading starts after the button is wired, and selectedBalance stays null until results
        // arrive and a cell is tapped.
        requestBalances();
    }


    private void requestBalances() {
        CommonApiManager.getInstance().loadBuyBalanceItems(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The callback hands back an untyped Object, which is cast to a MaxResponse of
                // BuyBalance here.
                handleResponse((MaxResponse<BuyBalance>) response);
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils.showToast(error.getMessage());
                ToastUtils.showToast(KnowledgeBalanceFillMoneyActivity.this, error.getMessage());
            }

            public void handleResponse(final MaxResponse<BuyBalance> response) {
                // A null response or a null result list leaves the grid as it is.
                if (response != null && response.getResults() != null) {
                    showBalances(response.getResults());
                }

            }
        });

    }


    private void showBalances(List<BuyBalance> data) {
        // The first load builds the adapter, the empty view and the click listener; later loads
        // replace the list contents in place and redraw.
        if (adapter == null) {
            adapter = new BalanceItemsAdaper(LayoutResources.mbusiness_item_recharge, data);
            recyclerView.setAdapter(adapter);
            //设置空view
            if (adapter.getData().isEmpty() || adapter.getData().size() == 0) {
                if (adapter.getEmptyLayout() == null) {
                    View view = LayoutInflater.from(this).inflate(LayoutResources.mcommon_item_empty_view, null);
                    adapter.setEmptyView(view);
                }
            }
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    selectedIndex = position;

                    // Only taps whose view id is the item layout change the selection.
                    if (view.getId() == IdResources.layout_balance_item) {
                        if (selectedIndex >= 0) {
                            lastSelectedIndex = selectedIndex;
                        }

                        selectedBalance = (BuyBalance) adapter.getData().get(position);
                        // The integral is kept as a long because it is the amount later added to
                        // the stored balance.
                        selectedIntegral = (long) selectedBalance.getIntegral();
                        rechargeButton.setClickable(true);
                        KnowledgeBalanceFillMoneyActivity.this.adapter.setSelectedPosition(position);
                    }
                }
            });
        } else {
            adapter.getData().clear();
            adapter.getData().addAll(data);
            adapter.notifyDataSetChanged();
        }

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle("余额充值");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(ImageRes.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KnowledgeBalanceFillMoneyActivity.this.onBackPressed();
            }
        });
    }


    /**
     * The stored balance may be held as an Integer or a Long, and any other type or a missing
     * value counts as 0. Example: a stored Integer 300 plus a selectedIntegral of 100 is stored
     * back as a Long 400. The pay intent is then returned with RESULT_OK and the screen finishes.
     */
    public void handlePayResult(Intent intent) {
        long currentBalance = 0;
        Object balanceObj = UserManager.getInstance().getValue(this, "balance");
        if (balanceObj != null) {
            if (balanceObj instanceof Integer) {
                currentBalance = (int) balanceObj;
            } else if (balanceObj instanceof Long) {
                currentBalance = (long) balanceObj;
            }
        }

        currentBalance = currentBalance + selectedIntegral;
        UserManager.getInstance().putValue(this, "balance", currentBalance);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {//如果支付成功
            handlePayResult(data);
        }
    }

    /**
     * Grid adapter that tracks one highlighted position, where -1 means none.
     */
    public static class BalanceItemsAdaper extends BaseQuickAdapter<BuyBalance, BaseViewHolder> {

        private int selectedPosition = -1;
        private int previousPosition = -1;

        public BalanceItemsAdaper(int layoutResId, List<BuyBalance> data) {
            super(layoutResId, data);
        }

        /**
         * Redraws both the previously highlighted cell and the new one; on the first selection
         * previousPosition is -1, so only the new cell is refreshed.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.previousPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            if (previousPosition >= 0) {
                notifyItemChanged(previousPosition);
            }

            notifyItemChanged(selectedPosition);
        }

        @Override
        protected void convert(BaseViewHolder helper, BuyBalance item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder holder, BuyBalance buyBalance) {
            // Balance and price are cut to whole numbers with ROUND_DOWN, so 12.9 shows as 12.
            String balance = String.valueOf(DensityUtils.toDecimal(buyBalance.getBalance()).setScale(0, BigDecimal.ROUND_DOWN));
            holder.setText(IdResources.tv_item_recharge_gold, String.format(" %s" + getContext().getResources().getString(StringRes.balance_unit), balance));
            String price = String.valueOf(DensityUtils.toDecimal(buyBalance.getPrice()).setScale(0, BigDecimal.ROUND_DOWN));
            holder.setText(IdResources.tv_item_recharge_money, String.format(" %s元", price));
            // Every bind sets colours and background in both branches, so a recycled view never
            // keeps a stale highlight.
            if (holder.getAdapterPosition() == selectedPosition) {
                holder.setTextColor(IdResources.tv_item_recharge_money, getContext().getResources().getColor(ColorRes.shop_manjian_label));
                holder.setTextColor(IdResources.tv_item_recharge_gold, getContext().getResources().getColor(ColorRes.shop_manjian_label));
                holder.setBackgroundResource(IdResources.layout_balance_item, DrawableRes.item_recharge_selected);
            } else {
                holder.setTextColor(IdResources.tv_item_recharge_money, getContext().getResources().getColor(ColorRes.text_color_gray));
                holder.setTextColor(IdResources.tv_item_recharge_gold, getContext().getResources().getColor(ColorRes.text_color_black));
                holder.setBackgroundResource(IdResources.layout_balance_item, DrawableRes.item_recharge_normal);
            }
        }

    }
}
