/*
 * Adapts an RxJava Observer into two callbacks. Each emitted item goes to onSuccess, and an error
 * first shows a toast with the exception message and then goes to onFailure.
 */
package com.ixdelin.mobile.module.business.api;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

public abstract class ApiObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils2.show("onError : " + e.getMessage());
        onFailure(e);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e);
}
