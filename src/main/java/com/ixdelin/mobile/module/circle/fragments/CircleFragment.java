/*
 * Shows everyone's moments by loading pages from CircleApi, parsing them with CircleJsonParser
 * into the inherited circles list and calling showCircles after every response. A send button
 * opens SendCircleActivity for a result, or the login screen when UserManager says login is
 * needed, and an OK result from that screen triggers the inherited refresh. Paging fields and list
 * state come from CircleListFragment.
 */
package com.ixdelin.mobile.module.circle.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.activities.SendCircleActivity;
import com.ixdelin.mobile.module.circle.api.CircleApi;
import com.ixdelin.mobile.module.circle.models.Circle;
import com.ixdelin.mobile.module.circle.parser.CircleJsonParser;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * The moments feed (the circle module's page): everyone's moments, newest first, and a button to
 * post one (a guest is sent to sign in); the feed reloads after a post.
 */
public class CircleFragment extends CircleListFragment {

    /**
     * Request code that marks results coming back from the send screen.
     */
    private static final int REQUEST_SEND = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mcircle_fragment_circle, container, false);
        // The activity is stored as context before initViews and the click handler, which use it.
        context = getActivity();
        initViews(view);
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().needLogin(context)) {
                    LoginNavigator.toLogin(context);
                } else {
                    startActivityForResult(new Intent(context, SendCircleActivity.class), REQUEST_SEND);
                }
            }
        });
        // Starts the first load as soon as the view is built.
        onRefresh();
        return view;
    }

    @Override
    public void beginLoading() {
        super.beginLoading();
        // Copied into a final local so the response is handled for the page it asked for, even if
        // page changes before it returns.
        final int loadingPage = page;
        CircleApi.getInstance().getCircles(loadingPage, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    List<Circle> loaded = CircleJsonParser.parseCircles(body.string());
                    // Page 0 replaces the list, later pages append: page 0 clears and adds, page 2
                    // adds to what is there.
                    if (loadingPage == 0) {
                        circles.clear();
                    }
                    circles.addAll(loaded);
                    // A short page ends paging: 12 of 20 sets allLoaded, exactly 20 leaves it
                    // false, so one more request may come back empty.
                    allLoaded = loaded.size() < CircleApi.PAGE_SIZE;
                } catch (Exception e) {
                    // A parse failure is only reported; the list keeps what it had.
                    ToastUtils2.showError(context, e);
                }
                // Called on success, on a parse failure and on a network failure alike, so each
                // load ends with the list redrawn.
                showCircles();
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(context, error);
                showCircles();
            }
        });
    }

    @Override
    public void refreshData() {
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a send screen that reports OK reloads the feed; a cancelled post leaves it
        // unchanged.
        if (requestCode == REQUEST_SEND && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }
}
