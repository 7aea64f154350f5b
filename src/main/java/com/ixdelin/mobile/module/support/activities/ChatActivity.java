/*
 * Runs a one-to-one text chat between the signed-in member and a customer-service agent. onCreate
 * builds the list and the send button, initialises IM and subscribes messageHandler. It then
 * either starts at once with the Member extra, or first fetches the agent by id from the platform
 * or mall endpoint and builds a Member from the result. start sets the title, opens the session
 * record and loads the history. Sent messages, live messages and the locally made welcome and
 * auto-reply are appended to messages, after which the list is refreshed and markRead stores the
 * newest timestamp.
 */
package com.ixdelin.mobile.module.support.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.maxleap.im.DataHandler;
import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.SimpleDataHandler;
import com.maxleap.im.entity.Message;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.utils.ChatPreferences;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.api.SupportApi;
import com.ixdelin.mobile.module.support.api.SupportApiClient;
import com.ixdelin.mobile.module.support.models.ChatRecord;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.Member;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A chat with one customer-service agent over IM. Opened from the service list (extras "member"
 * and "mall_id") or from a message notification (extras "user_id" and "isMall", the agent is
 * fetched then). Opening records the session on the platform; a message to an agent who is
 * offline is also pushed to him, and his auto-reply is shown.
 */
public class ChatActivity extends BaseSupportActivity {

    /**
     * Null until the agent is known; send ignores taps while it is null, and the live handler
     * drops every message.
     */
    private Member member;
    /**
     * Empty or null for a platform agent; when set, the session is opened as a mall session and
     * each sent message carries a remark naming the mall.
     */
    private String mallId;
    /**
     * Shared with the adapter, so appending here and then calling notifyDataSetChanged is how new
     * rows appear.
     */
    private final List<Message> messages = new ArrayList<>();
    private ArrayAdapter<Message> adapter;
    private EditText input;

