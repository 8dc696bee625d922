/*
 * Turns a TabBar's items prop into TabBarData objects after the base parser has run, and passes
 * them to the MaxUITabBar in list order.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.tabbar.MaxUITabBar;
import com.milelio.component.tabbar.TabBarData;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Props of a TabBar: items, a list of {icon, title, key}.
 */
public class TabBarPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object value) {
        super.handlerProp(component, name, value);
        if ("items".equals(name) && value instanceof List) {
            List<TabBarData> dataList = new ArrayList<>();
            for (Object item : (List) value) {
                // Non-map entries are skipped, and maps are cast unchecked, so their key types are
                // not verified here; even an empty result still replaces the tab items.
                if (item instanceof Map) {
                    dataList.add(new TabBarData((Map<String, Object>) item));
                }
            }
            ((MaxUITabBar) component).setItems(dataList);
        }
    }
}
