/*
 * Keeps a picker host's vertical scroll offset in pixels, with items host.itemHeight tall.
 * scrollBy moves the offset and, unless the host is cyclic, clamps it. snapToItem animates to the
 * nearest item boundary. currentIndex maps the offset to an item. postIndexChange debounces
 * listener notices.
 */
package com.milelio.component;

import android.content.Context;
import android.view.VelocityTracker;
import android.widget.Scroller;

public class SnapScroller extends Scroller {

  public final GridCell host;
  public VelocityTracker velocityTracker;
  public int activePointerId = -1;
  public int currentOffset;
  public float scrollSpeed;
  public boolean snapping;

  public SnapScroller(Context context, GridCell picker) {
    super(context);
    host = picker;
  }

  public int lastIndex = -1;
  public Runnable snapRunnable;
  /**
   * 改变索引的监听
   */
  public GridCellListener itemChangedListener;

  public final boolean scrollBy(int y, boolean updateIndex) {
    int old = currentOffset;
    currentOffset += y;

    int itemHeight = host.itemHeight;
    //不循环的话，offset不允许超过上下边界
    if (!host.cyclic) {
      // For example, 5 items of 50 px give a bottom of 200, so an offset of 180 moved by 40 is
      // clamped to 200.
      int bottom = (host.getItemSize() - 1) * itemHeight;
      //滚超了就回弹

      if (currentOffset < 0) {
        currentOffset = 0;
      } else if (currentOffset > bottom) {
        currentOffset = bottom;
      }
    }

    // Returns false when clamping leaves the offset unchanged, so no index check is posted.
    if (currentOffset != old) {

      if (updateIndex) {
        postIndexChange();
      }
      return true;
    }

    return false;
  }

  //将偏移吸附到最近的item
  public void snapToItem() {
    int itemHeight = host.itemHeight;
    // Java's % keeps the sign of the offset, hence the negative branches; itemHeight must not be
    // zero. With 50 px items, 120 snaps to 100, 140 to 150, -30 to -50, and 0 needs no scroll.
    int remain = currentOffset % itemHeight;

    if (remain > 0 && remain < itemHeight / 2) {
      //向上吸附
      snapping = true;
      startScroll(0, currentOffset, 0, -remain, 400);
      host.invalidate();
    } else if (remain >= itemHeight / 2) {
      //向下吸附
      snapping = true;
      startScroll(0, currentOffset, 0, itemHeight - remain, 400);
      host.invalidate();
    } else if (remain < 0 && remain > -itemHeight / 2) {
      //向下吸附
      snapping = true;
      startScroll(0, currentOffset, 0, -remain, 400);
      host.invalidate();
    } else if (remain <= -itemHeight / 2) {
      //向上吸附
      snapping = true;
      startScroll(0, currentOffset, 0, -itemHeight - remain, 400);
      host.invalidate();
    }
  }

  public void postIndexChange() {
    if (snapRunnable == null) {
      snapRunnable = () -> {
        int currentIndex = currentIndex();
        if (lastIndex != currentIndex) {
          int previousIndex = lastIndex;
          lastIndex = currentIndex;
          if (itemChangedListener != null) {
            itemChangedListener.onCellChanged(host, previousIndex, currentIndex);
          }
        }
      };
    }

    if (host != null) {
      host.removeCallbacks(snapRunnable);
      // Reposting cancels the pending check, so a burst of scrolls notifies once, 100 ms after the
      // last. lastIndex starts at -1, so the first notice reports -1 as the previous index.
      host.postDelayed(snapRunnable, 100);
    }
  }

  //当前索引
  public int currentIndex() {
    int itemHeight = host.itemHeight;
    int offset = currentOffset;
    int size = host.getItemSize();
    if (size == 0) return -1;

    int halfRecordItemHeight = itemHeight / 2;

    // Rounds to the nearest item, with halves away from zero, then wraps into range. For example,
    // with 50 px items and 5 items, 130 gives 3, and -30 gives -1, which wraps to 4.
    int indexCount = offset < 0 ? (offset - halfRecordItemHeight) / itemHeight : (offset + halfRecordItemHeight) / itemHeight;
    indexCount %= size;

    if (indexCount < 0) {
      indexCount += size;
    }
    return indexCount;
  }
}
