/*
 * Fills every row the same way: a vertical LinearLayout is emptied and refilled with plain text
 * views by Holder.add, so one view type serves the header, the count and the comments. The
 * position decides the content, with comments offset by the two fixed rows. Only comment and reply
 * lines get click listeners, and their taps go to the ReplyListener.
 */
package com.ixdelin.mobile.module.feed.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.PostDetail;

/**
 * The rows under a post's pictures: row 0 the post (author, text, place, and with showCounts its
 * like and favorite counts), row 1 the comment count, then one row per comment with its replies.
 * Tapping a comment or a reply answers it.
 */
public class PostDetailAdapter extends RecyclerView.Adapter<PostDetailAdapter.Holder> {

    public interface ReplyListener {
        /** userId is the author of the reply answered, null when the comment itself is. */
        void onReply(String commentId, String userId);
    }

    private final Context context;
    private final PostDetail post;
    private final boolean showCounts;
    private final ReplyListener replyListener;

    public PostDetailAdapter(Context context, PostDetail post, boolean showCounts, ReplyListener replyListener) {
        this.context = context;
        this.post = post;
        this.showCounts = showCounts;
        this.replyListener = replyListener;
    }

    @Override
    public int getItemCount() {
        // Two fixed rows plus the comments, so 3 comments give 5 rows.
        return post.getComments().size() + 2;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Recycled rows keep their old lines, so each bind starts from an empty row.
        holder.row.removeAllViews();
        if (position == 0) {
            // add skips empty fields, so a post without a title or address shows no blank line.
            holder.add(post.getAuthorName(), null);
            holder.add(post.getTitle(), null);
            holder.add(post.getContent(), null);
            holder.add(post.getAddress(), null);
            if (showCounts) {
                // The counts string takes the like count first, then the favorite count.
                holder.add(context.getString(R.string.mfeed_post_counts, post.getLikeCount(), post.getFavoriteCount()), null);
            }
        } else if (position == 1) {
            // Shows the comment count stored on the post, not the size of the comment list.
            holder.add(context.getString(R.string.mfeed_activity_detail_pic_comment_no, post.getCommentCount()), null);
        } else {
            // Subtracts the two fixed rows: position 4 shows the comment at index 2.
            final Comment comment = post.getComments().get(position - 2);
            holder.add(comment.getNickName() + ": " + (comment.getContent() == null ? "" : comment.getContent()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyListener.onReply(comment.getObjectId(), null);
                }
            });
            for (final Comment reply : comment.getReplys()) {
                // Uses the same line format as CommentAdapter: replies that name whom they answer
                // use the reply string, and the others read "author: content".
                String text = TextUtils.isEmpty(reply.getReplyNickName()) ? reply.getNickName() + ": " + (reply.getContent() == null ? "" : reply.getContent())
                        : context.getString(R.string.mfeed_comment_reply, reply.getNickName(), reply.getReplyNickName(), reply.getContent() == null ? "" : reply.getContent());
                holder.add(text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the parent comment's id with the reply's author, so the answer
                        // stays in the same thread.
                        replyListener.onReply(comment.getObjectId(), reply.getAuthorId());
                    }
                });
            }
        }
    }

    /**
     * Also used by CommentAdapter; row is the whole item view.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout row;

        Holder(LinearLayout row) {
            super(row);
            this.row = row;
        }

        void add(String text, View.OnClickListener listener) {
            // Null or empty text adds no line at all.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            TextView view = new TextView(row.getContext());
            view.setText(text);
            // The padding is in pixels, not dp, so it looks smaller on denser screens.
            view.setPadding(24, 8, 24, 8);
            view.setOnClickListener(listener);
            row.addView(view);
        }
    }
}
