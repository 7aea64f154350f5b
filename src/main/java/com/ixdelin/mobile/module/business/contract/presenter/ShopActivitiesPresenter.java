/*
 * Loads a shop's activity areas and turns them into typed Area objects for the view. Each raw
 * JsonObject from the API is classified by the string in its recommendArea field through
 * AreaTypeUtils. Type 7 is parsed as a PanicPeriodArea and types 8 to 10 as a ProductArea, and an
 * area is kept only if its list of periods or products is non-empty. The conversion runs inside
 * flatMap, then ioToMainTransformer is applied before the list reaches getActivitySucc, and any
 * failure is shown through showError.
 */
package com.ixdelin.mobile.module.business.contract.presenter;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.contract.ShopActivitiesContract;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.PanicPeriodArea;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiErrorUtil;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.models.ErrorBody;

import java.util.ArrayList;
import java.util.List;

public class ShopActivitiesPresenter extends BasePresenter<ShopActivitiesContract.View> implements ShopActivitiesContract.Presenter {

    @Override
    public void getActivities(String shopId) {
        // subscribeOn(io) is placed before flatMap, so the Gson parsing below also runs on an io
        // thread.
        addSubscribe(RxApiManager.getInstance()
                .getShopActivityAreas(shopId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .flatMap(new Function<List<JsonObject>, ObservableSource<List<Area>>>() {
                    @Override
                    public ObservableSource<List<Area>> apply(List<JsonObject> jsonObjects) throws Exception {
                        // Kept areas stay in the order the API returned them.
                        List<Area> items = new ArrayList<>();
                        Gson gson = CommonLibApp.getInstance().getGson();
                        for (JsonObject object : jsonObjects) {
                            JsonElement recommendArea = object.get("recommendArea");
                            // Entries without recommendArea are skipped. A JSON null value is a
                            // JsonNull rather than Java null, so it is checked on its own and
                            // skipped as well.
                            if (recommendArea == null || recommendArea.isJsonNull() || recommendArea.getAsString() == null) {
                                continue;
                            }

                            // A type that matches none of the cases below falls through the
                            // switch, and that entry is dropped.
                            int type = AreaTypeUtils.getAreaType(recommendArea.getAsString());
                            // 7: panic buying area; 8-10: product areas
                            switch (type) {
                                case 7:
                                    // The whole object, not just its recommendArea field, is
                                    // deserialized into the subclass.
                                    PanicPeriodArea panicPeriodArea = gson.fromJson(object, PanicPeriodArea.class);
                                    // A null or empty period list drops the area; for example,
                                    // panicPeriods [] adds no entry.
                                    if (panicPeriodArea.getPanicPeriods() != null && panicPeriodArea.getPanicPeriods().size() > 0)
                                        items.add(panicPeriodArea);
                                    break;
                                case 8:
                                case 9:
                                case 10:
                                    // All three product types share the ProductArea shape.
                                    ProductArea productArea = gson.fromJson(object, ProductArea.class);
                                    // As with periods, a ProductArea whose products are null or []
                                    // is not added.
                                    if (productArea.getProducts() != null && productArea.getProducts().size() > 0)
                                        items.add(productArea);
                                    break;
                            }
                        }
                        // Observable.just emits the whole list as one item, which may be empty, so
                        // onNext runs once per request.
                        return Observable.just(items);
                    }
                })
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<List<Area>>() {
                    @Override
                    public void onNext(List<Area> items) {
                        // An empty list is delivered as well, leaving the view to decide how to
                        // show a shop with no activities.
                        mView.getActivitySucc(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The server's message from parseError is preferred; when it returns null,
                        // the exception's own message is shown instead.
                        ErrorBody errorBody = ApiErrorUtil.parseError(e);
                        if (errorBody != null) {
                            mView.showError("出错了！" + errorBody.getErrorMessage());
                        } else {
                            mView.showError("出错了！" + e.getMessage());
                        }
                        DebugLog.log(e.getMessage());
                    }

                    // Nothing remains to do here, because the single list has already been
                    // delivered in onNext.
                    @Override
                    public void onComplete() {

                    }
                })
        );
    }
}
