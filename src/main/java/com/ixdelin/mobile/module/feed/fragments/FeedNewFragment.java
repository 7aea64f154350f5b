/*
 * Shows a paged feed of posts in a YViewPager, plus a bottom comment dialog for one post at a
 * time. Posts come from FeedApi.getPostList five at a time, keyed by the post and author ids given
 * to newInstance. Pull-to-refresh, the retry view, a login noticed in onResume and page selection
 * all drive loading, and they share offset and isLoading. The fragment passes itself to
 * PostPagerAdapter, and the public loadComments fetches a post's comments twenty at a time into a
 * dialog that is built once. Sending a comment uploads any picked images through ImageUploader
 * first, then posts the text and patches the local comment list.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.ixdelin.mobile.module.business.adapters.GridPagerAdapter;
import com.ixdelin.mobile.module.common.adapters.ActionIconAdapter;
import com.ixdelin.mobile.module.common.adapters.CommentImgAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiGridAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.utils.AdvManager;
import com.ixdelin.mobile.module.common.utils.CameraUtils;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageUploader;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.TextViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.BottomPopupDialog;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.common.widget.KeyboardUtils;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.activities.FeedNewTabActivity;
import com.ixdelin.mobile.module.feed.activities.SearchActivity;
import com.ixdelin.mobile.module.feed.adapters.CommentAdapter;
import com.ixdelin.mobile.module.feed.adapters.PostDetailAdapter;
import com.ixdelin.mobile.module.feed.adapters.PostPagerAdapter;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.view.viewpager.YViewPager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.open.utils.ThreadManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Owns both the post pager and the single comment dialog, so comment state (post, commentList,
 * reply target, picked images) is shared by whichever page asked for comments last.
 */
public class FeedNewFragment extends BaseFragment {

    /** Told when a comment was sent on the post whose comments are shown. */
    public interface CommentCallback {
        void onChanged();
    }

    private Context context;
    private View rootView;

    /**
     * Backing list handed to PostPagerAdapter. It is cleared only when a load runs with offset 0
     * and is otherwise appended to.
     */
    private ArrayList<PostDetail> postList = new ArrayList<>();
    private ArrayList<Comment> commentList = new ArrayList<>();
    private View retryView;
    private SmartRefreshLayout refreshLayout;
    private OnLoadMoreListener loadMoreListener;
    private YViewPager postViewPager;
    private PostPagerAdapter pagerAdapter;
    /**
     * Guards loadPosts so that refresh, retry and page-selection triggers cannot start overlapping
     * requests. It is reset in both the success and the failure handler.
     */
    private boolean isLoading;
    /**
     * Starts false and becomes true once a page comes back with fewer than five posts. While true,
     * onPageSelected stops prefetching and the last page enables the load-more footer instead.
     */
    private boolean hasMore;
    private View goAttentionView;
    private TextView searchView;
    private View goRecentView;
    /**
     * Guards loadComments against overlapping requests. It is reset in both of its response
     * handlers.
     */
    private boolean isCommentLoading;
    private String postId;
    private String authorId;
    /**
     * Session token cached from UserManager. checkLogin reads only this cached value, so it is
     * refreshed in onCreate and on every onResume.
     */
    private String userToken;
    private TextView commentCountText;
    /**
     * The post whose comments are in commentList. It is compared by reference to decide whether
     * the list must be cleared, and sendComment updates its comment count.
     */
    private PostDetail post;
    private View closeButton;
    private BottomPopupDialog commentDialog;

    private EditText inputEditText;
    private TextView sendView;
    private ImageView emojiButton;
    private LinearLayout emojiPanel;
    private ViewPager emojiViewPager;
    private Indicator emojiIndicator;
    private List<GridView> emojiGridViews;
    private GridPagerAdapter emojiAdapter;

