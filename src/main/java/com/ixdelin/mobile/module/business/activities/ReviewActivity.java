/*
 * Hosts the comment fragment for the product whose id arrives in the "id" extra. The fragment is
 * added only on a fresh start, because after recreation the fragment manager restores the one
 * already added. Toolbar setup is posted to a Handler, so it runs after onCreate returns.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.ProductCommentFragment;

/**
 * 评论界面
 */
public class ReviewActivity extends BaseBusinessActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_review);

        if (savedInstanceState == null) {
            String productId = getIntent().getStringExtra("id");

            // The id may be null when the extra is missing; it is passed on unchanged.
            ProductCommentFragment fragment = ProductCommentFragment.newInstance(productId);
            getSupportFragmentManager().beginTransaction().
                    add(R.id.fragment_container, fragment).commit();
        }
        // Posting defers the toolbar setup to a later pass of the main loop, after the content
        // view and fragment transaction are set up.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_review_title);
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
