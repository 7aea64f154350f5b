/*
 * Builds the shop home page for one mall in two chained requests. The first fetches the management
 * settings, hands them to the view and stores them in AreaTypeUtils. The second fetches the raw
 * area list and turns each JSON object into a typed Area. Each area's type comes from its
 * recommendArea string, and its display settings are copied from the stored management block with
 * the same recommendArea, so the second step reads what the first one saved. Areas whose content
 * list ends up empty are left out, and the rest go to the view in server order through
 * onGetAreaSuccess. A failure in either request or in parsing goes to showError instead.
 */
package com.ixdelin.mobile.module.business.contract.presenter;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.contract.ShopMainContract;
import com.ixdelin.mobile.module.business.models.AdvArea;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.BannerArea;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.business.models.HallArea;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.models.QuickArea;
import com.ixdelin.mobile.module.business.models.ShopManagement;
import com.ixdelin.mobile.module.business.models.ShopProductArea;
import com.ixdelin.mobile.module.business.models.ShopReserveCategory;
import com.ixdelin.mobile.module.business.models.ShopReserveProduct;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiErrorUtil;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.models.ErrorBody;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Exposes one operation; mView is the attached ShopMainContract.View, and the single subscription
 * built in getHomeAreas is handed to addSubscribe.
 */
