/*
 * Wraps a RecyclerView in a FrameLayout and attaches an ItemTouchHelper whose callback turns
 * long-press drags into calls to moveItem, which reorders the adapter's list in place and notifies
 * the adapter. The field dragFrom links the stages of a drag: it is set when a drag starts, read
 * when the drag is cleared to report the start and end positions, then reset to -1 so moveItem can
 * tell a touch drag from a direct call. The three drag flags are read on each gesture, so a change
 * takes effect at the next drag.
 */
package com.ixdelin.mobile.module.common.widget.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * A list whose items can be reordered by dragging them (after a long press) while dragging is
 * enabled. The adapter holds the items; a drop moves the item in the adapter's list.
 */
public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragEnded(int oldPosition, int newPosition);

        void onItemDragging(int position, float x, float y);
    }

    /** An adapter whose items the list reorders. */
    public abstract static class DragItemAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        /**
         * Must return the adapter's own backing list, and one that supports set, because moveItem
         * swaps elements in it directly.
         */
        public abstract List<T> getItemList();
    }

    private final RecyclerView recyclerView;
    private DragItemAdapter<?, ?> adapter;
    private DragListListener listener;
    private boolean dragEnabled = true;
    private boolean canDragHorizontally;
    private boolean canNotDragAboveTopItem;
    private View customDragItem;
    /**
     * Holds -1 while no touch drag is in progress.
     */
    private int dragFrom = -1;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
                // Only drag directions are set; the swipe flags are 0, so swiping is off.
                int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                if (canDragHorizontally) {
                    flags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
                // With pinning on, the item at position 0 gets no drag flags, so it cannot be
                // picked up.
                boolean pinned = canNotDragAboveTopItem && holder.getAdapterPosition() == 0;
                return makeMovementFlags(dragEnabled && !pinned ? flags : 0, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // ItemTouchHelper moves the dragged view only when this returns true, so a move
                // that moveItem refuses leaves the item where it is.
                return moveItem(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return dragEnabled;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int state) {
                super.onSelectedChanged(holder, state);
                // When a drag ends this is called with the idle state and a null holder, so only
                // the start of a drag is recorded here.
                if (state == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                    dragFrom = holder.getAdapterPosition();
                    if (listener != null) {
                        listener.onItemDragStarted(dragFrom);
                    }
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder, float dX, float dY, int state, boolean active) {
                super.onChildDraw(c, rv, holder, dX, dY, state, active);
                if (active && listener != null) {
                    listener.onItemDragging(holder.getAdapterPosition(), holder.itemView.getX(), holder.itemView.getY());
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                // The holder's current adapter position is where the item was dropped; a clear
                // with no recorded start reports nothing.
                if (dragFrom >= 0 && listener != null) {
                    listener.onItemDragEnded(dragFrom, holder.getAdapterPosition());
                }
                dragFrom = -1;
            }
        }).attachToRecyclerView(recyclerView);
    }

    /** Moves the item at from to position to, as a drop does; the top item stays when pinned. */
    public boolean moveItem(int from, int to) {
        // Refusing a from or a to of 0 under pinning keeps the top item in its slot and keeps
        // every other item out of it.
        if (adapter == null || from < 0 || to < 0 || (canNotDragAboveTopItem && (to == 0 || from == 0))) {
            return false;
        }
        List<?> items = adapter.getItemList();
        // Adjacent swaps carry the item to its target and shift the items between by one: moving
        // from 1 to 3 turns A,B,C,D into A,C,B,D and then A,C,D,B.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        // A move made outside a touch drag is reported as ended at once; during a drag, the report
        // waits for clearView.
        if (dragFrom < 0 && listener != null) {
            listener.onItemDragEnded(from, to);
        }
        return true;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // The RecyclerView lays out nothing until a layout manager is set.
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(DragItemAdapter<?, ?> adapter, boolean hasFixedItemSize) {
        // The adapter is also kept here because moveItem needs its item list; until this is
        // called, moveItem returns false.
        this.adapter = adapter;
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    public void setCanNotDragAboveTopItem(boolean canNotDragAboveTopItem) {
        this.canNotDragAboveTopItem = canNotDragAboveTopItem;
    }

    /** A view to draw in place of the dragged item; null drags the item's own view. */
    public void setCustomDragItem(View customDragItem) {
        this.customDragItem = customDragItem;
    }

    public void setDragListListener(DragListListener listener) {
        this.listener = listener;
    }
}
