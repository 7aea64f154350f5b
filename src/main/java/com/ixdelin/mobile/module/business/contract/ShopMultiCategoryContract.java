/*
 * Contract for loading one category by its int id; the view receives the ProductType in
 * onGetCategoryDetailSuss and has no error callback.
 */
package com.ixdelin.mobile.module.business.contract;

import com.ixdelin.mobile.module.common.mvp.view.BaseView;
import com.ixdelin.mobile.module.common.models.ProductType;

public interface ShopMultiCategoryContract {

    interface View extends BaseView {
        void onGetCategoryDetailSuss(ProductType productType);
    }

    interface Presenter{
        void getMallCategoryById(int id);
    }
}
