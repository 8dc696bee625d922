/*
 * RecyclerView that decides on each touch whether its ancestors may intercept the gesture, so it
 * can sit inside other scrolling containers. On a press it blocks interception up the whole parent
 * chain when its LinearLayoutManager can scroll along its orientation. While the finger moves, it
 * lifts that block when travel runs across the list, or when the list is already at its edge in
 * the travel direction. It also records the decorations and listeners added through it, so
 * clearListeners can detach them together, and onTouchEvent refuses a press on a list that cannot
 * scroll unless dragging is enabled.
 */
package com.milelio.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定滑动方向，解决嵌套时滑动冲突问题
 */
public class ScrollConflictRecyclerView extends RecyclerView {

    /**
     * Touch position at ACTION_DOWN; ACTION_MOVE measures travel in pixels from this point.
     */
    public float downX = 0;
    public float downY = 0;
    /**
     * Reset to -1 on up or cancel. It is only recomputed while travel stays under 100 px on both
     * axes, so once the finger goes farther it keeps the earlier classification.
     */
    public int scrollDirection = -1; // 0 竖向、 1 横向

    /**
     * Created lazily on the first add through the overridden add methods; clearListeners walks
     * these lists to detach each entry.
     */
    public List<Object> itemDecorations;
    public List<Object> itemTouchListeners;
    public List<Object> attachStateListeners;

    /**
     * When true, onTouchEvent passes every event straight to RecyclerView and skips the refusal of
     * presses on a list that cannot scroll.
     */
    public boolean dragEnabled = false;

    public void setmId(String id){

    }
    public ScrollConflictRecyclerView(Context context) {
        super(context);
        ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Walks getParent() up to the root and passes the flag to each ancestor in turn.
     */
    public void requestParentDisallow(boolean flag) {
        ViewParent parent = getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(flag);
            parent = parent.getParent();
        }
    }

    /**
     * This and the other two add overrides register with RecyclerView first and then record the
     * object, so clearListeners can remove it later.
     */
    @Override
    public void addItemDecoration(ItemDecoration decor, int index) {
        super.addItemDecoration(decor, index);
        if (itemDecorations == null) {
            itemDecorations = new ArrayList<>();
        }
        itemDecorations.add(decor);
    }

