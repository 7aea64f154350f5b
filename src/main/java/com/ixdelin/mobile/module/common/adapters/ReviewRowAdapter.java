/*
 * Keeps one Comment per item and binds each to a review row with a rating bar, a text box and
 * photo thumbnails. The constructor creates the comments up front, in item order, with the bill
 * number and an empty photo list, and subclasses name the reviewed item through setReviewed. Row
 * widgets then write straight into the comment of their position. Photo picking goes out through
 * pickImages and the chosen paths come back through updateImages, which redraws the rows.
 * getComments hands the list out only when every row has a nonzero score.
 */
package com.ixdelin.mobile.module.common.adapters;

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

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * One review row per reviewed thing (a product of an order, a booking): stars, words and photos
 * (thumbnails from the bitmap cache; "add photos" asks the screen's picker for that row).
 */
public abstract class ReviewRowAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final List<T> items;
    /**
     * Parallel to items: comments.get(i) belongs to items.get(i); built once, so items added to
     * the list later have no comment.
     */
    private final List<Comment> comments = new ArrayList<>();
    /**
     * Keyed by photo path; a path missing from the cache gives a null bitmap and an empty
     * thumbnail.
     */
    private final LruCache<String, Bitmap> bitmapCache;
    /**
     * The last text box that gained focus, cleared when that box loses it.
     */
    private EditText focusedEditText;

    protected ReviewRowAdapter(Context context, List<T> items, String billNum, LruCache<String, Bitmap> bitmapCache) {
        this.context = context;
        this.items = items;
        this.bitmapCache = bitmapCache;
        for (T item : items) {
            Comment comment = new Comment();
            // Called from this constructor, before a subclass's own fields are assigned, so
            // implementations can rely only on the comment and the item.
            setReviewed(comment, item);
            comment.setBillNum(billNum);
            comment.setPics(new ArrayList<String>());
            comments.add(comment);
        }
    }

    /** Names the reviewed thing in its review. */
    protected abstract void setReviewed(Comment comment, T item);

    protected abstract String getTitle(T item);

    /** Opens the screen's photo picker for a row, with the photos it has. */
    protected abstract void pickImages(int position, ArrayList<String> pics);

    /** The reviews to send, or null while a row has no stars yet. */
    public List<Comment> getComments() {
        for (Comment comment : comments) {
            // Score 0 means no stars given; a single unrated row makes the whole result null.
            if (comment.getScore() == 0) {
                return null;
            }
        }
        // The live list is returned, so later edits in the rows change it too.
        return comments;
    }

    /** The words box that has the focus, or null. */
    public EditText getFocusedEditText() {
        return focusedEditText;
    }

    /** The photos picked for a row. */
    public void updateImages(int position, ArrayList<String> paths) {
        // The paths are copied, so later changes to the caller's list do not reach the comment.
        comments.get(position).setPics(new ArrayList<>(paths));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used, so each row's
        // listeners belong only to the comment of its own position.
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_comment_product, parent, false);
        final Comment comment = comments.get(position);
        ((TextView) view.findViewById(R.id.comment_product_title)).setText(getTitle(items.get(position)));
        RatingBar rating = view.findViewById(R.id.comment_product_rating);
        rating.setRating(comment.getScore());
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float stars, boolean fromUser) {
                // Stored as given, including fractional stars.
                comment.setScore(stars);
            }
        });
        EditText content = view.findViewById(R.id.comment_product_content);
        content.setText(comment.getContent());
        content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus records this box; losing it clears the field only if this box is
                // the one recorded, so a late focus loss cannot wipe the box that took over.
                focusedEditText = hasFocus ? (EditText) v : focusedEditText == v ? null : focusedEditText;
            }
        });
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is saved at once, so the text survives the row being rebuilt by
                // notifyDataSetChanged.
                comment.setContent(s.toString());
            }
        });
        LinearLayout images = view.findViewById(R.id.comment_product_images);
        for (String path : comment.getPics()) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmapCache.get(path));
            // 120 by 120 in pixels, not dp.
            images.addView(image, new LinearLayout.LayoutParams(120, 120));
        }
        view.findViewById(R.id.comment_product_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets a copy of the current paths; its result comes back through
                // updateImages for this position.
                pickImages(position, new ArrayList<>(comment.getPics()));
            }
        });
        return view;
    }
}
