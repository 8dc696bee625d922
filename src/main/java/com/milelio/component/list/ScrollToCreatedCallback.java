/*
 * When the marker copy of an item has been created, finds the child with the requested id in the
 * marker column and schedules ScrollToPositionRunnable after 100 ms, which gives the marker time
 * to be laid out before it is measured.
 */
package com.milelio.component.list;

import android.util.Log;
import android.view.View;

import com.milelio.core.Component;
import com.milelio.core.ui.MaxElementManager;

public class ScrollToCreatedCallback implements MaxElementManager.ComponentCreated {
	public final MaxUIList list;
	public final String itemId;
	public final int position;

	public ScrollToCreatedCallback(MaxUIList list, String itemId, int position) {
		this.list = list;
		this.itemId = itemId;
		this.position = position;
	}

	@Override
	public void onCreateBefore(Component<? extends View> component) {

	}

	@Override
	public void onCreated(Component<? extends View> component) {
	}

	@Override
	public void onCreatedDone(Component<? extends View> component) {
		try {
			// If no child has the id, the null result throws; the exception is caught and only
			// logged, so no scroll happens.
			Component componentTarget = list.markerColumn.findComponentById(itemId);
			componentTarget.getView().postDelayed(new ScrollToPositionRunnable(this, componentTarget), 100);
		} catch (Exception e) {
			Log.e("onCreatedDone", "onCreatedDone error");
			e.printStackTrace();
		}
	}
}
