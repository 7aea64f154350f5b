/*
 * Contract for fetching product categories: fetchProductTypes takes a mall id and a parent id, and
 * the view receives the paged ProductType response in onGetProductTypeSucc or is told of failure
 * by onGetProductTypeErr.
 */
package com.ixdelin.mobile.module.business.contract;

import com.ixdelin.mobile.module.common.mvp.view.BaseView;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductType;

public interface ShopCategoryContract {
    interface View extends BaseView{
        void onGetProductTypeSucc(MaxResponse<ProductType> productTypeMaxResponse);

        void onGetProductTypeErr();
    }

    interface Presenter{
        void fetchProductTypes(String mallId, String parentId);
    }
}
