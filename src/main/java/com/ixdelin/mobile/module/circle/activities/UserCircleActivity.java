/*
 * Shows a user's circle profile by hosting UserProfileFragment. On first creation it takes the
 * User from the intent; when none is passed, or it is the signed-in user, it builds one from
 * stored member info. On recreation the User is restored from saved state, and the fragment
 * manager restores the fragment itself. The toolbar is set up in a posted task and titled with the
 * nickname, or for the signed-in user with the label of the "timeline" member menu item.
 */
package com.ixdelin.mobile.module.circle.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.maxleap.social.MLHermes;
import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.fragments.UserProfileFragment;
import com.ixdelin.mobile.module.circle.models.User;
import com.ixdelin.mobile.module.common.models.MemberMenuItem;
import com.ixdelin.mobile.module.common.utils.AccountUtils;
import com.ixdelin.mobile.module.common.utils.AppConfig;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 个人朋友圈
 */
public class UserCircleActivity extends CircleBaseActivity {

    /**
     * Saved in onSaveInstanceState under the same key as the intent extra so setupToolbar can read
     * it after recreation.
     */
    private User user;
    private String currentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcircle_activity_circle);

        initHermes();

        currentUserId = UserManager.getInstance().getUserId(this);

        if (savedInstanceState == null) {
            user = (User) getIntent().getSerializableExtra("intent_key_user");
            // The signed-in user's own profile is rebuilt from stored member info instead of the
            // passed object.
            if (user == null || (!TextUtils.isEmpty(user.getId()) && user.getId().equals(currentUserId))) {
                user = new User();
                JSONObject jsonObject = UserManager.getInstance().getMemberInfo(this);
                // Missing keys are skipped; a read error leaves the fields set so far and the rest
                // empty.
                try {
                    if (jsonObject.has("id")) {
                        user.setId(jsonObject.getString("id"));
                    }
                    if (jsonObject.has("nickName")) {
                        user.setNickname(jsonObject.getString("nickName"));
                    }
                    if (jsonObject.has("icon")) {
                        user.setIcon(jsonObject.getString("icon"));
                    }
                    if (jsonObject.has("background")) {
                        user.setBackground(jsonObject.getString("background"));
                    }
                    if (jsonObject.has("signature")) {
                        user.setSignature(jsonObject.getString("signature"));
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }
            // Added only on first creation; after recreation the fragment manager restores the
            // existing fragment, so adding again would duplicate it.
            getSupportFragmentManager().beginTransaction().add(R.id.container, UserProfileFragment.newInstance(user)).commit();
        } else {
            user = (User) savedInstanceState.getSerializable("intent_key_user");
        }
        // Posted to the main looper, so the toolbar is configured after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("intent_key_user", user);
    }

    private void initHermes() {
        if (MLHermes.getRelationManager() == null) {
            MLHermes.useServer(AppConfig.hermesServer);
            MLHermes.initialize(this, getString(R.string.app_id), getString(R.string.rest_api_key));
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        setTextViewTitle(title, TextUtils.isEmpty(user.getNickname()) ? getString(R.string.activity_circle_no_name) : user.getNickname());
        if (user.getId().equals(currentUserId)) {
            String circle = getString(R.string.show_name_in_member_module);
            ArrayList<MemberMenuItem> menuItems = AccountUtils.getMemberMenuItems(this);
            // If several items have page "timeline", the last one wins; an empty name falls back
            // to getOname, and with no match the default string stays.
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getPage().equals("timeline")) {
                    circle = TextUtils.isEmpty(menuItems.get(i).getName()) ? menuItems.get(i).getOname() : menuItems.get(i).getName();
                }
            }
            title.setText(circle);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
