package com.ixdelin.mobile.module.circle.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.activities.CircleDetailActivity;
import com.ixdelin.mobile.module.circle.activities.MyMessageActivity;
import com.ixdelin.mobile.module.circle.api.CircleApi;
import com.ixdelin.mobile.module.circle.models.Circle;
import com.ixdelin.mobile.module.circle.models.Comment;
import com.ixdelin.mobile.module.circle.parser.CircleJsonParser;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Base of the moments lists: shows circles page by page (author, text, number of pictures),
 * loading the next page when the list is scrolled to its end; a tap on one opens it. Subclasses load a page in
 * beginLoading and call showCircles. A layout with an unread_comments view shows there how many
 * comments to the member he has not read; a tap opens them.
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < circles.size()) {
                    startActivity(new Intent(context, CircleDetailActivity.class).putExtra("intent_key_circle_id", circles.get(index).getObjectId()));
                }
            }
        });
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

    /** Ends a load that brought nothing to show. */
    protected void hideLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
    }

    /** Whether a failed load may still tell the user (the fragment is on screen). */
    protected boolean shouldShowError() {
        return isAdded() && getActivity() != null;
    }

    protected void loadUnreadComments() {
        final TextView unreadView = getView() == null ? null : (TextView) getView().findViewById(R.id.unread_comments);
        if (unreadView == null || TextUtils.isEmpty(userId)) {
            return;
        }
        CircleApi.getInstance().getMyComments(userId, 0, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                final ArrayList<Comment> unread = new ArrayList<>();
                try {
                    for (Comment comment : CircleJsonParser.parseComments(body.string())) {
                        if (!comment.isRead()) {
                            unread.add(comment);
                        }
                    }
                } catch (Exception e) {
                    ToastUtils2.logError("unread comments: " + e);
                }
                unreadView.setVisibility(unread.isEmpty() ? View.GONE : View.VISIBLE);
                unreadView.setText(context.getString(R.string.mcircle_unread_comments, unread.size()));
                unreadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, MyMessageActivity.class).putExtra("intent_key_comments", unread));
                    }
                });
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.logError("unread comments: " + error);
            }
        });
    }
}
