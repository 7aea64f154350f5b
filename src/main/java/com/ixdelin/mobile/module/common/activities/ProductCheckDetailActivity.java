/*
 * Lists the check records for one order item, identified by an order id, an item id and a mall
 * flag read from the intent. After the toolbar is set up, a single request with the fixed
 * arguments 0 and 1000 fetches the records. The result is shown through an inner adapter that
 * copies the list and renders a name, time and remark for each row.
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductCheckDetail;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductCheckDetailActivity extends BaseActivity {

    private ListView memberList;

    private String orderId;
    private String itemId;
    private boolean isMall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_product_check_detail);
        orderId = getIntent().getStringExtra("intent_key_order_id");
        itemId = getIntent().getStringExtra("intent_key_item_id");
        // The mall flag defaults to false when the extra is absent, and it is passed through to
        // the API call.
        isMall = getIntent().getBooleanExtra("intent_key_is_mall", false);
        initViewsAndLoadDetails();
    }

    private void initViewsAndLoadDetails() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.check_record_activity_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        memberList = (ListView) findViewById(R.id.member_list);
        loadCheckDetails();
    }

    private void loadCheckDetails() {
        // A failure only shows the error toast, and the list stays without an adapter.
        CommonApiManager.getInstance().loadProductCheckList(isMall, orderId, itemId, 0, 1000, new ApiCallbacks.ApiCallback<MaxResponse<ProductCheckDetail>>() {
            @Override
            public void onSuccess(MaxResponse<ProductCheckDetail> response) {
                showDetails(response);
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(ProductCheckDetailActivity.this, error);
            }

            public void showDetails(MaxResponse<ProductCheckDetail> response) {
                // A null response or null results leaves the list empty, which also guarantees the
                // adapter constructor gets a non-null list.
                if (response != null && response.getResults() != null) {
                    memberList.setAdapter(new ProductCheckAdapter(response.getResults()));
                }
            }
        });
    }

    /**
     * Adapter over a private copy of the records, with one SimpleDateFormat shared by every row it
     * renders.
     */
    class ProductCheckAdapter extends BaseAdapter {

        private ArrayList<ProductCheckDetail> details;
        /**
         * The newline in the pattern puts the date and the time on separate lines of the time
         * view.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");

        /**
         * Copying into a new ArrayList means later changes to the response list do not change the
         * rows shown.
         */
        ProductCheckAdapter(List<ProductCheckDetail> list) {
            details = new ArrayList<>();
            details.addAll(list);
        }

        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their three text views are cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(ProductCheckDetailActivity.this).inflate(
                        R.layout.mcommon_item_product_check_detail, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.remarkView = (TextView) convertView.findViewById(R.id.remark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ProductCheckDetail detail = details.get(position);
            holder.nameView.setText(detail.getUsername());
            // The value is boxed as a Long, which DateFormat.format treats as milliseconds since
            // the epoch.
            holder.timeView.setText(dateFormat.format(Long.valueOf(detail.getCreatedAt())));
            holder.remarkView.setText(detail.getClientRemark());
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView remarkView;
        }
    }
}