    @Override
    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        super.addOnChildAttachStateChangeListener(listener);
        if (attachStateListeners == null) {
            attachStateListeners = new ArrayList<>();
        }
        attachStateListeners.add(listener);
    }

    @Override
    public void addOnItemTouchListener(OnItemTouchListener listener) {
        super.addOnItemTouchListener(listener);
        if (itemTouchListeners == null) {
            itemTouchListeners = new ArrayList<>();
        }
        itemTouchListeners.add(listener);
    }

    /**
     * The direction logic runs before RecyclerView handles the event, and the event is then passed
     * to super in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Layout managers other than LinearLayoutManager (and subclasses such as
                // GridLayoutManager) leave this null, so no direction handling is done here.
                LinearLayoutManager layoutManager = getLayoutManager() instanceof LinearLayoutManager
                        ? (LinearLayoutManager) getLayoutManager() : null;
                // A press blocks interception only if the list has room to scroll either way along
                // its orientation. A list whose content fits entirely leaves ancestors free to
                // take the gesture.
                if (layoutManager != null) {
                    if ((layoutManager.getOrientation() == LinearLayoutManager.VERTICAL)
                            && (canScrollVertically(1) || canScrollVertically(-1))) {
                        requestParentDisallow(true);
                    }
                    if ((layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
                            && (canScrollHorizontally(1) || canScrollHorizontally(-1))) {
                        requestParentDisallow(true);
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                float diffX = curX - downX;
                float diffY = curY - downY;
                RecyclerView.LayoutManager manager = getLayoutManager();
                // Example: a press at (0,0) followed by a move to (30,10) gives |30| > |10|, so
                // the gesture counts as horizontal (1). A tie such as (20,20) counts as vertical
                // (0).
                if (Math.abs(diffY) < 100 && Math.abs(diffX) < 100) {
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        scrollDirection = 1;
                    }else {
                        scrollDirection = 0;
                    }
                    // 滑动方向与列表方向垂直时，允许父类拦截
                    if (manager instanceof LinearLayoutManager) {
                        LinearLayoutManager newManager = (LinearLayoutManager)getLayoutManager();
                        if (newManager.getOrientation() == LinearLayoutManager.VERTICAL && scrollDirection == 1) {
                            requestParentDisallow(false);
                        }
                        if (newManager.getOrientation() == LinearLayoutManager.HORIZONTAL && scrollDirection == 0) {
                            requestParentDisallow(false);
                        }
                    }

                }

                // 滑到边缘无法继续滑动时，交给父类滑动
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager newManager = (LinearLayoutManager)getLayoutManager();
                    if (newManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                        // This block runs after the classification above and overrides its
                        // decision on every move. A downward move keeps the block only while
                        // content remains above, and an upward move only while content remains
                        // below. Any other case releases the parent, including a first move that
                        // already exceeds 100 px and leaves scrollDirection at -1. Example: at the
                        // top of the list, dragging down gives canScrollVertically(-1) false, so
                        // the parent may scroll.
                        if (diffY >= 0 && scrollDirection == 0) { //下滑
                            requestParentDisallow(canScrollVertically(-1));
                        } else if (diffY <= 0 && scrollDirection == 0){ //上滑
                            requestParentDisallow(canScrollVertically(1));
                        } else {
                            requestParentDisallow(false);
                        }
                    }
                    // Mirrors the vertical case: a rightward move keeps the block while content
                    // remains to the left, and a leftward move while content remains to the right.
                    if (newManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        if (diffX >= 0 && scrollDirection == 1) {//右滑动
                            requestParentDisallow(canScrollHorizontally(-1));
                        } else if (diffX <= 0 && scrollDirection == 1) { //左滑动
                            requestParentDisallow(canScrollHorizontally(1));
                        } else {
                            requestParentDisallow(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Clears the classification so the next gesture starts unclassified; ACTION_UP
                // below does the same.
                scrollDirection = -1;
                break;
            case MotionEvent.ACTION_UP:
                scrollDirection = -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(dragEnabled){
            return super.onTouchEvent(event);
        }
        // Returning false on ACTION_DOWN tells the view system this view does not take the
        // gesture, so it receives no further events of it. This happens only when the list cannot
        // scroll in either direction along its orientation.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            LinearLayoutManager layoutManager = getLayoutManager() instanceof LinearLayoutManager
                    ? (LinearLayoutManager) getLayoutManager() : null;
            if (layoutManager != null) {
                if ((layoutManager.getOrientation() == LinearLayoutManager.VERTICAL)
                        && (!canScrollVertically(1) && !canScrollVertically(-1))) {
                    return false;
                }
                if ((layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
                        && (!canScrollHorizontally(1) && !canScrollHorizontally(-1))) {
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Drops the record as well. Removing an object that was never added leaves the list unchanged.
     */
    @Override
    public void removeItemDecoration(ItemDecoration decor) {
        super.removeItemDecoration(decor);
        if (itemDecorations != null) {
            itemDecorations.remove(decor);
        }
    }

    @Override
    public void removeOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        super.removeOnChildAttachStateChangeListener(listener);
        if (attachStateListeners != null) {
            attachStateListeners.remove(listener);
        }
    }

    @Override
    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        super.removeOnItemTouchListener(listener);
        if (itemTouchListeners != null) {
            itemTouchListeners.remove(listener);
        }
    }
    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    public void setDragEnabled(boolean dragEnabled) {
       this.dragEnabled=dragEnabled;
    }

    /* 清理 recycler 中持有的各类引用 */
    public void clearListeners(){
        if (itemDecorations != null) {
            for (Object itemDecoration : itemDecorations) {
                super.removeItemDecoration((ItemDecoration) itemDecoration);
            }
            itemDecorations.clear();
        }

        if (itemTouchListeners != null) {
            for (Object itemDecoration : itemTouchListeners) {
                super.removeOnItemTouchListener((OnItemTouchListener) itemDecoration);
            }
            itemTouchListeners.clear();
        }

        if (attachStateListeners != null) {
            for (Object itemDecoration : attachStateListeners) {
                super.removeOnChildAttachStateChangeListener((OnChildAttachStateChangeListener) itemDecoration);
            }
            attachStateListeners.clear();
        }
    }
}
