/*
 * Renders a product's review section as one list: a header at position 0, one row per comment, and
 * a footer at the last position. Comment rows read comments at position - 1. The header shows a
 * count text chosen by reviewType and hides its arrow when there are no comments. Tapping the
 * header opens ReviewActivity with productId, but only when reviewCount is above zero; the
 * footer's button opens it unconditionally. setReviewCount rebinds everything, while setReviewType
 * does not notify, so it only shows up at the next bind.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ReviewActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.adapters.CircleImageAdapter;
import com.ixdelin.mobile.module.common.utils.StringFormatter;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.widget.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Its size alone decides the item count and the header arrow; reviewCount is kept separately
     * and need not equal it.
     */
    private List<Comment> comments;
    private String productId;
    /**
     * Formatted into the header title, and it gates the header click: zero means tapping the
     * header does nothing.
     */
    private int reviewCount;
    /**
     * Only the value 2 switches the header to the knowledge review string; every other value,
     * including the default 0, uses the ordinary review string.
     */
    private int reviewType;
    private Context context;

    public CommentAdapter(List<Comment> comments, String productId, int reviewCount, Context context) {
        this.comments = comments;
        this.productId = productId;
        this.reviewCount = reviewCount;
        this.context = context;
    }

    public void setReviewType(int reviewType) {
        this.reviewType = reviewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;
        // These three values are exactly what getItemViewType returns: 0 header, 1 comment row, 2
        // footer.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_product_comment_header, parent, false);
            viewHolder = new CommentHeaderViewHolder(itemView);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_review, parent, false);
            viewHolder = new CommentViewHolder(itemView);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_product_comment_footer, parent, false);
            viewHolder = new CommentFooterViewHolder(itemView);
        }
        // A viewType outside 0 to 2 leaves both locals null, so the tag is only set when a holder
        // was built.
        if (viewHolder != null) {
            itemView.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from position with the same mapping used at creation, which
        // is what makes the casts below match the holder classes.
        int type = getItemViewType(position);
        if (type == 0) {
            // With no comments the header is the only item, so the arrow pointing to more content
            // is hidden.
            if (comments.size() == 0) {
                ((CommentHeaderViewHolder) holder).commentArrow.setVisibility(View.GONE);
            } else {
                ((CommentHeaderViewHolder) holder).commentArrow.setVisibility(View.VISIBLE);
            }
            if (reviewType == 2) {
                ((CommentHeaderViewHolder) holder).reviewTitle.setText(String.format(context.getString(R.string.activity_detail_knowledge_review_count), reviewCount));
            } else {
                ((CommentHeaderViewHolder) holder).reviewTitle.setText(String.format(context.getString(R.string.activity_detail_review_count), reviewCount));
            }
        } else if (type == 2) {
            ((CommentFooterViewHolder) holder).reviewMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only the product id; the opened screen loads the full review list
                    // itself.
                    Intent intent = new Intent(context, ReviewActivity.class);
                    intent.putExtra("id", productId);
                    context.startActivity(intent);
                }
            });
        } else if (type == 1) {
            // For example, with 3 comments, positions 1 to 3 map to comments 0 to 2.
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            // Position 0 is the header
            final Comment comment = comments.get(position - 1);
            commentViewHolder.ratingBar.setRating(comment.getScore());
            if (comment.isAnonymous()) {
                // Anonymous reviewers are shown through StringFormatter.maskName rather than by
                // their raw name.
                commentViewHolder.userName.setText(StringFormatter.maskName(comment.getUserName()));
            } else {
                commentViewHolder.userName.setText(comment.getUserName());
            }
            commentViewHolder.content.setText(comment.getContent());
            // The preview is capped at two lines and ends with an ellipsis when longer.
            commentViewHolder.content.setMaxLines(2);
            commentViewHolder.content.setEllipsize(TextUtils.TruncateAt.END);
            // getCreatedAt is used as epoch milliseconds by Date(long), and the result is printed
            // to minute precision in the device's default time zone; a new formatter is built on
            // every bind.
            Date date = new Date(comment.getCreatedAt());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            commentViewHolder.reviewTime.setText(format.format(date));
            // TextUtils.isEmpty covers both null and "", and either one hides the attribute line.
            if (TextUtils.isEmpty(comment.getProCustomAttrInfo())) {
                commentViewHolder.customAttr.setVisibility(View.GONE);
            } else {
                commentViewHolder.customAttr.setVisibility(View.VISIBLE);
                commentViewHolder.customAttr.setText(comment.getProCustomAttrInfo());
            }
            // A null or empty picture list hides the grid; otherwise a fresh CircleImageAdapter is
            // attached on each bind.
            if (comment.getPics() == null || comment.getPics().size() == 0) {
                commentViewHolder.picsGrid.setVisibility(View.GONE);
            } else {
                commentViewHolder.picsGrid.setVisibility(View.VISIBLE);
                commentViewHolder.picsGrid.setAdapter(new CircleImageAdapter(context, comment.getPics(), 3));
                // The viewer receives the whole comment plus the tapped index, so it opens at that
                // picture.
                commentViewHolder.picsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, ImageSlideViewerActivity.class);
                        intent.putExtra("comment", comment);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                });
            }

            // A shop reply is wrapped in the text_business_reply format string; with no reply the
            // view is hidden, which also clears it on recycled rows.
            if (TextUtils.isEmpty(comment.getBusinessReply())){
                commentViewHolder.businessReply.setVisibility(View.GONE);
            } else {
                commentViewHolder.businessReply.setVisibility(View.VISIBLE);
                commentViewHolder.businessReply.setText(String.format(context.getString(R.string.text_business_reply),
                        comment.getBusinessReply()));
            }
        }
    }

    // Header, comments and footer; only the header when there are no comments
    @Override
    public int getItemCount() {
        return comments.size() > 0 ? comments.size() + 2 : 1;
    }

    /**
     * Example: with 3 comments getItemCount is 5, so position 0 is the header, 4 is the footer and
     * 1 to 3 are comments. With no comments the count is 1; the position 0 check comes first, so
     * that single item is the header and no footer ever appears.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    /**
     * Uses a full notifyDataSetChanged so the header title and the click gate read the new count.
     */
    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
        notifyDataSetChanged();
    }

    /**
     * Static, since it only caches the comment row's child views for onBindViewHolder.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView userName;
        private TextView content;
        private TextView reviewTime;
        private RatingBar ratingBar;
        private TextView customAttr;
        private NoScrollGridView picsGrid;
        private TextView businessReply;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
            userName = (TextView) itemView.findViewById(R.id.username);
            content = (TextView) itemView.findViewById(R.id.content);
            reviewTime = (TextView) itemView.findViewById(R.id.review_time);
            customAttr = (TextView) itemView.findViewById(R.id.custom_attr);
            picsGrid = (NoScrollGridView) itemView.findViewById(R.id.item_comment_pics);
            businessReply = (TextView) itemView.findViewById(R.id.tv_business_comment);
        }
    }

    /**
     * An inner class; its button listener is attached in onBindViewHolder, not here.
     */
    public class CommentFooterViewHolder extends RecyclerView.ViewHolder {
        private Button reviewMoreButton;

        public CommentFooterViewHolder(View itemView) {
            super(itemView);
            reviewMoreButton = (Button) itemView.findViewById(R.id.review_more);
        }
    }

    /**
     * Inner rather than static, so its click listener reads the adapter's current context,
     * reviewCount and productId at the moment of the click, not when the holder was created.
     */
    public class CommentHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView reviewTitle;
        ImageView commentArrow;

        public CommentHeaderViewHolder(View itemView) {
            super(itemView);
            reviewTitle = (TextView) itemView.findViewById(R.id.review_title);
            commentArrow = (ImageView) itemView.findViewById(R.id.comment_arrow);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check runs at click time, so a later setReviewCount turns the header tap
                    // on or off for holders that already exist.
                    if (context != null && reviewCount > 0) {
                        Intent intent = new Intent(context, ReviewActivity.class);
                        intent.putExtra("id", productId);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
