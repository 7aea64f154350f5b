package com.ixdelin.mobile.module.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixdelin.mobile.module.common.listeners.PrivacyDialogListener;
import com.tianma.yigou.R;

/**
 * Asks for consent to the privacy policy and user agreement before the app starts its services.
 * It cannot be dismissed by back or an outside tap: only Agree or Decline closes it. The two links
 * leave it open, so the user can read and then choose.
 */
public class PrivacyDialog extends Dialog {

    private final PrivacyDialogListener listener;

    public PrivacyDialog(Activity activity, PrivacyDialogListener listener) {
        super(activity);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mcommon_dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.privacy_dialog_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyDialog.this.listener.onPrivacyClick();
            }
        });
        findViewById(R.id.privacy_dialog_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyDialog.this.listener.onRegisterAgreementClick();
            }
        });
        findViewById(R.id.privacy_dialog_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PrivacyDialog.this.listener.onAgree();
            }
        });
        findViewById(R.id.privacy_dialog_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PrivacyDialog.this.listener.onDisagree();
            }
        });
    }

    public void showDialog() {
        show();
        if (getWindow() != null) {
            getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
