package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.activities.CommentActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * One review row per booking: the booked item's stars, words and photos (thumbnails from the
 * bitmap cache; "add photos" opens the picker of CommentActivity for that row).
 */
public class ReserveCommentAdapter extends BaseAdapter {
    private final Context context;
    private final List<ReserveOrder> orders;
    private final List<Comment> comments = new ArrayList<>();
    private final LruCache<String, Bitmap> bitmapCache;

    public ReserveCommentAdapter(Context context, List<ReserveOrder> orders, String billNum, LruCache<String, Bitmap> bitmapCache) {
        this.context = context;
        this.orders = orders;
        this.bitmapCache = bitmapCache;
        for (ReserveOrder order : orders) {
            Comment comment = new Comment();
            comment.setReserveId(order.getReserveId());
            comment.setBillNum(billNum);
            comment.setPics(new ArrayList<String>());
            comments.add(comment);
        }
    }

    /** The reviews to send, or null while a booking has no stars yet. */
    public List<Comment> getComments() {
        for (Comment comment : comments) {
            if (comment.getScore() == 0) {
                return null;
            }
        }
        return comments;
    }

    /** The photos picked for a row. */
    public void updateImages(int position, ArrayList<String> paths) {
        comments.get(position).setPics(new ArrayList<>(paths));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_comment_product, parent, false);
        final Comment comment = comments.get(position);
        ((TextView) view.findViewById(R.id.comment_product_title)).setText(orders.get(position).getReserveName());
        RatingBar rating = view.findViewById(R.id.comment_product_rating);
        rating.setRating(comment.getScore());
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float stars, boolean fromUser) {
                comment.setScore(stars);
            }
        });
        EditText content = view.findViewById(R.id.comment_product_content);
        content.setText(comment.getContent());
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                comment.setContent(s.toString());
            }
        });
        LinearLayout images = view.findViewById(R.id.comment_product_images);
        for (String path : comment.getPics()) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmapCache.get(path));
            images.addView(image, new LinearLayout.LayoutParams(120, 120));
        }
        view.findViewById(R.id.comment_product_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CommentActivity) context).pickImages(position, new ArrayList<>(comment.getPics()));
            }
        });
        return view;
    }
}
