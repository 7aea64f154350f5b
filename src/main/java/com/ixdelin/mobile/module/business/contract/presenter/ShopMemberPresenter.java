/*
 * Joins a mall's membership and checks membership status, each as a single request whose outcome
 * goes straight to the view. joinMember passes the raw okhttp3 ResponseBody on success, so any
 * reading of its contents happens in the view. Both failure paths hand the Throwable over
 * unchanged, with no message formatting here.
 */
package com.ixdelin.mobile.module.business.contract.presenter;

import io.reactivex.observers.DisposableObserver;

import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.contract.ShopMemberContract;
import com.ixdelin.mobile.module.business.models.MallMember;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;

public class ShopMemberPresenter extends BasePresenter<ShopMemberContract.IView> implements ShopMemberContract.IPresenter {

    @Override
    public void joinMember(String mallId) {
        addSubscribe(RxApiManager.getInstance().putMemberJoinMallVip(mallId)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<okhttp3.ResponseBody>() {
                    @Override
                    public void onNext(okhttp3.ResponseBody responseBody) {
                        mView.onJoinMemberSucc(responseBody);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onJoinMemberFail(e);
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
                    public void onNext(MallMember mallMember) {
                        mView.onCheckMemberByMallSuccess(mallMember);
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
