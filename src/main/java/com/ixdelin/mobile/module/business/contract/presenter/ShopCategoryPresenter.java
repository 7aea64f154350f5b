/*
 * Fetches the mall's first- and second-level categories in one request and passes the paged
 * MaxResponse of ProductType to the view. A failure is first shown as an error message and then
 * reported through onGetProductTypeErr.
 */
package com.ixdelin.mobile.module.business.contract.presenter;

import io.reactivex.observers.DisposableObserver;

import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.contract.ShopCategoryContract;
import com.ixdelin.mobile.module.common.api.ApiErrorUtil;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.models.ErrorBody;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductType;

public class ShopCategoryPresenter extends BasePresenter<ShopCategoryContract.View> implements ShopCategoryContract.Presenter {
    @Override
    public void fetchProductTypes(String mallId, String parentId) {
        // skip is fixed at 0 and limit at 1000, so one page of up to 1000 categories is loaded and
        // nothing more is paged in.
        addSubscribe(RxApiManager.getInstance().getFirstAndSecondaryCategoryList(mallId,0,1000)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<MaxResponse<ProductType>>() {
                    @Override
                    public void onNext(MaxResponse<ProductType> productTypeMaxResponse) {
                        mView.onGetProductTypeSucc(productTypeMaxResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When parseError yields a server error body its message is shown; when it
                        // returns null, the exception's message is used.
                        ErrorBody errorBody = ApiErrorUtil.parseError(e);
                        if (errorBody != null) {
                            mView.showError("出错了！" + errorBody.getErrorMessage());
                        } else {
                            mView.showError("出错了！" + e.getMessage());
                        }
                        DebugLog.log(e.getMessage());
                        // The view is told of the failure only after the message has been shown.
                        mView.onGetProductTypeErr();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
