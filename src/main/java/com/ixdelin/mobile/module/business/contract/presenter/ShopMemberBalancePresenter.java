/*
 * Drives a mall member balance screen with four independent requests: the recharge agreement, the
 * recharge level list, placing a recharge and checking membership. Each call subscribes once
 * through RxApiManager's shared transformer and passes its observer to addSubscribe. On success
 * the result goes unchanged to the matching Success method on the view, and on failure the raw
 * Throwable goes to the matching Fail method. None of the calls share state, and onComplete does
 * nothing in any of them.
 */
package com.ixdelin.mobile.module.business.contract.presenter;

import io.reactivex.observers.DisposableObserver;

import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.contract.ShopMemberBalanceContract;
import com.ixdelin.mobile.module.business.models.MallMember;
import com.ixdelin.mobile.module.business.models.MallRecharge;
import com.ixdelin.mobile.module.business.models.MemberRechargeLevel;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;
import com.ixdelin.mobile.module.common.models.MaxResponse;

public class ShopMemberBalancePresenter extends BasePresenter<ShopMemberBalanceContract.View> implements ShopMemberBalanceContract.Presenter{
    @Override
    public void getMallRechargeAgreement(String mallId) {
        addSubscribe(RxApiManager.getInstance().getMallRechargeAgreement(mallId)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<MallMember.MallMemberSetting>() {
                    @Override
                    public void onNext(MallMember.MallMemberSetting memberSetting) {
                        mView.onGetMallRechargeAgreementSuccess(memberSetting);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onGetMallRechargeAgreementFail(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void getMemberByMallRechargeList(String mallId) {
        addSubscribe(RxApiManager.getInstance().getMemberByMallRechargeList(mallId)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<MaxResponse<MemberRechargeLevel>>() {
                    @Override
                    public void onNext(MaxResponse<MemberRechargeLevel> memberSetting) {
                        mView.onGetMemberByMallRechargeListSuccess(memberSetting);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onGetMemberByMallRechargeListFail(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void postMemberRechargeByMall(String mallId, String amount,String activityId) {
        addSubscribe(RxApiManager.getInstance().memberRechargeByMall(mallId, amount,activityId)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<MallRecharge>() {
                    @Override
                    public void onNext(MallRecharge memberSetting) {
                        mView.onPostMemberRechargeByMallSuccess(memberSetting);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onPostMemberRechargeByMallFail(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void checkMemberByMall(String mallId) {
        addSubscribe(RxApiManager.getInstance().getCheckMemberByMall(mallId)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<MallMember>() {
                    @Override
                    public void onNext(MallMember memberSetting) {
                        mView.onCheckMemberByMallSuccess(memberSetting);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onCheckMemberByMallFail(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
