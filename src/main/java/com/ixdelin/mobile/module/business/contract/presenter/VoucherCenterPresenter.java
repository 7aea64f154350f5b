/*
 * Backs a voucher center screen with three requests: the second-level categories of a platform
 * category, the vouchers for a chosen second category grouped by mall, and claiming a single
 * voucher. Each error path shows the same prefixed message and log as the other presenters here,
 * then calls a dedicated failure method on the view. The category id given to
 * getPlatSecondCategorys is reused as the id of a 全部 ("all") entry placed at the head of the
 * returned list.
 */
package com.ixdelin.mobile.module.business.contract.presenter;

import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.contract.VoucherCenterContract;
import com.ixdelin.mobile.module.business.models.CenterVoucher;
import com.ixdelin.mobile.module.common.api.ApiErrorUtil;
import com.ixdelin.mobile.module.common.base.mvp.BasePresenter;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.models.ErrorBody;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.List;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class VoucherCenterPresenter extends BasePresenter<VoucherCenterContract.View>
        implements VoucherCenterContract.Presenter {
    @Override
    public void getPlatSecondCategorys(final int categoryId, int flag, int page, int pageSize) {
        addSubscribe(RxApiManager.getInstance().getPlatSecondCategoryList(
                categoryId, flag, page, pageSize)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<MaxResponse<SecondCategory>>() {
                    @Override
                    public void onNext(MaxResponse<SecondCategory> secondCategoryMaxResponse) {
                        // The branch depends on getCount, not on the size of the results list; for
                        // example, results [A, B] with count 2 become [全部 with id categoryId, A,
                        // B], while a count of 0 calls haveNoMoreSecondary instead.
                        if (secondCategoryMaxResponse.getCount() > 0) {
                            List<SecondCategory> list = secondCategoryMaxResponse.getResults();
                            SecondCategory bean = new SecondCategory();
                            bean.setName("全部");
                            bean.setId(categoryId);
                            // Inserting at index 0 changes the response's own results list, which
                            // is the list the view then receives.
                            list.add(0, bean);
                            mView.onGetSecondaryCategorySucc(list);
                        } else {
                            mView.haveNoMoreSecondary();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorBody err = ApiErrorUtil.getErrorBody(e);
                        if (err != null) {
                            mView.showError("出错了！" + err.getErrorMessage());
                        } else {
                            mView.showError("出错了！" + e.getMessage());
                        }
                        DebugLog.error(e.getMessage());
                        // The view gets both signals: showError first, then
                        // onGetSecondCategorysErr.
                        mView.onGetSecondCategorysErr();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void getMallVoucherListByCategory(int secondCategoryId, int isShowCode) {
        addSubscribe(RxApiManager.getInstance().getMallVouchersByCategoryGroupByMalls(
                secondCategoryId,
                isShowCode)
                .subscribeOn(Schedulers.io())
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<MaxResponse<CenterVoucher>>() {
                    @Override
                    public void onNext(MaxResponse<CenterVoucher> centerVoucherMaxResponse) {
                        // The full MaxResponse, paging data included, is passed to the view
                        // without any filtering.
                        mView.onGetVoucherListSucc(centerVoucherMaxResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorBody err = ApiErrorUtil.getErrorBody(e);
                        if (err != null) {
                            mView.showError("出错了！" + err.getErrorMessage());
                        } else {
                            mView.showError("出错了！" + e.getMessage());
                        }
                        DebugLog.error(e.getMessage());
                        // onGetVoucherListErr runs only after the error message has been shown and
                        // logged.
                        mView.onGetVoucherListErr();
                    }
                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void receiveVoucher(String voucherId, final int positionItem) {
        // The second argument to receiveVoucher is fixed at true for every claim made from this
        // screen.
        addSubscribe(RxApiManager.getInstance().receiveVoucher(voucherId,true)
                .compose(RxApiManager.ioToMainTransformer())
                .subscribeWith(new DisposableObserver<okhttp3.ResponseBody>() {
                    @Override
                    public void onNext(okhttp3.ResponseBody responseBody) {
                        mView.onReceiveVoucherSucc(responseBody, positionItem);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorBody err = ApiErrorUtil.getErrorBody(e);
                        if (err != null) {
                            mView.showError("出错了！" + err.getErrorMessage());
                        } else {
                            mView.showError("出错了！" + e.getMessage());
                        }
                        DebugLog.error(e.getMessage());
                        // The failing Throwable goes to onReceiveVoucherFail after the message has
                        // been shown and logged.
                        mView.onReceiveVoucherFail(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
