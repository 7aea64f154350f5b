/*
 * Fits ReviewRowAdapter to bookings. Each row is one ReserveOrder titled with the booked item's
 * name, and a filled-in Comment is tied to that booking's reserve id. Picking pictures is handed
 * on to the hosting CommentActivity.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.ixdelin.mobile.module.common.adapters.ReviewRowAdapter;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.reverse.activities.CommentActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.util.ArrayList;
import java.util.List;

/** One review row per booking: the booked item. */
public class ReserveCommentAdapter extends ReviewRowAdapter<ReserveOrder> {

    public ReserveCommentAdapter(Context context, List<ReserveOrder> orders, String billNum, LruCache<String, Bitmap> bitmapCache) {
        super(context, orders, billNum, bitmapCache);
    }

    @Override
    protected void setReviewed(Comment comment, ReserveOrder order) {
        // The review is linked by the booked item's reserve id, not by the booking's own id.
        comment.setReserveId(order.getReserveId());
    }

    @Override
    protected String getTitle(ReserveOrder order) {
        return order.getReserveName();
    }

    /**
     * The context is cast to CommentActivity, so this adapter has to be built with that activity
     * as its context, or picking images throws ClassCastException.
     */
    @Override
    protected void pickImages(int position, ArrayList<String> pics) {
        ((CommentActivity) context).pickImages(position, pics);
    }
}
