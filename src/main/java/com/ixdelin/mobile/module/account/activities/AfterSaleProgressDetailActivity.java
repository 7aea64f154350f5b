/*
 * Shows one after-sale request: its number, status, product, time, description photos, return
 * shipment and review message. The request either arrives ready-made as a serialized extra or is
 * fetched by order id from the mall or service endpoint, and item_id picks one entry from the
 * returned list. While the request is waiting for review, a change button opens an express chooser
 * with request code 1. Its result is posted to the server, and on success both the labels and the
 * held progress object are updated.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.fragments.ExpressChooserFragment;
import com.ixdelin.mobile.module.common.activities.ContainerBaseActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.SaleServiceProgress;
import com.ixdelin.mobile.module.common.utils.DateFormatter;
import com.ixdelin.mobile.module.common.utils.ExpressCompanyNames;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.PicRecyclerView;

import okhttp3.ResponseBody;

public class AfterSaleProgressDetailActivity extends AccountBaseActivity {

    private Context context;
    /**
     * Set either from the extra or by loadProgress. showDetail and the express update both read
     * it, so neither may run while it is null.
     */
    private SaleServiceProgress progress;
    TextView expressTypeText;
    TextView expressNumberText;
    private String orderId;
    /**
     * The value -1 means "use the first result" in loadProgress.
     */
    private int itemId;
    private boolean isMall;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_after_sale_progress_detail);
        context = this;
        // On this path isMall keeps its default of false, so the image rule and updateExpress both
        // take the non-mall branch.
        if (getIntent().hasExtra("service_progress")) {
            progress = (SaleServiceProgress) getIntent().getSerializableExtra("service_progress");
            showDetail();
        }else{
            orderId = getIntent().getStringExtra("order_id");
            // The order id may also arrive as an int extra
            if (getIntent().hasExtra("order_id") && TextUtils.isEmpty(orderId)) {
                // getStringExtra returns null when the extra was stored as an int, so the int is
                // read instead, with 0 treated as absent. For example, an int extra of 1024
                // becomes "1024".
                int orderIdInt = getIntent().getIntExtra("order_id", 0);
                if (orderIdInt != 0) {
                    orderId = String.valueOf(orderIdInt) ;
                }else{
                    orderId = null;
                }
            }
            itemId = getIntent().getIntExtra("item_id", -1);
            isMall = getIntent().getBooleanExtra("is_mall",false);
            // Writes the shared static flag on AfterSaleActivity so other after-sale code sees the
            // same mall mode.
            AfterSaleActivity.isBbc = isMall;
            loadProgress();
        }
    }

    private void showDetail() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ac_activity_after_sale_progress_detail_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView apply_num = findViewById(R.id.item_sale_no);
        TextView apply_type = findViewById(R.id.item_sale_state);
        TextView product_name = findViewById(R.id.item_sale_product_title);
        ImageView product_image = findViewById(R.id.item_sale_product_icon);
        TextView apply_time = findViewById(R.id.item_sale_product_time);
        apply_num.setText(String.format(context.getString(R.string.ac_activity_after_sale_progress_apply_num), progress.getApplyNumber()));

        // Codes 1 and 4 show the waiting text, 2 shows not passed and 3 shows passed. Any other
        // value keeps the layout's default text. Codes 1 and 4 also enable the change button
        // below.
        switch (progress.getApplyProgress()) {
            case 1:
            case 4:
                apply_type.setText(R.string.ac_activity_after_sale_progress_type_wait);
                break;
            case 2:
                apply_type.setText(R.string.ac_activity_after_sale_progress_type_unpass);
                break;
            case 3:
                apply_type.setText(R.string.ac_activity_after_sale_progress_type_pass);
                break;
        }
        ImageLoader2.with(context)
                .load(ImageUrlUtils.resize(this, progress.getProductInfo().getCoverIcon(), 60, 60))
                .cache(true)
                .placeholder(R.drawable.def_item)
                .into(product_image);
        product_name.setText(progress.getProductInfo().getTitle());
        apply_time.setText(String.format(context.getString(R.string.ac_activity_after_sale_progress_apply_time), DateFormatter.format(progress.getCreatedAt(), "yyyy-MM-dd HH:mm:ss")));

        TextView problem_content = findViewById(R.id.problem_content);
        PicRecyclerView problem_grid = findViewById(R.id.problem_grid);
        problem_grid.setEditable(false);
        problem_grid.addPictures(progress.getApplyPicture());
        problem_grid.setSpanCount(4);
        problem_grid.setupAdapter();
        // The photo grid is hidden when the bool resource for the current mode, order or mall, is
        // true.
        if (!isMall) {
            if (getResources().getBoolean(R.bool.order_image_required)) {
                problem_grid.setVisibility(View.GONE);
            }
        } else {
            if (getResources().getBoolean(R.bool.morder_image_required)) {
                problem_grid.setVisibility(View.GONE);
            }
        }

        problem_content.setText(progress.getServiceDescribe());
        if (TextUtils.isEmpty(progress.getServiceDescribe())) {
            problem_content.setText(R.string.ac_activity_after_sale_progress_no_description);
        }

        expressTypeText = findViewById(R.id.tv_express_type);
        expressNumberText = findViewById(R.id.tv_express_number);
        TextView changeButton = findViewById(R.id.tv_change);

        String expressCompanyName = progress.getExpressCompanyCode();
        String expressNumber = progress.getExpressNum();
        // When the code or the number is empty, the corresponding label keeps the text set in the
        // layout.
        if (!TextUtils.isEmpty(expressCompanyName)) {
            expressTypeText.setText(ExpressCompanyNames.getName(expressCompanyName));
        }
        if (!TextUtils.isEmpty(expressNumber)) {
            expressNumberText.setText(expressNumber);
        }

        TextView check_content = findViewById(R.id.check_content);
        check_content.setText(progress.getApplyMessage());

        if (TextUtils.isEmpty(progress.getApplyMessage())) {
            check_content.setText(R.string.ac_activity_after_sale_progress_no_check);
        }

        if (progress.getApplyProgress()==1 || progress.getApplyProgress()==4){
            changeButton.setVisibility(View.VISIBLE);
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The shown name and the stored code and number are passed along with request
                    // code 1, which onActivityResult matches.
                    bundle.putString("name", expressTypeText.getText().toString());
                    bundle.putString("code", progress.getExpressCompanyCode());
                    bundle.putString("number", progress.getExpressNum());
                    ContainerBaseActivity.launch(AfterSaleProgressDetailActivity.this,
                            ExpressChooserFragment.class, 1, bundle);
                }
            });
        }else{
            changeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Both a code and a number are required; if either is missing, a toast is shown and the
        // server is not called.
        if (requestCode == 1 && data != null) {
            final String code = data.getStringExtra("code");
            final String name = data.getStringExtra("name");
            final String number = data.getStringExtra("number");
            if (TextUtils.isEmpty(code)) {
                ToastUtils2.show(this, getString(R.string.text_choose_express_type));
                return;
            }
            if (TextUtils.isEmpty(number)) {
                ToastUtils2.show(this, getString(R.string.text_input_express_number));
                return;
            }
            // The request is identified by its id as a string, and isMall selects which backend is
            // updated.
            AccountApi.getInstance().updateExpress(code, number, String.valueOf(progress.getId()),isMall,new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleResponse((ResponseBody) response);
                }

                @Override
                public void onFail(Throwable t) {
                    ToastUtils2.show(AfterSaleProgressDetailActivity.this, getString(R.string.ac_activity_after_sale_return_type_submit_fail));
                }

                // The labels and the progress object change only after the server succeeds; the
                // body itself is not read. Because progress is updated, a later tap on change
                // passes the new code and number.
                public void handleResponse(ResponseBody responseBody) {
                    expressTypeText.setText(name);
                    expressNumberText.setText(number);
                    progress.setExpressCompanyCode(code);
                    progress.setExpressNum(number);
                    ToastUtils2.show(AfterSaleProgressDetailActivity.this, getString(R.string.activity_common_remark_save_success));
                }
            });
        }
    }

    private void loadProgress() {

        String userId = UserManager.getInstance().getUserId(this);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((MaxResponse) response);
            }

            @Override
            public void onFail(Throwable t) {
                ToastUtils2.show(AfterSaleProgressDetailActivity.this, t.getMessage());
            }

            public void handleResponse(MaxResponse<SaleServiceProgress> response) {
                if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                    // With itemId -1 the first result is used; otherwise the first result whose
                    // item id matches. If nothing matches, progress stays null and the server
                    // error toast is shown.
                    if (itemId==-1){
                        progress = response.getResults().get(0);
                    }else{
                        for (SaleServiceProgress p: response.getResults()){
                            if (p.getItemId()==itemId){
                                progress = p;
                                break;
                            }
                        }
                    }
                    if (progress == null) {
                        ToastUtils2.show(AfterSaleProgressDetailActivity.this, R.string.server_error);
                        return;
                    }
                    showDetail();
                } else {
                    ToastUtils2.show(AfterSaleProgressDetailActivity.this, R.string.server_error);
                }
            }
        };

        // isMall chooses the endpoint. orderId can be null when the extra is missing or was the
        // int 0.
        if (isMall) {
            AccountApi.getInstance().getMallProgress(userId, orderId, callback);
        } else {
            AccountApi.getInstance().getServiceProgress(userId, orderId, callback);
        }

    }
}
