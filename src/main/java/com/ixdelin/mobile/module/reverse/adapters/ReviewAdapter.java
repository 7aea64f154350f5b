/*
 * Binds each Comment of a shared list into a row inflated from mbusiness_item_review. On every
 * bind it writes the name, rating, text, creation time and shop reply straight into the row's
 * views.
 */
package com.ixdelin.mobile.module.reverse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.utils.StringFormatter;
import com.ixdelin.mobile.module.reverse.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The reviews of a reservation item: reviewer (masked when anonymous), stars, words, date and the
 * shop's reply. The list is kept by reference: the caller changes it and notifies.
 */
public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Comment> comments;

    public ReviewAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is an anonymous subclass because RecyclerView.ViewHolder is abstract. It
        // caches nothing, so every bind looks the views up again with findViewById.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_review, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        // An anonymous reviewer's name goes through maskName. getCreatedAt is read as epoch
        // milliseconds and shown as yyyy-MM-dd HH:mm in the device's default time zone; for
        // example, 0 shows 1970-01-01 00:00 in UTC.
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.username)).setText(comment.isAnonymous() ? StringFormatter.maskName(comment.getUserName()) : comment.getUserName());
        ((RatingBar) view.findViewById(R.id.rating)).setRating(comment.getScore());
        ((TextView) view.findViewById(R.id.content)).setText(comment.getContent());
        ((TextView) view.findViewById(R.id.review_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(comment.getCreatedAt())));
        // The custom attributes and picture strip are hidden on every bind, so these rows never
        // show them, whatever the layout's defaults are.
        view.findViewById(R.id.custom_attr).setVisibility(View.GONE);
        view.findViewById(R.id.item_comment_pics).setVisibility(View.GONE);
        TextView reply = (TextView) view.findViewById(R.id.tv_business_comment);
        // Visibility and text are both set on each bind, so a recycled row never keeps the
        // previous comment's reply. A null reply hides the view.
        reply.setVisibility(comment.getBusinessReply() == null ? View.GONE : View.VISIBLE);
        reply.setText(comment.getBusinessReply());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }
}
