/*
 * Switches one RecyclerView between two adapters and a child product list, driven by ShopEvent tab
 * events received between onStart and onStop. The home areas are requested once in onCreateView
 * from ShopMainPresenter and fill areas. The activity areas are requested from
 * ShopActivitiesPresenter each time the promotions tab event arrives and fill activities. The
 * products page is a ProductListFragment added to the custom_home_products container on its first
 * selection. The empty view is shared, so each callback shows it only when its own list is on
 * screen and empty.
 */
package com.ixdelin.mobile.module.business.fragments.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.ixdelin.mobile.module.business.adapters.shop.ShopAreaProductsProvider;
import com.ixdelin.mobile.module.business.adapters.shop.ShopHomeAreaAdapter;
import com.ixdelin.mobile.module.business.adapters.shop.ShopPanicPeriodProvider;
import com.ixdelin.mobile.module.business.contract.ShopActivitiesContract;
import com.ixdelin.mobile.module.business.contract.ShopMainContract;
import com.ixdelin.mobile.module.business.contract.presenter.ShopActivitiesPresenter;
import com.ixdelin.mobile.module.business.contract.presenter.ShopMainPresenter;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ShopEvent;
import com.ixdelin.mobile.module.business.models.ShopManagement;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.tianma.yigou.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab of the custom-layout shop home (ShopActivity). Its "featured" page lists the areas
 * the shop laid out for its home (banners, quick menu, adverts, products, brands, halls,
 * reservations: ShopHomeAreaAdapter); its "products" page is the shop's product list; its
 * "promotions" page lists the shop's activity areas (flash-sale periods, group buys, full
 * reductions).
 */
public class HomeFragment extends BaseFragment implements ShopMainContract.View, ShopActivitiesContract.View {

    private String shopId;
    private ShopMainPresenter presenter;
    /**
     * Backing list of adapter, handed over with setNewInstance and refilled in place by
     * onGetAreaSuccess.
     */
    private final List<Area> areas = new ArrayList<>();
    private ShopHomeAreaAdapter adapter;
    private ShopActivitiesPresenter activitiesPresenter;
    /**
     * Backing list of activitiesAdapter, handed to its constructor and refilled in place by
     * getActivitySucc.
     */
    private final List<Area> activities = new ArrayList<>();
    private BaseProviderMultiAdapter<Area> activitiesAdapter;
    private RecyclerView recyclerView;
    private View emptyView;

    public static HomeFragment newInstance(String shopId) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopId = getArguments() != null ? getArguments().getString("shopId") : null;
        presenter = new ShopMainPresenter();
        presenter.attachView(this);
        activitiesPresenter = new ShopActivitiesPresenter();
        activitiesPresenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_custom_home, container, false);
        emptyView = view.findViewById(R.id.empty);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ShopHomeAreaAdapter(shopId);
        adapter.setNewInstance(areas);
        // The featured adapter is attached first, so the first areas callback checks the empty
        // view against it.
        recyclerView.setAdapter(adapter);
        presenter.getHomeAreas(shopId);
        activitiesAdapter = new BaseProviderMultiAdapter<Area>(activities) {
            @Override
            protected int getItemType(List<? extends Area> data, int position) {
                // The type derived from the area's recommendArea picks which of the two providers
                // added below draws the row.
                return AreaTypeUtils.getProviderType(data.get(position).getRecommendArea());
            }
        };
        activitiesAdapter.addItemProvider(new ShopPanicPeriodProvider(shopId));
        activitiesAdapter.addItemProvider(new ShopAreaProductsProvider(shopId));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tab events sent while the fragment is stopped are not received, because the subscription
        // exists only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Both presenters were attached in onCreate and are detached together here.
        presenter.detachView();
        activitiesPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onGetAreaSuccess(List<Area> list) {
        if (!isPrepared) {
            return;
        }
        areas.clear();
        areas.addAll(list);
        adapter.notifyDataSetChanged();
        // The empty view is shown only when the list is visible, holds the featured adapter and
        // areas is empty. For example, areas arriving while the promotions page is open set
        // emptyView to GONE.
        emptyView.setVisibility(recyclerView.getVisibility() == View.VISIBLE && recyclerView.getAdapter() == adapter && areas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGetManageMentSucc(ShopManagement result) {
    }

    @Override
    public void getActivitySucc(List<Area> items) {
        if (!isPrepared) {
            return;
        }
        activities.clear();
        activities.addAll(items);
        activitiesAdapter.notifyDataSetChanged();
        // Same rule as for areas, tested against activitiesAdapter and the activities list.
        emptyView.setVisibility(recyclerView.getVisibility() == View.VISIBLE && recyclerView.getAdapter() == activitiesAdapter && activities.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void getActivityErr() {
        if (isPrepared) {
            // On failure activities keeps its previous contents, so the empty view follows what
            // the last successful load left.
            emptyView.setVisibility(recyclerView.getVisibility() == View.VISIBLE && recyclerView.getAdapter() == activitiesAdapter && activities.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showError(String msg) {
        if (isPrepared) {
            ToastUtils2.showToast(getContext(), msg);
        }
    }

    /** The "featured" page: the shop's home areas. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectTab(ShopEvent.SelectTabChoosed event) {
        // The featured adapter is reattached before showPage, because showPage reads getAdapter to
        // choose which list decides the empty view.
        recyclerView.setAdapter(adapter);
        showPage(false);
    }

    /** The "products" page: the shop's products. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductTab(ShopEvent.ProductTabChoosed event) {
        showPage(true);
    }

    /** The "promotions" page: the shop's activity areas, loaded each time it is chosen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityTab(ShopEvent.ActivityTabChoosed event) {
        // The adapter is set before showPage so that it tests activities. The empty view is then
        // hidden until getActivitySucc or getActivityErr reports, even if an earlier load left
        // activities empty.
        recyclerView.setAdapter(activitiesAdapter);
        showPage(false);
        emptyView.setVisibility(View.GONE);
        activitiesPresenter.getActivities(shopId);
    }

    private void showPage(boolean products) {
        // The product list is looked up in the child manager, so it is created only on the first
        // products selection and afterwards just shown or hidden.
        Fragment list = getChildFragmentManager().findFragmentById(R.id.custom_home_products);
        if (products && list == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.custom_home_products, ProductListFragment.newInstance(shopId, true)).commit();
        }
        getView().findViewById(R.id.custom_home_products).setVisibility(products ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(products ? View.GONE : View.VISIBLE);
        // Only these two adapters are ever set on recyclerView, so anything other than adapter
        // means activitiesAdapter. On the products page the empty view stays hidden.
        List<Area> shown = recyclerView.getAdapter() == adapter ? areas : activities;
        emptyView.setVisibility(!products && shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
