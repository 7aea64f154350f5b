/*
 * Shows the user's comments in a paged ListView. When the starting intent carries a comment list,
 * that list is shown as given and those comments are marked read through MLHermes; otherwise the
 * first page is fetched from CircleApi. Stopping a scroll with the footer visible fetches the next
 * page, guarded by loadingMore and noMoreData, and page advances only after a non-empty page.
 * showCommentDialog opens a dialog, built once and reused, that posts a reply to the comment at a
 * given position.
 */
package com.ixdelin.mobile.module.circle.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.maxleap.social.DataHandler;
import com.maxleap.social.HermsException;
import com.maxleap.social.MLHermes;
import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.adapters.CommentAdapter;
import com.ixdelin.mobile.module.circle.api.CircleApi;
import com.ixdelin.mobile.module.circle.models.Comment;
import com.ixdelin.mobile.module.circle.parser.CircleJsonParser;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class MyMessageActivity extends CircleBaseActivity {
    private ListView messageList;
    private ArrayList<Comment> comments;
    private CommentAdapter adapter;
    private View progressBar;
    private Dialog inputDialog;
    /**
     * Kept in a field because the dialog's confirm listener is created only once and must read the
     * position from the latest showCommentDialog call.
     */
    private int selectedPosition;
    private String userId;
    /**
     * Page index sent to getMyComments; it starts at 0 and goes up by one after each page that
     * returns comments.
     */
    public int page;
    /**
     * Set before a scroll-triggered load and cleared when that load finishes, fails or throws, so
     * only one page is requested at a time from scrolling.
     */
    public boolean loadingMore;
    /**
     * Set when a page comes back empty and never reset, so later scrolls to the footer request
     * nothing more.
     */
    private boolean noMoreData;
    /**
     * Makes the reached-bottom toast appear at most once per activity instance.
     */
    private boolean bottomToastShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcircle_activity_my_message);
        initViews();
    }

    private void initViews() {
        initToolbar();
        initList();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_circle_my_message_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initList() {
        progressBar = findViewById(R.id.progress_bar);
        userId = UserManager.getInstance().getUserId(this);
        if (getIntent().hasExtra("intent_key_comments")) {
            // Unchecked cast of the serializable extra; in this branch no page is requested up
            // front.
            comments = (ArrayList<Comment>) getIntent().getSerializableExtra("intent_key_comments");
            markCommentsRead();
        } else {
            comments = new ArrayList<>();
            loadComments();
        }
        messageList = (ListView) findViewById(R.id.message_list);
        adapter = new CommentAdapter(this, comments);
        messageList.setAdapter(adapter);
        final View footerView = LayoutInflater.from(this).inflate(R.layout.mcircle_view_footer, null);
        // The footer's visibility is what the scroll listener checks to decide the end of the list
        // has been reached.
        messageList.addFooterView(footerView);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /* 判断滚动状态 */
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    /* 如果最后一些条目已经显示到列表中, 就显示加载条目并发送网络请求加载新的数据 */
                    if (footerView.isShown()) {
                        // The else branch covers both a load already in flight and exhausted data;
                        // in either case only the one-time bottom toast is shown.
                        if (!noMoreData && !loadingMore) {
                            loadingMore = true;
                            progressBar.setVisibility(View.VISIBLE);
                            loadComments();
                        } else {
                            if (!bottomToastShown) {
                                bottomToastShown = true;
                                ToastUtils2.showToast(MyMessageActivity.this, R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int total, int last) {

            }
        });
    }

    private void loadComments() {
        progressBar.setVisibility(View.VISIBLE);
        CircleApi.getInstance().getMyComments(userId, page, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // Unchecked cast; this callback expects the raw OkHttp response body.
                handleResponse((okhttp3.ResponseBody) response);
            }

            public void handleResponse(okhttp3.ResponseBody response) {
                try {
                    // bytes() reads the whole body into memory, and the String constructor decodes
                    // it with the platform default charset.
                    String contents = new String(response.bytes());
                    ArrayList<Comment> comments = CircleJsonParser.parseComments(contents);
                    // Example: page 0 returns 10 comments, so they are appended and page becomes
                    // 1; page 1 then returns an empty list, so noMoreData is set. A null result
                    // from the parser is treated as a failure and only shows a toast.
                    if (comments != null && comments.size() > 0) {
                        MyMessageActivity.this.comments.addAll(comments);
                        page++;
                        adapter.notifyDataSetChanged();
                    } else if (comments != null && comments.size() == 0) {
                        noMoreData = true;
                    } else {
                        ToastUtils2.showToast(MyMessageActivity.this, R.string.fragment_circle_failed);
                    }
                } catch (Exception ex) {
                    ToastUtils2.showToast(MyMessageActivity.this, R.string.fragment_circle_failed);
                } finally {
                    // Runs after success, empty result, null result or a thrown exception, so the
                    // spinner always hides and a later scroll can load again.
                    progressBar.setVisibility(View.GONE);
                    loadingMore = false;
                }
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showToast(MyMessageActivity.this, R.string.fragment_circle_failed);
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
            }
        });
    }

    private void markCommentsRead() {
        // Builds one minimal entity per shown comment, carrying only its objectId and read=true,
        // to send as a single status update.
        ArrayList<com.maxleap.social.entity.Comment> updatedComments = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            com.maxleap.social.entity.Comment comment = new com.maxleap.social.entity.Comment();
            comment.setObjectId(comments.get(i).getObjectId());
            comment.setRead(true);
            updatedComments.add(comment);
        }
        // The outcome is only logged; the list and the comments are not changed either way.
        MLHermes.getCommentManager().updateUnreadStatus(updatedComments, new DataHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                ToastUtils2.log("update unread status success!");
            }

            @Override
            public void onError(HermsException e) {
                ToastUtils2.log("update unread status failed!");
            }
        });
    }

    public void showCommentDialog(int position) {
        selectedPosition = position;
        // The dialog and its EditText are created on the first call only; later calls reuse them
        // and only update selectedPosition.
        if (inputDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.mcircle_dialog_input_comment, null, false);
            final EditText input = (EditText) dialogView.findViewById(R.id.dialog_input_comment);
            inputDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setTitle(R.string.dialog_input_comment)
                    .setPositiveButton(R.string.fragment_circle_dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressBar.setVisibility(View.VISIBLE);
                            // The reply takes the selected comment's shuoId, friend-circle flag,
                            // user id and host user id; nothing is added to the local comment list
                            // on success.
                            MLHermes.getCommentManager().createComment(userId, comments.get(selectedPosition).getShuoId(), input.getText().toString(),
                                    comments.get(selectedPosition).isFriendCircle(), comments.get(selectedPosition).getUser().getId(), comments.get(selectedPosition).getHostUser().getId(),
                                    new DataHandler<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            progressBar.setVisibility(View.GONE);
                                            // The input is cleared after both success and failure,
                                            // so a reused dialog opens empty.
                                            input.setText("");
                                        }

                                        @Override
                                        public void onError(HermsException e) {
                                            ToastUtils2.showToast(MyMessageActivity.this, R.string.activity_circle_add_comment_failed);
                                            progressBar.setVisibility(View.GONE);
                                            input.setText("");
                                        }
                                    });
                        }
                    })
                    .setNegativeButton(R.string.fragment_circle_dialog_cancel, null)
                    .create();
        }
        inputDialog.show();
    }
}
