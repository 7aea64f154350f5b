/*
 * Contract for a paged product query by recommend area, whose result reaches the view only through
 * onGetProductsSucc.
 */
package com.ixdelin.mobile.module.business.contract;

import com.ixdelin.mobile.module.common.mvp.view.BaseView;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;

/**
 * 店铺商品接口
 */

public interface ShopCategoryProductContract {

    interface View extends BaseView {

        void onGetProductsSucc(MaxResponse<Product> response);
    }

    interface Presenter {

        /**
         * areaType and areaValue pick the area, skip and limit page the results, and sort, labelId
         * and where are optional filters.
         */
        void findByRecommendArea(int areaType, String areaValue, int skip, int limit, String sort, int labelId, String where);
    }
}
