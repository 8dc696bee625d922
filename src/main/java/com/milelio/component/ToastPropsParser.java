/*
 * Applies props, styles, the onClose event and custom content to a Toast component. Props go to
 * the toast's applyProperty after the base parser runs. Styles skip the base entirely and set the
 * text color, background, font size and corner radius, with defaults for missing or invalid
 * values. On the JS thread, a content.children value that is a JSObject switches the toast to
 * custom content, and each element of an array is built into contentLayout.
 */
package com.milelio.component;

import android.graphics.Color;
import android.view.View;

import com.milelio.common.utils.ViewUtils;
import com.milelio.component.dsl.toast.Toast;
import com.milelio.core.Component;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

public class ToastPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends View> component, String propName, MaxFunction func) {
        super.handlerEvent(component, propName, func);
        Toast toastComp = (Toast) component;
        if ("onClose".equals(propName)) {
            // Only onClose is kept; a later onClose replaces the earlier callback.
            toastComp.onDismissCallback = func;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object originValue) {
        super.handlerProp(component, name, originValue);
        Toast toast = (Toast) component;
        toast.applyProperty(name, originValue);
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String name, Object originValue) {
        Toast toast = (Toast) component;

        if ("color".equals(name)) {
            // Non-String values reset to the defaults: white text here and a fixed translucent
            // background below.
            toast.textColor = originValue instanceof String ? ViewUtils.getColor((String) originValue) : Color.WHITE;
        } else if ("backgroundColor".equals(name)) {
            toast. backgroundColor = originValue instanceof String ? ViewUtils.getColor((String) originValue) : Color.parseColor("#CC1B202A");
        } else if ("fontSize".equals(name)) {
            // Sizes that convert to zero or below fall back to 16.
            int fontSize = ValueConverter.toInt(originValue);
            toast.textSize = fontSize > 0 ? fontSize : 16;
        } else if ("borderRadius".equals(name)) {
            // A non-String radius resets to "0px".
            toast.borderRadius = originValue instanceof String ? (String) originValue : "0px";
        }
    }

    @Override
    public void initPropsOnJSThread(Component<? extends View> component, JSObject props,
                                    JSObject styleObj) {
        super.initPropsOnJSThread(component, props, styleObj);
        JSObject contentObj = props.getJSObject("content");
        if (contentObj == null) return;

        Toast toast = (Toast) component;
        Object children = contentObj.getProperty("children");
        // A children value that is not a JSObject leaves custom content off. A JSObject that is
        // not a JSArray turns custom content on but adds no children.
        if (!(children instanceof JSObject)) {
            toast.useCustomContent = false;
        } else {
            toast.useCustomContent = true;
            MaxUIInstance instance = toast.getMaxUIContext().getInstanceContext();
            if (children instanceof JSArray) {
                JSArray arr = (JSArray) children;
                for (int i = 0, size = arr.length(); i < size; i++) {
                    // Each child is parsed at its array index into contentLayout and then
                    // released; the array and contentObj are released after the loop.
                    JSObject obj = (JSObject) arr.get(i);
                    instance.elementManager.parseElement(obj, toast.contentLayout, i,
                            false, new ToastComponentCreatedListener(toast));
                    obj.release();
                }
                arr.release();
            }
            // If visibleFlag is already set, refreshCustomView runs straight away for the newly
            // added children.
            if (toast.visibleFlag) {
                toast.refreshCustomView();
            }
        }

        contentObj.release();
    }
}
