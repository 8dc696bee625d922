package com.milelio.component.tabbar;

import android.view.View;

import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.layout.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a row of items spaced evenly inside a nested flexbox.
 */
public class MaxUITabBar extends ComponentLayout {

    public MaxUIFlexbox tabFlexbox;
    public final List<MaxUITabBarItem> items = new ArrayList<>();

    public MaxUITabBar() {

    }

    @Override
    public View onCreateView() {
        FlexboxLayout flexboxLayout = new FlexboxLayout(getAndroidContext(), getNode());

        tabFlexbox = new MaxUIFlexbox(getMaxUIContext());
        tabFlexbox.getNode().setFlexDirection(YogaFlexDirection.ROW);
        tabFlexbox.getNode().setJustifyContent(YogaJustify.SPACE_EVENLY);

        // Only the inner flexbox is attached, so children go through tabFlexbox rather than this
        // layout's node.
        flexboxLayout.addViewNode(tabFlexbox.getViewNode());

        return flexboxLayout;
    }

    @Override
    public void addComponent(Component component, int index) {
    }
}
