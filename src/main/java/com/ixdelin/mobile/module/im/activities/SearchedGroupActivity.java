/*
 * Shows a found group's name and owner id from intent extras and opens ChatActivity in group mode
 * on tap. Of the extras only group_name, owner_id and group_id are read, and the view tree is
 * built in code.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.im.R;

/**
 * A group found by the group search (extras group_id, owner_id, group_name, group_pic): its name
 * and owner, and the group chat.
 */
public class SearchedGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("group_name"));
        TextView owner = new TextView(this);
        // The raw owner id, not a name, fills the mim_group_owner format string.
        owner.setText(getString(R.string.mim_group_owner, getIntent().getStringExtra("owner_id")));
        Button chat = new Button(this);
        chat.setText(R.string.mim_send_message);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only group_id, so ChatActivity sees a non-null groupId and uses the group
                // calls; the id is read from this activity's intent at tap time.
                startActivity(new Intent(SearchedGroupActivity.this, ChatActivity.class)
                        .putExtra("group_id", getIntent().getStringExtra("group_id")));
            }
        });
        layout.addView(name);
        layout.addView(owner);
        layout.addView(chat);
        setContentView(layout);
    }
}
