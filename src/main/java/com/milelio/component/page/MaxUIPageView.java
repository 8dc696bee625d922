/*
 * Runs a tabbed page: a tab strip built from an items list sits above a container that shows the
 * panel of the selected tab. setItems and setActiveKey post their work to the view. There
 * refreshTabs rebuilds all tabs and picks an active one (the requested key, then the last selected
 * key, then the first tab), and selectActiveTab selects a tab by key. TabPanel children collect in
 * tabPanels as they arrive. The panel at selectedIndex goes into panelContainer once all children
 * are in, or, when ready is already set, as soon as that panel arrives.
 */
package com.milelio.component.page;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.google.android.material.tabs.TabLayout;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.PagePropsParser;
import com.milelio.component.TabItem;
import com.milelio.component.ValueConverter;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.tab.MaxUITabView;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.res.TypefaceContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 标签页分页组件
 */
public class MaxUIPageView extends ComponentLayout implements MaxUITabView.TabSelectionHost {
    /**
     * Set only by onChildAllAdded and cleared in onCreateView; until then add() just collects
     * panels without showing any.
     */
    public boolean ready;
    /**
     * Panel容器 只有一个值
     */
    public MaxUIFlexbox panelContainer;
    /**
     * Starts at -1, which fails the range checks in onChildAllAdded and add, so no panel is shown
     * until it holds a valid index.
     */
    public int selectedIndex = -1;
    public MaxUITabView tabView;

    public MaxFunction handler;
    public List<Object> items = new ArrayList<>();
    public final List<TabPanel> tabPanels = new ArrayList<>();
    /**
     * 当前组件是否可以更新
     */
    public boolean updating = true;
    /**
     * Read in onChildAllAdded; when false the panel container stays gone, though panels are still
     * collected and swapped in.
     */
    public boolean showPanel = true;
    /**
     * Null until setDefaultTabText gets a string; whatever it holds is copied into every tab item
     * that refreshTabs creates.
     */
    public String selectedTextColor;

    /**
     * Text color of the selected tab (prop tabSelectedColor, default #2A3139).
     */
    public void setDefaultTabText(Object color) {
        // Non-string values are ignored; existing tab items get the new color at once, and items
        // built later pick it up from the field.
        if (color instanceof String) {
            selectedTextColor = (String) color;
            for (TabItem tabItem : tabView.tabItems) {
                tabItem.selectedColor = selectedTextColor;
            }
            tabView.refreshTabs();
        }
    }

    /**
     * All children are in: the panel area shows (unless showPanel is false) with the panel of the
     * selected tab.
     */
    @Override
    public void onChildAllAdded() {
        super.onChildAllAdded();
        ready = true;
        panelContainer.setVisibility(showPanel ? "visible" : "gone");
        // The bounds check rules out the initial -1 and any index past the panels received so far;
        // removeAll first keeps exactly one panel in the container.
        if (selectedIndex >= 0 && selectedIndex < tabPanels.size()) {
            panelContainer.removeAll();
            panelContainer.add(tabPanels.get(selectedIndex));
        }
    }

    public void setItems(Object value) {
        // Only an ArrayList or a JSON string is taken; any other value leaves the previous items
        // in place but still posts a rebuild of them.
        if (value instanceof ArrayList) {
            items = (ArrayList<Object>) value;
        } else if (value instanceof String) {
            items = JsonUtils.fromJson((String) value, ArrayList.class);
        }
        if (items != null) {
            // Posting defers the rebuild to the view's queue, so it runs on the UI thread after
            // this call returns; a null parse result skips it.
            getView().post(this::refreshTabs);
        }
    }

