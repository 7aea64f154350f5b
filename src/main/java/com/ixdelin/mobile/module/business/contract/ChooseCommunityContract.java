/*
 * Pairs an empty View, which only inherits BaseView, with an empty Presenter interface.
 */
package com.ixdelin.mobile.module.business.contract;

import com.ixdelin.mobile.module.common.mvp.view.BaseView;

public interface ChooseCommunityContract {
    interface View extends BaseView{

    }

    interface Presenter{

    }
}
