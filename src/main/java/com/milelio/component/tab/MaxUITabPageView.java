package com.milelio.component.tab;

import com.facebook.yoga.YogaFlexDirection;
import com.google.android.material.tabs.TabLayout;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.page.MaxUIPageView;
import com.milelio.core.Component;

/**
 * A column container that records the TabLayout of any MaxUITabView child added to it.
 */
public class MaxUITabPageView extends MaxUIFlexbox {
    public TabLayout tabLayout;

    @Override
    public void onComponentAdded() {
        super.onComponentAdded();
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
    }

    @Override
    public void onChildAllAdded() {
        // This throws a NullPointerException whenever it is invoked.
        throw null;
    }

    @Override
    public void add(Component component, int index) {
        if (component instanceof MaxUITabView) {
            // If several tab views are added, the last one added wins.
            tabLayout = ((MaxUITabView) component).tabLayout;
        }
        if (component instanceof MaxUIPageView) {
        }
        super.add(component, index);
    }

}
