package com.ixdelin.mobile.module.feed.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.fragments.FeedNewFragment;

/**
 * A member's home in the feed, opened with his id under "user_id": his video posts to swipe
 * through.
 */
public class UserHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, FeedNewFragment.newInstance(null, getIntent().getStringExtra("user_id")))
                    .commit();
        }
    }
}
