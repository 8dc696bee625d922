/*
 * Scrolls the list so that the marked child lands at the list's leading edge. The child's distance
 * from the marker column's top (or left) is measured on screen and turned into a
 * scrollToPositionWithOffset call.
 */
package com.milelio.component.list;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milelio.core.Component;
import com.milelio.layout.FlexboxLayout;

public class ScrollToPositionRunnable implements Runnable {

	public final ScrollToCreatedCallback callback;
	public final Component component;

	public ScrollToPositionRunnable(ScrollToCreatedCallback callback, Component component) {
		this.callback = callback;
		this.component = component;
	}

	@Override
	public void run() {
		int[] markLocations = new int[2];
		((FlexboxLayout) callback.list.markerColumn.getView()).getLocationOnScreen(markLocations);

		int[] componentLocations = new int[2];
		component.getView().getLocationOnScreen(componentLocations);

		if (callback.list.recyclerView.getLayoutManager() != null) {
			int finalPosition = Math.min(callback.position + 1, callback.list.itemCount - 1);
			int offset = 0;
			if (callback.list.getListOrientation() == RecyclerView.VERTICAL) {
				// The child's distance from the start of the marker item along the scroll axis.
				offset = componentLocations[1] - markLocations[1];
			} else if (callback.list.getListOrientation() == RecyclerView.HORIZONTAL) {
				offset = componentLocations[0] - markLocations[0];
			}
			// Grid lists, and the last item, are scrolled to the item itself, with the item moved
			// back by the child's distance so the child is at the edge.
			if (callback.list.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
				((LinearLayoutManager) callback.list.recyclerView.getLayoutManager()).scrollToPositionWithOffset(callback.position, -offset);
			} else if (callback.position == callback.list.itemCount - 1) {
				((LinearLayoutManager) callback.list.recyclerView.getLayoutManager()).scrollToPositionWithOffset(finalPosition, -offset);
			} else {
				// Otherwise the list is anchored on the next item. With a 200px marker and the
				// child at 50px, the next item is placed at 150px, so the item starts at -50 and
				// the child sits at the edge.
				if (callback.list.getListOrientation() == RecyclerView.VERTICAL) {
					offset = ((FlexboxLayout) callback.list.markerColumn.getView()).getMeasuredHeight() - offset;
				} else if (callback.list.getListOrientation() == RecyclerView.HORIZONTAL) {
					offset = ((FlexboxLayout) callback.list.markerColumn.getView()).getMeasuredWidth() - offset;
				}
				((LinearLayoutManager) callback.list.recyclerView.getLayoutManager()).scrollToPositionWithOffset(finalPosition, offset);
			}
		}
	}
}
