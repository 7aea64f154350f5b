package com.ixdelin.mobile.module.common.base.mvp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the presenters: holds the view (mView) between attachView and detachView and the
 * requests it started (addSubscribe), which detachView drops so that no answer reaches a closed
 * screen.
 */
public class BasePresenter<V> {
    protected V mView;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        subscriptions.clear();
        mView = null;
    }

    protected void addSubscribe(Disposable subscription) {
        subscriptions.add(subscription);
    }
}
