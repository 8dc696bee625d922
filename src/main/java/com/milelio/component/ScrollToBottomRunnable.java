/*
 * When value parses as true through PatternUtils.parseBoolean, jumps the list's RecyclerView to
 * the last adapter position, item count minus one; with an empty adapter the position passed is
 * -1.
 */
package com.milelio.component;

import com.milelio.common.utils.PatternUtils;
import com.milelio.component.list.MaxUIList;

public class ScrollToBottomRunnable implements Runnable {
    public final MaxUIList list;
    public final Object value;

    public ScrollToBottomRunnable(MaxUIList list, Object value) {
        this.list = list;
        this.value = value;
    }

    @Override
    public void run() {
        if (PatternUtils.parseBoolean(value)) {
            list.recyclerView.scrollToPosition(list.adapter.getItemCount() - 1);
        }
    }
}
