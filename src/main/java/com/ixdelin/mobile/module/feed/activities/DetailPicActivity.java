/*
 * Shows one feed post as a swipeable image pager above a list of its comments, with like,
 * favourite, comment, share and delete actions. onCreate records the display metrics and then
 * initPage finds the views and loads the post named by the intent extra. Each successful load
 * stores the post and runs bindPost, which rebuilds the pager and comment adapters and attaches
 * the action listeners. The handlers share the loaded post, the scaled image list, the reply
 * target fields and two in-flight flags. onResume loads again when a user id appears that was not
 * there before.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.PostDetailAdapter;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.utils.CountFormatter;
import com.ixdelin.mobile.module.feed.fragments.FeedListFragment;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.Image;
import com.ixdelin.mobile.module.feed.models.PostDetail;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * 查看图片的详情界面
 */
@Deprecated
public class DetailPicActivity extends FeedBaseActivity {
    private RecyclerView commentList;
    /**
     * Null until the first load succeeds. The share handler checks for this itself, while the
     * other action handlers are only attached inside bindPost, after the post is set.
     */
    private PostDetail post;
    private PostDetailAdapter postDetailAdapter;
    /**
     * Set while a comment request is in flight so repeated sends are ignored. It is cleared on
     * both success and failure.
     */
    private boolean submitting;
    /**
     * Set while a like or unlike request is in flight, so taps made before the callback runs are
     * dropped.
     */
    private boolean likeRequestPending;
    /**
     * User id as last read from UserManager. onResume compares it with the current value to spot a
     * login that happened while this screen was open.
     */
    private String userId;
    private TextView likeView, commentView, favorView;
    private View deleteView;
    private CollapsingToolbarLayout collapsingToolbar;
    private ViewPager imagePager;
    private PagerAdapter imagePagerAdapter;
    private TextView pageIndicator;
    /**
     * Copies of the post's images sized to the screen width by bindPost. Both the pager adapter
     * and the page transformer index into this list.
     */
    private ArrayList<Image> images;
    private View actionArea;

    /**
     * Reply target set through the adapter's ReplyListener and cleared after a successful send.
     * When both are null, sendComment posts a top-level comment.
     */
    private String replyToCommentId;
    private String replyToUserId;

    private DisplayMetrics displayMetrics;
    /**
     * Makes the pager take the size of the first page it creates exactly once. After that the page
     * transformer resizes the pager during swipes.
     */
    private boolean pageSizeSet;

