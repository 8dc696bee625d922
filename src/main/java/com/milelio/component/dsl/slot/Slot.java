/*
 * Hosts child components built at runtime from JavaScript element descriptions. addChildren
 * replaces the current children: it hands removeAll to DataStreamScheduler, then parses each
 * JSObject entry through the instance's element manager with this slot as parent. It releases the
 * JavaScript handles it consumed. Children sit in an auto-sized column packed to the start.
 * Because autoMountChild returns false, add and removeAll keep the FlexboxLayout views in step
 * with the component list themselves.
 */
package com.milelio.component.dsl.slot;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaNode;
import com.milelio.component.SlotPropsParser;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIConfiguration;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.core.ui.MaxElementManager;
import com.milelio.layout.FlexboxLayout;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Collections;
import java.util.Map;

public class Slot extends ComponentLayout {
    /**
     * A null array leaves the slot untouched; an empty one is released and also keeps the existing
     * children, so only a non-empty array replaces them.
     */
    public void addChildren(JSArray array) {
        if (array == null) return;
        if (array.length() == 0) {
            array.release();
            return;
        }
        // The old children are cleared through DataStreamScheduler.handler before the new ones are
        // parsed.
        DataStreamScheduler.handler(this::removeAll);
        Map componentMap = getComponentMap();
        //获取子节点
        for (int i = 0; i < array.length(); i++) {
            Object child = array.get(i);
            // Entries that are not JSObjects are skipped.
            if (child instanceof JSObject) {
                JSObject jsObject = (JSObject) child;
                // Each element is parsed with this slot as parent, insertion index 0 and the
                // shared component map.
                getInstanceContext().elementManager.parseElement(jsObject,
                        componentMap,
                        this,
                        0,
                        true, new MaxElementManager.ComponentCreated() {
                            @Override
                            public void onCreateBefore(Component<? extends View> child) {

                            }

                            @Override
                            public void onCreated(Component<? extends View> child) {
                                // Component-tree info is recorded only when collection is enabled
                                // in MaxUIConfiguration.
                                if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()) {
                                    collectDebugData("children", Collections.singletonList(child.getComponentInfo()));
                                }
                            }

                            @Override
                            public void onCreatedDone(Component<? extends View> child) {
                            }
                        });
                // Each parsed JSObject is released once consumed, and the array itself is released
                // after the loop.
                jsObject.release();
            }
        }
        array.release();
    }

    @Override
    public void add(Component component, int index) {
        // Mounts the child's view node at the same index it takes in the component list.
        super.add(component, index);
        ((FlexboxLayout) getView()).addViewNode(component.getViewNode(), index);
    }

    @Override
    public View onCreateView() {
        FlexboxLayout flexboxLayout = new FlexboxLayout(getAndroidContext(), getNode());
        YogaNode rootNode = flexboxLayout.getYogaNode();
        // Auto width and height let the slot size itself to its children.
        rootNode.setWidthAuto();
        rootNode.setHeightAuto();
        rootNode.setFlexDirection(YogaFlexDirection.COLUMN);
        rootNode.setAlignItems(YogaAlign.FLEX_START);
        rootNode.setJustifyContent(YogaJustify.FLEX_START);
        return flexboxLayout;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return SlotPropsParser.class;
    }

    @Override
    public boolean autoMountChild() {
        return false;
    }


    @Override
    public void removeAll() {
        // Clears both the component list and the mounted views, mirroring add.
        super.removeAll();
        ((FlexboxLayout) getView()).removeAllViews();
    }
}
