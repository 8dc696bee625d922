/*
 * Props parser for looper components that feeds the children prop to the component's
 * LooperElementUpdater as its item list and returns false for every other key.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.dsl.list.looper.LooperComponent;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

public class LooperPropsParser extends MaxBasePropsParser {

    @Override
    public void initPropsOnJSThread(Component<? extends View> component, JSObject newElementJo, JSObject newProps) {
        // Children are applied before the base initialization runs, so the updater has its items
        // when the initial props are parsed.
        Object child = newElementJo.getProperty("children");
        if (child instanceof JSObject) {
            //第一次先解析
            propInJSThread(component, "children", child);
        }
        super.initPropsOnJSThread(component, newElementJo, newProps);
    }

    @Override
    public boolean propInJSThread(Component<? extends View> component, String key, Object value) {
        LooperComponent looperComponent = ((LooperComponent) component);
        if ("children".equals(key)) {
            JSArray children = value instanceof JSArray ? (JSArray) value : null;
            LooperElementUpdater updater = looperComponent.state;
            // A value that is not a JSArray, or a component with no state updater, is still
            // reported as handled but changes nothing.
            if (updater != null && children != null) {
                // count is set to the array length before updateItems runs, and the array is
                // released afterward, so it must not be used again.
                updater.count = children.length();
                updater.updateItems(children);
                children.release();
            }
            return true;
        }
        return false;
    }
}
