/*
 * Finds the newest last-known fix among the enabled location providers and asks for nearby posts
 * there. When no provider has a fix, it fails through the same callback the base list uses.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.PostDetail;

/**
 * The posts made near the phone's last known place, nearest first.
 */
public class NearbyFeedFragment extends FeedListFragment {

    @SuppressLint("MissingPermission")
    @Override
    protected void loadPosts(ApiCallbacks.ApiCallback<MaxResponse<PostDetail>> callback) {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location place = null;
        // getProviders(true) returns only enabled providers.
        for (String provider : manager.getProviders(true)) {
            Location last;
            try {
                // A missing location permission throws here and is treated as that provider having
                // no fix.
                last = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                last = null;
            }
            // A fix replaces the held one when none is held yet or it is newer by getTime.
            // Example: fixes at times 100, none and 250 end with the 250 fix.
            place = place == null || (last != null && last.getTime() > place.getTime()) ? last : place;
        }
        // Without any fix no request is sent, and the list shows the failure message through
        // onFail.
        if (place == null) {
            callback.onFail(new IllegalStateException(getString(R.string.mfeed_no_location)));
            return;
        }
        FeedApi.getInstance().getNearbyPosts(place.getLatitude(), place.getLongitude(), 0, 50, callback);
    }
}
