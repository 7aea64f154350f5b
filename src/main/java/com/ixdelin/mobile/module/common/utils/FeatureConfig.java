package com.ixdelin.mobile.module.common.utils;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.tianma.yigou.R;

/**
 * Switches of the generated app, kept in its resources.
 */
public class FeatureConfig {

    /**
     * Whether specs are picked in the cart dialog (several specs at once) rather than one.
     */
    public static boolean isSpecDialogEnabled() {
        return CommonLibApp.getInstance().getResources().getBoolean(R.bool.spec_dialog_enabled);
    }
}
