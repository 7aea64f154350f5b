/*
 * Hosts one FeedFragment in a fragment container, gives the screen a toolbar whose up arrow closes
 * the activity, and passes network-state changes and activity results on to the fragment. The
 * fragment is created on first launch and found again after recreation, and the feedFragment field
 * is the only link the relay methods use.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.fragments.FeedFragment;

public class FeedActivity extends BaseActivity {

    /**
     * Null only when no fragment was found in the container after recreation; both relay methods
     * check for that.
     */
    private FeedFragment feedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // A fresh launch creates and adds the fragment. After recreation the fragment manager has
        // already restored it, so adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            feedFragment = new FeedFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, feedFragment, getString(R.string.module_feed_name))
                    .commit();
        } else {
            // Looked up by container id rather than by the tag used when adding; either finds the
            // same restored fragment.
            feedFragment = (FeedFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // The toolbar lives in the fragment's layout, so set it up after the fragment is attached
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initActionBar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        if (feedFragment != null) {
            feedFragment.onNetworkChanged(connected);
        }
    }

    /**
     * findViewById searches the whole activity view tree, so it only finds the toolbar once the
     * fragment's views are in place; the up arrow just finishes the activity.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered; the fragment decides which request codes it
        // handles.
        if(feedFragment != null){
            feedFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
