/*
 * Builds the post form in code and sends a new post for the board passed as extra "board".
 * onCreate lays out the title and text fields, lets a subclass add fields through addFields, then
 * adds the send button. On sending, the title, the text and options() are checked, a Post is built
 * with type(), and the post goes through ForumApi. The screen closes with RESULT_OK only when the
 * server answers with success; on failure it shows the error and stays open.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a theme post to the board of extra "board": a title and a text, both required; the
 * result is OK once the post is stored. SendVoteActivity adds poll options.
 */
public class SendPostActivity extends BaseActivity {

    protected LinearLayout form;
    protected EditText titleInput;
    protected EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // form must exist before field() is called, because field adds each input to it. Fields
        // from addFields therefore sit between the text and the send button.
        titleInput = field(R.id.title, R.string.forum_post_title_hint);
        contentInput = field(R.id.content, R.string.forum_post_content_hint);
        addFields();
        Button send = new Button(this);
        send.setText(R.string.forum_post_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        form.addView(send);
        setContentView(form);
    }

    protected EditText field(int id, int hint) {
        EditText input = new EditText(this);
        input.setId(id);
        input.setHint(hint);
        form.addView(input);
        return input;
    }

    /** Fields a subclass adds below the text. */
    protected void addFields() {
    }

    /** The poll options; none for a theme post, null when the options are not acceptable. */
    protected List<String> options() {
        // An empty list passes the check in send, so a theme post is sent with no options.
        return new ArrayList<>();
    }

    /**
     * Passed into the Post as its type; SendVoteActivity overrides it to send a poll.
     */
    protected int type() {
        return 0;
    }

    private void send() {
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        List<String> options = options();
        // A null options list is refused with the same toast as an empty title or text, so a
        // subclass signals bad options by returning null.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || options == null) {
            ToastUtils2.showToast(this, R.string.forum_post_empty);
            return;
        }
        // Read only when sending; the board must have been put into the Intent as a Serializable.
        Board board = (Board) getIntent().getSerializableExtra("board");
        Post post = new Post(board.getObjectId(), UserManager.getInstance().getUserId(this), title, content, type(), options);
        ForumApi.getInstance().sendPost(post, new ApiCallbacks.ApiCallback<Post>() {
            @Override
            public void onSuccess(Post result) {
                // RESULT_OK tells the opening screen that the post was stored.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(SendPostActivity.this, error);
            }
        });
    }
}