    /**
     * Receives incoming IM messages and shows only those from the current agent as a stranger, so
     * traffic from other chats is ignored; the display is posted with runOnUiThread because the
     * callback may arrive off the UI thread.
     */
    private final SimpleDataHandler<Message> messageHandler = new SimpleDataHandler<Message>() {
        @Override
        public void onSuccess(final Message message) {
            if (member != null && message.getFrom().fromStranger() && member.getId().equals(message.getFrom().getId())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(message);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msupport_activity_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        input = findViewById(R.id.chat_input);
        adapter = new ArrayAdapter<Message>(this, R.layout.msupport_item_chat, R.id.chat_text, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView text = row.findViewById(R.id.chat_text);
                Message message = getItem(position);
                // Messages not marked as from a stranger are the member's own and align to the
                // end; agent messages, including the locally made welcome and auto-reply, align to
                // the start.
                boolean mine = !message.getFrom().fromStranger();
                text.setText(message.getContent().getBody());
                ((FrameLayout.LayoutParams) text.getLayoutParams()).gravity = mine ? Gravity.END : Gravity.START;
                return row;
            }
        };
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so that a whitespace-only entry counts as empty and is refused.
                send(input.getText().toString().trim());
            }
        });

        // Runs before the handler is registered below and before start or send make any MLParrot
        // call.
        CommonLibApp.getInstance().initIm();
        MLParrot.getInstance().onMessage(messageHandler);
        member = (Member) getIntent().getSerializableExtra("member");
        mallId = getIntent().getStringExtra("mall_id");
        // With a Member extra everything needed is known, so the chat starts at once.
        if (member != null) {
            start();
            return;
        }
        // From a notification: only the agent's id is known.
        String userId = getIntent().getStringExtra("user_id");
        // In the mall case the agent comes from the mall endpoint, and the mall id is taken from
        // SupportActivity's static field rather than from an extra.
        boolean isMall = getIntent().getBooleanExtra("isMall", false);
        SupportApiClient.ResultCallback<CustomerService> callback = new SupportApiClient.ResultCallback<CustomerService>() {
            @Override
            public void onSuccess(CustomerService data) {
                member = new Member();
                member.setId(data.getObjectId());
                member.setIcon(data.getIcon());
                member.setNickName(data.getName());
                // The auto-reply is copied only when it is enabled; null makes send show no
                // auto-reply for an offline agent.
                member.setOffLineAutoReplyMsg(data.isOffLineAutoReplyMsgEnable() ? data.getOffLineAutoReplyMsg() : null);
                start();
            }

            @Override
            public void onError(Throwable throwable) {
                // Without the agent nothing can be sent, so the screen closes.
                ToastUtils2.show(ChatActivity.this, R.string.mcommon_error_net);
                finish();
            }
        };
        if (isMall) {
            mallId = SupportActivity.mallId;
            SupportApiClient.getInstance().fetchCustomerServiceForBBC(userId, callback);
        } else {
            SupportApiClient.getInstance().fetchCustomerService(userId, callback);
        }
    }

    private void start() {
        setTitle(member.getNickName());
        String memId = UserManager.getInstance().getUserId(this);
        // A non-empty mallId marks the session as a mall session; the result is only logged on
        // failure, so the chat goes on even if the session is not recorded.
        SupportApiClient.getInstance().openSession(new ChatRecord(memId, member.getId(), mallId), !TextUtils.isEmpty(mallId),
                new SupportApiClient.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody data) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils2.log("openSession failed: " + throwable.getMessage());
                    }
                });
        // Loads earlier messages with this agent. A welcome text, when present, is built locally
        // and appended after the history, so it shows as the newest line.
        MLParrot.getInstance().listStrangerMessages(member.getId(), new DataListHandler<Message>() {
            @Override
            public void onSuccess(List<Message> list) {
                messages.addAll(list);
                if (!TextUtils.isEmpty(member.getWelcomeMsg())) {
                    messages.add(fromAgent(member.getWelcomeMsg()));
                }
                adapter.notifyDataSetChanged();
                // Saves the newest timestamp, so opening the chat counts its history as read.
                markRead();
            }

            @Override
            public void onError(ParrotException e) {
                ToastUtils2.log("history failed: " + e.getMessage());
            }
        });
    }

    /**
     * An empty message is refused.
     */
    private void send(final String text) {
        // Covers taps made before the agent has been fetched in the notification path.
        if (member == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            ToastUtils2.show(this, R.string.msupport_chat_empty);
            return;
        }
        // For example, mallId m1 gives the remark mallIdm1; with no mall the remark is null.
        String remark = TextUtils.isEmpty(mallId) ? null : "mallId" + mallId;
        MLParrot.getInstance().sendToStranger(member.getId(), new Message.Content(0, text), remark, new DataHandler<Message>() {
            @Override
            public void onSuccess(Message message) {
                // The box is cleared only after a successful send, so a failed message stays in it
                // to be sent again.
                input.setText("");
                show(message);
                // For an offline agent the text is also pushed to him, and his auto-reply, if any,
                // is shown locally right after the sent message.
                if (!member.isOnline()) {
                    pushOffLine(text);
                    if (!TextUtils.isEmpty(member.getOffLineAutoReplyMsg())) {
                        show(fromAgent(member.getOffLineAutoReplyMsg()));
                    }
                }
            }

            @Override
            public void onError(ParrotException e) {
                ToastUtils2.show(ChatActivity.this, R.string.mcommon_error_net);
            }
        });
    }

    /**
     * Tells an offline agent by push that a member wrote to him.
     */
    private void pushOffLine(String text) {
        // Building the JSON and the request sits inside one try; an exception there only prints a
        // stack trace. The call itself ignores success and only logs a failure, so the message
        // already shown is never affected.
        try {
            JSONObject body = new JSONObject();
            body.put("to", member.getId());
            body.put("from", UserManager.getInstance().getUserId(this));
            body.put("msg", text);
            RequestBody request = RequestBody.create(MediaType.parse("application/json"), body.toString());
            CommonLibApp.getInstance().getApiService(SupportApi.class).pushOffLineMsg(request).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToastUtils2.log("pushOffLineMsg failed: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a local message marked as from the agent and stamped with the current time, so the
     * adapter aligns it to the agent's side and markRead treats it as the newest.
     */
    private Message fromAgent(String text) {
        return new Message(new Message.From(Message.From.STRANGER, member.getId(), null),
                System.currentTimeMillis(), new Message.Content(0, text), null);
    }

    private void show(Message message) {
        messages.add(message);
        adapter.notifyDataSetChanged();
        markRead();
    }

    private void markRead() {
        if (!messages.isEmpty()) {
            // Stores the last message's timestamp for this agent; if history ends at 1000 and a
            // welcome is then appended with the current time, the welcome's time is the one saved.
            ChatPreferences.saveMessageTime(this, member.getId(), messages.get(messages.size() - 1).getTs());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with onMessage in onCreate, so incoming messages stop reaching this activity once
        // it is destroyed.
        MLParrot.getInstance().offMessage(messageHandler);
    }
}
