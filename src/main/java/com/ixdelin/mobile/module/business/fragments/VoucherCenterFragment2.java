/*
 * A voucher-center list screen for one category: it loads an optional horizontal strip of
 * sub-categories, then pages through vouchers for the selected category and routes taps to
 * receiving, using, sharing or viewing products and shops. onViewCreated either starts a
 * pull-to-refresh at once or first asks the presenter for sub-categories, whose success callback
 * then starts the refresh. Each refresh or load-more asks the presenter for a page at offset
 * loadedCount; onGetVoucherShopsSuccess advances the paging counters, and onGetVoucherListSucc
 * replaces or appends the shared vouchers list that the adapter displays. The reloading flag and
 * the two counters are the state shared between the listeners and the callbacks.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.adapters.vouchercenter.SecondaryCategoryAdapter;
import com.ixdelin.mobile.module.business.adapters.vouchercenter.VoucherCenterAdapter;
import com.ixdelin.mobile.module.business.contract.VoucherCenterContract;
import com.ixdelin.mobile.module.business.contract.presenter.VoucherCenterPresenter;
import com.ixdelin.mobile.module.business.models.CenterVoucher;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.base.mvp.BaseMvpFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ProductNavigator;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.widget.HorizontalRecycleview;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Acts as the view side of VoucherCenterContract: the presenter calls the on... methods with
 * results and reads getMemberId and getMemberLevel from it.
 */
public class VoucherCenterFragment2 extends BaseMvpFragment<VoucherCenterPresenter> implements VoucherCenterContract.View {

    private HorizontalRecycleview secondaryCategoryRecycler;
    private TextView emptyView;
    private RecyclerView voucherRecycler;
    private SmartRefreshLayout refreshLayout;
    /**
     * When true, the next successful voucher response replaces the list instead of appending to
     * it; onGetVoucherListSucc resets it to false.
     */
    private boolean reloading;

    /**
     * Owned by the fragment and handed to SecondaryCategoryAdapter, so later loads clear and
     * refill this same list instead of replacing it, and only a notify is needed.
     */
    private List<SecondCategory> secondCategories = new ArrayList<>();
    private SecondaryCategoryAdapter secondaryCategoryAdapter;
    private VoucherCenterAdapter voucherAdapter;
    private List<CenterVoucher> vouchers = new ArrayList<>();

    /**
     * The category whose vouchers are requested; it starts as categoryId and changes when a
     * sub-category chip is tapped.
     */
    private int selectedCategoryId;
    private int categoryId;
    /**
     * Read from the arguments; zero skips the sub-category request entirely.
     */
    private int secondaryCount;
    /**
     * Number of vouchers loaded so far, used as the offset of the next page and compared with
     * totalCount to stop paging.
     */
    private volatile int loadedCount;
    private volatile int totalCount;
    private int memberId;
    private boolean shareTab;

    //会员等级id
    private int memberLevel;


    /**
     * Builds the fragment with its three settings in the argument bundle; onAttach reads them back
     * under the same keys.
     */
    public static VoucherCenterFragment2 newInstance(int categoryId, int secondaryCategoryCount, boolean shareTab) {
        VoucherCenterFragment2 fragment = new VoucherCenterFragment2();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putInt("secondaryCount", secondaryCategoryCount);
        args.putBoolean("shareTab",shareTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return BusinessResource.LayoutIds.mbusiness_fragment_voucher_center_new;
    }

    @Override
    public void onAttach(Context context) {
        // Arguments are read here, before initView and onViewCreated use categoryId,
        // secondaryCount and shareTab.
        super.onAttach(context);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("categoryId");
            secondaryCount = getArguments().getInt("secondaryCount");
            shareTab = getArguments().getBoolean("shareTab");
        }
    }

    @Override
    protected void createPresenter() {
        presenter = new VoucherCenterPresenter();
    }

