/*
 * Lists vouchers passed in through the launch intent and claims all of them with one batch
 * request. The is_policy extra chooses the source: either a policy voucher group, titled with its
 * name, or a new-member voucher response with a fixed title. If the chosen payload or its voucher
 * list is missing, the screen finishes before any list is built. The receive button shows a
 * progress dialog and posts the voucher IDs; on success the screen toasts and closes, and on
 * failure it shows the error and stays open.
 */
package com.ixdelin.mobile.module.common.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.CommonResources.StringRes;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.models.HomeNewPolicyVoucher;
import com.ixdelin.mobile.module.common.models.HomeVoucherResponse;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class NewMemberVoucherActivity extends BaseActivity {

    private boolean isPolicy;
    private RecyclerView recyclerView;
    private Context context;
    private Button receiveButton;
    /**
     * Only one of these two fields is filled, depending on isPolicy.
     */
    private HomeVoucherResponse memberVoucherResponse;
    private HomeNewPolicyVoucher policyVoucher;
    private VoucherAdapter voucherAdapter;
    /**
     * The adapter holds this list; initVoucherList clears and refills it before the adapter is
     * created.
     */
    private List<Voucher> vouchers = new ArrayList<>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.mcommon_new_member_voucher);

        // Defaults to false, so an intent without the flag is read as the new-member case.
        isPolicy = getIntent().getBooleanExtra("is_policy", false);
        if (isPolicy) {
            policyVoucher = (HomeNewPolicyVoucher) getIntent().getSerializableExtra("policy_voucher");
        } else {
            memberVoucherResponse = (HomeVoucherResponse) getIntent().getSerializableExtra("member_voucher");
        }
        context = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringRes.load_more_text));
        // The user can dismiss the dialog by touching outside it; the request keeps running and
        // its callbacks still fire.
        progressDialog.setCanceledOnTouchOutside(true);
        // The toolbar is set up first, so it is configured even when initVoucherList finishes the
        // screen for missing data.
        initToolbar();
        initVoucherList();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        if (isPolicy) {
            if (policyVoucher != null) toolbar.setTitle(policyVoucher.getName());
        } else {
            // This overload takes a string resource id rather than text.
            toolbar.setTitle(StringRes.mcommon_new_member_title);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initVoucherList() {
        vouchers.clear();
        if (isPolicy) {
            // Returning right after finish() keeps the views, button handler and adapter from
            // being set up with null data.
            if (policyVoucher == null || policyVoucher.getVouchers() == null) {
                finish();
                return;
            }
            vouchers.addAll(policyVoucher.getVouchers());
        } else {
            if (memberVoucherResponse == null || memberVoucherResponse.getVouchers() == null) {
                finish();
                return;
            }
            vouchers.addAll(memberVoucherResponse.getVouchers());
        }
        recyclerView = (RecyclerView) findViewById(IdResources.recycler_view);
        receiveButton = (Button) findViewById(IdResources.onekey_receive);
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                // One callback instance serves both request branches below.
                ApiCallbacks.ApiCallback apiCallback = new ApiCallbacks.ApiCallback<ResponseBody>() {

                    @Override
                    public void onSuccess(ResponseBody model) {
                        // Dismissal is skipped once the activity is finishing; the screen closes
                        // after the success toast either way.
                        if (progressDialog.isShowing() && !isFinishing())
                            progressDialog.dismiss();
                        ToastUtils2.showToast(context, getResources()
                                .getString(StringRes.title_voucher_getting_success));
                        finish();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        progressDialog.dismiss();
                        ToastUtils2.showError(context, error);
                    }
                };
                // Policy mode sends the objectId of each voucher in the group, while member mode
                // sends the ID list that comes with the response.
                if(isPolicy){
                    List<String> vouchreIds = new ArrayList<>();
                    for (Voucher voucher:policyVoucher.getVouchers()){
                        vouchreIds.add(voucher.getObjectId());
                    }
                    CommonApiManager.getInstance().postBatchVoucher(vouchreIds,apiCallback);
                }else {
                    CommonApiManager.getInstance().postBatchVoucher(memberVoucherResponse.getVoucherIds(), apiCallback);
                }
            }
        });
        voucherAdapter = new VoucherAdapter(context, vouchers);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The spacing values are given in dp and converted to pixels for the device's density
        // before being passed to the decoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(context, 12)
                , DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 6), DensityUtils.dp2px(context, 6)));
        recyclerView.setAdapter(voucherAdapter);
    }
}