    private CommonDialog progressDialog;
    /**
     * Only ever cleared, by resetInput.
     */
    private HashMap<String, String> pendingParams = new HashMap<>();
    /**
     * Local paths of the images attached to the comment being written, capped at 9 by the function
     * grid. The camera appends to it, the picker replaces it, and the preview adapter deletes from
     * it.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    protected RecyclerView imageRecyclerView;

    /**
     * Remote links returned by ImageUploader. sendComment sends them, or null when the list is
     * empty.
     */
    protected List<String> uploadedImageUrls = new ArrayList<>();
    protected List<GridView> functionGridViews;
    protected ImageView addButton;
    /**
     * Guards sendComment against a second post while one is in flight. It is cleared on success
     * and on failure.
     */
    private boolean isSending;

    /**
     * Reply target set by the comment adapter's reply listener. While replyId is empty, a sent
     * comment is treated as top-level.
     */
    private String replyId;
    private String replyUserId;

    private CommentCallback commentCallback;
    private View commentArea;
    private RecyclerView picsRecyclerView;
    private CommentAdapter commentAdapter;
    private View inputArea;
    protected CommentImgAdapter imageAdapter;

    private Uri cameraImageUri;
    private DisplayMetrics displayMetrics;
    /**
     * Number of posts already held, passed as the start index of the next page. It is set to
     * postList.size() after each success and to 0 by refresh or a new login.
     */
    private int offset = 0;

    /**
     * Packs the two ids under "post_id" and "author_id", the keys that onCreate reads back.
     */
    public static FeedNewFragment newInstance(String postId, String authorId){
        Bundle bundle = new Bundle();
        bundle.putString("post_id", postId);
        bundle.putString("author_id", authorId);

        FeedNewFragment feedNewFragment = new FeedNewFragment();
        feedNewFragment.setArguments(bundle);
        return feedNewFragment;
    }

