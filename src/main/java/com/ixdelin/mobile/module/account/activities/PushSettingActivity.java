/*
 * Binds one switch to the boolean "enabled" in the "push" preferences. The switch starts from the
 * stored value and writes each change back at once.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

/**
 * Push message settings: whether this device shows push notifications (prefs "push", "enabled").
 */
public class PushSettingActivity extends AccountBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_push_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        CompoundButton pushSwitch = (CompoundButton) findViewById(R.id.push_setting_switch);
        // With nothing stored yet the switch starts on, since the default passed is true.
        pushSwitch.setChecked(PrefUtil.getBoolean(this, "push", "enabled", true));
        // The listener is attached after setChecked, so the initial state is not written back as a
        // change.
        pushSwitch.setOnCheckedChangeListener((button, checked) -> PrefUtil.putBoolean(this, "push", "enabled", checked));
    }
}
