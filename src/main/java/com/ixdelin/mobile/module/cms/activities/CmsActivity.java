package com.ixdelin.mobile.module.cms.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.fragments.CmsFragment;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.ActionUtil;

/**
 * The articles module on a screen of its own (link module.cms.main, as the module list opens
 * modules): CmsFragment with the module settings of the app's "cms" module.
 */
public class CmsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        if (savedInstanceState == null) {
            for (Module module : ActionUtil.loadModules(this)) {
                if ("cms".equals(module.getModule())) {
                    Bundle args = new Bundle();
                    args.putSerializable("module", module);
                    CmsFragment fragment = new CmsFragment();
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
                }
            }
        }
    }
}
