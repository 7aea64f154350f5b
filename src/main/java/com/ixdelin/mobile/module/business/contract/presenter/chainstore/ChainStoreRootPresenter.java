/*
 * Loads the chain-store list for a view that follows the ChainStoreRootContract. fetchChainStores
 * shows a progress dialog, then requests the distance-ordered shop list from RxApiManager, passing
 * 0 and 1000. It switches the result from IO to the main thread and registers the subscription
 * through addSubscribe. A successful response goes straight to the view. A failure becomes a
 * toast, closes the dialog and is logged.
 */
package com.ixdelin.mobile.module.business.contract.presenter.chainstore;

import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.contract.chainstore.ChainStoreRootContract;
import com.ixdelin.mobile.module.common.api.ApiErrorUtil;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.ErrorBody;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import io.reactivex.observers.DisposableObserver;

public class ChainStoreRootPresenter extends BasePresenter<ChainStoreRootContract.View> implements ChainStoreRootContract.Presenter {


    @Override
    public void fetchChainStores() {
        mView.showProgressDialog();
        // The arguments are passed exactly as written. ioToMainTransformer makes onNext and
        // onError run on the main thread, so they can touch the view directly.
        addSubscribe(RxApiManager.getInstance().getShopListByDistance(0, 1000)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<MaxResponse<BusinessShop>>() {
                    @Override
                    public void onNext(MaxResponse<BusinessShop> businessShopMaxResponse) {
                        // The whole MaxResponse is handed over unchanged, and the view decides how
                        // to read it.
                        mView.onGetChainStoreListSucc(businessShopMaxResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When no error body can be parsed out of the throwable, the toast falls
                        // back to the throwable's own message.
                        ErrorBody errorBody = ApiErrorUtil.parseErrorBody(e);
                        if (errorBody != null) {
                            mView.showToast("出错了！" + errorBody.getErrorMessage());
                        } else {
                            mView.showToast("出错了！" + e.getMessage());
                        }

                        mView.dismissProgressDialog();
                        DebugLog.logError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void fetchShopById(String shopId) {

    }
}
