package com.ixdelin.mobile.module.forum.activities;

/**
 * Base of the forum screens.
 */
public class BaseActivity extends com.ixdelin.mobile.module.common.activities.BaseActivity {

    /**
     * Whether a message may still be shown: the screen is not closing (when onlyWhileOpen), so a
     * late answer does not toast over another screen.
     */
    protected boolean canShowMessage(boolean onlyWhileOpen) {
        return !onlyWhileOpen || !isFinishing();
    }
}
