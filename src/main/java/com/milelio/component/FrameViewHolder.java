/*
 * A RecyclerView view holder whose item view must be a FrameLayout; it adds no state of its own.
 */
package com.milelio.component;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class FrameViewHolder extends RecyclerView.ViewHolder {

    public FrameViewHolder(FrameLayout itemView) {
        super(itemView);
    }
}
