/*
 * Contract for mall membership: joinMember and checkMemberByMall each take a mall id, and the view
 * gets the raw ResponseBody of a join, the MallMember of a check, or the Throwable when either
 * fails.
 */
package com.ixdelin.mobile.module.business.contract;

import com.ixdelin.mobile.module.business.models.MallMember;
import com.ixdelin.mobile.module.common.mvp.view.BaseView;

import okhttp3.ResponseBody;

public interface ShopMemberContract {
    interface IView extends BaseView{
        void onJoinMemberSucc(ResponseBody result);

        void onJoinMemberFail(Throwable e);

        void onCheckMemberByMallSuccess(MallMember mallMember);

        void onCheckMemberByMallFail(Throwable e);
    }
    interface IPresenter{
        void joinMember(String mallId);

        void checkMemberByMall(String mallId);
    }
}