    private void refreshTabs() {
        // updating stays false for the whole rebuild, including the select() call below, and is
        // set back to true only at the end.
        updating = false;
        MaxUITabView tabView = this.tabView;
        List<?> itemMaps = this.items;
        // With no items the strip collapses to zero height; otherwise it keeps an adapted minimum
        // of 68 and sizes to its content.
        if (itemMaps.isEmpty()) {
            tabView.setHeight(0);
            tabView.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(0f));
        } else {
            tabView.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(68f));
            tabView.setHeightAuto();
        }
        tabView.tabLayout.setTabIndicatorFullWidth(false);
        // Tabs, tab items and keys are all dropped first, so each call replaces the strip's
        // contents rather than adding to them.
        tabView.tabLayout.removeAllTabs();
        tabView.tabItems.clear();
        tabView.tabKeys.clear();
        tabView.tabLayout.setTabGravity(TabLayout.GRAVITY_START);
        int size = itemMaps.size();
        //获取默认字体大小 缺省为 14px
        float textSize = MaxUIDensityHelper.cal4AdaptScreen(24f, 14f);
        // The tab view's textSize, with the adapted default as fallback, is scaled to pixels,
        // because the TextView below sets its size in COMPLEX_UNIT_PX.
        textSize = MaxUIDensityHelper.scale2px(tabView.getDisplay(), tabView.toInt(tabView.textSize, (int) textSize));
        //默认颜色
        String defaultTextColor = tabView.defaultTextColor;
        int defTextColor = ViewUtils.getColor(defaultTextColor);
        for (int index = 0; index < size; index++) {
            Object i = itemMaps.get(index);
            //TabItem 对应 TabLayout 中的 TabView
            TabItem tabItem = new TabItem();
            //记录颜色
            tabItem.normalColor = defaultTextColor;
            // Normal and selected font sizes are the same value, so only the color marks the
            // selected tab.
            tabItem.selectedColor = selectedTextColor;
            tabItem.normalFontSize = tabView.textSize;
            tabItem.selectedFontSize = tabView.textSize;
            String pendingKey = tabView.pendingKey;
            // An empty pending key leaves the item's pendingKey untouched.
            if (!TextUtils.isEmpty(pendingKey)) {
                tabItem.pendingKey = pendingKey;
            }
            tabView.tabItems.add(tabItem);
            TabLayout.Tab addTab = tabView.tabLayout.newTab();
            // Entries that are not maps still add a blank tab and a tab item, but add no key to
            // tabKeys.
            if (i instanceof Map) {
                Map item = (Map) i;
                String tabTextString = ValueConverter.toText(item.get("tab"));
                addTab.setText(tabTextString);
                String tabKey = ValueConverter.toText(item.get("tabKey"));
                tabView.tabKeys.add(tabKey);
                addTab.setContentDescription(tabKey);
                addTab.setTag("model");
                //记录初始文字
                tabItem.normalText = tabTextString;
                tabItem.selectedText = tabTextString;
                TextView tabTextView = new TextView(tabView.getAndroidContext());
                tabTextView.setText(tabTextString);
                tabTextView.setGravity(Gravity.CENTER);
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tabTextView.setTag("model_text");
                tabTextView.setMaxLines(1);
                tabTextView.setTextColor(defTextColor);
                // Style 1 is Typeface.BOLD, so tab labels are bold in the default family.
                tabTextView.setTypeface(Typeface.create(TypefaceContext.getDefaultTypeface(), 1));
                addTab.setCustomView(tabTextView);
            }

            // Passing false keeps each tab unselected while it is added; one tab is selected
            // explicitly after the loop.
            tabView.tabLayout.addTab(addTab, false);
        }
        // Example: titleKey "b" with tabs keyed "a" and "c" finds nothing, so the last selectedKey
        // is tried, and if that also fails the first tab is chosen.
        TabLayout.Tab active = null;
        String activeKey = tabView.titleKey;
        if (activeKey != null) {
            active = tabView.getTabByKey(activeKey);
        }
        if (active == null) {
            //激活项未找到 选择上一次的激活项
            if (tabView.selectedKey != null) {
                MaxUILogger.d("Tabs===>> activeKey(" + tabView.titleKey + ")\u672a\u627e\u5230,\u627elastKey:" + tabView.selectedKey);
                active = tabView.getTabByKey(tabView.selectedKey);
            }
        }
        if (active == null) {//上一次的激活项也未找到 直接用默认索引吧
            MaxUILogger.d("Tabs===>> lastKey\u672a\u627e\u5230,\u8df3\u5230\u9ed8\u8ba4\u4f4d\u7f6e0");
            // With no items getTabAt(0) returns null, so nothing is selected.
            active = tabView.tabLayout.getTabAt(0);
        }
        if (active != null) {
            active.select();
        }
        // The layout request and the dirtied Yoga node make the strip measure again after its
        // height rules and tabs changed.
        tabView.requestLayout();
        tabView.getNode().dirty();
        updating = true;
    }

    @Override
    public void add(Component childComponent, int index) {
        // Only TabPanel children are kept and the index argument is not used, so panels are
        // numbered in the order they arrive.
        if (childComponent instanceof TabPanel) {
            tabPanels.add((TabPanel) childComponent);
            // Before ready, onChildAllAdded shows the selected panel; after it, a panel that lands
            // exactly at selectedIndex replaces what the container shows.
            if (ready && tabPanels.size() - 1 == selectedIndex) {
                panelContainer.removeAll();
                TabPanel panel = tabPanels.get(selectedIndex);
                panelContainer.add(panel);
            }
        }
    }

    public void setActiveKey(Object value) {
        // Posted like setItems, so when items are set first the selection runs after those tabs
        // are rebuilt.
        getView().post(() -> selectActiveTab(value));
    }

    public void setPendingKey(Object value) {
        MaxUITabView tabView = this.tabView;
        // Non-string values are ignored; an empty string is stored on the tab view but not copied
        // onto the items.
        if (value instanceof String) {
            tabView.pendingKey = (String) value;
            for (TabItem tabItem : tabView.tabItems) {
                String pendingKey = tabView.pendingKey;
                if (!TextUtils.isEmpty(pendingKey)) {
                    tabItem.pendingKey = pendingKey;
                }
            }
            tabView.refreshTabs();
        }
    }

    @Override
    public View onCreateView() {
        // Reset here so panels added to a new view are held back until onChildAllAdded.
        ready = false;
        FlexboxLayout contentLayout = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        getNode().setJustifyContent(YogaJustify.FLEX_START);
        getNode().setAlignItems(YogaAlign.FLEX_START);
        getNode().setAlignContent(YogaAlign.FLEX_START);
        getNode().setAlignSelf(YogaAlign.AUTO);

        panelContainer = new MaxUIFlexbox(getMaxUIContext());
        panelContainer.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        // Hidden until onChildAllAdded sets its visibility from showPanel.
        panelContainer.setVisibility("gone");

        tabView = new MaxUITabView(getMaxUIContext());
        tabView.tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // The indicator thickness of 4 is scaled to pixels for the display and also kept on the
        // tab view.
        tabView.indicatorHeight = Math.round(MaxUIDensityHelper.scale2px(getDisplay(), 4f));
        tabView.tabLayout.setSelectedTabIndicatorHeight(tabView.indicatorHeight);
        tabView.setBorderWidthBottom(1);
        tabView.setBorderColor("#D1D2D4");
        tabView.hostCallback = this;
        tabView.setBorderWidthBottom(MaxUIDensityHelper.scale2px(getDisplay(), 1f));
        tabView.setBorderColor("#D1D2D4");

        // Index 0 puts the tab strip above the panel container in the column.
        contentLayout.addViewNode(tabView.getViewNode(), 0);
        contentLayout.addViewNode(panelContainer.getViewNode(), 1);
        return contentLayout;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return PagePropsParser.class;
    }

    @Override
    public void setWidth(float width) {
        // Whatever width the page gets, both children fill it at 100 percent; only setWidthAuto
        // makes them size to their content.
        super.setWidth(width);
        tabView.setWidthPercent(100f);
        panelContainer.setWidthPercent(100f);
    }

    @Override
    public void setWidthAuto() {
        super.setWidthAuto();
        tabView.setWidthAuto();
        panelContainer.setWidthAuto();
    }

    @Override
    public void setWidthPercent(String width) {
        super.setWidthPercent(width);
        tabView.setWidthPercent(100f);
        panelContainer.setWidthPercent(100f);
    }

    @Override
    public void setWidth(String width) {
        super.setWidth(width);
        tabView.setWidthPercent(100f);
        panelContainer.setWidthPercent(100f);
    }

    @Override
    public void setWidthPercent(float width) {
        super.setWidthPercent(width);
        tabView.setWidthPercent(100f);
        panelContainer.setWidthPercent(100f);
    }

    private void selectActiveTab(Object activeKey) {
        updating = false;
        MaxUITabView tabView = this.tabView;
        if (activeKey == null) {
            // titleKey is stored even when no tab matches, so the next refreshTabs tries it first.
            tabView.titleKey = null;
        } else {
            tabView.titleKey = ValueConverter.toText(activeKey);
        }
        List<String> tabKeys = tabView.tabKeys;
        if (tabKeys != null && !tabKeys.isEmpty()) {
            // Linear scan for the first equal key: with keys a, b, c and activeKey b, the tab at
            // index 1 is selected. StringUtils.equals is null-safe, so a null titleKey matches a
            // null key.
            for (int index = 0; index < tabView.tabKeys.size(); index++) {
                if (StringUtils.equals(tabView.titleKey, tabView.tabKeys.get(index))) {
                    TabLayout.Tab tab = tabView.tabLayout.getTabAt(index);
                    if (tab != null) {
                        tab.select();
                        break;
                    }
                }
            }
        }
        updating = true;
    }
}
