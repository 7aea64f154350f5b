/*
 * Inflates the page with a search button that opens SearchActivity, and places a FeedListFragment
 * with no topic into fl_container, so it lists every post. refreshData only forwards to that child
 * list, which is created in onViewCreated.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.activities.SearchActivity;

/**
 * The feed module's page: every post, newest first, and a search.
 */
public class FeedFragment extends BaseFragment {

    private FeedListFragment listFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mfeed_fragment_home, container, false);
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null subject id makes the child list's query unfiltered; a new child replaces any
        // earlier one each time the view is created.
        listFragment = FeedListFragment.newInstance(null);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, listFragment).commit();
    }

    @Override
    public void refreshData() {
        // listFragment exists only after onViewCreated has run, so this must not be called before
        // the view is created.
        listFragment.refreshData();
    }
}
