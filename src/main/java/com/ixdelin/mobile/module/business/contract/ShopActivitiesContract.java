/*
 * Contract for loading a shop's Area list: getActivities takes a shop id, and the view is told the
 * result through getActivitySucc with the list or through getActivityErr.
 */
package com.ixdelin.mobile.module.business.contract;

import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.common.mvp.view.BaseView;

import java.util.List;

/**
 * 店铺主页营销请求
 */

public interface ShopActivitiesContract {

    interface View extends BaseView {

        void getActivitySucc(List<Area> items);

        void getActivityErr();
    }

    interface Presenter {

        void getActivities(String shopId);
    }
}
