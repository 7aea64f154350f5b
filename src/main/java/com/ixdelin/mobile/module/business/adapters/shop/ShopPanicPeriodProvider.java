/*
 * Binds a flash-sale row whose products are split into time periods. Periods without products are
 * dropped. A single period shows no tabs but has a status line and a countdown, while several
 * periods get one tab each that switches the horizontal product list. When a countdown ends it
 * calls notifyItemChanged on the row, so the adapter rebinds it and recomputes the status from the
 * clock. The provider is shared by every row it binds, so currentPeriodIndex and tabListener hold
 * the most recent bind's state.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.PanicListActivity;
import com.ixdelin.mobile.module.business.adapters.product.ProductListAdapter;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.PanicPeriod;
import com.ixdelin.mobile.module.business.models.PanicPeriodArea;
import com.ixdelin.mobile.module.business.utils.TextViewStyler;
import com.ixdelin.mobile.module.common.models.Product;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ShopPanicPeriodProvider extends BaseItemProvider {
    /**
     * Mall id from construction, passed to the list screen and to every product adapter.
     */
    private String mallId;

    public ShopPanicPeriodProvider(String mallId) {
        this.mallId = mallId;
    }

    /**
     * Index of the period shown. It lives on the provider, so every row it binds shares it; the
     * More click reads its own row's selected tab instead.
     */
    private int currentPeriodIndex = 0;

    @Override
    public int getItemViewType() {
        // Type key matched by the multi-adapter; it must be unique among the providers registered
        // there.
        return 7;
    }

    @Override
    public int getLayoutId() {
        return BusinessResource.LayoutIds.mbusiness_item_area_product_panic_period;
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, Object data) {
        bindArea(holder, (Area) data);
    }

    private volatile boolean tabListenerBound = false;
    TabLayout.OnTabSelectedListener tabListener;

    public void bindArea(BaseViewHolder holder, Area area) {
        PanicPeriodArea panicPeriodArea = (PanicPeriodArea) area;
        List<PanicPeriod> panicPeriods = new ArrayList<>();

        // Only periods with at least one product are kept, so the tab positions below index into
        // this filtered list, not into getPanicPeriods.
        for (PanicPeriod panicPeriod : panicPeriodArea.getPanicPeriods())
            if (panicPeriod.getProducts() != null && !panicPeriod.getProducts().isEmpty())
                panicPeriods.add(panicPeriod);

        // With no such period, the method returns before touching any view.
        if (panicPeriods.isEmpty()) return;

        // Each bind starts at the first period, because the rebuilt tabs select position 0.
        currentPeriodIndex = 0;
        TextView title = holder.findView(BusinessResource.ViewIds.title);
        CountdownView countdown = holder.findView(BusinessResource.ViewIds.timer_countdown);
        title.setText("限时秒杀");
        title.setTextColor(getContext().getResources().getColor(BusinessResource.ColorIds.color_product_area_panic));
        TextView more = holder.findView(BusinessResource.ViewIds.right);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PanicListActivity.class);
                intent.putExtra("come_from", 32);
                TabLayout tabs = holder.findView(BusinessResource.ViewIds.tab_layout);
                // With a single period the tabs are hidden, so index 0 is used; otherwise this
                // row's own selected tab picks the start time sent on.
                int index = panicPeriods.size() == 1 ? 0 : tabs.getSelectedTabPosition();
                intent.putExtra("start_time", panicPeriods.get(index).getStart());
                intent.putExtra("title", title.getText().toString());
                intent.putExtra("management_Id", panicPeriodArea.managementId);
                intent.putExtra("mallId", mallId);
                getContext().startActivity(intent);
            }
        };
        more.setOnClickListener(listener);
        holder.itemView.setOnClickListener(listener);

        TabLayout tabLayout = holder.findView(BusinessResource.ViewIds.tab_layout);
        RecyclerView recyclerView = holder.findView(BusinessResource.ViewIds.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);

        TextView desc = holder.findView(BusinessResource.ViewIds.desc);
        // Status text and countdown are hidden and the timer is stopped first, so a timer left
        // from a recycled row stops before this data is shown; the branches below reveal only what
        // applies.
        holder.setGone(BusinessResource.ViewIds.desc, true);
        holder.setVisible(BusinessResource.ViewIds.timer_countdown, false);
        countdown.stop();
        // 只有一个专场不需要显示tab
        if (panicPeriods.size() == 1) {
            tabLayout.setVisibility(View.GONE);
            holder.setVisible(BusinessResource.ViewIds.desc, true);
            holder.setVisible(BusinessResource.ViewIds.timer_countdown, true);
            PanicPeriod period = panicPeriods.get(0);
            // The clock picks one of three states. Before the start, the countdown runs to the
            // start; between start and end, it runs to the end; after the end, the over text shows
            // and the countdown is gone. For example, with the start 90,000 ms away the countdown
            // runs 90 s, and the rebind at its end lands in the second state.
            if (System.currentTimeMillis() < period.getStart()) {
                desc.setText(BusinessResource.StringIds.pro_product_adapter_wait_start);
                countdown.start(period.getStart() - System.currentTimeMillis());
                countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        // 开始后刷新state
                        getAdapter().notifyItemChanged(holder.getLayoutPosition());
                    }
                });
            } else if (System.currentTimeMillis() < period.getEnd()) {
                desc.setText(BusinessResource.StringIds.pro_product_adapter_wait_end);
                countdown.start(period.getEnd() - System.currentTimeMillis());
                countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        // 结束后刷新state
                        getAdapter().notifyItemChanged(holder.getLayoutPosition());
                    }
                });
            } else {
                desc.setText(BusinessResource.StringIds.panic_period_over);
                countdown.setVisibility(View.GONE);
            }
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            // Tabs are rebuilt on each bind to match the filtered periods; the first addTab
            // selects position 0 before this bind's listener is attached.
            tabLayout.removeAllTabs();
            boolean countdownHandled = false;
            for (PanicPeriod period : panicPeriods) {
                tabLayout.addTab(tabLayout.newTab()
                        .setCustomView(TextViewStyler.createTabView((android.app.Activity) getContext(), period)));
                // Only the first running or upcoming period in list order drives the countdown.
                // For periods that are ended, running and upcoming, it counts to the running
                // period's end; if all have ended, it stays stopped.
                if (!countdownHandled) { // 展示第一个专场的倒计时
                    if (period.getStart() < System.currentTimeMillis() && System.currentTimeMillis() < period.getEnd()) {
                        countdown.start(period.getEnd() - System.currentTimeMillis());
                        countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {
                                // 结束后刷新state
                                getAdapter().notifyItemChanged(holder.getLayoutPosition());
                            }
                        });
                        countdownHandled = true;
                    } else if (System.currentTimeMillis() < period.getStart()) {
                        countdown.start(period.getStart() - System.currentTimeMillis());
                        countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {
                                // 开始后刷新state
                                getAdapter().notifyItemChanged(holder.getLayoutPosition());
                            }
                        });
                        countdownHandled = true;
                    }
                }
            }
        }

        // tabListener is shared across rows. Once it is set, this tab layout's listeners are
        // cleared and replaced with one that closes over this bind's periods, views and area, so a
        // recycled row doesn't switch to an older row's products.
        if (tabListener != null) {
            tabLayout.clearOnTabSelectedListeners();
            tabListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tab positions match panicPeriods because the tabs were added in the same
                    // order.
                    List<Product> products = panicPeriods.get(tab.getPosition()).getProducts();
                    currentPeriodIndex = tab.getPosition();
                    ProductListAdapter mAdapter = new ProductListAdapter(true, products, 23)
                            .setMallId(mallId)
                            .setManagementId(panicPeriodArea.managementId)
                            .setShowMore(products != null && products.size() >= 10);
                    mAdapter.setTitle(title.getText().toString());
                    mAdapter.setStartTime(panicPeriods.get(currentPeriodIndex).getStart());
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
        } else {
            // On the first bind the flag is set and the listener is built without clearing, since
            // this provider has not created a listener before.
            tabListenerBound = true;
            tabListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    List<Product> products = panicPeriods.get(tab.getPosition()).getProducts();
                    currentPeriodIndex = tab.getPosition();
                    ProductListAdapter mAdapter = new ProductListAdapter(true, products, 23)
                            .setMallId(mallId)
                            .setManagementId(panicPeriodArea.managementId)
                            .setShowMore(products != null && products.size() >= 10);
                    mAdapter.setTitle(title.getText().toString());
                    mAdapter.setStartTime(panicPeriods.get(currentPeriodIndex).getStart());
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
        }

        // Added after the tabs, so the selection made by addTab is not reported to it, and the
        // code below binds the first list directly.
        tabLayout.addOnTabSelectedListener(tabListener);
        // currentPeriodIndex is 0 here, so the row opens on the first period's products, built as
        // a new adapter with a horizontal layout just as a tab change does.
        List<Product> products = panicPeriods.get(currentPeriodIndex).getProducts();
        ProductListAdapter mAdapter = new ProductListAdapter(true, products, 23)
                .setMallId(mallId)
                .setManagementId(panicPeriodArea.managementId)
                .setShowMore(products != null && products.size() >= 10);
        mAdapter.setTitle(title.getText().toString());
        mAdapter.setStartTime(panicPeriods.get(currentPeriodIndex).getStart());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

    }
}
