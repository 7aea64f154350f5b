/*
 * Hosts one FeedNewFragment in a fragment container and passes network-state changes and activity
 * results on to it. When the launching intent carries a post id, the fragment is built with that
 * post id and an author id; otherwise a default instance is used.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.fragments.FeedNewFragment;

public class FeedNewVideoActivity extends BaseActivity {

    private FeedNewFragment feedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        if (savedInstanceState == null) {
            // Only the post id's presence is checked; the author id is read as-is and may be null
            // if the caller omitted it.
            if(getIntent().hasExtra("intent_key_post_id")){
                feedFragment = FeedNewFragment.newInstance(getIntent().getStringExtra("intent_key_post_id"), getIntent().getStringExtra("intent_key_author_id"));
            }else{
                feedFragment = new FeedNewFragment();
            }
            // Added only on a fresh launch; after recreation the restored fragment is reused
            // instead of adding a duplicate.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, feedFragment, getString(R.string.module_feed_name))
                    .commit();
        } else {
            // Found by the same tag used when adding, so the field points at the restored
            // instance.
            feedFragment = (FeedNewFragment) getSupportFragmentManager()
                    .findFragmentByTag(getString(R.string.module_feed_name));
        }
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        if (feedFragment != null) {
            feedFragment.onNetworkChanged(connected);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment unfiltered; it decides which request codes matter.
        if(feedFragment != null){
            feedFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
