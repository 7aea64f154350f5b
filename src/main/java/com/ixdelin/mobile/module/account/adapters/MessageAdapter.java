/*
 * Binds each message to a maccount_item_message row through the Holder's four views. A tap opens
 * MessageDetailActivity with the message under "msg". The detail screen is started for a result
 * with request code 1 from the adapter's context, so the hosting activity receives the answer.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.activities.MessageDetailActivity;
import com.ixdelin.mobile.module.common.models.MessageInfo;
import com.ixdelin.mobile.module.common.utils.DateFormatter;

import java.util.List;

/**
 * Rows of the member's messages: kind (or title), text, time and an unread mark. A row opens the
 * message, whose screen answers RESULT_OK when it marked it read.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {

    private final Context context;
    private final List<MessageInfo> messages;

    public MessageAdapter(Context context, List<MessageInfo> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.maccount_item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final MessageInfo message = messages.get(position);
        // A null title falls back to the type name.
        holder.title.setText(message.getTitle() != null ? message.getTitle() : message.getTypeName());
        holder.content.setText(message.getContent());
        // The server timestamp, with its T separator and milliseconds, is reshown as day, hour and
        // minute.
        holder.time.setText(DateFormatter.format(message.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm"));
        // Visibility is set both ways because holders are reused; setting only one way would carry
        // another message's mark over.
        holder.unread.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
        // The context must be an Activity here, because the cast needs it to start the screen for
        // a result.
        holder.itemView.setOnClickListener(v -> ((Activity) context).startActivityForResult(
                new Intent(context, MessageDetailActivity.class).putExtra("msg", message), 1));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds the row's views so each bind does not look them up again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;
        final TextView time;
        final View unread;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.msg_title);
            content = (TextView) view.findViewById(R.id.msg_content);
            time = (TextView) view.findViewById(R.id.msg_time);
            unread = view.findViewById(R.id.msg_unread);
        }
    }
}
