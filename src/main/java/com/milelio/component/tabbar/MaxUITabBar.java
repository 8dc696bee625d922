/*
 * A tab bar whose view is a flex layout holding one inner row flexbox that spaces its children
 * evenly. Components added to the bar are registered as children and also placed in that row.
 * setItems builds MaxUITabBarItem entries from TabBarData, and props are read through
 * TabBarPropsParser.
 */
package com.milelio.component.tabbar;

import android.view.View;

import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.component.TabBarPropsParser;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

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
        // SPACE_EVENLY gives equal gaps before, between and after the items.
        tabFlexbox.getNode().setJustifyContent(YogaJustify.SPACE_EVENLY);

        flexboxLayout.addViewNode(tabFlexbox.getViewNode());

        return flexboxLayout;
    }

    /**
     * Children are shown in the evenly spaced row.
     */
    @Override
    public void add(Component component, int index) {
        // The component is registered with the base layout first and then shown inside the row.
        super.add(component, index);
        tabFlexbox.add(component);
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return TabBarPropsParser.class;
    }

    /**
     * Replaces the items with one per entry (icon, title and key, the key as the item's tag).
     */
    public void setItems(List<TabBarData> dataList) {
        // Only items built by earlier setItems calls are removed, so components added through add
        // stay in the row.
        for (MaxUITabBarItem item : items) {
            tabFlexbox.remove(item);
        }
        items.clear();
        // An empty list leaves the bar with no built items.
        for (TabBarData data : dataList) {
            MaxUITabBarItem item = new MaxUITabBarItem(getMaxUIContext());
            item.setTag(data.getKey());
            // Each new item starts in its normal color for both the icon and the title.
            item.icon.setColor(item.normalColor);
            item.icon.setIconSource(data.getIcon());
            item.title.setTextColor(item.normalColor);
            item.title.setValue(data.getTitle());
            items.add(item);
            tabFlexbox.add(item);
        }
    }
}