    /**
     * Reads the ids and the screen metrics, and caches the host activity as context. This needs
     * the fragment to be attached, because getActivity() is dereferenced directly.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            postId = bundle.getString("post_id");
            authorId = bundle.getString("author_id");
        }

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        context = getActivity();
        userToken = UserManager.getInstance().getSessionToken(context);
    }

    /**
     * Inflates and wires the view only the first time. Later calls return the same rootView, so
     * listeners are not added twice and the loaded posts survive view recreation.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.mfeed_activity_detail_scroll_video, container, false);
            ThreadManager.init();
            initViews(rootView);
        }
        return rootView;
    }

    /**
     * Finds the views and attaches the refresh, retry and navigation handlers. loadPosts is
     * started before refreshLayout is assigned, so its response handlers rely on arriving after
     * this method returns.
     */
    private void initViews(View itemView){
        retryView = itemView.findViewById(R.id.refresh);
        loadPosts();
        refreshLayout = itemView.findViewById(R.id.refresh_layout);
        postViewPager = itemView.findViewById(R.id.viewpager);
        // Pull-to-refresh restarts paging from the first page. Setting offset to 0 makes the next
        // success clear postList, and resetting hasMore re-enables prefetching.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                offset = 0;
                hasMore = false;
                loadPosts();
            }
        });
        refreshLayout.setEnableLoadMore(false);
        // Kept in a field so onPageSelected and loadPosts can attach it only when the last page is
        // reached. It loads nothing: it just marks the footer as having no more data.
        loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.setNoMoreData(true);
                refreshlayout.finishLoadMoreWithNoMoreData();
            }
        };

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPosts();
            }
        });

        itemView.findViewById(R.id.custom_ui).setVisibility(View.VISIBLE);
        goAttentionView = itemView.findViewById(R.id.go_attention);
        searchView = itemView.findViewById(R.id.search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        goAttentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FeedNewTabActivity.class));
            }
        });
        goRecentView = itemView.findViewById(R.id.go_recent);
        goRecentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same tab activity as go_attention but asks for the tab at position 1.
                startActivity(new Intent(context, FeedNewTabActivity.class).putExtra("intent_key_position", 1));
            }
        });
    }

    /**
     * Called once, from the first successful loadPosts, so the adapter always sees an already
     * filled postList.
     */
    private void initViewPager(){
        pagerAdapter = new PostPagerAdapter(getChildFragmentManager(), postList, this);
        postViewPager.setDirection(0);
        postViewPager.setOffscreenPageLimit(1);
        postViewPager.setAdapter(pagerAdapter);
        postViewPager.addOnPageChangeListener(new YViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Prefetches one page early and toggles the refresh and load-more gestures. For
            // example, with 5 posts, selecting index 3 (size - 2) loads the page at offset 5.
            // Refresh is allowed only on the first page, and load-more only on the last page after
            // a short page has arrived.
            @Override
            public void onPageSelected(int position) {
                if (!hasMore && position == postList.size() - 2){
                    loadPosts();
                }
                if (hasMore && position == postList.size() - 1){
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.setOnLoadMoreListener(loadMoreListener);
                    refreshLayout.setEnableRefresh(false);
                } else if (position == 0){
                    refreshLayout.setEnableRefresh(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.setEnableRefresh(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    /**
     * Detects a login that happened while the fragment was in the background. If the cached token
     * was empty and is now set, the feed reloads from offset 0. Otherwise the token is just
     * re-read, which also picks up a logout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(userToken)){
            userToken = UserManager.getInstance().getSessionToken(context);
            if (!TextUtils.isEmpty(userToken)){
                offset = 0;
                loadPosts();
            }
        } else {
            userToken = UserManager.getInstance().getSessionToken(context);
        }
    }

    /**
     * Hides the retry view even when a load is already running. Results replace postList when
     * offset is 0 and are appended otherwise, and the pager is created on the first success and
     * refreshed after that.
     */
    private void loadPosts(){
        retryView.setVisibility(View.GONE);
        if (isLoading){
            return;
        }
        isLoading = true;
        FeedApi.getInstance().getPostList(postId, authorId, offset, 5, new ApiCallbacks.ApiCallback<MaxResponse<PostDetail>>() {
            @Override
            public void onSuccess(MaxResponse<PostDetail> response) {
                if (response.getResults() != null){
                    if (offset == 0){
                        postList.clear();
                    }

                    // hasMore is set once a page returns fewer than 5 posts. A pull-to-refresh
                    // sets it back to false.
                    if (response.getResults().size() < 5){
                        hasMore = true;
                    }
                    postList.addAll(response.getResults());
                    offset = postList.size();

                    // Covers the case where the short page arrives while the user already stands
                    // on the last post, so onPageSelected will not fire again for it. With no
                    // pager yet, index 0 is compared instead.
                    if (hasMore && postList.size() - 1 == (postViewPager == null ? 0 : postViewPager.getCurrentItem())){
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.setOnLoadMoreListener(loadMoreListener);
                    }
                }
                if (pagerAdapter == null){
                    initViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                isLoading = false;
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(context, e);
                isLoading = false;

                // The retry view appears only when nothing is shown at all. A failed prefetch with
                // posts already visible shows just the error toast.
                if (postList.size() == 0){
                    retryView.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * Fetches the next 20 comments of the given post, starting at commentList.size(), and opens
     * the dialog if it is not showing. A different PostDetail instance clears the list first, so
     * comments of two posts are never mixed. Calling again for the same post appends the following
     * page.
     */
    public void loadComments(PostDetail post, CommentCallback commentCallback){
        if (isCommentLoading) {
            return;
        }
        isCommentLoading = true;
        if (this.post != post) {
            commentList.clear();
            this.post = post;
        }

        if (commentCallback != null){
            this.commentCallback = commentCallback;
        } else {
            this.commentCallback = null;
        }

        // The response handlers use commentAdapter and commentCountText, which the first
        // showCommentDialog call below creates.
        FeedApi.getInstance().getCommentList(post.getObjectId(), commentList.size(), 20, 5000, new ApiCallbacks.ApiCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> response) {
                if (response != null) {
                    if (response.getResults() != null) {
                        commentList.addAll(response.getResults());
                        commentAdapter.notifyDataSetChanged();
                    }
                    // The header shows the server's total count from the response, not the number
                    // of comments loaded so far.
                    commentCountText.setText(String.format(getString(R.string.mfeed_activity_detail_pic_comment_no), response.getCount()));
                }
                isCommentLoading = false;
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(context, e);
                isCommentLoading = false;
            }
        });

        if (commentDialog == null || !commentDialog.isShowing()) {
            showCommentDialog();
        }
    }

    /**
     * Builds the dialog, its comment list and its input bar on first use, then only re-shows the
     * same instance. Views such as inputEditText and emojiPanel therefore exist only after the
     * first call.
     */
    private void showCommentDialog() {
        if (commentDialog == null) {
            commentDialog = new BottomPopupDialog(context);

            View commentView = LayoutInflater.from(context).inflate(R.layout.mfeed_dialog_comment, null);
            commentCountText = commentView.findViewById(R.id.comment_no);
            closeButton = commentView.findViewById(R.id.comment_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // resetInput also dismisses the progress dialog, so closing during an upload
                    // leaves no spinner behind.
                    resetInput();
                    commentDialog.dismiss();
                }
            });
            commentArea = commentView.findViewById(R.id.feed_comment_area);
            picsRecyclerView = commentView.findViewById(R.id.feed_pics_recyclerView);
            imageRecyclerView = commentView.findViewById(R.id.recycler_img);

            initCommentAdapter();
            initInputArea(commentView);

            commentDialog.setContentView(commentView);
            // Dismissal clears the text, images, progress, callback and reply target.
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    inputEditText.setText("");
                    emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
                    addButton.setImageResource(R.mipmap.btn_option_normal);
                    emojiPanel.setVisibility(View.GONE);
                    resetInput();
                    commentCallback = null;
                    replyId = null;
                    replyUserId = null;
                }
            });
        }

        commentDialog.show();
    }

    /**
     * The list is backed directly by commentList, so loadComments and sendComment update it by
     * changing that list and notifying the adapter.
     */
    private void initCommentAdapter() {
        commentAdapter = new CommentAdapter(context, commentList, new PostDetailAdapter.ReplyListener() {
            @Override
            public void onReply(String id, String authorId) {
                // The reply target is stored and used by the next sendComment. It is cleared after
                // a successful send or when the dialog is dismissed.
                replyId = id;
                replyUserId = authorId;

                KeyboardUtils.showKeyboard(inputEditText);
            }
        });
        picsRecyclerView.setAdapter(commentAdapter);
        picsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Keeps the comment list from taking focus away from the input field.
        picsRecyclerView.setFocusable(false);
        picsRecyclerView.setFocusableInTouchMode(false);
    }

    /**
     * Wires the send button, then builds two sets of grid pages for one shared ViewPager: four
     * emoji pages and one function page (camera and gallery). emojiToggleListener and
     * toggleEmojiPanel later swap which set the GridPagerAdapter shows.
     */
    private void initInputArea(View container) {
        addButton = container.findViewById(R.id.chat_add);
        addButton.setOnClickListener(emojiToggleListener);
        emojiButton = container.findViewById(R.id.chat_emoji);
        emojiButton.setOnClickListener(emojiToggleListener);
        emojiPanel = container.findViewById(R.id.ly_kvml);
        inputEditText = container.findViewById(R.id.chat_input);
        inputArea = container.findViewById(R.id.mfeed_input_area);
        sendView = container.findViewById(R.id.chat_send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is required even when images are attached. With images, the comment is
                // posted only after every upload succeeds, and an upload failure drops the picked
                // images but keeps the typed text.
                if (!TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                    showProgress();
                    if (selectedImagePaths.size() > 0) {
                        ImageUploader.with(context)
                                .setPaths(selectedImagePaths)
                                .setCallback(new ImageUploader.UploadCallback() {
                                    @Override
                                    public void onSuccess(ArrayList<String> links) {
                                        uploadedImageUrls.clear();
                                        uploadedImageUrls.addAll(links);
                                        sendComment();
                                    }

                                    @Override
                                    public void onFail() {
                                        ToastUtils2.showToast(context, R.string.forum_toast_upload_fail);
                                        resetInput();
                                    }
                                }).start();
                    } else {
                        sendComment();
                    }
                } else {
                    ToastUtils2.showToast(context, "评论文字不能为空！");
                }
            }
        });

        emojiIndicator = container.findViewById(R.id.emoji_indicator);
        emojiIndicator.setBgDrawableId(R.drawable.ic_indicator_dot_primary_color);
        emojiViewPager = container.findViewById(R.id.emoji_viewpager);
        emojiGridViews = new ArrayList<GridView>();
        functionGridViews = new ArrayList<GridView>();

        ArrayList<String> emojis = TextViewUtils.getInstance(context).getEmojis();

        // 生成emoji表情对应的GridView
        LinearLayout.LayoutParams gridLp = (LinearLayout.LayoutParams) emojiViewPager.getLayoutParams();
        // The panel takes four fifths of the keyboard height so it can stand in for the keyboard.
        // For example, an 800 px keyboard gives a 640 px panel.
        gridLp.height = KeyboardUtils.getKeyboardHeight(context) * 4 / 5;
        final int gridPageCount = 4;
        for (int i = 0; i < gridPageCount; i++) {
            GridView gvEmoji = new GridView(context);
            final EmojiGridAdapter emojiPageAdapter = new EmojiGridAdapter(context, emojis, i);
            gvEmoji.setAdapter(emojiPageAdapter);
            gvEmoji.setGravity(Gravity.CENTER);
            gvEmoji.setClickable(true);
            gvEmoji.setFocusable(true);
            gvEmoji.setNumColumns(7);
            gvEmoji.setBackgroundColor(getResources().getColor(R.color.white));
            gvEmoji.setStretchMode(gvEmoji.STRETCH_COLUMN_WIDTH);
            // Splits the leftover height into equal gaps around three 40 dp rows. For example, at
            // 3x density the rows use 360 px, so a 640 px panel gives (640 - 360) / 3 = 93 px per
            // gap, with half of that as top and bottom padding.
            int verSpace = (gridLp.height - DensityUtils.dp2px(context, 40)*3)/3;
            gvEmoji.setVerticalSpacing(verSpace);
            gvEmoji.setPadding(0, verSpace/2, 0, verSpace/2);
            emojiGridViews.add(gvEmoji);

            gvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // A null item is taken as the delete cell and removes the emoji before the
                    // cursor; any other item is inserted as a string.
                    if (emojiPageAdapter.getItem(pos) == null) {
                        TextViewUtils.getInstance(context).deleteEmoji(inputEditText);
                    } else {
                        TextViewUtils.getInstance(context).insertEmoji(inputEditText, (String) emojiPageAdapter.getItem(pos));
                    }
                }
            });
        }

        final int functionGridPageCount = 1;
        for (int i = 0; i < functionGridPageCount; i++) {
            GridView gvFunction = new GridView(context);
            gvFunction.setAdapter(new ActionIconAdapter(context));
            gvFunction.setGravity(Gravity.CENTER);
            gvFunction.setClickable(true);
            gvFunction.setFocusable(true);
            gvFunction.setNumColumns(4);
            gvFunction.setBackgroundColor(getResources().getColor(R.color.white));
            gvFunction.setStretchMode(gvFunction.STRETCH_COLUMN_WIDTH);
            // Same layout idea for two 72 dp rows: at 3x density, (640 - 432) / 3 = 69 px, used
            // both as the row gap and as the full top and bottom padding.
            int verSpace = (gridLp.height - DensityUtils.dp2px(context, 72)*2)/3;
            gvFunction.setVerticalSpacing(verSpace);
            gvFunction.setPadding(0, verSpace, 0, verSpace);
            functionGridViews.add(gvFunction);

            gvFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Both actions are refused once 9 images are picked. Positions other than 0
                    // and 1 do nothing.
                    if (selectedImagePaths.size() < 9) {
                        switch (position) {
                            case 0: // take photo
                                requestCameraPermission();
                                break;

                            case 1: // choose photo
                                pickImages();
                                break;
                        }
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.msg_amount_limit) , Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


        emojiAdapter = new GridPagerAdapter(emojiGridViews);
        emojiViewPager.setAdapter(emojiAdapter);

        // 初始化emojiIndicator
        final int count = 4;
        emojiIndicator.setCount(count);
        emojiIndicator.setSelectedIndex(0);
        emojiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                emojiIndicator.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        emojiAdapter.notifyDataSetChanged();
    }

    /**
     * Requires a login before showing the keyboard.
     */
    private View.OnClickListener inputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!checkLogin()) {
                return;
            }
            KeyboardUtils.showKeyboard(inputEditText);
        }
    };

    /**
     * Posts the current text with the reply target and the uploaded links. On success it closes
     * the emoji panel and keyboard, updates the local list, notifies commentCallback, and closes
     * the dialog. A comment held for audit (status 1) only shows a toast and is not inserted. On
     * failure the text and reply target stay, so the user can send again.
     */
    private void sendComment() {
        if (!checkLogin()) {
            resetInput();
            return;
        }

        if (isSending){
            return;
        }
        isSending = true;
        FeedApi.getInstance().postComment(post
                .getObjectId(), replyId, replyUserId, inputEditText.getText().toString(), uploadedImageUrls.size() == 0 ? null : uploadedImageUrls, new ApiCallbacks.ApiCallback<Comment>() {
            @Override
            public void onSuccess(Comment comment) {
                emojiPanel.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(inputEditText);
                inputEditText.setText("");
                if (comment.getAuditStatus() == 1) {
                    ToastUtils2.showToast(context, R.string.mfeed_activity_post_audit_status);
                } else {
                   // A reply goes into the replies of the loaded comment whose objectId equals the
                   // returned comment's getCommentId(), and that comment and the post's count each
                   // go up by one. If that comment is not loaded, nothing local changes.
                   if (!TextUtils.isEmpty(replyId)){
                       if (TextUtils.isEmpty(replyUserId)){
                           for (Comment c : commentList){
                               if (comment.getCommentId().equals(c.getObjectId())){
                                   c.getReplys().add(comment);
                                   c.setReplyCount(c.getReplyCount() + 1);
                                   post.setCommentCount(post.getCommentCount() + 1);
                                   commentAdapter.notifyItemChanged(commentList.indexOf(c));
                                   break;
                               }
                           }
                       } else {
                           for (Comment c : commentList){
                               if (comment.getCommentId().equals(c.getObjectId())){
                                   c.getReplys().add(comment);
                                   c.setReplyCount(c.getReplyCount() + 1);
                                   post.setCommentCount(post.getCommentCount() + 1);
                                   commentAdapter.notifyItemChanged(commentList.indexOf(c));
                                   break;
                               }
                           }
                       }
                   } else {
                       // A new top-level comment goes to the head of the list so it appears first
                       // without a reload.
                       commentList.add(0, comment);
                       post.setCommentCount(post.getCommentCount() + 1);
                       commentAdapter.notifyDataSetChanged();
                   }
                }
                isSending = false;
                // The reply target is cleared before the callback and dismissal, so the next send
                // is top-level unless reply is tapped again.
                replyId = null;
                replyUserId = null;
                if (commentCallback != null){
                    commentCallback.onChanged();
                }
                resetInput();
                commentDialog.dismiss();
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(context, e);
                isSending = false;

                resetInput();
            }
        });
    }

    /**
     * The indicator's visibility marks which grid is shown: visible means emoji, gone means the
     * function grid. The panel opens, or switches to the other grid, when it is hidden or when the
     * other button is tapped. Tapping the button of the grid already shown goes back to the
     * keyboard.
     */
    protected View.OnClickListener emojiToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (emojiPanel.getVisibility() == View.GONE
                    || (emojiIndicator.getVisibility() == View.GONE && v.getId() == R.id.chat_emoji)
                    || (emojiIndicator.getVisibility() == View.VISIBLE && v.getId() == R.id.chat_add)) {
                emojiPanel.setVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboard(inputEditText);
                if (v.getId() == R.id.chat_add) {
                    toggleEmojiPanel(false);
                } else {
                    toggleEmojiPanel(true);
                }
            } else {
                KeyboardUtils.showKeyboard(inputEditText);
                emojiPanel.setVisibility(View.GONE);
                addButton.setImageResource(R.mipmap.btn_option_normal);
                emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
            }
        }
    };

    /**
     * Swaps the pager's pages and the two button icons. In function mode paging is switched off,
     * and the add button becomes a close icon.
     */
    protected void toggleEmojiPanel(boolean isEmojiMode) {
        if (isEmojiMode) {
            emojiViewPager.setEnabled(true);
            emojiIndicator.setVisibility(View.VISIBLE);
            emojiAdapter.setViews(emojiGridViews);
            addButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_keyboard_normal);
        } else {
            emojiViewPager.setEnabled(false);
            emojiIndicator.setVisibility(View.GONE);
            emojiAdapter.setViews(functionGridViews);
            addButton.setImageResource(R.mipmap.ic_im_close);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    private boolean checkLogin() {

            if (TextUtils.isEmpty(userToken)) {
                LoginNavigator.goToLogin(context);
                return false;
            } else {
                return true;
            }
    }

    /**
     * RxPermissions emits one Boolean for the whole request, true only if all three permissions
     * are granted. Any refusal sends the user to this app's system settings page.
     */
    @SuppressLint("CheckResult")
    protected void requestCameraPermission(){
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                )
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            openCamera();
                        } else {
                            Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Opens the multi-image picker with up to 9 images, pre-checked with the current selection.
     * Its result arrives in onActivityResult under request code 0x02.
     */
    @SuppressLint("CheckResult")
    protected void pickImages(){
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            ImageSelector.create(context)
                                    .showCamera(false)
                                    .count(9)
                                    .multi()
                                    .origin(selectedImagePaths)
                                    .start(FeedNewFragment.this, 0x02);
                        } else {
                            Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Keeps the photo's Uri so onActivityResult can add its path when request code 0x03 returns
     * OK.
     */
    protected void openCamera() {
        cameraImageUri = CameraUtils.takePhoto(getActivity(), 0x03);
        AdvManager.getInstance().setSkipAd(true);
    }

    /**
     * The picker result replaces the whole selection, because the picker was started with it
     * pre-checked. A camera photo is appended to it. Both then refresh the preview strip.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0x02:
                    selectedImagePaths.clear();
                    selectedImagePaths.addAll(data.getStringArrayListExtra("select_result"));
                    refreshImagePreview();
                    break;

                case 0x03:
                    if (cameraImageUri != null) {
                        selectedImagePaths.add(cameraImageUri.getPath());
                        refreshImagePreview();
                    }
                    break;
            }
        }
    }

    /**
     * Drops the picked images, the uploaded links and the pending params, and closes the progress
     * dialog. The typed text is left alone; callers that need it empty clear it themselves.
     */
    protected void resetInput() {
        if(selectedImagePaths.size()>0){
            if(imageAdapter != null&& imageRecyclerView!=null){
                imageAdapter.getData().clear();
                imageAdapter.notifyDataSetChanged();
                imageRecyclerView.setVisibility(View.GONE);
            }
        }
        dismissProgress();
        selectedImagePaths.clear();
        uploadedImageUrls.clear();
        pendingParams.clear();
    }

    /**
     * Creates the horizontal preview adapter on first use, over selectedImagePaths, and later
     * pushes the same list again with setNewData. Does nothing when no image is picked.
     */
    protected void refreshImagePreview() {
        if (selectedImagePaths.size() > 0) {
            if (imageAdapter == null) {
                imageRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                imageAdapter = new CommentImgAdapter(R.layout.mcomment_item_comment_img, selectedImagePaths);
                imageAdapter.addChildClickViewIds(R.id.send_comment_del);
                imageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        ToastUtils2.debug("dd");
                        if (view.getId() == R.id.send_comment_del) {
                            // Deleting an image removes it from selectedImagePaths by position,
                            // and removing the last one also hides the strip.
                            if (selectedImagePaths.size() > 1) {
                                selectedImagePaths.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            } else if (selectedImagePaths.size() == 1) {
                                selectedImagePaths.remove(position);
                                imageAdapter.notifyDataSetChanged();
                                imageRecyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                imageRecyclerView.setAdapter(imageAdapter);
                imageRecyclerView.setVisibility(View.VISIBLE);
            } else {
                imageRecyclerView.setVisibility(View.VISIBLE);
                imageAdapter.setNewData(selectedImagePaths);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Creates the loading dialog lazily and shows it. A dialog that is already showing is left as
     * is.
     */
    public void showProgress() {
        if (progressDialog == null && context != null) {
            progressDialog = new CommonDialog.LoadingDialogBuilder(context)
                    .setContentLayout(R.layout.mfeed_dialog_progress)
                    .create();
            progressDialog.show();
        } else if (context != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    public void dismissProgress() {
        if (progressDialog != null && context != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
