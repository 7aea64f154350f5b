package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.view.View;

import com.ixdelin.mobile.module.common.models.MessageInfo;

import java.util.List;

/**
 * Rows of the wallet messages (balance in and out), as the message rows; the list's load-more
 * progress bar is hidden once the last row is bound.
 */
public class WalletMessageAdapter extends MessageAdapter {

    private final View progressBar;
    private final List<MessageInfo> messages;

    public WalletMessageAdapter(Context context, List<MessageInfo> messages, View progressBar) {
        super(context, messages);
        this.messages = messages;
        this.progressBar = progressBar;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position == messages.size() - 1) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
