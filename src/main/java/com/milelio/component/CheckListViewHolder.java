/*
 * Holds references to one row's flexbox, its check box and its operation strip; CheckListAdapter
 * sets these after construction, and operateLayout stays null when no strip is built.
 */
package com.milelio.component;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.checkbox.MaxUICheckBoxButtonDsl;

public class CheckListViewHolder extends RecyclerView.ViewHolder {
    public MaxUIFlexbox rowLayout;
    public MaxUICheckBoxButtonDsl checkBox;
    public MaxUIFlexbox operateLayout;

    public CheckListViewHolder(View itemView) {
        super(itemView);
    }
}
