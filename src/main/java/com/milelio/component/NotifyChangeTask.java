/*
 * Runnable that tells a list's adapter which row changed, mirroring positions when the list is
 * reversed.
 */
package com.milelio.component;

import com.milelio.component.list.MaxUIList;

public class NotifyChangeTask implements Runnable {

    public final MaxUIList list;
    public final int position;

    public final int count;

    public NotifyChangeTask(MaxUIList list, int position, int count) {
        this.list = list;
        this.position = position;
        this.count = count;
    }

    @Override
    public void run() {
        // A call for the last position while the count differs from the list's known count is
        // treated as an append: the adapter count grows and an insert is announced. Otherwise the
        // row is only refreshed. In a reversed list with count 5, position 4 maps to adapter index
        // 0.
        if (position == count - 1 && list.itemCount != count) {
            list.adapter.setCount(count);
            if (list.reverse) {
                list.adapter.notifyItemInserted(count - 1 - position);
            } else {
                // Non-reversed lists notify at the index of the last item.
                list.adapter.notifyItemInserted(position);
            }
            list.itemCount = count;
        } else {
            // 用于优化刷新, 局部更新, payload 不为空
            if (list.reverse) {
                list.adapter.notifyItemChanged(count - 1 - position, new Object());
            } else {
                list.adapter.notifyItemChanged(position, new Object());
            }
        }
    }
}
