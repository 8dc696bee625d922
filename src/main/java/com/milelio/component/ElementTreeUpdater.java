/*
 * Builds a component tree from an initial JS element and keeps it in step by diffing later
 * elements against it, with every created component indexed in componentMap. Each JSObject passed
 * to initialize or diff is released after use, so callers must not touch it afterward. destroy
 * sets released, which turns diff into a no-op and is reported to the element manager through
 * isRelease. Teardown runs first on the calling thread, then detaches and destroys each component
 * through DataStreamScheduler.
 */
package com.milelio.component;

import android.util.ArrayMap;
import android.view.View;

import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.monitor.MaxPerformance;
import com.milelio.core.ui.MaxElementManager;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据JS元素创建组件树，并通过diff进行更新
 */
public class ElementTreeUpdater implements MaxElementManager.DiffFilter {

    public Component component;
    public boolean released;
    public ArrayMap<String, Component<? extends View>> componentMap = new ArrayMap<>();
    public MaxUIInstance instance;
    public ComponentLayout layout;

    public ElementTreeUpdater(MaxUIInstance instance, ComponentLayout layout, Object initElement) {
        this.instance = instance;
        this.layout = layout;
        initialize(instance, initElement);
    }

    public void initialize(MaxUIInstance instance, Object initElement) {
        // onCreateBefore stores the component into the field that later diff calls start from; the
        // other two callbacks do nothing.
        instance.elementManager.parseElement((JSObject) initElement, componentMap, layout, 0, true, new MaxElementManager.ComponentCreated() {
            @Override
            public void onCreateBefore(Component<? extends View> component) {
                ElementTreeUpdater.this.component = component;
            }

            @Override
            public void onCreated(Component<? extends View> component) {

            }

            @Override
            public void onCreatedDone(Component<? extends View> component) {

            }
        });
        ((JSObject) initElement).release();
    }

    @Override
    public boolean isRelease() {
        return released;
    }

    public void diff(Object newValue) {
        if (!released) {
            int session = MaxPerformance.beginSession("loop_diff", "dom");
            instance.elementManager.diff(component, (JSObject) newValue, componentMap, ElementTreeUpdater.this);
            ((JSObject) newValue).release();
            MaxPerformance.endSession(session);
        }
    }

    public void destroy() {
        released = true;
        // The components are copied before the map is cleared, so the deferred task below still
        // holds them after componentMap is empty.
        ArrayList<Component> components = new ArrayList<>(componentMap.values());
        componentMap.clear();
        for (Component component : components) {
            component.onDestroyInJSThread();
        }
        // Removal from the layout's element node and onDestroy run later on the scheduler's
        // handler, after onDestroyInJSThread has already run for every component.
        DataStreamScheduler.handler(() -> {
            List elementNode = null;
            if (layout != null) {
                elementNode = layout.getElementNode();
            }
            for (Component component : components) {
                if (elementNode != null) {
                    elementNode.remove(component);
                }
                component.onDestroy();
            }
        });
    }
}
