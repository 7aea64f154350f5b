/*
 * Fills in the product hooks of ReviewRowAdapter for an order's products. A comment is tied to its
 * product by id, and each row's title is the product title. Image picking goes to the host
 * CommentActivity with the row position and the current picture list.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.ixdelin.mobile.module.business.activities.CommentActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.adapters.ReviewRowAdapter;
import com.ixdelin.mobile.module.common.models.Comment;

import java.util.ArrayList;
import java.util.List;

/** One review row per product of an order. */
public class CommentAdapter2 extends ReviewRowAdapter<ProductData> {

    public CommentAdapter2(Context context, List<ProductData> products, String billNum, LruCache<String, Bitmap> bitmapCache) {
        super(context, products, billNum, bitmapCache);
    }

    @Override
    protected void setReviewed(Comment comment, ProductData product) {
        comment.setProductId(product.getId());
    }

    @Override
    protected String getTitle(ProductData product) {
        return product.getTitle();
    }

    /**
     * The adapter's context must be a CommentActivity, otherwise this cast throws
     * ClassCastException.
     */
    @Override
    protected void pickImages(int position, ArrayList<String> pics) {
        ((CommentActivity) context).openImagePicker(position, pics);
    }
}
