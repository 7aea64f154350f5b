/*
 * Shows the tracking record of one shipment. The carrier and tracking number arrive as the "type"
 * and "id" intent extras, are printed into the header, and are passed to the ExpressManager query.
 * The asynchronous callback hides the progress bar in both outcomes. On success it binds the
 * returned entries to the list and maps the numeric state to a status string; on failure it shows
 * a server-error toast. initViews must bind the views before the query starts, because both
 * callbacks use those fields.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ExpressAdapter;
import com.ixdelin.mobile.module.business.api.ExpressManager;
import com.ixdelin.mobile.module.business.models.ExpressInfo;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

public class ExpressActivity extends BaseBusinessActivity {
    /**
     * Application context, used by the query callbacks to build the adapter and show the toast.
     */
    private Context context;
    private TextView statusInfoView, vendorView, expressNoView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private String expressType;
    private String expressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_express);
        context = getApplicationContext();
        expressType = getIntent().getStringExtra("type");
        expressId = getIntent().getStringExtra("id");
        // Must run before the next two lines, which use the progressBar field that initViews
        // assigns.
        initViews();
        progressBar.setVisibility(View.VISIBLE);
        loadExpress(expressType, expressId);
    }


    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_express_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        statusInfoView = (TextView) findViewById(R.id.express_status_info);
        vendorView = (TextView) findViewById(R.id.express_vendor);
        expressNoView = (TextView) findViewById(R.id.express_no);
        // The number and carrier come straight from the intent extras, so the header is filled
        // before any network reply arrives.
        expressNoView.setText(String.format(getString(R.string.activity_express_no), expressId));
        vendorView.setText(String.format(getString(R.string.activity_express_vendor), expressType));
        recyclerView = (RecyclerView) findViewById(R.id.express_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list does not scroll on its own, and setHasFixedSize(false) lets its size follow the
        // adapter's content.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    private void loadExpress(String fromCom, String orderNum) {
        ExpressManager.getInstance().queryExpressInfo(fromCom, orderNum, new ExpressManager.ExpressCallback<ExpressInfo>() {
            @Override
            public void onSuccess(ExpressInfo data) {
                // The progress bar is hidden here and in onError, so it goes away whatever the
                // outcome.
                progressBar.setVisibility(View.GONE);
                ToastUtils2.log("fetch express success" + data.getCom()+"  "+data.getState());
                // A new adapter is built for each reply; the list is not updated in place.
                ExpressAdapter adapter = new ExpressAdapter(data.getData(), context);
                recyclerView.setAdapter(adapter);
                showState(data);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.log("fetch express onFail");
                progressBar.setVisibility(View.GONE);
                ToastUtils2.showToast(context, R.string.server_error);
            }
        });
    }

    /**
     * Maps state codes 0 to 4 onto status strings. Any other code matches no case, so the status
     * view keeps the text it already had.
     */
    private void showState(ExpressInfo info) {
        int state = info.getState();
        switch (state) {
            case 0:
                statusInfoView.setText(R.string.activity_express_state_prcess);
                break;
            case 1:
                statusInfoView.setText(R.string.activity_express_state_ship);
                break;
            case 2:
                statusInfoView.setText(R.string.activity_express_state_issue);
                break;
            case 3:
                statusInfoView.setText(R.string.activity_express_state_delived);
                break;
            case 4:
                statusInfoView.setText(R.string.activity_express_state_return);
                break;
        }
    }



}
