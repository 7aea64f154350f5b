/*
 * Shows a product's web detail in a fragment, built from the "content" and "simple_detail" extras,
 * under a toolbar titled with the product detail string whose back arrow closes the screen.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.fragments.ProductWebDetailFragment;

/**
 * webview
 */
public class DetailWebviewActivity extends AppCompatActivity {

    private String content;
    private String simpleDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_product_detail_web);
        // The extras are read on every creation but only used when a new fragment is created
        // below.
        content = getIntent().getStringExtra("content");
        simpleDetail = getIntent().getStringExtra("simple_detail");
        // On recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            final ProductWebDetailFragment fragment = ProductWebDetailFragment.newInstance(content,simpleDetail);
            getSupportFragmentManager().beginTransaction().add(BusinessResource.ViewIds.fragment_container, fragment).commit();
        }
        // Toolbar setup is posted to run on a later pass of the message loop rather than inline in
        // onCreate.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle(BusinessResource.StringIds.activity_product_detail_title);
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
