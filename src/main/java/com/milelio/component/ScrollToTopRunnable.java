/*
 * When value parses as true through PatternUtils.parseBoolean, jumps the list's RecyclerView to
 * position 0; any other value leaves the scroll position unchanged.
 */
package com.milelio.component;

import com.milelio.common.utils.PatternUtils;
import com.milelio.component.list.MaxUIList;

public class ScrollToTopRunnable implements Runnable {
    public final MaxUIList list;
    public final Object value;

    public ScrollToTopRunnable(MaxUIList list, Object value) {
        this.list = list;
        this.value = value;
    }

    @Override
    public void run() {
        if (PatternUtils.parseBoolean(value)) {
            list.recyclerView.scrollToPosition(0);
        }
    }
}
