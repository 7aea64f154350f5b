/*
 * The presenter fetches the chain store list or a single shop by id. The view gets a paged
 * BusinessShop response or the failure Throwable, and it also exposes calls that show and hide a
 * progress dialog.
 */
package com.ixdelin.mobile.module.business.contract.chainstore;

import com.ixdelin.mobile.module.common.mvp.view.BaseView;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;

/**
 * 连锁门店首页契约
 */
public interface ChainStoreRootContract {
    interface View extends BaseView {
        void onGetChainStoreListSucc(MaxResponse<BusinessShop> response);

        void onGetShopListFail(Throwable e);

        void dismissProgressDialog();

        void showProgressDialog();
    }

    interface Presenter {
        void fetchChainStores();

        void fetchShopById(String id);
    }
}
