package com.ixdelin.mobile.module.common.listeners;

/**
 * The choices of the privacy dialog.
 */
public interface PrivacyDialogListener {

    void onAgree();

    void onDisagree();

    /**
     * The privacy policy link was tapped.
     */
    void onPrivacyClick();

    /**
     * The user agreement link was tapped.
     */
    void onRegisterAgreementClick();
}
