/*
 * Applies script-side events and props to a MaxUIPageView and its tab view. Each override first
 * lets MaxBasePropsParser handle the name, then casts the component to MaxUIPageView, which throws
 * ClassCastException for any other component. Tab colours, font size and mode are written to the
 * shared MaxUITabView and existing TabItems, and refreshTabs repaints the tabs that are already
 * built. initProps sets default tab text and indicator colours that the tabSelectedColor prop
 * replaces when it is handled afterwards.
 */
package com.milelio.component;

import android.text.TextUtils;
import android.view.View;

import com.milelio.common.utils.ViewUtils;
import com.milelio.component.page.MaxUIPageView;
import com.milelio.component.tab.MaxUITabView;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.Iterator;
import java.util.Map;

public class PagePropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends android.view.View> component, String methodName, MaxFunction handler) {
        super.handlerEvent(component, methodName, handler);
        MaxUIPageView pageView = (MaxUIPageView) component;
        // Only onTabChange is stored on the page; any other event name is left to the base parser.
        if ("onTabChange".equals(methodName)) {
            pageView.handler = handler;
        }
    }

    @Override
    public void handlerProp(Component<? extends android.view.View> component, String propName, Object propValue) {
        super.handlerProp(component, propName, propValue);
        MaxUIPageView pageView = (MaxUIPageView) component;
        if ("tabBackgroundColor".equals(propName)) {
            // The value is cast without a check, so a non-String tabBackgroundColor throws
            // ClassCastException.
            String value = (String) propValue;
            pageView.tabView.setBackgroundColor(ViewUtils.getColor(value));
        } else if ("tabDefaultColor".equals(propName)) {
            MaxUITabView tabView = pageView.tabView;
            if (propValue instanceof String) {
                // A non-String value changes nothing. The new default is copied into every
                // existing TabItem's normalColor, because refreshTabs repaints from the items, not
                // from defaultTextColor.
                tabView.defaultTextColor = (String) propValue;
                Iterator<TabItem> iterator = tabView.tabItems.iterator();
                while (iterator.hasNext()) {
                    iterator.next().normalColor = tabView.defaultTextColor;
                }
                tabView.refreshTabs();
            }
        } else if ("tabSelectedColor".equals(propName)) {
            // setDefaultTabText gets the raw value before the type check; only a String also
            // updates the indicator colour.
            pageView.setDefaultTabText(propValue);
            MaxUITabView tabView = pageView.tabView;
            if (propValue instanceof String) {
                tabView.tabLayout.setSelectedTabIndicatorColor(ViewUtils.getColor((String) propValue));
            }
        } else if ("tabFontSize".equals(propName)) {
            MaxUITabView tabView = pageView.tabView;
            // Parsing examples: "14" parses to 14, a non-digit string such as "-5" goes through
            // ViewUtils.parsePX with the result cast to int, and the Number 14.7 truncates to 14.
            // A result of zero or less leaves the size and every tab unchanged.
            int fontSize = 0;
            if (propValue instanceof String && !TextUtils.isEmpty((CharSequence) propValue)) {
                String value = (String) propValue;
                if (TextUtils.isDigitsOnly(value)) {
                    fontSize = Integer.parseInt(value);
                } else {
                    fontSize = (int) ViewUtils.parsePX(propValue);
                }
            } else if (propValue instanceof Number) {
                fontSize = ((Number) propValue).intValue();
            }
            if (fontSize > 0) {
                tabView.textSize = fontSize;
                for (TabItem item : tabView.tabItems) {
                    // Normal and selected sizes are set to the same value, so a selected tab no
                    // longer changes size.
                    item.normalFontSize = tabView.textSize;
                    item.selectedFontSize = tabView.textSize;
                }
                tabView.refreshTabs();
            }
        } else if ("tabMode".equals(propName)) {
            MaxUITabView tabView = pageView.tabView;
            // 0 = scrollable, 1 = fixed, 2 otherwise
            if (propValue instanceof String) {
                String mode = (String) propValue;
                if (!TextUtils.isEmpty(mode)) {
                    // The early returns keep a recognised mode from falling through to the final
                    // setTabMode call; a non-String, empty or unknown value reaches it.
                    if (mode.equals("scrollable")) {
                        tabView.tabLayout.setTabMode(0);
                        return;
                    }
                    if (mode.equals("fixed")) {
                        tabView.tabLayout.setTabMode(1);
                        return;
                    }
                }
            }
            tabView.tabLayout.setTabMode(2);
        } else if ("options".equals(propName)) {
            pageView.setItems(propValue);
        } else if ("showPanel".equals(propName)) {
            // A non-Boolean value changes neither the flag nor the panel's visibility.
            if (propValue instanceof Boolean) {
                pageView.showPanel = (Boolean) propValue;
                if (pageView.showPanel) {
                    pageView.panelContainer.setVisibility("visible");
                } else {
                    pageView.panelContainer.setVisibility("gone");
                }
            }
        } else if ("activeKey".equals(propName)) {
            pageView.setActiveKey(propValue);
        }
    }

    @Override
    public void initProps(Component<? extends android.view.View> component, Map<String, Object> props) {
        super.initProps(component, props);
        MaxUIPageView pageView = (MaxUIPageView) component;
        // These defaults run after the base initProps.
        pageView.setDefaultTabText("#2A3139");
        MaxUITabView tabView = pageView.tabView;
        tabView.tabLayout.setSelectedTabIndicatorColor(ViewUtils.getColor("#FF6000"));
    }

}
