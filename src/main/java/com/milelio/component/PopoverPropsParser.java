/*
 * Routes script events and props onto a MaxUIPopover. Offset and placement props recompute the
 * position right away. overlayVisible and overlay are applied on the JS thread:
 * initPropsOnJSThread reads them and sends them to propInJSThread. propInJSThread keeps overlay
 * content as pendingChildren and, while the overlay is visible, either diffs it against the
 * existing overlay components or parses it fresh.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.popover.MaxUIPopover;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.List;

public class PopoverPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends View> component, String event, MaxFunction func) {
        super.handlerEvent(component, event, func);

        MaxUIPopover maxUIComponent = (MaxUIPopover) component;
        // The match ignores case, so "onvisiblechange" also sets the visibility callback.
        if ("onVisibleChange".equalsIgnoreCase(event)) {
            maxUIComponent.visibilityCallback = func;
        }
    }

    @Override
    public void handlerProp(final Component<? extends View> component, String prop, Object value) {
        super.handlerProp(component, prop, value);

        MaxUIPopover maxUIComponent = (MaxUIPopover) component;

        if ("yOffset".equals(prop)) {
            // Both offsets are scaled to px before the position is updated.
            maxUIComponent.offsetY = (int) MaxUIDensityHelper.scale2px(maxUIComponent.getDisplay(), ValueConverter.toInt(value));
            maxUIComponent.updatePosition();
        } else if ("xOffset".equals(prop)) {
            maxUIComponent.offsetX = (int) MaxUIDensityHelper.scale2px(maxUIComponent.getDisplay(), ValueConverter.toInt(value));
            maxUIComponent.updatePosition();
        } else if ("placement".equals(prop)) {
            // Each name maps to a code. The tens digit is 1 for top or bottom and 2 for left or
            // right. The sign is positive for top and left and negative for bottom and right. The
            // units digit 1 to 3 selects the first, center or last alignment. An unknown name
            // keeps the default -12, the same as bottomCenter.
            int mode = -12;
            final String str = ValueConverter.toText(value);
            switch (str) {
                case "leftTop":
                    mode = 21;
                    break;
                case "leftCenter":
                    mode = 22;
                    break;
                case "leftBottom":
                    mode = 23;
                    break;
                case "rightTop":
                    mode = -21;
                    break;
                case "rightCenter":
                    mode = -22;
                    break;
                case "rightBottom":
                    mode = -23;
                    break;
                case "topLeft":
                    mode = 11;
                    break;
                case "topCenter":
                    mode = 12;
                    break;
                case "topRight":
                    mode = 13;
                    break;
                case "bottomLeft":
                    mode = -11;
                    break;
                case "bottomCenter":
                    mode = -12;
                    break;
                case "bottomRight":
                    mode = -13;
                    break;
            }
            maxUIComponent.placement = mode;
            maxUIComponent.updatePosition();
        } else if ("dismissByClickOverlay".equals(prop)) {
            maxUIComponent.applyTouchDismiss(value);
        } else if ("autoDismiss".equals(prop)) {
            maxUIComponent.setCloseOnClick(value);
        } else if ("trigger".equals(prop)) {
            maxUIComponent.applyClickTrigger(value);
        }
    }

    @Override
    public void initPropsOnJSThread(final Component<? extends View> component, final JSObject props, final JSObject events) {
        super.initPropsOnJSThread(component, props, events);

        // overlayVisible is read from the events object, while overlay is read from props. Each
        // one is applied only when present.
        final Object overlayVisible = events.getProperty("overlayVisible");
        if (overlayVisible != null) {
            propInJSThread(component, "overlayVisible", overlayVisible);
        }
        final Object overlay = props.getProperty("overlay");
        if (overlay != null) {
            propInJSThread(component, "overlay", overlay);
        }
    }

    /**
     * Returns true when this method has consumed the prop. Every prop other than the three handled
     * here returns false.
     */
    @Override
    public boolean propInJSThread(final Component<? extends View> component, final String prop, final Object value) {
        MaxUIPopover popover = (MaxUIPopover) component;

        if ("overlayVisible".equals(prop)) {
            if (value instanceof Boolean) {
                // The second argument is false in both branches, and any non-Boolean value,
                // including null, makes the overlay invisible.
                popover.setOverlayVisible((boolean) value , false);
            } else {
                // 浮层组件的初始状态默认不可见
                popover.setOverlayVisible(false, false);
            }
            return true;
        }

        if ("overlay".equals(prop)) {
            if (value == null) {
                // A null overlay is not consumed, so false is returned.
                return false;
            }

            final JSObject overlay = (JSObject) value;
            final Object children = overlay.getProperty("children");

            // An overlay whose children is not an object is released and reported as handled, and
            // the earlier pendingChildren stay as they were.
            if (!(children instanceof JSObject)) {
                overlay.release();
                return true;
            }

            // Any earlier pending children are released before being replaced, so only one
            // children object is held at a time.
            if (popover.pendingChildren != null) {
                popover.pendingChildren.release();
                popover.pendingChildren = null;
            }

            popover.pendingChildren = (JSObject) children;

            // 之前已创建了各个子组件，现在需要diff了
            if (popover.overlayVisible && popover.childComponents.size() > 0) {
                final JSObject newChildren = popover.pendingChildren;
                final List<Component<? extends View>> oldChildren = popover.overlayComponents;

                // A diff happens only when the new children are a JSArray. Each child at index i
                // is diffed against the old overlay component at the same index and then released.
                // With 3 new and 2 old children, indices 0 and 1 are diffed and index 2 is only
                // released.
                if (newChildren instanceof JSArray) {
                    final JSArray newChildrenArray = (JSArray) newChildren;
                    final int length = newChildrenArray.length();
                    for (int i = 0; i < length; i++) {
                        final JSObject newChild = (JSObject) newChildrenArray.get(i);
                        if (oldChildren != null && i < oldChildren.size()) {
                            final Component<? extends View> oldChild = oldChildren.get(i);
                            popover.getInstanceContext().elementManager.diff(oldChild, newChild, popover.childComponents,
                                    new PopoverDiffFilter(popover));
                        }
                        newChild.release();
                    }
                }
            } else if (popover.overlayVisible) {
                popover.parseChildren(popover.pendingChildren);
            }
            // Only the overlay wrapper is released here; its children object lives on as
            // pendingChildren.
            overlay.release();
            return true;
        }

        // 拦截children
        if ("children".equals(prop)) {
            if (value instanceof JSObject) {
                ((JSObject) value).release(); // 释放children
            }
            // children is reported as handled for any value type, not only for JSObject values.
            return true;
        }
        return false;
    }
}
