/*
 * Shows one conversation, with a friend or with a group, as a scrolling column of text rows built
 * in code. onCreate reads the two ids from the intent, builds the views, asks MLParrot for past
 * messages and registers messageHandler for live ones; onDestroy unregisters that same handler.
 * History, live messages and the confirmed echo of a sent message all go through show, which
 * appends one TextView. groupId picks the mode: when it is non-null every call uses the group
 * variant and userId is not consulted.
 */
package com.ixdelin.mobile.module.im.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.im.R;
import com.maxleap.im.DataHandler;
import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.entity.Message;

import java.util.List;

/**
 * A chat with a friend (extra "user_id") or in a group ("group_id"), opened from a profile or
 * from the new-message notification: the messages so far, new ones as they arrive, and a text to
 * send (an empty text is refused).
 */
public class ChatActivity extends BaseActivity {

    /**
     * Friend id from the "user_id" extra; read only when groupId is null.
     */
    private String userId;
    /**
     * Group id from the "group_id" extra; a non-null value switches every MLParrot call to the
     * group variant.
     */
    private String groupId;
    /**
     * Column inside the ScrollView that show appends to; assigned in onCreate before any request
     * that could call back is made.
     */
    private LinearLayout messages;

    /**
     * Kept in a field so onDestroy can pass the very same instance to offMessage.
     */
    private final DataHandler<Message> messageHandler = new DataHandler<Message>() {
        @Override
        public void onSuccess(Message message) {
            // Keeps only messages of this conversation: in group mode the sender's group id must
            // equal groupId; otherwise the sender must be a friend whose id equals userId. A
            // message from another chat, or a friend message while a group is open, is dropped.
            boolean mine = groupId != null ? groupId.equals(message.getFrom().getGid())
                    : message.getFrom().fromFriend() && userId.equals(message.getFrom().getId());
            if (mine) {
                show(message);
            }
        }

        @Override
        public void onError(ParrotException e) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("user_id");
        groupId = getIntent().getStringExtra("group_id");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(messages);
        // Height 0 with weight 1 gives the scroll area all height left over after the input and
        // button, so those two stay on screen below it.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText input = new EditText(this);
        // With an id the platform saves and restores the EditText's text when the activity is
        // recreated.
        input.setId(R.id.input);
        Button send = new Button(this);
        send.setText(R.string.mim_send);
        layout.addView(input);
        layout.addView(send);
        setContentView(layout);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a text of only spaces counts as empty and gets the toast instead of
                // being sent.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils2.showToast(ChatActivity.this, R.string.mim_send_empty);
                    return;
                }
                DataHandler<Message> sent = new DataHandler<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // The input is cleared and the message shown only once the send is
                        // confirmed; on failure the text stays in the field for another try.
                        input.setText("");
                        show(message);
                    }

                    @Override
                    public void onError(ParrotException e) {
                        ToastUtils2.showToast(ChatActivity.this, e.getMessage());
                    }
                };
                Message.Content content = new Message.Content(0, text);
                if (groupId != null) {
                    MLParrot.getInstance().sendToGroup(groupId, content, sent);
                } else {
                    MLParrot.getInstance().sendToFriend(userId, content, sent);
                }
            }
        });
        // show appends, so rows follow the order in which callbacks arrive; live messages that
        // come in before this answer end up above the history.
        DataListHandler<Message> history = new DataListHandler<Message>() {
            @Override
            public void onSuccess(List<Message> list) {
                for (Message message : list) {
                    show(message);
                }
            }

            @Override
            public void onError(ParrotException e) {
                ToastUtils2.showToast(ChatActivity.this, e.getMessage());
            }
        };
        if (groupId != null) {
            MLParrot.getInstance().listGroupMessages(groupId, history);
        } else {
            MLParrot.getInstance().listFriendMessages(userId, history);
        }
        // Registered after the history request is sent; incoming messages pass through the filter
        // in messageHandler before being shown.
        MLParrot.getInstance().onMessage(messageHandler);
    }

    /**
     * Shows only the message body; sender and time are not displayed.
     */
    private void show(Message message) {
        TextView view = new TextView(this);
        view.setText(message.getContent().getBody());
        messages.addView(view);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the shared MLParrot instance stops calling into
        // this finished activity's views.
        MLParrot.getInstance().offMessage(messageHandler);
        super.onDestroy();
    }
}
