/*
 * Contract for a shop home screen: getHomeAreas loads the configured areas for a mall id, which
 * arrive in onGetAreaSuccess, while onGetManageMentSucc receives a ShopManagement result.
 */
package com.ixdelin.mobile.module.business.contract;

import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ShopManagement;
import com.ixdelin.mobile.module.common.mvp.view.BaseView;

import java.util.List;

public interface ShopMainContract {
    interface View extends BaseView{
        void onGetAreaSuccess(List<Area> areas);

        void onGetManageMentSucc(ShopManagement result);
    }

    interface Presenter{
        /*
        * 获取配置区域
        * */
        void getHomeAreas(String mallId);
    }
}
