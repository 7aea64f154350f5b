/*
 * Builds each comment as a vertical row of text views made in code, using PostDetailAdapter's
 * holder, with one line for the comment and one for each reply. Taps go to the ReplyListener along
 * with the parent comment's id.
 */
package com.ixdelin.mobile.module.feed.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.models.Comment;

import java.util.List;

/**
 * Comments of a post, each with its replies; tapping one answers it.
 */
public class CommentAdapter extends RecyclerView.Adapter<PostDetailAdapter.Holder> {

    private final Context context;
    private final List<Comment> comments;
    /**
     * Receives every tap, as the comment's id plus either null or the reply's author id.
     */
    private final PostDetailAdapter.ReplyListener replyListener;

    public CommentAdapter(Context context, List<Comment> comments, PostDetailAdapter.ReplyListener replyListener) {
        this.context = context;
        this.comments = comments;
        this.replyListener = replyListener;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public PostDetailAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // The width fills the list, and the height wraps the lines added at bind time.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PostDetailAdapter.Holder(row);
    }

    @Override
    public void onBindViewHolder(PostDetailAdapter.Holder holder, int position) {
        // A recycled row still holds the previous comment's lines, so they are cleared first.
        holder.row.removeAllViews();
        final Comment comment = comments.get(position);
        // A null content prints as empty text after the nickname.
        holder.add(comment.getNickName() + ": " + (comment.getContent() == null ? "" : comment.getContent()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReply(comment.getObjectId(), null);
            }
        });
        for (final Comment reply : comment.getReplys()) {
            // A reply that names whom it answers uses the reply string with the author, the
            // answered name and the content; any other reply reads "author: content" like a
            // comment.
            String text = TextUtils.isEmpty(reply.getReplyNickName()) ? reply.getNickName() + ": " + (reply.getContent() == null ? "" : reply.getContent())
                    : context.getString(R.string.mfeed_comment_reply, reply.getNickName(), reply.getReplyNickName(), reply.getContent() == null ? "" : reply.getContent());
            holder.add(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the parent comment's id, so the answer goes into the same thread, aimed
                    // at the reply's author.
                    replyListener.onReply(comment.getObjectId(), reply.getAuthorId());
                }
            });
        }
    }
}
