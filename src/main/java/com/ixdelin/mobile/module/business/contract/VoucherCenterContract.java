/*
 * Contract for a voucher center, in which the presenter loads second-level categories, lists the
 * vouchers of a category and receives a voucher by key and id. The view supplies the member id and
 * level and gets a success or error callback for each step. haveNoMoreSecondary tells it that no
 * further second-level categories remain.
 */
package com.ixdelin.mobile.module.business.contract;

import com.ixdelin.mobile.module.business.models.CenterVoucher;
import com.ixdelin.mobile.module.common.mvp.view.BaseView;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.List;

import okhttp3.ResponseBody;

public interface VoucherCenterContract {

    interface View extends BaseView {
        void onGetSecondaryCategorySucc(List<SecondCategory> categories);
        void onGetSecondCategorysErr();

        void onGetVoucherListSucc(MaxResponse<CenterVoucher> centerVoucherMaxResponse);

        void onGetVoucherListErr();

        /**
         * The voucher id comes back with the body, so the view knows which voucher the response
         * belongs to.
         */
        void onReceiveVoucherSucc(ResponseBody body, int id);

        void onReceiveVoucherFail(Throwable e);

        int getMemberId();

        int getMemberLevel();

        void haveNoMoreSecondary();

        void onGetVoucherShopsSuccess(int id, int typeId);
    }

    interface  Presenter{
        void getPlatSecondCategorys(int id, int skip, int limit, int memberLevel);

        void getMallVoucherListByCategory(int id, int typeId);

        void receiveVoucher(String key, int voucherId);
    }

}
