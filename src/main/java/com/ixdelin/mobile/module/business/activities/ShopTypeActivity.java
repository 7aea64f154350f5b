/*
 * Hosts a ShopCategoryFragment for a mall id and category id taken from intent extras, under a
 * toolbar whose title is the category name extra; the up arrow closes the activity.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.fragments.ShopCategoryFragment;

public class ShopTypeActivity extends BaseBusinessActivity {
    private String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_shop_type);
        String mallId = getIntent().getStringExtra("intent_key_mall_id");
        String categoryId = getIntent().getStringExtra("intent_key_category_id");
        // Read before initToolbar, which puts it into the toolbar.
        categoryName = getIntent().getStringExtra("intent_key_category_name");
        initToolbar();

        // The fragment is added only on a fresh start; on recreation the fragment manager restores
        // the one already added, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            ShopCategoryFragment shopCategoryFragment = ShopCategoryFragment.newInstance(mallId, true, categoryId);
            getSupportFragmentManager().beginTransaction().add(BusinessResource.ViewIds.fragment_container, shopCategoryFragment).commit();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        // A missing name extra yields a null title.
        toolbar.setTitle(categoryName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
