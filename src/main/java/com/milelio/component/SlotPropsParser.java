/*
 * On the JS thread, passes the children from a slot's props to the slot, but only when that
 * property is a JS array.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.dsl.slot.Slot;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

public class SlotPropsParser extends MaxBasePropsParser {

  @Override
  public void initPropsOnJSThread(Component<? extends View> component, JSObject props, JSObject styles) {
    super.initPropsOnJSThread(component, props, styles);

    Slot slot = (Slot) component;

    Object children = props.getProperty("children");
    if (children instanceof JSArray) {
      // The array handle is released right after addChildren, so the slot must be done with it
      // when that call returns.
      slot.addChildren((JSArray) children);
      ((JSObject)children).release();
    }
  }
}
