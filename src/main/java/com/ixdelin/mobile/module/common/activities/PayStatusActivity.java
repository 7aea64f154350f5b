/*
 * Shows a fixed status screen after a third-party payment. Every way out (toolbar up, the back
 * key, or either success button) returns RESULT_OK with a thridPay extra set to true. The error
 * button instead opens a support screen whose class name comes from a string resource, and this
 * screen stays open.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.R;

public class PayStatusActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView contentView;
    private TextView paySuccessView, paySuccessView2, payErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_pay_status);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mcommon_order_pay);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        LinearLayout statusLayout = findViewById(R.id.ll_pay_status);
        LinearLayout statusLayout2 = findViewById(R.id.ll_pay_status2);
        ImageView iconView = findViewById(R.id.iv_icon);
        contentView = findViewById(R.id.tv_content);
        paySuccessView = findViewById(R.id.tv_pay_success);
        paySuccessView2 = findViewById(R.id.tv_pay_success2);
        payErrorView = findViewById(R.id.tv_pay_error);

        paySuccessView.setOnClickListener(this);
        paySuccessView2.setOnClickListener(this);
        payErrorView.setOnClickListener(this);

        // mutate gives this view its own drawable state, so the color filter does not tint other
        // views that use the same drawable resource.
        Drawable drawable = iconView.getDrawable();
        Drawable newDrawable = drawable.mutate();
        newDrawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        iconView.setImageDrawable(newDrawable);
        // This integer resource picks one of two status layouts and content texts. Values below
        // 1001 show the first pair, and anything else shows the second.
        if (getResources().getInteger(R.integer.support) < 1001) {
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout2.setVisibility(View.GONE);
            contentView.setText(R.string.mcommon_pay_thrid_content);
        } else {
            statusLayout.setVisibility(View.GONE);
            statusLayout2.setVisibility(View.VISIBLE);
            contentView.setText(R.string.mcommon_pay_thrid_content2);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_pay_success || id == R.id.tv_pay_success2) {
            finishWithResult();
        } else if (id == R.id.tv_pay_error) {
            try {
                Class clazz;
                // The activity class is loaded by name at runtime. If it cannot be found or
                // started, the exception is swallowed and the tap does nothing.
                clazz = Class.forName(getString(R.string.module_support_full_activity_class_name));
                Intent intent = new Intent(this, clazz);
                startActivity(intent);
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * All exits go through here, so the caller gets the same OK result and flag whichever control
     * closed the screen.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("thridPay", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
