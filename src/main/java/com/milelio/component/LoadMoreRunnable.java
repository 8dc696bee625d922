/*
 * When run, switches load-more on the list's refresh layout on or off, depending on whether the
 * list reports more to load.
 */
package com.milelio.component;

import com.milelio.component.list.MaxUIList;

public class LoadMoreRunnable implements Runnable {
  public final MaxUIList list;

  public LoadMoreRunnable(MaxUIList list) {
    this.list = list;
  }

  @Override
  public void run() {
    list.refreshLayout.setEnableLoadMore(list.hasLoadMore());
  }
}
