/*
 * Visibility settings screen with a toolbar and three switches, for visible to all, visible to
 * some and invisible to some. All three switches report to this activity through a single shared
 * onCheckedChanged listener.
 */
package com.ixdelin.mobile.module.circle.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.circle.R;

public class VisibleUserActivity extends CircleBaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcircle_activity_visible_user);
        // Must follow setContentView, since both helpers look up views in the inflated layout.
        initToolbarAndSwitches();
    }

    private void initToolbarAndSwitches() {
        initToolbar();
        initSwitches();
    }

    /**
     * One listener serves all three switches, so onCheckedChanged has to use buttonView to tell
     * which one changed.
     */
    private void initSwitches() {
        Switch one = (Switch) findViewById(R.id.visible_all_switch);
        Switch two = (Switch) findViewById(R.id.visible_some_switch);
        Switch three = (Switch) findViewById(R.id.invisible_some_switch);
        one.setOnCheckedChangeListener(this);
        two.setOnCheckedChangeListener(this);
        three.setOnCheckedChangeListener(this);
    }

    /**
     * The navigation arrow simply finishes the activity.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_visible_user_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
