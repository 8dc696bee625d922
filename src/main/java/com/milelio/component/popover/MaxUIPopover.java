/*
 * Anchors a floating overlay to the popover's own view. Showing it builds child components from
 * pending JS data into an absolutely positioned touch layout inside a full-size transparent
 * container; hiding it destroys them and detaches the container from the display. Visibility
 * changes enter through setOverlayVisible, which either schedules a PopoverShowTask and parses
 * pendingChildren or calls hideOverlay. updatePosition measures the anchor and the content, picks
 * a rect with calcPopoverRect, flips sides when edgeDistance reports overflow, and records
 * coordinates that PositionSyncListener uses to follow the anchor. JS-thread work runs directly,
 * while view removal is handed to DataStreamScheduler.
 */
package com.milelio.component.popover;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaPositionType;
import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.ClickableFlexbox;
import com.milelio.component.PopoverPropsParser;
import com.milelio.component.PopoverShowTask;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIConfiguration;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.core.ui.MaxElementManager;
import com.milelio.core.ui.MaxSubTree;
import com.milelio.layout.FlexboxLayout;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 弹出层组件：以自身为锚点，在其周围显示子组件。
 */
public class MaxUIPopover extends ComponentLayout<FlexboxLayout> implements MaxUIBackInterceptor, MaxSubTree {
    /**
     * Full-size overlay layer; its click listener and clickability are set by setCloseOnClick.
     */
    public MaxUIFlexbox container;//自身(popover)创建的容器，可以设置蒙层颜色、是否允许点击等
    /**
     * Parent of the parsed overlay children. Its view is moved with setX/setY in container
     * coordinates, so the node is made absolute and sized to its content.
     */
    public MaxUIPopTouchLayout touchLayout;//触摸容器

    /**
     * Two-digit code read by calcPopoverRect and edgeDistance; negating it gives the opposite
     * side, so 11 (above, start-aligned) flips to -11 (below, start-aligned).
     */
    public int placement;//弹出位置

    public int offsetX = 0;//位置偏移 默认x = 0 y=0
    public int offsetY = 0;

    // 记录上次定位时 popover 自身的屏幕坐标（屏幕坐标系）
    public int lastScreenX;
    public int lastScreenY;

    // 记录上次定位时 touchLayout 的坐标（容器坐标系）
    public float savedX;
    public float savedY;

    /**
     * Kept after parsing so that each show re-parses the same data; released only in
     * onDestroyInJSThread.
     */
    public JSObject pendingChildren;//待解析的子组件数据，持有 JSObject 引用
    public boolean closeOnClick = true;//点击蒙层关闭
    /**
     * Also read by onBackInterceptor and by the parse callbacks, which skip adding children once
     * this is false.
     */
    public boolean overlayVisible = false;//当前是否处于弹窗显示的状态，创建了蒙层和子节点
    public boolean dismissOnTouch = false;//触摸弹窗内容后关闭
    // 弹窗显示状态变化回调
    public MaxFunction visibilityCallback;

    /**
     * Added only while closeOnClick is false; updatePosition removes it and then adds it again, so
     * repeated calls never register it twice.
     */
    public final PositionSyncListener preDrawListener = new PositionSyncListener();
    public final Runnable updatePositionTask = this::updatePosition;
    /**
     * Cancelling the pending task before posting a new one collapses a burst of layout passes into
     * a single updatePosition, run 50 ms after the last pass.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        container.getView().removeCallbacks(updatePositionTask);
        container.getView().postDelayed(updatePositionTask, 50); //50ms防抖
    };
    /**
     * Keyed by component id; isMyChild and childCount read this map, not the view hierarchy.
     */
    public ArrayMap<String, Component<? extends View>> childComponents = new ArrayMap<>();//正在展示的子组件
    /**
     * Filled in onCreateBefore with every component the parser starts creating, including ones
     * that are never added because the overlay was hidden meanwhile.
     */
    public List<Component<? extends View>> overlayComponents = new ArrayList<>();// 创建过的所有组件，方便后续统一销毁