public class ShopMainPresenter extends BasePresenter<ShopMainContract.View> implements ShopMainContract.Presenter {
    @Override
    public void getHomeAreas(final String mallId) {
        addSubscribe(RxApiManager.getInstance().getShopManagement(mallId)
                .observeOn(Schedulers.io())
                .flatMap(new Function<ShopManagement, ObservableSource<List<JsonObject>>>() {
                    @Override
                    public ObservableSource<List<JsonObject>> apply(ShopManagement shopManagement) throws Exception {
                        DebugLog.log();
                        // The view gets the settings, and they are saved, only when blocks is
                        // present. Otherwise the held management is dropped, so the loops below
                        // find no blocks rather than another load's.
                        if (shopManagement != null && shopManagement.blocks != null) {
                            mView.onGetManageMentSucc(shopManagement);
                            AreaTypeUtils.getInstance().saveManagement(shopManagement);
                        } else {
                            AreaTypeUtils.getInstance().saveManagement(null);
                        }
                        return RxApiManager.getInstance().getShopAreaList(mallId);
                    }
                })
                .flatMap(new Function<List<JsonObject>, ObservableSource<List<Area>>>() {
                    @Override
                    public Observable<List<Area>> apply(List<JsonObject> datas) throws Exception {
                        List<Area> homeAreas = new ArrayList<>();
                        // One Gson instance, taken from a newly created CommonLibApp, is used for
                        // every fromJson call in this pass.
                        Gson gson = new CommonLibApp().getGson();
                        for (JsonObject data : datas) {
                            JsonElement areaJT = data.get("recommendArea");
                            // The order of checks matters: getAsString throws on a JSON null, so
                            // isJsonNull has to be tested before it is called.
                            if (areaJT == null || areaJT.isJsonNull() || areaJT.getAsString() == null) {
                                continue;
                            }
                            // AreaTypeUtils maps the recommendArea string to the numeric case
                            // below; for example, a string that maps to 4 is parsed as
                            // ShopProductArea and gets the product settings.
                            int areaType = AreaTypeUtils.getAreaType(areaJT.getAsString());
                            switch (areaType) {
                                // 轮播区
                                case 1:
                                    BannerArea bannerArea = gson.fromJson(data, BannerArea.class);
                                    // Every block whose recommendArea equals this area's is
                                    // applied, and the loop does not break, so when two blocks
                                    // match, the later one's settings win; the same matching loop
                                    // repeats in every case below.
                                    for (ShopManagement.BlocksBean bean : AreaTypeUtils.getInstance().getManagement().blocks) {
                                        if (bean.recommendArea.equals(bannerArea.getRecommendArea())) {
                                            DebugLog.log("ITEM_TYPE_BANNER");
                                            bannerArea.setBannerStyle(bean.settingsResult.bannerStyle);
                                            bannerArea.setSeparateHeight(bean.settingsResult.separateHeight);
                                            bannerArea.setShopBlockes(bean);
                                        }
                                    }
                                    // A banner area is kept only when its banners parsed to a
                                    // non-empty list; an area with zero banners does not appear on
                                    // the page.
                                    if (bannerArea.getBanners() != null && !bannerArea.getBanners().isEmpty()) {
                                        homeAreas.add(bannerArea);
                                    }
                                    break;
                                // 快捷入口
                                case 2:
                                    QuickArea quicksArea = gson.fromJson(data, QuickArea.class);
                                    for (ShopManagement.BlocksBean bean : AreaTypeUtils.getInstance().getManagement().blocks) {
                                        if (bean.recommendArea.equals(quicksArea.getRecommendArea())) {
                                            DebugLog.log("ITEM_TYPE_QUICK_AREA");
                                            quicksArea.setQuickMenuSingleMax(bean.settingsResult.quickMenuSingleMax);
                                            quicksArea.setSeparateHeight(bean.settingsResult.separateHeight);
                                            quicksArea.setShopBlockes(bean);
                                        }
                                    }
                                    // Quick entries follow the same rule: a null or empty quicks
                                    // list drops the whole area.
                                    if (quicksArea.getQuicks() != null && !quicksArea.getQuicks().isEmpty()) {
                                        homeAreas.add(quicksArea);
                                    }
                                    break;
                                // 广告区
                                case 3:
                                    AdvArea advArea = gson.fromJson(data, AdvArea.class);
                                    for (ShopManagement.BlocksBean bean : AreaTypeUtils.getInstance().getManagement().blocks) {
                                        if (bean.recommendArea.equals(advArea.getRecommendArea())) {
                                            DebugLog.log("ITEM_TYPE_ADV_AREA");
                                            advArea.setAdvStyle(bean.settingsResult.advStyle);
                                            advArea.setSeparateHeight(bean.settingsResult.separateHeight);
                                            advArea.setShopBlockes(bean);
                                        }
                                    }
                                    // The ad area's content is also read through getBanners, and
                                    // the area is kept only when that list is non-empty.
                                    if (advArea.getBanners() != null && !advArea.getBanners().isEmpty()) {
                                        homeAreas.add(advArea);
                                    }
                                    break;
                                // 商品区
                                case 4:
                                    ShopProductArea productArea = gson.fromJson(data, ShopProductArea.class);
                                    for (ShopManagement.BlocksBean bean : AreaTypeUtils.getInstance().getManagement().blocks) {
                                        if (bean.recommendArea.equals(productArea.getRecommendArea())) {
                                            DebugLog.log("ITEM_TYPE_PRODUCT");
                                            // Product areas copy the largest set of settings:
                                            // brand image, header type and image, the more
                                            // button's image, text and type, title name and color,
                                            // and productStyle, which is applied to both the
                                            // product style and the show type.
                                            productArea.setBrandImg(bean.settingsResult.brandImg);
                                            productArea.setHeadImg(bean.settingsResult.headImg);
                                            productArea.setHeadType(bean.settingsResult.headType);
                                            productArea.setMoreBtnImg(bean.settingsResult.moreBtnImg);
                                            productArea.setMoreBtnText(bean.settingsResult.moreBtnText);
                                            productArea.setMoreBtnType(bean.settingsResult.moreBtnType);
                                            productArea.setTitleColor(bean.settingsResult.titleColor);
                                            productArea.setTitleName(bean.settingsResult.titleName);
                                            productArea.setSeparateHeight(bean.settingsResult.separateHeight);
                                            productArea.setShopBlockes(bean);
                                            productArea.setProductStyle(bean.settingsResult.productStyle);
                                            productArea.setShowType(bean.settingsResult.productStyle);
                                        }
                                    }
                                    // Unwraps each item's mallProduct into a flat Product list;
                                    // for example, items [i1, i2] give products [i1.mallProduct,
                                    // i2.mallProduct], and an area with no items ends up with an
                                    // empty list and is dropped by the check below.
                                    List<Product> products = new ArrayList<>();
                                    for (ShopProductArea.ItemsBean productAreaBean : productArea.items) {
                                        products.add(productAreaBean.mallProduct);
                                    }
                                    productArea.setProducts(products);
                                    if (productArea.getProducts() != null && !productArea.getProducts().isEmpty()) {
                                        homeAreas.add(productArea);
                                    }
                                    break;
                                // 品牌标签区
                                case 5:
                                    DebugLog.log("ITEM_TYPE_BRAND");
                                    LabelArea labelArea = gson.fromJson(data, LabelArea.class);
                                    for (ShopManagement.BlocksBean bean : AreaTypeUtils.getInstance().getManagement().blocks) {
                                        if (bean.recommendArea.equals(labelArea.getRecommendArea())) {
                                            DebugLog.log("ITEM_TYPE_PRODUCT");
                                            labelArea.headType = bean.settingsResult.headType;
                                            // headType 0 means a text header, so only titleColor
                                            // and titleName are copied; any other value means an
                                            // image header and copies only headImg.
                                            if (labelArea.headType == 0) {
                                                labelArea.titleColor = bean.settingsResult.titleColor;
                                                labelArea.setTitleName(bean.settingsResult.titleName);
                                            } else {
                                                labelArea.headImg = bean.settingsResult.headImg;
                                            }
                                            labelArea.setLabelsStyle(bean.settingsResult.labelsStyle);
                                            labelArea.setSeparateHeight(bean.settingsResult.separateHeight);
                                            labelArea.setShopBlockes(bean);
                                        }
                                    }
                                    // An explicit Iterator is used so brands can be removed with
                                    // it.remove while walking the label list, which a for-each
                                    // loop would not allow.
                                    Iterator<Brand> it = labelArea.getLabels().iterator();
                                    while (it != null && it.hasNext()) {
                                        // 移除没有商品的品牌
                                        Brand brand = it.next();
                                        List<Product> list = new ArrayList<>();
                                        // A brand's products are set only when it has at least one
                                        // item; otherwise list stays empty and the brand is
                                        // removed below, so setProducts is not called with an
                                        // empty list here.
                                        if (brand.storeLabelsAreaItemResultList != null && brand.storeLabelsAreaItemResultList.size() > 0) {
                                            for (Brand.LabelsItemBean productAreaBean : brand.storeLabelsAreaItemResultList) {
                                                list.add(productAreaBean.mallProduct);
                                            }
                                            brand.setProducts(list);
                                        }
                                        // For labels [A with 2 items, B with none], B is removed
                                        // and only A remains; if every brand is removed, the label
                                        // area itself is left out by the check below.
                                        if (list.size() == 0) {
                                            it.remove();
                                        }
                                    }
                                    if (labelArea.getLabels() != null && !labelArea.getLabels().isEmpty()) {
                                        homeAreas.add(labelArea);
                                    }
                                    break;
                                // 会场区
                                case 6:
                                    // Hall areas take header type and image, title name and color,
                                    // hall style, line count and separator height from the
                                    // matching block.
                                    HallArea hallArea = gson.fromJson(data, HallArea.class);
                                    for (ShopManagement.BlocksBean bean : AreaTypeUtils.getInstance().getManagement().blocks) {
                                        if (bean.recommendArea.equals(hallArea.getRecommendArea())) {
                                            DebugLog.log("ITEM_TYPE_VENUE");
                                            hallArea.setHeadType(bean.settingsResult.headType);
                                            hallArea.setHeadImg(bean.settingsResult.headImg);
                                            hallArea.setTitleName(bean.settingsResult.titleName);
                                            hallArea.setConferenceHallStyle(bean.settingsResult.conferenceHallStyle);
                                            hallArea.setTitleColor(bean.settingsResult.titleColor);
                                            hallArea.setLineNumber(bean.settingsResult.lineNumber);
                                            hallArea.setSeparateHeight(bean.settingsResult.separateHeight);
                                            hallArea.setShopBlockes(bean);
                                        }
                                    }
                                    // A hall area is kept only when getData returns a non-empty
                                    // list.
                                    if (hallArea.getData() != null && !hallArea.getData().isEmpty()) {
                                        homeAreas.add(hallArea);
                                    }
                                    break;
                                // 预约商品
                                case 7:
                                    // Reserved-product areas copy the same settings as hall areas,
                                    // from header type through separator height, and are kept
                                    // under the same non-empty data rule.
                                    ShopReserveProduct shopReserveProduct = gson.fromJson(data, ShopReserveProduct.class);
                                    for (ShopManagement.BlocksBean bean : AreaTypeUtils.getInstance().getManagement().blocks) {
                                        if (bean.recommendArea.equals(shopReserveProduct.getRecommendArea())) {
                                            shopReserveProduct.setHeadType(bean.settingsResult.headType);
                                            shopReserveProduct.setHeadImg(bean.settingsResult.headImg);
                                            shopReserveProduct.setTitleName(bean.settingsResult.titleName);
                                            shopReserveProduct.setConferenceHallStyle(bean.settingsResult.conferenceHallStyle);
                                            shopReserveProduct.setTitleColor(bean.settingsResult.titleColor);
                                            shopReserveProduct.setLineNumber(bean.settingsResult.lineNumber);
                                            shopReserveProduct.setSeparateHeight(bean.settingsResult.separateHeight);
                                            shopReserveProduct.setShopBlockes(bean);
                                        }
                                    }
                                    if (shopReserveProduct.getData() != null && !shopReserveProduct.getData().isEmpty()) {
                                        homeAreas.add(shopReserveProduct);
                                    }
                                    break;
                                // 预约分类
                                case 8:
                                    ToastUtils2.show(data.toString());
                                    // Reserved-category areas use the same settings and the same
                                    // non-empty data rule as the reserved-product case above.
                                    ShopReserveCategory shopReserveCategory = gson.fromJson(data, ShopReserveCategory.class);
                                    for (ShopManagement.BlocksBean bean : AreaTypeUtils.getInstance().getManagement().blocks) {
                                        if (bean.recommendArea.equals(shopReserveCategory.getRecommendArea())) {
                                            shopReserveCategory.setHeadType(bean.settingsResult.headType);
                                            shopReserveCategory.setHeadImg(bean.settingsResult.headImg);
                                            shopReserveCategory.setTitleName(bean.settingsResult.titleName);
                                            shopReserveCategory.setConferenceHallStyle(bean.settingsResult.conferenceHallStyle);
                                            shopReserveCategory.setTitleColor(bean.settingsResult.titleColor);
                                            shopReserveCategory.setLineNumber(bean.settingsResult.lineNumber);
                                            shopReserveCategory.setSeparateHeight(bean.settingsResult.separateHeight);
                                            shopReserveCategory.setShopBlockes(bean);
                                        }
                                    }
                                    if (shopReserveCategory.getData() != null && !shopReserveCategory.getData().isEmpty()) {
                                        homeAreas.add(shopReserveCategory);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Emits the whole list as one item, so the observer receives all areas at
                        // once, or onError if any step above threw.
                        return Observable.just(homeAreas);
                    }
                })
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<List<Area>>() {
                    @Override
                    public void onNext(List<Area> mallHomeList) {
                        // A non-null list, even an empty one, goes to the view as a success; only
                        // a null leads to the fixed error text.
                        if (mallHomeList != null) {
                            mView.onGetAreaSuccess(mallHomeList);
                        } else {
                            mView.showError("出错了！data is empty!");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Prefers the error message parsed from the throwable's error body and
                        // falls back to the throwable's own message; either one is shown after the
                        // fixed 出错了！ ("something went wrong") prefix and is also written to
                        // DebugLog.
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
