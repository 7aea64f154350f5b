/*
 * Shows a vertical list of posts with their pictures and lets the user comment on them in place.
 * The list holds either one post fetched by id or pages of five fetched by author and theme.
 * onCreate reads the intent extras, and initViews sets up the toolbar, finds the list and the
 * load-more layout, and starts the first load. Each load callback builds the adapter on the first
 * result and otherwise notifies it. Scrolling near the end fetches the next page until a short
 * page sets allLoaded. Tapping a row records the target post and comment for sendComment, which
 * patches that post's comments and refreshes its row.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.PostPicsAdapter;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Iterator;

public class DetailPicScrollActivity extends FeedBaseActivity {
    private RecyclerView picsRecyclerView;
    private LinearLayoutManager layoutManager;
    private PostPicsAdapter adapter;
    /**
     * Loaded posts in display order; its size is the offset for the next page request.
     */
    private ArrayList<PostDetail> posts = new ArrayList<>();
    private DisplayMetrics displayMetrics;
    private Toolbar toolbar;
    private String postId;
    private String replyCommentId;
    private String replyUserId;
    private String authorId;
    private String themeId;
    private String userId;
    private boolean single;
    private String title;
    /**
     * Blocks overlapping page requests; only the paged path sets it, and both success and failure
     * clear it.
     */
    private boolean loading;
    /**
     * Set when a page returns fewer than five posts or the single post arrives; it stops the
     * scroll listener from requesting more.
     */
    private boolean allLoaded;
    private PostDetail currentPost;
    /**
     * Records a pull-up load-more gesture that is still open, so the next successful page load can
     * close it.
     */
    private boolean loadMoreRequested;
    private SmartRefreshLayout refreshLayout;
    /**
     * Blocks a second comment submission until the running one reports success or failure.
     */
    private boolean submitting;
    /**
     * Row of the post whose comment input was opened; sendComment writes the updated post back to
     * this index.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Read now so onResume can tell whether the user has logged in since the screen opened.
        userId = UserManager.getInstance().getUserId(this);
        postId = getIntent().getStringExtra("intent_key_post_id");
        title = getIntent().getStringExtra("title");
        single = getIntent().getBooleanExtra("single", false);
        themeId = getIntent().getStringExtra("intent_key_theme_id");
        authorId = getIntent().getStringExtra("intent_key_author_id");
        initViews();
    }

    private void initViews() {
        initToolbar();
        bindPicsRecyclerView();
        // The first load starts before refreshLayout is looked up; its callback touches
        // refreshLayout only when loadMoreRequested is set, and only the listener below sets it.
        loadPosts();

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-down refresh is off; only the pull-up load-more gesture is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Nothing more to load: finish at once, otherwise finish once the running load returns
                if (allLoaded || single) {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // The gesture starts no request itself; pages are fetched by the scroll
                    // listener, and the gesture is closed when that fetch returns.
                    loadMoreRequested = true;
                }
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // A null or empty title leaves the toolbar blank until a post's author name replaces it.
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        } else {
            toolbar.setTitle("");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void bindPicsRecyclerView() {
        picsRecyclerView = (RecyclerView) rootView.findViewById(R.id.feed_pics_recyclerView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mfeed_activity_detail_scroll_pic;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty id that is now filled means the user logged in while away, so the content is
        // fetched again; otherwise the id is just refreshed.
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId(this);
            if (!TextUtils.isEmpty(userId)) {
                if (!single) {
                    // Clearing is needed because posts.size() is the paging offset; without it the
                    // reload would ask for items after the stale ones.
                    posts.clear();
                    allLoaded = false;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                loadPosts();
            }
        } else {
            userId = UserManager.getInstance().getUserId(this);
        }
    }

    private void loadPosts() {
        if (single) {
            loadSinglePost();
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // The post id is read from the intent again because a row tap overwrites the postId field.
        // Example: with 10 posts loaded, this asks for up to five posts starting at offset 10.
        FeedApi.getInstance().getPostList(getIntent().getStringExtra("intent_key_post_id"), 1, authorId, themeId, posts.size(), 5, new ApiCallbacks.ApiCallback<MaxResponse<PostDetail>>() {
            @Override
            public void onSuccess(MaxResponse<PostDetail> response) {
                if (response.getResults() != null) {
                    // A short page marks the end: 3 results for a page of 5 sets allLoaded, and no
                    // further pages are requested.
                    if (response.getResults().size() < 5) {
                        allLoaded = true;
                    }
                    // Only the first non-empty page sets currentPost and shows its author as the
                    // title.
                    if (currentPost == null && !response.getResults().isEmpty()) {
                        currentPost = response.getResults().get(0);
                        toolbar.setTitle(currentPost.getAuthorName());
                    }
                    posts.addAll(response.getResults());
                }
                // The adapter is created on the first result so the list setup runs once; later
                // pages only notify.
                if (adapter == null) {
                    setUpRecyclerView();
                } else {
                    adapter.notifyDataSetChanged();
                }
                // A pending load-more gesture is closed here, with no more data once the last page has arrived.
                if (loadMoreRequested) {
                    if (allLoaded && !single) {
                        refreshLayout.setNoMoreData(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    loadMoreRequested = false;
                }
                loading = false;
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(DetailPicScrollActivity.this, e);
                // Clearing the flag on failure lets the next scroll retry the same offset.
                loading = false;
            }
        });
    }

    private void loadSinglePost() {
        FeedApi.getInstance().getPostDetail(postId, 2, 2, new ApiCallbacks.ApiCallback<PostDetail>() {
            @Override
            public void onSuccess(PostDetail result) {
                // Unlike the paged path, this fetch is not guarded by the loading flag.
                currentPost = result;

                // Clearing before adding keeps exactly one entry when onResume fetches the post
                // again.
                posts.clear();
                posts.add(result);

                if (adapter == null) {
                    setUpRecyclerView();
                } else {
                    adapter.notifyDataSetChanged();
                }
                // With allLoaded set, the scroll listener never asks for pages in single mode.
                allLoaded = true;
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(DetailPicScrollActivity.this, e);
            }
        });
    }

    private void setUpRecyclerView() {
        adapter = new PostPicsAdapter(this, posts, new PostPicsAdapter.OnPicClickListener() {
            @Override
            public void onItemClick(String postId, String commentId, String replyUserId, int position) {
                // If commenting is not allowed, the tap is ignored and no target is recorded.
                if (!canComment()) {
                    return;
                }
                // These values are what sendComment later uses to address the comment and to
                // update this row.
                currentPost = posts.get(position);
                DetailPicScrollActivity.this.postId = postId;
                replyCommentId = commentId;
                DetailPicScrollActivity.this.replyUserId = replyUserId;
                selectedPosition = position;
                prepareCommentInput();
                commentInputLayout.setVisibility(View.VISIBLE);
            }
        });
        picsRecyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        picsRecyclerView.setLayoutManager(layoutManager);

        // Adds an 8dp gap above every row except the first.
        final int spacing = DensityUtils.dpToPx(this, 8);
        picsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                if (picsRecyclerView.getChildAdapterPosition(view) != 0) {
                    outRect.set(0, spacing, 0, 0);
                }
            }
        });
        picsRecyclerView.setFocusable(false);
        picsRecyclerView.setFocusableInTouchMode(false);
        picsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page when close to the end of the list
                if (!allLoaded && layoutManager.findLastVisibleItemPosition() >= posts.size() - 2) {
                    loadPosts();
                }
                if (!posts.isEmpty()) {
                    // The toolbar title follows the author of the topmost visible row.
                    toolbar.setTitle(posts.get(layoutManager.findFirstVisibleItemPosition()).getAuthorName());
                }
            }
        });
    }

    @Override
    protected void sendComment() {
        if (submitting) {
            return;
        }
        submitting = true;
        // An empty attachment list is sent as null.
        FeedApi.getInstance().postComment(currentPost.getObjectId(), replyCommentId, replyUserId, commentInput.getText().toString(), attachedImages.size() == 0 ? null : attachedImages, new ApiCallbacks.ApiCallback<Comment>() {
            @Override
            public void onSuccess(Comment result) {
                hideCommentInput();
                commentInput.setText("");
                // A result with audit status 1 only shows a toast; the comment is not added to the
                // list.
                if (result.getAuditStatus() == 1) {
                    Toast.makeText(DetailPicScrollActivity.this, R.string.mfeed_activity_post_audit_status, Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(replyCommentId)) {
                    if (TextUtils.isEmpty(replyUserId)) {
                        for (Comment comment : currentPost.getComments()) {
                            if (result.getCommentId().equals(comment.getObjectId())) {
                                comment.getReplys().add(result);
                                comment.setReplyCount(comment.getReplyCount() + 1);
                                currentPost.setCommentCount(currentPost.getCommentCount() + 1);
                                posts.set(selectedPosition, currentPost);
                                adapter.notifyItemChanged(selectedPosition);
                                break;
                            }
                        }
                    } else {
                        for (Comment comment : currentPost.getComments()) {
                            if (result.getCommentId().equals(comment.getObjectId())) {
                                comment.getReplys().add(result);
                                comment.setReplyCount(comment.getReplyCount() + 1);
                                currentPost.setCommentCount(currentPost.getCommentCount() + 1);
                                posts.set(selectedPosition, currentPost);
                                adapter.notifyItemChanged(selectedPosition);
                                break;
                            }
                        }
                    }
                } else {
                    // A top-level comment goes to the head of the post's comments and raises its
                    // count by one; the whole list is then refreshed.
                    currentPost.getComments().add(0, result);
                    currentPost.setCommentCount(currentPost.getCommentCount() + 1);
                    posts.set(selectedPosition, currentPost);
                    adapter.notifyDataSetChanged();
                }
                // Reply targets are reset only on success, so after a failure a retry still goes
                // to the same comment.
                submitting = false;
                replyCommentId = null;
                replyUserId = null;
                onCommentFinished();
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(DetailPicScrollActivity.this, e);
                submitting = false;
                onCommentFinished();
            }
        });
    }
}