    /**
     * Shared by the comment count view and the reply path, which calls performClick on that view.
     * The login check runs first, so a logged-out tap leaves the action bar as it is.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!checkLoggedIn()) return;
            actionArea.setVisibility(View.GONE);
            commentBar.setVisibility(View.VISIBLE);
            showCommentInput();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before initPage because bindPost and the pager code read widthPixels and
        // heightPixels for image scaling and height limits.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        initPage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mfeed_activity_detail_pic;
    }

    @Override
    protected void sendComment() {
        if (submitting) return;
        submitting = true;
        // An empty attachment list is sent as null. The reply target fields are read now, so a
        // reply chosen later does not change a request already sent.
        FeedApi.getInstance().postComment(post.getObjectId(), replyToCommentId, replyToUserId, commentInput.getText().toString(), attachedImages.size() == 0 ? null : attachedImages, new ApiCallback<Comment>() {
            @Override
            public void onSuccess(Comment comment) {
                hideCommentInput();
                commentInput.setText("");
                // Audit status 1 only shows a notice. The comment is not inserted and the counts
                // stay the same until a later load.
                if (comment.getAuditStatus() == 1) {
                    ToastUtils2.show(DetailPicActivity.this, R.string.mfeed_activity_post_audit_status);
                } else if (!TextUtils.isEmpty(replyToCommentId)) {
                    if(TextUtils.isEmpty(replyToUserId)) {
                        for (Comment parentComment : post.getComments()) {
                            if (comment.getCommentId().equals(parentComment.getObjectId())) {
                                parentComment.getReplys().add(comment);
                                parentComment.setReplyCount(parentComment.getReplyCount() + 1);
                                post.setCommentCount(post.getCommentCount() + 1);
                                // Adapter rows for comments sit two positions after their list
                                // index. For example, the parent at index 2 is refreshed at
                                // adapter position 4.
                                postDetailAdapter.notifyItemChanged(post.getComments().indexOf(parentComment) + 2);
                                break;
                            }
                        }
                    } else {
                        for (Comment parentComment : post.getComments()) {
                            if (comment.getCommentId().equals(parentComment.getObjectId())) {
                                parentComment.getReplys().add(comment);
                                parentComment.setReplyCount(parentComment.getReplyCount() + 1);
                                post.setCommentCount(post.getCommentCount() + 1);
                                postDetailAdapter.notifyItemChanged(post.getComments().indexOf(parentComment) + 2);
                                break;
                            }
                        }
                    }
                } else {
                    // A new top-level comment goes to the head of the list. Every later comment
                    // row shifts, so the whole adapter is refreshed instead of one row.
                    post.getComments().add(0, comment);
                    post.setCommentCount(post.getCommentCount() + 1);
                    postDetailAdapter.notifyDataSetChanged();
                }
                commentView.setText(CountFormatter.format(post.getCommentCount()));
                submitting = false;
                // The reply target is cleared only on success, so after a failed send a retry goes
                // to the same comment.
                replyToCommentId = null;
                replyToUserId = null;
                dismissProgress();
            }

            @Override
            public void onFail(Throwable e) {
                // The typed text and the reply target are kept so the user can send again.
                ToastUtils2.show(DetailPicActivity.this, e);
                submitting = false;
                dismissProgress();
            }
        });
    }

    private void initPage() {
        initToolbar();
        initImageViews();

        // The same extra is read again by onResume and by the share URL, so all three use the same
        // post id.
        String postId = getIntent().getStringExtra("intent_key_post_id");
        loadPost(postId);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbar.setTitle("");
        // The expanded title is transparent and the title is empty, so no text appears in the
        // expanded header.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.navigation_bar_tab_fc));
    }

    private void initImageViews() {
        imagePager = (ViewPager) rootView.findViewById(R.id.feed_pics_detail);
        pageIndicator = (TextView) rootView.findViewById(R.id.feed_pics_no);
        commentList = (RecyclerView) rootView.findViewById(R.id.feed_pics_recyclerView);
        likeView = (TextView) rootView.findViewById(R.id.mfeed_like);
        commentView = (TextView) rootView.findViewById(R.id.mfeed_comment);
        favorView = (TextView) rootView.findViewById(R.id.mfeed_favor);
        actionArea = rootView.findViewById(R.id.mfeed_action_area);
        deleteView = rootView.findViewById(R.id.toolbar_del);

        rootView.findViewById(R.id.toolbar_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until the post has loaded.
                if (post == null) return;

                // The link is built from the share base URL, the detail path and the post id. When
                // a user id is known it is added as a uid query parameter.
                String url = ShareHelper.getBaseUrl(DetailPicActivity.this) + "/feed/detail/" + getIntent().getStringExtra("intent_key_post_id");
                if (!TextUtils.isEmpty(userId)) {
                    url += "?uid=" + userId;
                }

                // The first image's URL becomes the share picture, or null when that URL is empty.
                ShareHelper.share(DetailPicActivity.this, new ShareContent.Builder()
                        .title(post.getTitle())
                        .desc(post.getContent())
                        .picUrl(TextUtils.isEmpty(post.getImages().get(0).url) ? null : post.getImages().get(0).url)
                        .shareUrl(url)
                        .circleShare(false)
                        .miniProgramPath("/pages/feed/detail/index")
                        .copyToShare(true)
                        .build());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A change from no user id to one means the user has just logged in, so the post is loaded
        // again to get user-specific state such as liked and favourite. For a user who is already
        // logged in, the first resume after onCreate also takes this branch, which makes a second
        // load alongside the one from initPage.
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId(this);
            if (!TextUtils.isEmpty(userId)) {
                loadPost(getIntent().getStringExtra("intent_key_post_id"));
            }
        } else {
            // A known user id is only refreshed here and does not trigger a load. A logout does
            // not clear the post.
            userId = UserManager.getInstance().getUserId(this);
        }
    }

    private void loadPost(String postId) {
        // A missing or empty id returns without a request or any message.
        if (TextUtils.isEmpty(postId)) return;
        FeedApi.getInstance().getPostDetail(postId, 10, 5000, new ApiCallback<PostDetail>() {
            @Override
            public void onSuccess(PostDetail postDetail) {
                // Each success replaces the post and rebinds everything. That resets the adapters,
                // the listeners and the scaled image list.
                post = postDetail;
                bindPost();
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.show(DetailPicActivity.this, e);
            }
        });
    }

    private void bindPost() {
        // The author id is turned into a string and compared with the current user id. Only the
        // author sees the delete button, and for anyone else it is hidden.
        if (String.valueOf(post.getAuthorId()).equals(UserManager.getInstance().getUserId(this))) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(DetailPicActivity.this, R.style.AppCompatAlertDialogStyle)
                            .setMessage(R.string.activity_circle_del_dialog_message)
                            .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FeedApi.getInstance().deletePost(post.getObjectId(), new ApiCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody result) {
                                            // The static flag tells the feed list to refresh
                                            // before this screen finishes after a successful
                                            // delete.
                                            FeedListFragment.needRefresh = true;
                                            finish();
                                        }

                                        @Override
                                        public void onFail(Throwable e) {
                                            ToastUtils2.show(DetailPicActivity.this, e);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
        }
        images = new ArrayList<>();
        for (Image image : post.getImages()) {
            // Each image is scaled to the screen width. The scaleWidth and scaleHeight of these
            // copies drive the pager size.
            images.add(Image.calculatePictureSize(displayMetrics.widthPixels, image));
        }
        // Interpolates the pager height between the two adjacent images while swiping
        imagePager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Only the page to the right of the current one is handled, while its position
                // moves from 1 to 0. pagePosition is the index of the page to its left, so with a
                // width of 1080 and page x 2160 it is 1. The target is image 1 and next is image
                // 2. The pager height then moves from the target's height at position 1 to next's
                // height at position 0.
                if (position > 0 && position <= 1) {
                    int pagePosition = (int) (page.getX() / displayMetrics.widthPixels) - 1;
                    Image next = images.get(pagePosition + 1);
                    Image target = images.get(pagePosition);
                    float fraction = (next.scaleHeight - target.scaleHeight) * (1 - position);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imagePager.getLayoutParams();
                    lp.width = target.scaleWidth;
                    // The height is limited to between a quarter and two thirds of the screen
                    // height. On a 1920-pixel screen that is 480 to 1280.
                    lp.height = Math.min(Math.max((int) (target.scaleHeight + fraction), displayMetrics.heightPixels * 1 / 4), displayMetrics.heightPixels * 2 / 3);
                    imagePager.setLayoutParams(lp);
                    imagePager.requestLayout();
                }
            }
        });
        imagePagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Every page is a new ImageView tagged with its position. The same drawable serves
                // as the placeholder and as the error image.
                ImageView imageView = new ImageView(DetailPicActivity.this);
                imageView.setTag(position);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                String url = images.get(position).url;
                ImageLoader2.with(DetailPicActivity.this).load(ImageUrlUtils.getImageUrl(DetailPicActivity.this, url, -1, 0)).placeholder(R.drawable.def_item_details).showError(true).error(R.drawable.def_item_details).into(imageView);
                container.addView(imageView);
                // Layout params are changed only after addView, because the container assigns them
                // when the view is added.
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (!pageSizeSet) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imagePager.getLayoutParams();
                    lp.width = images.get(position).scaleWidth;
                    // The first page created sets the pager size, using the same
                    // quarter-to-two-thirds height limits as the transformer.
                    lp.height = Math.min(Math.max(images.get(position).scaleHeight, displayMetrics.heightPixels * 1 / 4), displayMetrics.heightPixels * 2 / 3);
                    imagePager.setLayoutParams(lp);
                    pageSizeSet = true;
                }
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // instantiateItem returns the ImageView itself, so removing that view releases the
                // page and isViewFromObject can compare identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        imagePager.setAdapter(imagePagerAdapter);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator counts from one, for example 3/5 for the third of five images.
                pageIndicator.setText((position + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The reply listener stores the target and then opens the comment input through the
        // comment view's click path, which includes its login check.
        postDetailAdapter = new PostDetailAdapter(this, post, true, new PostDetailAdapter.ReplyListener() {
            @Override
            public void onReply(String commentId, String userId) {
                replyToCommentId = commentId;
                replyToUserId = userId;
                commentView.performClick();
            }
        });
        commentList.setAdapter(postDetailAdapter);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setFocusable(false);
        commentList.setFocusableInTouchMode(false);

        imagePagerAdapter.notifyDataSetChanged();
        // Set here because onPageSelected does not fire for the first page shown.
        pageIndicator.setText((imagePager.getCurrentItem() + 1) + "/" + images.size());

        likeView.setText(CountFormatter.format(post.getLikeCount()));
        // The liked icon is set only when the post is liked. Otherwise the icon from the layout
        // stays.
        if (post.isLike()) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_like, 0, 0, 0);
        }
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon flips at once, before the request is sent. On success the model's liked
                // state and count are toggled and adapter row 0 is refreshed. On failure the icon
                // is set back to match the model, which has not changed.
                if (!checkLoggedIn()) return;
                ApiCallback<ResponseBody> callback = new ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        likeRequestPending = false;
                        if (post.isLike()) {
                            post.setLike(false);
                            post.setLikeCount(post.getLikeCount() - 1);
                        } else {
                            post.setLike(true);
                            post.setLikeCount(post.getLikeCount() + 1);
                        }
                        likeView.setText(CountFormatter.format(post.getLikeCount()));
                        postDetailAdapter.notifyItemChanged(0);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        likeRequestPending = false;
                        ToastUtils2.show(DetailPicActivity.this, R.string.mfeed_user_detail_like_failed);
                        if (post.isLike()) {
                            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_like, 0, 0, 0);
                        } else {
                            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_unlike, 0, 0, 0);
                        }
                    }
                };
                // The callback is built before this check, but no request is sent while an earlier
                // one is still pending.
                if (likeRequestPending) return;
                likeRequestPending = true;
                if (post.isLike()) {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_unlike, 0, 0, 0);
                    FeedApi.getInstance().unlikePost(post.getObjectId(), callback);
                } else {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_like, 0, 0, 0);
                    FeedApi.getInstance().likePost(post.getObjectId(), callback);
                }
            }
        });

        commentView.setText(CountFormatter.format(post.getCommentCount()));
        commentView.setOnClickListener(commentClickListener);

        favorView.setText(CountFormatter.format(post.getFavoriteCount()));
        if (post.isFavorite()) {
            favorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_collection, 0, 0, 0);
        }
        // Works like the like toggle. The icon changes first, then success updates the favourite
        // state, count and row 0, and failure restores the icon from the model.
        favorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLoggedIn()) return;
                ApiCallback<ResponseBody> callback = new ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        if (post.isFavorite()) {
                            post.setFavorite(false);
                            post.setFavoriteCount(post.getFavoriteCount() - 1);
                        } else {
                            post.setFavorite(true);
                            post.setFavoriteCount(post.getFavoriteCount() + 1);
                        }
                        favorView.setText(CountFormatter.format(post.getFavoriteCount()));
                        postDetailAdapter.notifyItemChanged(0);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        ToastUtils2.show(DetailPicActivity.this, R.string.mfeed_user_detail_like_failed);
                        if (post.isFavorite()) {
                            favorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_collection, 0, 0, 0);
                        } else {
                            favorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_uncollection, 0, 0, 0);
                        }
                    }
                };
                if (post.isFavorite()) {
                    favorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_uncollection, 0, 0, 0);
                    FeedApi.getInstance().unfavorPost(post.getObjectId(), callback);
                } else {
                    favorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_collection, 0, 0, 0);
                    FeedApi.getInstance().favorPost(post.getObjectId(), callback);
                }
            }
        });
    }
}
