/*
 * Renders comments as single-line text rows in simple_list_item_1, choosing a plain or a reply
 * format per comment. The moment's author comes from the host given to the constructor or, when
 * that is null, from each comment's own host user. When the context is MyMessageActivity, a row
 * tap calls its showCommentDialog with the row's position.
 */
package com.ixdelin.mobile.module.circle.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.activities.MyMessageActivity;
import com.ixdelin.mobile.module.circle.models.Comment;
import com.ixdelin.mobile.module.circle.models.User;

import java.util.List;

/**
 * Comments, one a row: "writer: text", or "writer to addressee: text" when it answers someone
 * other than the moment's author. In the messages screen a tap on a row answers that comment.
 */
public class CommentAdapter extends BaseAdapter {

    private final Context context;
    private final List<Comment> comments;
    /**
     * The moment's author shared by every row; null makes each comment supply its own.
     */
    private final User host;

    public CommentAdapter(Context context, List<Comment> comments) {
        this(context, comments, null);
    }

    public CommentAdapter(Context context, List<Comment> comments, User host) {
        this.context = context;
        this.comments = comments;
        this.host = host;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row as a TextView; inflating with a null parent is fine here because
        // simple_list_item_1 is a single TextView.
        TextView view = convertView != null ? (TextView) convertView
                : (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        Comment comment = comments.get(position);
        User to = comment.getToUser();
        User author = host != null ? host : comment.getHostUser();
        // Reply format only when the addressee has an id that differs from the author's: to "u2",
        // author "u1" gives the reply text; to "u1" gives the plain text; no addressee or an empty
        // id also gives plain; a null author with an addressee id gives reply.
        boolean answer = to != null && !TextUtils.isEmpty(to.getId()) && (author == null || !to.getId().equals(author.getId()));
        view.setText(answer ? context.getString(R.string.mcircle_comment_reply, name(comment.getUser()), name(to), comment.getContent())
                : context.getString(R.string.mcircle_comment, name(comment.getUser()), comment.getContent()));
        // All rows share one context, so either every row gets a tap listener or none does.
        if (context instanceof MyMessageActivity) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyMessageActivity) context).showCommentDialog(position);
                }
            });
        }
        return view;
    }

    /**
     * A missing user or empty nickname falls back to the no-name text, so the format strings never
     * get null names.
     */
    private String name(User user) {
        return user == null || TextUtils.isEmpty(user.getNickname()) ? context.getString(R.string.activity_circle_no_name) : user.getNickname();
    }
}
