/*
 * Builds a shared screen frame: the subclass layout is inflated into feed_base_content, and
 * onCreate wires up the comment bar's emoji grid, photo picker and send button. Picked photos come
 * back through onActivityResult and are uploaded one at a time; their URLs are collected in
 * attachedImages and counted in the bar. Send checks that there is something to send, shows a
 * loading dialog and calls sendComment, which the subclass ends with dismissProgress or
 * onCommentFinished. showCommentInput and hideCommentInput swap the bar with the action area, and
 * back closes an open bar first.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.LoadingDialog;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.models.Image;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * Base of the post detail screens: the screen's own layout (rootView) above a comment bar with
 * emoji and photos. The bar takes the place of the screen's action area (mfeed_action_area) while
 * it is open; subclasses send what is written in {@link #sendComment()}.
 */
public abstract class FeedBaseActivity extends BaseActivity {

    /**
     * The request code that ties the picker's result back to onActivityResult.
     */
    private static final int REQUEST_PICTURES = 101;

    protected View rootView;
    protected View commentBar;
    protected View commentInputLayout;
    protected EditText commentInput;
    /** The photos attached to the comment, uploaded as they are picked. */
    protected ArrayList<Image> attachedImages = new ArrayList<>();
    private GridView emojiGrid;
    private TextView picsView;
    private LoadingDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_feed_base);
        ViewGroup content = (ViewGroup) findViewById(R.id.feed_base_content);
        // Inflated against the container so it gets the right layout params, but attached by the
        // next line.
        rootView = getLayoutInflater().inflate(getLayoutResId(), content, false);
        content.addView(rootView);
        // Both fields refer to the same input area view.
        commentBar = commentInputLayout = findViewById(R.id.mfeed_input_area);
        commentInput = (EditText) findViewById(R.id.chat_input);
        picsView = (TextView) findViewById(R.id.mfeed_comment_pics);
        emojiGrid = (GridView) findViewById(R.id.mfeed_emoji_grid);
        final ArrayAdapter<CharSequence> emojis = ArrayAdapter.createFromResource(this, R.array.mfeed_emojis, android.R.layout.simple_list_item_1);
        emojiGrid.setAdapter(emojis);
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserts at the cursor. getSelectionStart returns -1 when the field has no
                // selection, so in that case the emoji goes at the start.
                commentInput.getText().insert(Math.max(commentInput.getSelectionStart(), 0), emojis.getItem(position));
            }
        });
        findViewById(R.id.chat_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the emoji grid; hideCommentInput hides it again.
                emojiGrid.setVisibility(emojiGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.chat_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker for up to 3 gallery photos per pick, with no camera option.
                ImageSelector.create(FeedBaseActivity.this).showCamera(false).multi().count(3).start(FeedBaseActivity.this, REQUEST_PICTURES);
            }
        });
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses only when the trimmed text is empty and no photo is attached, so a photo
                // alone can be sent.
                if (TextUtils.isEmpty(commentInput.getText().toString().trim()) && attachedImages.isEmpty()) {
                    ToastUtils2.show(FeedBaseActivity.this, R.string.mfeed_comment_empty);
                    return;
                }
                // A new dialog is created for each send; dismissProgress closes the latest one
                // stored here.
                progress = new LoadingDialog(FeedBaseActivity.this, R.style.AppCompatAlertDialogStyle);
                progress.show();
                sendComment();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uploads start only for a confirmed pick that returns result data.
        if (requestCode == REQUEST_PICTURES && resultCode == RESULT_OK && data != null) {
            for (String path : data.getStringArrayListExtra(ImageSelector.EXTRA_RESULT)) {
                uploadPicture(new File(path));
            }
        }
    }

    private void uploadPicture(File file) {
        CommonApiManager.getInstance().uploadFile(file, new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    // The response body is read as JSON and its url is kept. Bad JSON, a missing
                    // url or a read failure goes to onFail, and the return skips the count update.
                    attachedImages.add(new Image(new JSONObject(result.string()).getString("url")));
                } catch (Exception e) {
                    onFail(e);
                    return;
                }
                // The label shows the running total, for example 2 after two successful uploads.
                picsView.setText(getString(R.string.mfeed_comment_pics, attachedImages.size()));
                picsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.show(FeedBaseActivity.this, e);
            }
        });
    }

    /** The layout of the screen above the comment bar. */
    protected int getLayoutResId() {
        return getLayoutId();
    }

    protected int getLayoutId() {
        return getLayoutResId();
    }

    /** Sends the comment written in the bar; the subclass calls {@link #dismissProgress()} when it returns. */
    protected abstract void sendComment();

    /** Whether a member is signed in; opens sign-in when not. */
    protected boolean checkLoggedIn() {
        // Signed in means a non-empty user id. Otherwise sign-in opens, and false tells the caller
        // to stop.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId(this))) {
            LoginNavigator.startLogin(this);
            return false;
        }
        return true;
    }

    protected boolean canComment() {
        return checkLoggedIn();
    }

    protected void showCommentInput() {
        commentBar.setVisibility(View.VISIBLE);
        // Looked up in the subclass layout; a layout without an action area simply skips the swap.
        View actionArea = rootView.findViewById(R.id.mfeed_action_area);
        if (actionArea != null) {
            actionArea.setVisibility(View.GONE);
        }
        // Focus comes first so the keyboard opens for this field.
        commentInput.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentInput, 0);
    }

    protected void prepareCommentInput() {
        showCommentInput();
    }

    /** Closes the bar, drops the attached photos and gives the action area back. */
    protected void hideCommentInput() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        commentBar.setVisibility(View.GONE);
        emojiGrid.setVisibility(View.GONE);
        // Photos are dropped on close but the typed text is kept, so a reopened bar shows the text
        // with no photos.
        attachedImages.clear();
        picsView.setVisibility(View.GONE);
        View actionArea = rootView.findViewById(R.id.mfeed_action_area);
        if (actionArea != null) {
            actionArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * progress is null until the first send, so a call before that does nothing.
     */
    protected void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    protected void onCommentFinished() {
        dismissProgress();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open comment bar first, and leaves the screen only when the bar is
        // closed.
        if (commentBar.getVisibility() == View.VISIBLE) {
            hideCommentInput();
        } else {
            super.onBackPressed();
        }
    }
}
