/*
 * Hooks into component creation for a toast: each created component is added to the toast's custom
 * components. When component-tree collection is enabled in the configuration, the component's info
 * is also recorded as "overlay" debug data. The before and done hooks do nothing.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.dsl.toast.Toast;
import com.milelio.core.Component;
import com.milelio.core.MaxUIConfiguration;
import com.milelio.core.ui.MaxElementManager;

public class ToastComponentCreatedListener implements MaxElementManager.ComponentCreated {
    public final Toast toast;

    public ToastComponentCreatedListener(Toast toast) {
        this.toast = toast;
    }

    @Override
    public void onCreateBefore(Component<? extends View> component) {

    }

    @Override
    public void onCreated(Component<? extends View> component) {
        // The component is recorded first. Debug collection depends on the global configuration
        // flag at the time each component is created.
        toast.customComponents.add(component);
        if(MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()){
            toast.collectDebugData("overlay",component.getComponentInfo());
        }
    }

    @Override
    public void onCreatedDone(Component<? extends View> component) {

    }
}
