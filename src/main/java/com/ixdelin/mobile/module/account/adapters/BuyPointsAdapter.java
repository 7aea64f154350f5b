/*
 * Lists points packages in two-line rows. Tapping one starts PayActivity with order type 2, a
 * fresh bill number, and the package's subject, price and object id. The tapped package is
 * remembered in buying so that handleResult can name its points in the toast.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.models.BuyPoint;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.List;
import java.util.UUID;

/**
 * The points packages, one row each (points, then price); tapping a row pays for it in PayActivity
 * (request code 18), and handleResult tells the member once it is paid.
 */
public class BuyPointsAdapter extends BaseAdapter {
    /** PayActivity's order type of a points package. */
    private static final int PAY_TYPE_POINTS = 2;
    private final Activity activity;
    private final List<BuyPoint> points;
    /**
     * Only the most recent tap is kept; tapping another row before paying replaces it.
     */
    private BuyPoint buying;

    public BuyPointsAdapter(Activity activity, List<BuyPoint> points) {
        this.activity = activity;
        this.points = points;
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public BuyPoint getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        final BuyPoint point = points.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(activity.getString(R.string.maccount_buy_points_item, point.getIntegral()));
        ((TextView) view.findViewById(android.R.id.text2)).setText("¥" + DensityUtils.formatPrice(point.getPrice()));
        // The listener is set on every bind, so a recycled row always pays for the package now
        // shown in it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buying = point;
                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("payType", PAY_TYPE_POINTS);
                // Each tap gets a new random UUID, so each attempt carries its own bill number.
                intent.putExtra("bilNum", UUID.randomUUID().toString());
                intent.putExtra("order_subject", point.getTitle());
                intent.putExtra("order_price", point.getPrice());
                intent.putExtra("objectId", point.getObjectId());
                // The answer arrives under request code 18 in the host activity's own
                // onActivityResult.
                activity.startActivityForResult(intent, 18);
            }
        });
        return view;
    }

    /** The package last tapped has been paid. */
    public void handleResult() {
        // Before any tap buying is null and no toast shows.
        if (buying != null) {
            ToastUtils2.showToast(activity, activity.getString(R.string.maccount_buy_points_done, buying.getIntegral()));
        }
    }
}