    @Override
    public void add(Component<? extends View> child, int pos) {
        super.add(child, pos);
        // Adds the child's view node at the same index as the component list, keeping the two in
        // step.
        getView().addViewNode(child.getViewNode(), pos);
    }

    @Override
    public int childCount() {
        // Counts overlay children only, so components added through add are not included.
        return childComponents == null ? 0 : childComponents.size();
    }

    @Override
    public FlexboxLayout onCreateView() {
        // Created here rather than added to rootView.
        container = new MaxUIFlexbox(getMaxUIContext());
        container.setWidthPercent(100);
        container.setHeightPercent(100);
        // 容器背景透明
        container.setBackgroundColor(Color.TRANSPARENT);
        FlexboxLayout rootView = new FlexboxLayout(getAndroidContext(), getNode());
        // A toggle listener installed at creation; applyClickTrigger later replaces or clears it.
        rootView.setOnClickListener(view -> {
            // 点击自身切换弹窗显示状态
            getEngineHandler().post(() -> setOverlayVisible(!overlayVisible, true));
        });
        touchLayout = new MaxUIPopTouchLayout(getMaxUIContext());
        touchLayout.setPositionType(YogaPositionType.ABSOLUTE);
        touchLayout.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        touchLayout.setWidthAuto();
        touchLayout.setHeightAuto();
        return rootView;
    }

    public final void clearChildren() {
        // Copies the map before clearing it. The deferred task iterates values of this copy, so
        // clearing childComponents does not empty the set being destroyed.
        ArrayMap overList = new ArrayMap(childComponents);
        childComponents.clear();
        overlayComponents.clear();
        Collection<Component<? extends View>> copyValue = overList.values();
        // JS-side teardown runs immediately on the calling thread; view removal and onDestroy wait
        // for the scheduled task.
        for (Component comp : copyValue) {
            comp.onDestroyInJSThread();
        }
        DataStreamScheduler.handler(() -> {
            touchLayout.removeAll();
            //销毁所有组件
            for (Component comp : copyValue) {
                comp.onDestroy();
            }
        });
    }

    @Override
    public void initInJSThread() {
        super.initInJSThread();
        // Paired with the removal in onDestroyInJSThread; the element manager can then reach
        // overlay children through isMyChild.
        getMaxUIContext().getInstanceContext().elementManager.subComponentMap.add(this);
    }

    @Override
    public Component<? extends View> isMyChild(String id) {
        // Returns null when the id is not a currently shown overlay child.
        return childComponents.get(id);
    }

