/*
 * Shows one chain store at a time. On first view the presenter fetches the store list and the
 * first entry is shown. A store picked in StoreListActivity arrives as an OnStoreItemClickEvent
 * over EventBus. The store field decides whether initView fetches again and which id the enter
 * button passes on. The presenter callbacks switch between the progress bar, the store layout and
 * the empty view.
 */
package com.ixdelin.mobile.module.business.fragments.chainstores;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.chainstores.StoreListActivity;
import com.ixdelin.mobile.module.business.contract.chainstore.ChainStoreRootContract;
import com.ixdelin.mobile.module.business.contract.presenter.chainstore.ChainStoreRootPresenter;
import com.ixdelin.mobile.module.business.models.chainstores.OnStoreItemClickEvent;
import com.ixdelin.mobile.module.common.base.mvp.BaseMvpFragment;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ActionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连锁门店首页: the store nearest to the user, or the one picked in the store list, with its
 * address and distance; "Change store" opens the store list, "Enter store" the store's shop page.
 */
public class ChainStoreRootFragment extends BaseMvpFragment<ChainStoreRootPresenter> implements ChainStoreRootContract.View {

    /**
     * The store shown or waiting to be shown. It stays null until a fetch returns a store or a
     * store event arrives, and while it is null a regained connection triggers a new fetch.
     */
    private BusinessShop store;
    private View progressBar;
    private View storeLayout;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy rather than the visible period, so a pick made
        // while StoreListActivity covers this fragment is still delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbusiness_fragment_chain_store_root;
    }

    @Override
    protected void createPresenter() {
        presenter = new ChainStoreRootPresenter();
    }

    @Override
    protected void initView(View view) {
        progressBar = findView(R.id.progress_bar);
        storeLayout = findView(R.id.layout_store);
        emptyView = findView(R.id.tv_empty);
        findView(R.id.btn_change_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, StoreListActivity.class));
            }
        });
        findView(R.id.btn_enter_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop page is reached through the ACTION_GOTO action and a URI built from the
                // app id with host module.business.shop; the shop's objectId travels as extra
                // "id".
                Intent intent = new Intent(ActionUtil.ACTION_GOTO, Uri.parse(getString(R.string.app_id) + "://module.business.shop"));
                intent.putExtra("id", store.getObjectId());
                startActivity(intent);
            }
        });
        // A store remembered before the view existed, for example from onStoreItemClick while
        // inactive, is shown from the field instead of fetching the list again.
        if (store == null) {
            presenter.fetchChainStores();
        } else {
            showStore(store);
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        // The fetch is retried only while nothing is shown yet, so reconnecting after a store is
        // displayed keeps the user's pick.
        if (connected && store == null && isActive()) {
            presenter.fetchChainStores();
        }
    }

    /** The nearest store comes first. */
    @Override
    public void onGetChainStoreListSucc(MaxResponse<BusinessShop> response) {
        dismissProgressDialog();
        // A null or empty result hides the store block and shows the empty view; otherwise the
        // first entry is shown.
        if (response.getResults() == null || response.getResults().isEmpty()) {
            storeLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            showStore(response.getResults().get(0));
        }
    }

    @Override
    public void onGetShopListFail(Throwable e) {
        dismissProgressDialog();
        showError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoreItemClick(OnStoreItemClickEvent event) {
        // While inactive the shop is only remembered in store, and initView shows it from there
        // when the view is next built.
        if (isActive()) {
            showStore(event.getShop());
        } else {
            store = event.getShop();
        }
    }

    /**
     * Fills the name, address and distance views. The distance is formatted with shop_distance_km
     * only when it is above 0, so a distance of 0 or less gives an empty text rather than a
     * formatted zero.
     */
    private void showStore(BusinessShop shop) {
        // Setting the field here keeps the enter button and the network retry in step with what is
        // on screen.
        store = shop;
        emptyView.setVisibility(View.GONE);
        storeLayout.setVisibility(View.VISIBLE);
        ((TextView) findView(R.id.tv_store_name)).setText(shop.getName());
        ((TextView) findView(R.id.tv_store_address)).setText(shop.getAddress());
        ((TextView) findView(R.id.tv_store_distance)).setText(shop.getDistance() > 0 ? getString(R.string.shop_distance_km, shop.getDistance()) : "");
    }

    @Override
    public void showProgressDialog() {
        // Progress is shown with the inline progress bar from the layout, not a dialog.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }
}
