/*
 * Loads one category's details by its numeric id and hands the resulting ProductType to the view.
 * On failure it shows a message built from the parsed error body when one is available, otherwise
 * from the throwable, and logs it. The view has no separate failure callback here, so showError is
 * the only signal that the load failed.
 */
package com.ixdelin.mobile.module.business.contract.presenter;

import io.reactivex.observers.DisposableObserver;

import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.contract.ShopMultiCategoryContract;
import com.ixdelin.mobile.module.common.api.ApiErrorUtil;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.models.ErrorBody;
import com.ixdelin.mobile.module.common.models.ProductType;

public class ShopMultiCategoryPresenter extends BasePresenter<ShopMultiCategoryContract.View>
        implements ShopMultiCategoryContract.Presenter {

    @Override
    public void getMallCategoryById(int categoryId) {
        addSubscribe(RxApiManager.getInstance().getMallCategoryById(categoryId)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<ProductType>() {
                    @Override
                    public void onNext(ProductType productType) {
                            mView.onGetCategoryDetailSuss(productType);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The parsed error body's message is preferred over the throwable's own
                        // message, and both get the fixed 出错了！ prefix.
                        ErrorBody err = ApiErrorUtil.getErrorBody(e);
                        if (err != null) {
                            mView.showError("出错了！" + err.getErrorMessage());
                        } else {
                            mView.showError("出错了！" + e.getMessage());
                        }
                        DebugLog.error(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
