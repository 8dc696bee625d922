/*
 * Connects ItemTouchHelper drag events to an ItemTouchAdapter and to a MaxUIList. During a drag,
 * onMove forwards each step to the adapter and tracks the start position and the latest target. On
 * drop, clearView notifies the adapter, reports the overall move once, and resets both positions
 * for the next drag.
 */
package com.milelio.component;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.milelio.component.list.MaxUIList;

/**
 * Drag-sort of a List: while dragEnabled, a long press lifts an item and dragging moves it; on
 * drop the list's onSorted gets the item's old and new index.
 */
public class ListItemTouchCallback extends ItemTouchHelper.Callback {

    public final ItemTouchAdapter adapter;
    public MaxUIList list;
    /**
     * False by default, so long-press drag and movement flags both stay off until it is set to
     * true.
     */
    public boolean dragEnabled;
    public int fromPosition = RecyclerView.NO_POSITION;
    public int toPosition = RecyclerView.NO_POSITION;

    public ListItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!dragEnabled) {
            return 0;
        }
        // Swipe flags are 0, so items can be dragged in any direction but never swiped.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Only the first onMove of a drag records the start: dragging an item from 2 past 3 to 4
        // calls onMove twice, fromPosition stays 2 and toPosition ends at 4.
        if (fromPosition == RecyclerView.NO_POSITION) {
            fromPosition = viewHolder.getBindingAdapterPosition();
        }
        toPosition = target.getBindingAdapterPosition();
        adapter.onItemMoved(viewHolder, target);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // When a drag ends, the state becomes idle with a null holder; that call is skipped, and
        // clearView handles the end.
        if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            adapter.onTouchSelectedChanged(viewHolder);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.onTouchClearView(viewHolder);
        // Dropping an item back where it started gives equal positions and reports nothing;
        // otherwise the list's callback gets null, then the old and new index.
        if (fromPosition != RecyclerView.NO_POSITION && fromPosition != toPosition
                && list != null && list.itemCallback != null) {
            list.itemCallback.call(null, fromPosition, toPosition);
        }
        fromPosition = RecyclerView.NO_POSITION;
        toPosition = RecyclerView.NO_POSITION;
    }
}
