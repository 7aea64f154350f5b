/*
 * Hosts one BaseFragment whose class name travels in the intent. launch packs the class name and
 * an optional argument bundle and starts this screen for a result. onCreate instantiates the
 * fragment into the container, and network changes are passed on to it.
 */
package com.ixdelin.mobile.module.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;

public class ContainerBaseActivity extends BaseActivity {

    private BaseFragment fragment;

    public static void launch(Activity activity, Class<? extends BaseFragment> fragment, int requestCode, Bundle args) {
        Intent intent = new Intent(activity, ContainerBaseActivity.class);
        intent.putExtra("fragment", fragment.getName());
        if(args != null)
            intent.putExtra("bundle", args);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // A "fragment" extra is required, as launch supplies; without "bundle" the fragment gets
        // no arguments. replace runs on each onCreate, recreation included.
        fragment = (BaseFragment) Fragment.instantiate(this, getIntent().getExtras().getString("fragment"), getIntent().getBundleExtra("bundle"));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onNetworkChanged(boolean available) {
        super.onNetworkChanged(available);
        if(fragment != null)
            fragment.onNetworkChanged(available);
    }
}
