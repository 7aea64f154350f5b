/*
 * Reuses the base list's rows, taps and refresh handling, and only swaps which posts are
 * requested.
 */
package com.ixdelin.mobile.module.feed.fragments;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.PostDetail;

/**
 * The posts of the members the signed-in member follows, newest first.
 */
public class FollowFeedFragment extends FeedListFragment {

    @Override
    protected void loadPosts(ApiCallbacks.ApiCallback<MaxResponse<PostDetail>> callback) {
        // Asks for the first 50 posts, keyed by the user id held for this context.
        FeedApi.getInstance().getFollowPosts(UserManager.getInstance().getUserId(getContext()), 0, 50, callback);
    }
}
