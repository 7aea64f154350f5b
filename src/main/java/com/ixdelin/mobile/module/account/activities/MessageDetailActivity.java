/*
 * Shows one message passed in the launching intent under the "msg" extra: the toolbar title is its
 * type name, and the body shows its content and its creation time in a new format. If the message
 * is not yet read, it asks the server to mark it read, then clears the badge and keeps the
 * "number" field of the reply in unreadNumber. On closing, finish() reports RESULT_OK to the
 * starting activity only when that number is exactly 1.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MessageInfo;
import com.ixdelin.mobile.module.common.utils.DateFormatter;
import com.ixdelin.mobile.module.common.utils.MessageBadgeUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MessageDetailActivity extends AccountBaseActivity {

    /**
     * Read from the extras in onCreate; the activity finishes at once when the extras lack the
     * "msg" key.
     */
    private MessageInfo message;
    /**
     * Stays 0 unless the read-marking call succeeds and its reply parses; finish() is its only
     * reader.
     */
    private int unreadNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_msg_detail);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("msg")) {
            message = (MessageInfo) bundle.getSerializable("msg");
        } else {
            finish();
            // Without this return, the view setup below would run on an activity that is finishing
            // and has no message.
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(message.getTypeName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        tvMsg.setText(message.getContent());
        // Parses the server's pattern (literal T, milliseconds) and rewrites it space-separated
        // without milliseconds.
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss"));

        // The server reply arrives asynchronously and only updates unreadNumber, so the screen is
        // already complete here.
        markMessageAsRead();
    }

    // Marks the message as read on the server and remembers the returned count
    private void markMessageAsRead(){
        // An already-read message makes no call, so unreadNumber stays 0 and finish() sets no
        // result.
        if (message.isRead()) {
            return;
        }
        AccountApi.getInstance().markAsRead(message.getObjectId(), true, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                handleResponse(responseBody);
            }

            public void handleResponse(ResponseBody responseBody) {
                // Runs before parsing, so the badge is cleared even when the body is not valid
                // JSON.
                MessageBadgeUtil.clear();
                try {
                    // This local name hides the message field. Any failure reading the body or
                    // finding an integer "number" is swallowed and leaves unreadNumber unchanged.
                    JSONObject message = new JSONObject(new String(responseBody.bytes()));
                    unreadNumber = message.getInt("number");
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFail(Throwable error) {

            }
        });
    }

    @Override
    public void finish() {
        // Only an exact 1 sends RESULT_OK; 0 or any other count leaves the default result.
        if (unreadNumber == 1) {
            setResult(RESULT_OK);
        }

        super.finish();
    }

}
