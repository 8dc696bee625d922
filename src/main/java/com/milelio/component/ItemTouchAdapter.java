/*
 * Callbacks for touch handling on RecyclerView items: one holder moved onto another, a holder's
 * touch selection changed, and a holder's view cleared.
 */
package com.milelio.component;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchAdapter {

    void onItemMoved(RecyclerView.ViewHolder src, RecyclerView.ViewHolder targt);

    void onTouchSelectedChanged(RecyclerView.ViewHolder viewHolder);

    void onTouchClearView(RecyclerView.ViewHolder viewHolder);
}
