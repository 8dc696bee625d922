/*
 * Enables or disables the list's load-more gesture to match whatever hasLoadMore reports at run
 * time.
 */
package com.milelio.component;

import com.milelio.component.list.MaxUIList;

public class LoadMoreRunnable2 implements Runnable {
	public final MaxUIList list;

	public LoadMoreRunnable2(MaxUIList list) {
		this.list = list;
	}

	@Override
	public void run() {
		this.list.refreshLayout.setEnableLoadMore(this.list.hasLoadMore());
	}
}