    public final void updatePosition() {
        // 弹窗未显示时直接返回
        if (!overlayVisible) {
            return;
        }
        // 1. 获取屏幕坐标
        final int[] triggerLoc = new int[2];
        // Anchor position in screen pixels; the container's screen position is subtracted later,
        // so both rects share one coordinate system.
        getView().getLocationOnScreen(triggerLoc);
        final int triggerX = triggerLoc[0], triggerY = triggerLoc[1];
        final int triggerWidth = getView().getMeasuredWidth();
        final int triggerHeight = getView().getMeasuredHeight();

        // 2. 测量弹窗内容尺寸
        touchLayout.getView().measure(0, 0);
        final int popWidth = touchLayout.getView().getMeasuredWidth();
        final int popHeight = touchLayout.getView().getMeasuredHeight();

        // 3. 计算目标位置（屏幕绝对坐标）
        Rect targetRect = calcPopoverRect(placement, triggerX, triggerY, triggerWidth, triggerHeight, popWidth, popHeight);

        // 4. 容器的屏幕区域，用于越界检测
        final int[] containerLoc = new int[2];
        container.getView().getLocationOnScreen(containerLoc);
        Rect containerRect = new Rect(containerLoc[0], containerLoc[1], containerLoc[0] + container.getView().getMeasuredWidth(), containerLoc[1] + container.getView().getMeasuredHeight());

        // 5. 自动避让
        Rect finalRect = targetRect;
        // Example: container top 0, anchor y 50 and height 40, content height 100, placement 12
        // gives top -50 and distance -50. The flipped -12 rect spans 90..190; against a container
        // bottom of 800 that is 610, so the flip is used. A flip is taken whenever it overflows
        // less, even if it still overflows.
        int distance = edgeDistance(placement, targetRect, containerRect);
        if (distance < 0) {
            // For placements whose axis is not ±1 or ±2, edgeDistance returns 0, so this branch is
            // never reached.
            int opPlacement = -placement;
            Rect opRect = calcPopoverRect(opPlacement, triggerX, triggerY, triggerWidth, triggerHeight, popWidth, popHeight);
            if (edgeDistance(opPlacement, opRect, containerRect) > distance) {
                finalRect = opRect;
            }
        }

        // 6. 定格位置在 Container 内
        touchLayout.getView().setX(finalRect.left - containerLoc[0]);
        // Both X and Y are shifted from screen coordinates into container coordinates.
        touchLayout.getView().setY(finalRect.top - containerLoc[1]);

        // Positions are still applied for zero-sized content, but the view stays invisible until
        // it measures non-empty.
        if (popWidth <= 0 || popHeight <= 0) {
            touchLayout.getView().setVisibility(View.INVISIBLE);
        } else {
            touchLayout.getView().setVisibility(View.VISIBLE);
        }

        // 记录本次计算的坐标基准
        final int[] trigLoc = new int[2];
        // These are the baselines PositionSyncListener subtracts from; savedX/Y are read back from
        // the view after setX/setY.
        getView().getLocationOnScreen(trigLoc);
        lastScreenX = trigLoc[0];
        lastScreenY = trigLoc[1];
        savedX = touchLayout.getView().getX();
        savedY = touchLayout.getView().getY();

        // 重新注册 OnPreDraw 回调
        getView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        // 7. 注册监听
        // 仅在 closeOnClick 为 false 时监听坐标移动
        if (!closeOnClick && overlayVisible && touchLayout != null) {
            getView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    // 弹窗显示时拦截返回键
    @Override
    public boolean onBackInterceptor() {
        // True consumes the back press while the overlay is shown.
        return overlayVisible;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners through the decor view's observer, the observer that views
        // attached to the same window report.
        getInstanceContext().getMaxBaseWindow().getAndroidWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getInstanceContext().getMaxBaseWindow().getAndroidWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroyInJSThread() {
        getMaxUIContext().getInstanceContext().elementManager.subComponentMap.remove(this);
        // 释放待解析的 JSObject 引用
        if (pendingChildren != null) {
            pendingChildren.release();
            // Nulled so that a later setOverlayVisible(true) does not parse released data.
            pendingChildren = null;
        }
        // 组件销毁时关闭弹窗，不通知可见性变化
        setOverlayVisible(false, false);
        super.onDestroyInJSThread();
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return PopoverPropsParser.class;
    }

    public void applyTouchDismiss(Object value) {
        // Anything but a Boolean counts as false.
        this.dismissOnTouch = value instanceof Boolean ? (boolean) value : false;
        if (dismissOnTouch) {
            if (touchLayout != null) {
                // 触摸弹窗内容后延迟关闭
                ((ClickableFlexbox) touchLayout.getView()).setListener(view -> view.postDelayed(
                        () -> getEngineHandler().post(() -> setOverlayVisible(false, true)), 50L));
            }
        }
    }

    public void setCloseOnClick(Object value) {
        // A non-Boolean value keeps the previous setting but still reapplies the listener state
        // below.
        if (value instanceof Boolean) {
            closeOnClick = (boolean) value;
        }
        if (closeOnClick) {
            container.getView().setClickable(true);
            container.setOnClickListener(v -> {
                // Both flags are checked again at click time, since they can change after the
                // listener is installed.
                if (overlayVisible && closeOnClick) {
                    getEngineHandler().post(() -> setOverlayVisible(false, true));
                }
            });
        } else {
            container.setOnClickListener(null);
            container.getView().setClickable(false);
        }
    }

    public void applyClickTrigger(Object value) {
        // A non-String value becomes "none", so it clears the listener and makes the anchor
        // unclickable.
        String trigger = value instanceof String ? (String) value : "none";
        if ("click".equals(trigger)) {
            getView().setOnClickListener(v -> {
                getEngineHandler().post(() -> setOverlayVisible(!overlayVisible, true));
            });
        } else {
            getView().setOnClickListener(null);
            getView().setClickable(false);
        }
    }

    // ─────────────────────────── 内部事件通知 ───────────────────────────

    public final void notifyVisibility(boolean visible) {
        // 同步 overlayVisible 绑定值并回调
        twoWayBindingDataChange("overlayVisible", visible, 0);
        if (visibilityCallback != null) {
            // Receives the new visibility as its single argument, after the two-way binding has
            // been updated.
            visibilityCallback.call(null, visible);
        }
    }

    public final void parseChildren(JSObject jsChildren) {
        // Anything other than a JSArray is ignored, including null.
        if (!(jsChildren instanceof JSArray)) {
            return;
        }
        JSArray array = (JSArray) jsChildren;
        // 遍历 JSArray，为每个子组件创建 Component 并添加进 touchLayout
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // Each element is parsed with its array index as the position inside touchLayout.
            JSObject dict = (JSObject) array.get(i);
            // 创建子组件并添加
            getInstanceContext().elementManager.parseElement(dict, childComponents, touchLayout, i, false, new MaxElementManager.ComponentCreated() {

                @Override
                public void onCreated(Component<? extends View> component) {
                    // Parsing can outlast a hide; a component created after hideOverlay is not
                    // attached, although onCreateBefore already recorded it.
                    if (overlayVisible) {
                        touchLayout.add(component);
                        // 记录子组件信息，用于 UI 树采集
                        if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()) {
                            collectDebugData("overlay", component.getComponentInfo());
                        }
                        // 初始化子组件
                        component.onComponentAdded();
                    }
                }

                @Override
                public void onCreatedDone(Component<? extends View> child) {
                }

                @Override
                public void onCreateBefore(Component<? extends View> component) {
                    overlayComponents.add(component);
                }
            });
            // Released per element after parsing; the array itself stays owned by pendingChildren.
            dict.release();
        }
    }

    // 切换弹窗显示状态；animate 为 true 时通知可见性变化
    public final void setOverlayVisible(boolean visible, boolean animate) {
        // 状态未变化时跳过
        if (visible == this.overlayVisible) {
            // The unchanged-state skip also stops a hide from running twice, for example once from
            // a click and again from destruction.
            MaxUILogger.e("setOverlayVisible: skip");
            return;
        }
        // The flag is set before any work, so callbacks that run during parsing already see the
        // new state.
        this.overlayVisible = visible;
        if (visible) {
            DataStreamScheduler.handler(new PopoverShowTask(this));
            // 显示任务提交后解析待处理的子组件
            if (pendingChildren != null) {
                // Runs after the show task is queued, so parsed children land in touchLayout while
                // overlayVisible is true.
                parseChildren(pendingChildren);
            }
            if (animate) {
                notifyVisibility(true);
            }
        } else {
            hideOverlay(animate);
        }
    }

    // 关闭弹窗并清理资源；animate 为 true 时通知可见性变化
    public final void hideOverlay(boolean animate) {
        // Cleared first so that updatePosition and late parse callbacks stop acting before the
        // deferred teardown runs.
        overlayVisible = false;
        clearChildren();
        DataStreamScheduler.handler(() -> {
            getView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            touchLayout.getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            container.removeAll();
            container.setVisibility("gone");
            // The dialog container and back interceptor are detached only when the display is a
            // MaxUIDisplay.
            if(getDisplay() instanceof MaxUIDisplay) {
                getDisplay().removeFromDialogContainer(container.getView(), id);
                getDisplay().removeBackInterceptor(this);
            }
        });
        if (animate) {
            notifyVisibility(false);
        }
    }

    // 位置编码：十位 1=上方 -1=下方 2=左侧 -2=右侧；个位 1=起始对齐 2=居中 3=末端对齐
    // 返回弹窗在屏幕坐标系中的目标区域
    public final Rect calcPopoverRect(int pos, int anchorX, int anchorY, int triggerWidth, int triggerHeight, int popWidth, int popHeight) {
        int x, y;
        switch (pos) {
            // Example for 12: anchorX 100, trigger width 80, content width 120 gives x = 100 + (80
            // - 120) / 2 = 80, so the content overhangs both sides by 20.
            case 11: // 上方，左对齐
                x = anchorX;
                y = anchorY - popHeight;
                break;
            case 12: // 上方，居中
                x = anchorX + (triggerWidth - popWidth) / 2;
                y = anchorY - popHeight;
                break;
            case 13: // 上方，右对齐
                x = anchorX + triggerWidth - popWidth;
                y = anchorY - popHeight;
                break;
            case -11: // 下方，左对齐
                x = anchorX;
                y = anchorY + triggerHeight;
                break;
            case -13: // 下方，右对齐
                x = anchorX + triggerWidth - popWidth;
                y = anchorY + triggerHeight;
                break;
            case 21: // 左侧，顶部对齐
                x = anchorX - popWidth;
                y = anchorY;
                break;
            case 22: // 左侧，居中
                x = anchorX - popWidth;
                y = anchorY + (triggerHeight - popHeight) / 2;
                break;
            case 23: // 左侧，底部对齐
                x = anchorX - popWidth;
                y = anchorY + triggerHeight - popHeight;
                break;
            case -21: // 右侧，顶部对齐
                x = anchorX + triggerWidth;
                y = anchorY;
                break;
            case -22: // 右侧，居中
                x = anchorX + triggerWidth;
                y = anchorY + (triggerHeight - popHeight) / 2;
                break;
            case -23: // 右侧，底部对齐
                x = anchorX + triggerWidth;
                y = anchorY + triggerHeight - popHeight;
                break;
            //默认位置 BOTTOM 居中
            default:
                x = anchorX + (triggerWidth - popWidth) / 2;
                y = anchorY + triggerHeight;
                break;
        }
        //加上范围偏移
        int dx = offsetX;
        int dy = offsetY;
        // True only for the flipped placement. Example: placement 11 with offsetY 8 puts the
        // content 8 px lower above the anchor; the flip -11 uses dy -8, mirroring the gap below
        // the anchor.
        if (pos != placement) {
            // 反向位置时，沿原位置所在轴取反偏移
            int axis = placement / 10;
            switch (axis) {
                case 1: // 上方/下方
                case -1:
                    dy = -dy;
                    break;
                case 2: // 左侧/右侧
                case -2:
                    dx = -dx;
                    break;
            }
        }
        x += dx;
        y += dy;
        // Right and bottom come from the measured size, so the rect always spans popWidth by
        // popHeight.
        return new Rect(x, y, x + popWidth, y + popHeight);
    }


    // 返回弹窗与容器对应边的距离，负数表示超出容器的距离
    public final int edgeDistance(int pos, Rect targetRect, Rect containerRect) {
        // Example: placement -21 gives axis -2 and compares right edges; a rect ending at 820 in a
        // container ending at 800 returns -20.
        final int axis = pos / 10;
        switch (axis) {
            case 1:// 上方：比较顶边
                return targetRect.top - containerRect.top;
            case -1:// 下方：比较底边
                return containerRect.bottom - targetRect.bottom;
            case 2: // 左侧：比较左边
                return targetRect.left - containerRect.left;
            case -2: // 右侧：比较右边
                return containerRect.right - targetRect.right;
            // 未知轴，默认为 0
            default:
                return 0;
        }
    }

    // 绘制前根据自身屏幕位置的变化平移弹窗
    public class PositionSyncListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            final int[] currentLoc = new int[2];
            // Read on every frame while registered, which happens only when closeOnClick is false.
            getView().getLocationOnScreen(currentLoc);

            // 基于记录的基准位置进行 1:1 平移
            touchLayout.getView().setX(savedX + (currentLoc[0] - lastScreenX));
            touchLayout.getView().setY(savedY + (currentLoc[1] - lastScreenY));
            // Returning true lets the current frame draw.
            return true;
        }
    }
}
