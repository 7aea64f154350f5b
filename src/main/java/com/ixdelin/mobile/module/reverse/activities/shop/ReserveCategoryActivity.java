/*
 * Shows the item list of one reserve category by hosting a ReserveCategoryFragment under a
 * toolbar. onCreate inflates the layout, copies the intent extras into fields, sets up the toolbar
 * and only then builds the fragment from those fields, so readIntent must run before both the
 * title and the fragment are set. The toolbar's search button opens a search screen by class name,
 * and its navigation button finishes the activity.
 */
package com.ixdelin.mobile.module.reverse.activities.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.reverse.ReserveResources;
import com.ixdelin.mobile.module.reverse.activities.ReserveBaseActivity;
import com.ixdelin.mobile.module.reverse.fragments.category.ReserveCategoryFragment;

public class ReserveCategoryActivity extends ReserveBaseActivity
        implements View.OnClickListener{

    protected TextView titleView;
    private String categoryId;
    private String mallId;
    public String title;
    private int managementId;
    private int labelId;

    private boolean isBbcReserve;
    ReserveCategoryFragment fragment ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before readIntent, which looks up the search view by id.
        setContentView(ReserveResources.layout.mreserve_activity_shop_category_list);
        readIntent();
        initToolbar();
         // Built from the fields filled by readIntent; categoryId and mallId stay null if those
         // extras are absent.
         fragment = ReserveCategoryFragment.newInstance(
                categoryId, mallId, isBbcReserve,managementId,labelId
        );

        // replace on every onCreate means a recreated activity swaps in a fresh fragment built
        // from the current intent.
        getSupportFragmentManager().beginTransaction().replace(ReserveResources.id.fragment_container, fragment).commit();
    }

    private void readIntent() {
        if (getIntent() != null) {
            mallId = getIntent().getStringExtra("mall_id");
            categoryId = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            // Missing management or label ids fall back to 0.
            managementId = getIntent().getIntExtra("management_id",0);
            labelId = getIntent().getIntExtra("label_id",0);
            isBbcReserve = getIntent().getBooleanExtra("is_bbc_reserve_category", false);
            // Hiding the search view for this category type also keeps onClick from ever opening
            // the search screen here.
            if (isBbcReserve) {
                findViewById(ReserveResources.id.search).setVisibility(View.GONE);
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(ReserveResources.id.toolbar);
        titleView = toolbar.findViewById(ReserveResources.id.title);
        toolbar.findViewById(ReserveResources.id.search).setOnClickListener(this);
        // An empty or missing title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //设置左侧按钮点击响应
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReserveCategoryActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ReserveResources.id.search) {
            try {
                Intent intent = new Intent();
                // The target is named only by string; if no activity with that name exists,
                // startActivity throws and the catch just prints the stack trace.
                intent.setClassName(this, "com.ixdelin.mobile.module.business.activities.ReserveSearchActivity"); // 搜索
                this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
