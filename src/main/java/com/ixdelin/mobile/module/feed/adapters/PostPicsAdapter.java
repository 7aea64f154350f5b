/*
 * Builds each post row in code as a vertical LinearLayout and fills it on every bind, not from a
 * layout file. Author, text, pictures, a comment-count line, then each comment followed by its
 * replies are added in that order, and empty texts are skipped. Each tappable line calls the
 * listener with the post id, the comment id and the reply author id known at that level. The
 * listener therefore gets nulls for the count line, a comment id for a comment, and both ids for a
 * reply.
 */
package com.ixdelin.mobile.module.feed.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.Image;
import com.ixdelin.mobile.module.feed.models.PostDetail;

import java.util.List;

/**
 * Picture posts one under the other: author, text, pictures, a comment action and the comments
 * with their replies. The action comments on the post, a tap on a comment or reply answers it.
 */
public class PostPicsAdapter extends RecyclerView.Adapter<PostPicsAdapter.Holder> {

    public interface OnPicClickListener {
        /** commentId and replyUserId are null for a comment on the post itself. */
        void onItemClick(String postId, String commentId, String replyUserId, int position);
    }

    /**
     * The posts list is kept as passed in, not copied, so after the caller changes it the adapter
     * must be notified, because getItemCount reads its size directly.
     */
    private final Context context;
    private final List<PostDetail> posts;
    private final OnPicClickListener listener;

    public PostPicsAdapter(Context context, List<PostDetail> posts, OnPicClickListener listener) {
        this.context = context;
        this.posts = posts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is a bare full-width vertical container; all of its children are created in
        // onBindViewHolder.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final PostDetail post = posts.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        // Recycled holders still carry the previous post's views, so without clearing them rows
        // would pile up across binds.
        row.removeAllViews();
        // addText adds nothing for a null or empty name or text, so a post without text shows no
        // blank line.
        addText(row, post.getAuthorName(), null);
        addText(row, post.getContent(), null);
        for (Image image : post.getImages()) {
            ImageView view = new ImageView(context);
            // adjustViewBounds lets the view take its size from the picture's aspect ratio; the
            // placeholder shows until the load finishes.
            view.setAdjustViewBounds(true);
            ImageLoader2.with(context).load(image.url).placeholder(R.drawable.def_item_details).into(view);
            row.addView(view);
        }
        // Tapping the count line passes null for the comment and reply user, which the listener
        // takes as a comment on the post itself.
        addText(row, context.getString(R.string.mfeed_activity_detail_pic_comment_no, post.getCommentCount()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(post.getObjectId(), null, null, position);
            }
        });
        for (final Comment comment : post.getComments()) {
            // A null content becomes "", so a comment by Ann with no text reads "Ann: " rather
            // than "Ann: null", and the line is still added.
            addText(row, comment.getNickName() + ": " + (comment.getContent() == null ? "" : comment.getContent()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(post.getObjectId(), comment.getObjectId(), null, position);
                }
            });
            for (final Comment reply : comment.getReplys()) {
                // Without a replied-to nick name a reply reads like a comment; with one, the
                // string resource gets the reply author, the replied-to name and the text.
                String text = TextUtils.isEmpty(reply.getReplyNickName()) ? reply.getNickName() + ": " + (reply.getContent() == null ? "" : reply.getContent())
                        : context.getString(R.string.mfeed_comment_reply, reply.getNickName(), reply.getReplyNickName(), reply.getContent() == null ? "" : reply.getContent());
                addText(row, text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reply's author id goes in as replyUserId, so the answer stays in the
                        // same comment thread but is addressed to that reply's author.
                        listener.onItemClick(post.getObjectId(), comment.getObjectId(), reply.getAuthorId(), position);
                    }
                });
            }
        }
    }

    /**
     * A null onClick is passed for the author and text lines.
     */
    private void addText(LinearLayout row, String text, View.OnClickListener onClick) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(context);
        view.setText(text);
        // The padding values are raw pixels, so the spacing varies with screen density.
        view.setPadding(24, 8, 24, 8);
        view.setOnClickListener(onClick);
        row.addView(view);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
