package com.ixdelin.mobile.module.circle.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.models.Circle;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the moments lists: shows circles page by page (author, text, number of pictures),
 * loading the next page when the list is scrolled to its end. Subclasses load a page in
 * beginLoading and call showCircles.
 */
public abstract class CircleListFragment extends BaseFragment {

    protected Context context;
    protected String userId;
    protected final List<Circle> circles = new ArrayList<>();
    protected int page;
    protected boolean allLoaded;
    protected boolean loading;
    protected ListView listView;
    protected ProgressBar progressBar;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return circles.size();
        }

        @Override
        public Circle getItem(int position) {
            return circles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : View.inflate(context, android.R.layout.simple_list_item_2, null);
            Circle circle = circles.get(position);
            String name = circle.getUser().getNickname();
            ((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(name) ? context.getString(R.string.activity_circle_no_name) : name);
            String pictures = circle.getUrls().isEmpty() ? "" : " " + context.getString(R.string.fragment_circle_pictures, circle.getUrls().size());
            ((TextView) view.findViewById(android.R.id.text2)).setText(circle.getContent() + pictures);
            return view;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = UserManager.getInstance().getUserId(getActivity());
    }

    protected void initViews(View view) {
        listView = view.findViewById(R.id.list_view);
        progressBar = view.findViewById(R.id.progress);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && !allLoaded && !loading) {
                    page++;
                    beginLoading();
                }
            }
        });
    }

    /** Loads the first page again. */
    public void onRefresh() {
        page = 0;
        allLoaded = false;
        beginLoading();
    }

    public void beginLoading() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void showCircles() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }
}
