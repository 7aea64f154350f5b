/*
 * Hosts one module's form screen: it reads the Module passed in the launching intent, adds a
 * FormsetFragment built from it on first creation, and titles a toolbar whose back arrow closes
 * the screen. Network changes reported to the activity are passed on to that fragment so it can
 * retry a failed page load.
 */
package com.ixdelin.mobile.module.formset.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.formset.R;
import com.ixdelin.mobile.module.formset.fragments.FormsetFragment;

public class FormsetActivity extends FormsetBaseActivity {

    private Module module;
    private FormsetFragment formsetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);

        // The launching intent must carry a Module under "module". Its getModule() value tags the
        // fragment, and getNavTitle() titles the toolbar.
        module = (Module) getIntent().getSerializableExtra("module");

        if (savedInstanceState == null) {
            formsetFragment = new FormsetFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("module", module);
            formsetFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, formsetFragment, module.getModule())
                    .commit();
        } else {
            // On recreation the FragmentManager has already restored the fragment, so only its
            // reference is looked up. Adding it again would stack a second copy.
            formsetFragment = (FormsetFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Posting defers initToolbar until after the pending fragment transaction has run on the
        // main thread. This way views the fragment adds are in place when findViewById looks for
        // the toolbar.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        // findFragmentById can return null, for example before a restored fragment is attached.
        if (formsetFragment != null) {
            formsetFragment.onNetworkChanged(connected);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(module.getNavTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