    @Override
    protected void initView(View view) {

        refreshLayout = (SmartRefreshLayout) findView(BusinessResource.ViewIds.srl);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // A pull-down refresh always restarts from offset 0 and marks the response as a
                // replacement of the list.
                reloading = true;
                loadedCount = 0;
                presenter.getMallVoucherListByCategory(selectedCategoryId, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // If nothing has been loaded yet, a load-more behaves like a reload so the first
                // page replaces the list rather than appending.
                reloading = loadedCount == 0;
                presenter.getMallVoucherListByCategory(selectedCategoryId, loadedCount);
            }
        });

        secondaryCategoryRecycler = (HorizontalRecycleview) findView(BusinessResource.ViewIds.recycler_secondary_category);
        voucherRecycler = (RecyclerView) findView(BusinessResource.ViewIds.recycler_view);
        emptyView = (TextView) findView(BusinessResource.ViewIds.empty);

        try {
            // Member id and level come from the stored user data; if the id cannot be parsed as an
            // int, the exception is only logged and the fields keep their previous values, zero
            // for a new fragment.
            memberId = Integer.parseInt(UserManager.getInstance().getUserId(context));
            Object level = UserManager.getInstance().getUserValue(context, "level", "id");
            // The level is used only when it is stored as an Integer; any other type leaves
            // memberLevel unchanged.
            if (level instanceof Integer)
                memberLevel = (int) level;
        } catch (Exception e) {
            DebugLog.debug(e.getMessage());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every fresh view starts on the parent category, even if a sub-category had been selected
        // before.
        selectedCategoryId = categoryId;
        // With no category id or no sub-categories, the voucher list is loaded directly;
        // autoRefresh triggers the refresh listener above, which fetches offset 0.
        if (selectedCategoryId == 0 || secondaryCount == 0) {
            //不需要获取二级分类
            refreshLayout.autoRefresh();

        } else {
            // The sub-category result arrives in onGetSecondaryCategorySucc, or in
            // onGetSecondCategorysErr, which hides the strip; on success the first voucher load
            // starts from there.
            presenter.getPlatSecondCategorys(categoryId, 0, 1000, 0);
        }
    }

    @Override
    public void onGetSecondaryCategorySucc(List<SecondCategory> secondaryCategories) {
        secondaryCategoryRecycler.setVisibility(View.VISIBLE);
        // The list is refilled in place because the adapter, once created, keeps a reference to
        // this same list.
        secondCategories.clear();
        secondCategories.addAll(secondaryCategories);
        // The adapter, layout manager and click listener are set up only on the first result;
        // later results only notify the existing adapter.
        if (secondaryCategoryAdapter == null) {
            secondaryCategoryAdapter = new SecondaryCategoryAdapter(BusinessResource.LayoutIds.mbusiness_item_voucher_secondary_category, secondCategories);
            secondaryCategoryRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            // The decoration check keeps repeated setup from stacking extra spacing on the same
            // RecyclerView.
            if (secondaryCategoryRecycler.getItemDecorationCount() == 0) {
                int eh = DensityUtils.dp2px(context, 6);
                int ev = DensityUtils.dp2px(context, 12);
                secondaryCategoryRecycler.addItemDecoration(new SpaceItemDecoration(eh, eh, ev, ev));
            }

            secondaryCategoryAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    secondaryCategoryAdapter.setSelectedPosition(position);
                    // Position 0 stands for the parent category itself; other positions use the id
                    // of the tapped sub-category, for example tapping position 2 loads vouchers
                    // for secondCategories.get(2).getId().
                    if (position == 0) {
                        selectedCategoryId = categoryId;
                    } else {
                        selectedCategoryId = secondCategories.get(position).getId();
                    }

                    // autoRefresh goes through the refresh listener, so the new category's list
                    // replaces the old one from offset 0.
                    refreshLayout.autoRefresh();
                    secondaryCategoryAdapter.notifyDataSetChanged();
                }
            });
            secondaryCategoryRecycler.setAdapter(secondaryCategoryAdapter);
        } else {
            secondaryCategoryAdapter.notifyDataSetChanged();
        }

        // Runs on every success, so the voucher list is loaded even when the adapter already
        // existed.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onGetVoucherListErr() {
        // The error is handled by posting to the application's handler, so the refresh and empty
        // views are updated on that handler's thread.
        CommonLibApp.getInstance().getHandler().post(new Runnable() {


            @Override
            public void run() {
                updateLoadState();
            }
        });
    }

    @Override
    public int getMemberId() {
        return memberId;
    }

    @Override
    public int getMemberLevel() {
        return memberLevel;
    }

    @Override
    public void onGetVoucherListSucc(MaxResponse<CenterVoucher> voucherResponse) {

        // A response with null results changes neither the list nor the adapter, but paging and
        // load state are still updated below.
        if (voucherResponse.getResults() != null) {
            if (reloading) {
                reloading = false;
                vouchers.clear();
                vouchers.addAll(voucherResponse.getResults());
                // Clearing the per-voucher received-count overrides on a reload lets the counts
                // from the new page show again.
                if (voucherAdapter != null) {
                    voucherAdapter.getGetCountMap().clear();
                }

            } else {
                vouchers.addAll(voucherResponse.getResults());
            }

            // The list adapter is created lazily on the first successful response and keeps the
            // vouchers list by reference.
            if (voucherAdapter == null) {
                voucherAdapter = new VoucherCenterAdapter(vouchers,shareTab);
                voucherRecycler.setLayoutManager(new LinearLayoutManager(context));
                if (voucherRecycler.getItemDecorationCount() == 0) {
                    int eh = DensityUtils.dp2px(context, 10);
                    int ev = DensityUtils.dp2px(context, 5);
                    voucherRecycler.addItemDecoration(new SpaceItemDecoration(eh, eh, ev, ev));
                }
                voucherAdapter.addChildClickViewIds(BusinessResource.ViewIds.civ_shop_name,
                        BusinessResource.ViewIds.tv_shop_get_voucher_now,
                        BusinessResource.ViewIds.tv_shop_goto_use,
                        BusinessResource.ViewIds.tv_shop_share_now,
                        BusinessResource.ViewIds.tv_get_voucher_now,
                        BusinessResource.ViewIds.tv_goto_use,
                        BusinessResource.ViewIds.tv_share_now,
                        BusinessResource.ViewIds.layout_single_product,
                        BusinessResource.ViewIds.layout_first_product,
                        BusinessResource.ViewIds.layout_second_product,
                        BusinessResource.ViewIds.layout_third_product
                );
                voucherAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // The position indexes straight into the vouchers list shared with the
                        // adapter.
                        CenterVoucher centerVoucher = vouchers.get(position);

                        int id = view.getId();
                        String uid = UserManager.getInstance().getUserId(context);
                        // Any action in a row needs a signed-in, non-guest user; otherwise the
                        // login screen opens and the tap is dropped.
                        if (uid == null || UserManager.getInstance().isGuest(context)) {
                            LoginNavigator.toLogin(context);
                            return;
                        }
                        // Item types 1 and 3 use the shop-style buttons; every other type uses the
                        // product layouts and the plain buttons below.
                        if (centerVoucher.getItemType() == 1 || centerVoucher.getItemType() == 3) {
                            if (centerVoucher.getItemType() == 1) {
                                // For type 1 rows the actions apply to the first nested voucher,
                                // so that voucher's id, malls and settings are used from here on.
                                centerVoucher = centerVoucher.vouchers.get(0);

                            }

                            if (id == BusinessResource.ViewIds.tv_shop_get_voucher_now) {
                                // The id sent is the chosen voucher's, while the position is the
                                // row's; onReceiveVoucherSucc uses that position to update the row
                                // item.
                                presenter.receiveVoucher(centerVoucher.objectId, position);
                            } else if (id == BusinessResource.ViewIds.tv_shop_goto_use) {
                                gotoUseVoucher(centerVoucher);
                            } else if (id == BusinessResource.ViewIds.tv_shop_share_now) {
                                shareVoucher(centerVoucher, uid);
                            } else if (id == BusinessResource.ViewIds.civ_shop_name) {
                                Intent intent = new Intent(context, ShopActivity.class);
                                // Opens the shop of the voucher's first usable mall, so
                                // usableMalls must not be empty here.
                                intent.putExtra("id", centerVoucher.usableMalls.get(0).objectId);
                                context.startActivity(intent);
                            }
                        } else {
                            // The three product layouts map to usableProducts indexes 0, 1 and 2;
                            // the single-product layout uses index 0 as well.
                            if (id == BusinessResource.ViewIds.layout_single_product || id == BusinessResource.ViewIds.layout_first_product) {
                                CenterVoucher.UsableProduct usableProduct = centerVoucher.usableProducts.get(0);
                                ProductNavigator.toProductDetail(context, String.valueOf(usableProduct.id));
                            } else if (id == BusinessResource.ViewIds.layout_second_product) {
                                CenterVoucher.UsableProduct usableProduct = centerVoucher.usableProducts.get(1);
                                ProductNavigator.toProductDetail(context, String.valueOf(usableProduct.id));
                            } else if (id == BusinessResource.ViewIds.layout_third_product) {
                                CenterVoucher.UsableProduct usableProduct = centerVoucher.usableProducts.get(2);
                                ProductNavigator.toProductDetail(context, String.valueOf(usableProduct.id));
                            } else if (id == BusinessResource.ViewIds.tv_get_voucher_now) {
                                presenter.receiveVoucher(centerVoucher.objectId, position);
                            } else if (id == BusinessResource.ViewIds.tv_goto_use) {
                                gotoUseVoucher(centerVoucher);
                            } else if (id == BusinessResource.ViewIds.tv_share_now) {
                                shareVoucher(centerVoucher, uid);
                            }
                        }


                    }
                });

                voucherRecycler.setAdapter(voucherAdapter);
            } else {
                // Appended or replaced items are shown through the existing adapter, which holds
                // the same vouchers list.
                voucherAdapter.notifyDataSetChanged();
            }
        }
        // Paging stops once loadedCount reaches or passes totalCount. Both are written only in
        // onGetVoucherShopsSuccess and the refresh listener.
        if (loadedCount >= totalCount) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Ends whichever refresh or load-more is running and toggles the empty view.
        updateLoadState();
    }

    /**
     * Shares the voucher as a mini-program card whose path carries the voucher id and the first
     * usable mall's id.
     */
    private void shareVoucher(CenterVoucher centerVoucher, String uid) {
        Map<String, String> urlParams = new HashMap<>();
        String url = ShareHelper.getShareUrl(context);
        urlParams.put("objectId", centerVoucher.objectId);
        urlParams.put("mallId", centerVoucher.usableMalls.get(0).objectId);
        // The uid is appended as a query parameter only when non-empty; for example a uid of 42
        // gives the share URL plus "?uid=42".
        if (!TextUtils.isEmpty(uid)) {
            url = url + "?uid=" + uid;
        }
        String pathSegment = "daijinquan_my_detail";
        String path = ShareHelper.getMiniProgramPath(context, pathSegment, urlParams);
        ShareContent content = new ShareContent.Builder()
                .title(context.getString(BusinessResource.StringIds.text_transfer_voucher_title))
                .desc(context.getString(BusinessResource.StringIds.text_transfer_voucher_desc))
                .picUrl(centerVoucher.image).imageRes(BusinessResource.ImageIds.ic_voucher_given)
                .circleShare(false).miniProgramPath(path).copyToShare(false).setOnlyShareToMiniProgram(true).shareUrl(url)
                .build();
        ShareHelper.share(context, content);
    }

    /**
     * Chooses where using a voucher leads: giveItemType 2 against the rest, then giveSource 2
     * against the rest, and for other sources useType 1 opens the shop directly while any other
     * useType opens the search screen with a description text.
     */
    private void gotoUseVoucher(CenterVoucher centerVoucher) {
        String time;

        // The giveItemType 2 branches always add the first mall's id to the search intent, unlike
        // the branch below, which skips it for item type 3.
        if (centerVoucher.giveItemType == 2) {
            //预约券
            if (centerVoucher.giveSource == 2) {
                //平台预约券
                time = "";
                // Spend-threshold vouchers format both the threshold and the face value and then
                // strip every ".00" from the whole text, so a price rendered as 100.00 shows as
                // 100; plain vouchers keep the formatted face value as is.
                if (centerVoucher.manJian) {
                    //满减预约券
                    time = time + String.format(context.getString(BusinessResource.StringIds.bbc_voucher_info_manjian),
                            DensityUtils.formatPrice(centerVoucher.manJianMoney),
                            DensityUtils.formatPrice(centerVoucher.faceValue)).replaceAll("\\.00", "");
                } else {
                    //普通预约券
                    time = time + String.format(context.getString(BusinessResource.StringIds.bbc_voucher_info_normal),
                            DensityUtils.formatPrice(centerVoucher.faceValue));
                }
                // SearchActivity receives the voucher id, the first mall's id and the description
                // text built above.
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("voucher_id", String.valueOf(centerVoucher.objectId));
                intent.putExtra("mallObjectId", centerVoucher.usableMalls.get(0).objectId);
                intent.putExtra("voucher_info", time);
                intent.putExtra("mallObjectId", centerVoucher.usableMalls.get(0).objectId);
                context.startActivity(intent);
            } else {
                //非平台预约券
                if (centerVoucher.useType == 1) {
                    //直接使用
                    Intent intent = new Intent(context, ShopActivity.class);
                    // Direct-use vouchers from other sources skip the search screen and open the
                    // shop of the first usable mall.
                    intent.putExtra("id", centerVoucher.usableMalls.get(0).objectId);
                    context.startActivity(intent);
                } else {
                    time = "";
                    if (centerVoucher.manJian) {
                        //满减预约券
                        time = time + String.format(context.getString(BusinessResource.StringIds.bbc_voucher_info_manjian_reserve),
                                DensityUtils.formatPrice(centerVoucher.manJianMoney),
                                DensityUtils.formatPrice(centerVoucher.faceValue)).replaceAll("\\.00", "");
                    } else {
                        //普通预约券
                        time = time + String.format(context.getString(BusinessResource.StringIds.bbc_voucher_info_normal_reserve),
                                DensityUtils.formatPrice(centerVoucher.faceValue));
                    }
                    Intent intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("voucher_id", String.valueOf(centerVoucher.objectId));
                    intent.putExtra("mallObjectId", centerVoucher.usableMalls.get(0).objectId);
                    intent.putExtra("voucher_info", time);
                    intent.putExtra("mallObjectId", centerVoucher.usableMalls.get(0).objectId);
                    context.startActivity(intent);
                }
            }
        } else {
            // Same platform and non-platform split as above, but the non-platform texts for this
            // voucher kind use the same string resources as the platform ones.
            if (centerVoucher.giveSource == 2) {
                //平台代金券
                time = "";
                if (centerVoucher.manJian) {
                    //满减代金券
                    time = time + String.format(context.getString(BusinessResource.StringIds.bbc_voucher_info_manjian),
                            DensityUtils.formatPrice(centerVoucher.manJianMoney),
                            DensityUtils.formatPrice(centerVoucher.faceValue)).replaceAll("\\.00", "");
                } else {
                    //普通代金券
                    time = time +
                            String.format(context.getString(BusinessResource.StringIds.bbc_voucher_info_normal),
                                    DensityUtils.formatPrice(centerVoucher.faceValue));
                }
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("voucher_id", String.valueOf(centerVoucher.objectId));
                intent.putExtra("voucher_info", time);
                // Type 3 items go to the search screen without a mall id; other types pass the
                // first usable mall.
                if (centerVoucher.getItemType() != 3) {
                    intent.putExtra("mallObjectId", centerVoucher.usableMalls.get(0).objectId);
                }
                context.startActivity(intent);
            } else {
                //非平台代金券
                if (centerVoucher.useType == 1) {
                    //直接跳转
                    Intent intent = new Intent(context, ShopActivity.class);
                    // Direct-use vouchers open the first usable mall's shop, as in the branch
                    // above.
                    intent.putExtra("id", centerVoucher.usableMalls.get(0).objectId);
                    context.startActivity(intent);
                } else {
                    //到店使用
                    time = "";
                    if (centerVoucher.manJian) {
                        //满减代金券
                        time = time + String.format(context.getString(BusinessResource.StringIds.bbc_voucher_info_manjian),
                                DensityUtils.formatPrice(centerVoucher.manJianMoney),
                                DensityUtils.formatPrice(centerVoucher.faceValue)).replaceAll("\\.00", "");
                    } else {
                        //普通代金券
                        time = time +
                                String.format(context.getString(BusinessResource.StringIds.bbc_voucher_info_normal),
                                        DensityUtils.formatPrice(centerVoucher.faceValue));
                    }
                    Intent intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("voucher_id", String.valueOf(centerVoucher.objectId));
                    intent.putExtra("voucher_info", time);
                    // Same rule as the platform branch: the mall id is added only for item types
                    // other than 3.
                    if (centerVoucher.getItemType() != 3) {
                        intent.putExtra("mallObjectId", centerVoucher.usableMalls.get(0).objectId);
                    }
                    context.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onReceiveVoucherSucc(ResponseBody responseBody, int position) {
        ToastUtils2.showToast(context, "");
        //领券数量-1
        if (vouchers.size() > position) {
            String voucherId = vouchers.get(position).objectId;
            vouchers.get(position).isGet = true;
            // The count override is written only the first time for a voucher id; for example
            // getCount 5 becomes 4, and a second success for the same id leaves it at 4.
            if (voucherAdapter != null && !voucherAdapter.getGetCountMap().containsKey(voucherId)) {
                // Math.max keeps the shown count at 0 when the server count is already 0.
                int count = Math.max(vouchers.get(position).getCount - 1, 0);
                voucherAdapter.getGetCountMap().put(voucherId, count);
                voucherAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onReceiveVoucherFail(Throwable throwable) {

    }


    @Override
    public void onGetVoucherShopsSuccess(int count, int resultSize) {
        DebugLog.debug("count-->" + count + "  resultSize-->" + resultSize);
        totalCount = count;
        // Accumulates page sizes; for example a total of 25 with pages of 10, 10 and 5 gives 10,
        // 20 and then 25, at which point onGetVoucherListSucc reports no more data.
        loadedCount += resultSize;
    }

    @Override
    public void haveNoMoreSecondary() {
        secondaryCategoryRecycler.setVisibility(View.GONE);
    }

    @Override
    public void onGetSecondCategorysErr() {
        haveNoMoreSecondary();
    }

    /**
     * 结束刷新/加载状态，并切换空视图与列表的显示
     */
    public void updateLoadState() {
        // Returns without touching the views when context is null, as can happen for a callback
        // that arrives while the fragment has no context.
        if (context == null) return;
        com.scwang.smartrefresh.layout.constant.RefreshState state = refreshLayout.getState();
        // Only the refresh or load-more that is actually opening is finished, so the other
        // indicator is left alone.
        if (state.isFooter && state.isOpening) {
            refreshLayout.finishLoadMore();
        } else if (state.isHeader && state.isOpening) {
            refreshLayout.finishRefresh();
        }

        // The empty view and the list are always shown one at a time, decided by whether any
        // vouchers are loaded.
        if (vouchers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            voucherRecycler.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            voucherRecycler.setVisibility(View.VISIBLE);
        }
    }
}
