/*
 * Builds the query map for a paged product lookup in a recommend area and forwards the resulting
 * MaxResponse of Product to the view. Optional filters go into the map only when set, so the
 * request carries skip and limit plus whichever of sort, where and labelId apply. Errors surface
 * only through showError, because the view has no other failure callback.
 */
package com.ixdelin.mobile.module.business.contract.presenter;

import io.reactivex.observers.DisposableObserver;

import android.text.TextUtils;

import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.contract.ShopCategoryProductContract;
import com.ixdelin.mobile.module.common.api.ApiErrorUtil;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.models.ErrorBody;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.HashMap;

public class ShopCategoryProductsPresenter extends BasePresenter<ShopCategoryProductContract.View> implements ShopCategoryProductContract.Presenter {


    @Override
    public void findByRecommendArea(int areaType, String areaValue, int skip, int limit, String sort, int labelId, String where) {
        // Query parameters for the request; a null sort is left out (a query map takes no null).
        HashMap<String, Object> map = new HashMap<>();
        // skip and limit are always sent; for example, skip 20 with limit 10 asks for the third
        // page of ten items.
        map.put("skip", skip);
        map.put("limit", limit);
        if (sort != null)
            map.put("sort", sort);
        // TextUtils.isEmpty drops both a null and an empty where, whereas an empty sort string is
        // still sent.
        if (!TextUtils.isEmpty(where))
            map.put("where", where);
        // Only a positive labelId is sent, so 0 or a negative value means no label filter.
        if (labelId > 0)
            map.put("labelId", labelId);
        // areaType and areaValue are passed beside the map, not inside it.
        addSubscribe(RxApiManager.getInstance()
                .findByRecommendArea(areaType, areaValue, map)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<MaxResponse<Product>>() {
                    @Override
                    public void onNext(MaxResponse<Product> response) {
                        // The response is passed on as received, so paging state is left to the
                        // view.
                        mView.onGetProductsSucc(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The server's message is shown when parseError finds one; otherwise the
                        // exception's message is shown.
                        ErrorBody errorBody = ApiErrorUtil.parseError(e);
                        if (errorBody != null) {
                            mView.showError("出错了！" + errorBody.getErrorMessage());
                        } else {
                            mView.showError("出错了！" + e.getMessage());
                        }
                        DebugLog.log(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
