/*
 * Shows one member's profile and lets the user add them as a friend or open a one-to-one chat. The
 * member comes from a Serializable extra, or failing that from JSON parsed with Gson, and both
 * button handlers then read it. Nickname, phone and signature become three TextViews in that
 * order, followed by the two buttons.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.models.Member;
import com.maxleap.im.DataHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;

/**
 * A member's IM profile (extra "member", or "member_gson" from the circle screens' link
 * module.im.userinfo): name, phone and signature, with "add friend" and "send message".
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Set once in onCreate and read later by both click listeners.
     */
    private Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Serializable extra wins; the JSON extra is parsed only when "member" is absent.
        member = (Member) getIntent().getSerializableExtra("member");
        if (member == null) {
            // Precondition: one of the two extras must be present, since Gson.fromJson returns
            // null for a null string and member is dereferenced right after.
            member = new Gson().fromJson(getIntent().getStringExtra("member_gson"), Member.class);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A null field leaves its TextView empty, because setText accepts null text.
        for (String text : new String[]{member.getNickName(), member.getPhone(), member.getSignature()}) {
            TextView view = new TextView(this);
            view.setText(text);
            layout.addView(view);
        }
        Button add = new Button(this);
        add.setText(R.string.mim_add_friend);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the member id is sent; the friend id in the answer is not used, and success
                // just shows a toast.
                MLParrot.getInstance().addFriend(member.getId(), new DataHandler<String>() {
                    @Override
                    public void onSuccess(String friendId) {
                        ToastUtils2.showToast(UserInfoActivity.this, R.string.mim_friend_added);
                    }

                    @Override
                    public void onError(ParrotException e) {
                        ToastUtils2.showToast(UserInfoActivity.this, e.getMessage());
                    }
                });
            }
        });
        Button chat = new Button(this);
        chat.setText(R.string.mim_send_message);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only user_id, so ChatActivity runs in friend mode with groupId null.
                startActivity(new Intent(UserInfoActivity.this, ChatActivity.class).putExtra("user_id", member.getId()));
            }
        });
        layout.addView(add);
        layout.addView(chat);
        setContentView(layout);
    }
}
