/*
 * Contract for a mall member's balance screen, where each of the four presenter requests has a
 * matching success and fail callback on the view, and each fail callback gets the Throwable.
 * checkMemberByMall yields a MallMember, getMemberByMallRechargeList a paged list of
 * MemberRechargeLevel, postMemberRechargeByMall a MallRecharge and getMallRechargeAgreement a
 * MallMemberSetting.
 */
package com.ixdelin.mobile.module.business.contract;

import com.ixdelin.mobile.module.business.models.MallMember;
import com.ixdelin.mobile.module.business.models.MallRecharge;
import com.ixdelin.mobile.module.business.models.MemberRechargeLevel;
import com.ixdelin.mobile.module.common.mvp.view.BaseView;
import com.ixdelin.mobile.module.common.models.MaxResponse;

public interface ShopMemberBalanceContract {
    interface View extends BaseView {
        void onCheckMemberByMallSuccess(MallMember member);
        void onCheckMemberByMallFail(Throwable e);
        void onGetMemberByMallRechargeListSuccess(MaxResponse<MemberRechargeLevel> maxResponse);
        void onGetMemberByMallRechargeListFail(Throwable e);
        void onPostMemberRechargeByMallSuccess(MallRecharge mallRecharge);
        void onPostMemberRechargeByMallFail(Throwable e);
        void onGetMallRechargeAgreementSuccess(MallMember.MallMemberSetting mallMemberSetting);
        void onGetMallRechargeAgreementFail(Throwable e);
    }

    interface Presenter {
        void checkMemberByMall(String mMallId);
        void getMemberByMallRechargeList(String mMallId);
        /**
         * Unlike the other three requests, this one takes a recharge id with pay and service types
         * instead of a mall id.
         */
        void postMemberRechargeByMall(String rechargeId,String payType,String serviceType);
        void getMallRechargeAgreement(String mMallId);
    }
}
