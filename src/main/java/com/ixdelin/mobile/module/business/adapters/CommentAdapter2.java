package com.ixdelin.mobile.module.business.adapters;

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

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.CommentActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.models.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * One review row per product of an order: stars, words and photos (thumbnails from the bitmap
 * cache; "add photos" opens the picker of CommentActivity for that row).
 */
public class CommentAdapter2 extends BaseAdapter {
    private final Context context;
    private final List<ProductData> products;
    private final List<Comment> comments = new ArrayList<>();
    private final LruCache<String, Bitmap> bitmapCache;
    private EditText focusedEditText;

    public CommentAdapter2(Context context, List<ProductData> products, String billNum, LruCache<String, Bitmap> bitmapCache) {
        this.context = context;
        this.products = products;
        this.bitmapCache = bitmapCache;
        for (ProductData product : products) {
            Comment comment = new Comment();
            comment.setProductId(product.getId());
            comment.setBillNum(billNum);
            comment.setPics(new ArrayList<String>());
            comments.add(comment);
        }
    }

    /** The reviews to send, or null while a product has no stars yet. */
    public List<Comment> getComments() {
        for (Comment comment : comments) {
            if (comment.getScore() == 0) {
                return null;
            }
        }
        return comments;
    }

    /** The words box that has the focus, or null. */
    public EditText getFocusedEditText() {
        return focusedEditText;
    }

    /** The photos picked for a row. */
    public void updateImages(int position, ArrayList<String> paths) {
        comments.get(position).setPics(new ArrayList<>(paths));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_comment_product, parent, false);
        final Comment comment = comments.get(position);
        ((TextView) view.findViewById(R.id.comment_product_title)).setText(products.get(position).getTitle());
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
        content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
                ((CommentActivity) context).openImagePicker(position, new ArrayList<>(comment.getPics()));
            }
        });
        return view;
    }
}
