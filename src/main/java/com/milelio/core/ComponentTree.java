/*
 * Builds component trees from JS element objects: createComponentItem resolves each element's
 * "type" through ComponentManager, sets the context, calls init, and recurses into a layout's
 * "children" array, adding each child at its array position. generateDefaultRootLayout wraps a
 * component's view node in a white FlexboxLayout backed by a new Yoga node.
 */
package com.milelio.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.facebook.yoga.YogaNode;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.WebNodeFactory;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

@SuppressWarnings("unused")
public class ComponentTree {


    public static FlexboxLayout generateDefaultRootLayout(Context context, Component component) {
        YogaNode node = WebNodeFactory.create();
        FlexboxLayout layout = new FlexboxLayout(context, node);
        // 默认背景色：白色
        layout.setBackgroundColor(Color.WHITE);
        layout.addViewNode(component.getViewNode());
        return layout;
    }

    public static Component createComponent(MaxUIContext maxUIContext, JSObject element) {
        // A null list id with -1 means the element is not a list item, so no list markers are
        // written.
        return createComponentItem(maxUIContext, element, null, -1);
    }


    public static Component createComponentItem(MaxUIContext maxUIContext, JSObject element, String listId, int itemId) {
        if (maxUIContext == null) {
            throw new NullPointerException("MaxUIContext can not be null!");
        }
        // A null element or an empty type raises an exception in the JS context and returns null
        // rather than throwing on the Java side.
        if (element == null) {
            maxUIContext.getJSContext().throwJSException("Element can not be null!");
            return null;
        }
        // Both values are stored on the element and passed unchanged down the recursion, so every
        // descendant of a list item carries the same markers.
        if (!TextUtils.isEmpty(listId) && itemId != -1) {
            //保存在当前元素内
            element.setProperty("__list_id__", listId);
            element.setProperty("__item_id__", itemId);
        }
        String type = element.getStringProperty("type");
        if (TextUtils.isEmpty(type)) {
            maxUIContext.getJSContext().throwJSException("Element type can not be null!");
            return null;
        }
        Component component = ComponentManager.get(type);
        component.setMaxUIContext(maxUIContext);
        component.init();
        //递归创建子元素
        //并在子元素内同样设置  listId、itemId 属性
        if (component instanceof ComponentLayout) {
            JSArray childrenJSArray = element.getJSArrayProperty("children");
            if (childrenJSArray != null && childrenJSArray.length() != 0) {
                for (int i = 0; i < childrenJSArray.length(); i++) {
                    JSObject child = (JSObject) childrenJSArray.get(i);
                    Component childItem = createComponentItem(maxUIContext, child, listId, itemId);
                    // onComponentAdded runs right after each child is attached; onChildAllAdded
                    // runs once after the loop, and only when the children array is non-empty.
                    if (childItem != null) {
                        ((ComponentLayout) component).add(childItem, i);
                        childItem.onComponentAdded();
                    }
                }
                ((ComponentLayout) component).onChildAllAdded();
            }
        }
        return component;
    }
}
