/*
 * A tab strip component whose view is a LinearLayout that wraps a MaxTabLayoutView, with auto
 * width and zero height by default. tabKeys and tabItems are indexed by tab position. On
 * selection, the listener updates selectedIndex and selectedKey and restyles tabs tagged "model".
 * When a host is set, it also swaps the host page's panel and calls the host's handler.
 * refreshTabs restyles every tab on a later pass of the view's message queue. onCreateView must
 * run before init, because init registers the listener on the tabLayout created there.
 */
package com.milelio.component.tab;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.blankj.utilcode.util.StringUtils;
import com.google.android.material.tabs.TabLayout;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.TabItem;
import com.milelio.component.page.MaxUIPageView;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaxUITabView extends Component {
    /**
     * Public so that MaxUITabPageView can read it when this component is added.
     */
    public MaxTabLayoutView tabLayout;

    /**
     * The key at index i belongs to the tab at position i; selection and getTabByKey both rely on
     * this.
     */
    public final ArrayList<String> tabKeys = new ArrayList<>();
    public String titleKey = null;
    public String selectedKey = null;
    /**
     * Stays -1 until a tab is selected.
     */
    public int selectedIndex = -1;
    public String defaultTextColor = "#929499";
    public int textSize = (int) MaxUIDensityHelper.cal4AdaptScreen(24f, 14);

    /**
     * The selection listener casts this to MaxUIPageView, so any host stored here has to be one.
     */
    public TabSelectionHost hostCallback;

    public int tabIndex;
    public String pendingKey;

    public final List<TabItem> tabItems = new ArrayList<>();

    public Runnable refreshTask;
    public int indicatorHeight;

    public MaxUITabView() {
    }

    public MaxUITabView(MaxUIContext context) {
        super(context);
    }

    /**
     * A String is parsed with Integer.parseInt, which throws on non-numeric text, and an Integer
     * is used as is. Anything else, including null or a Double, yields the default: "18" gives 18,
     * 18.0 gives the default.
     */
    public final int toInt(Object val, int defaultValue) {
        if (val instanceof String) {
            defaultValue = Integer.parseInt((String) val);
        }
        if (val instanceof Integer) {
            defaultValue = (Integer) val;
        }
        return defaultValue;
    }

    public final void refreshTabs() {
        // The task is created once and reused, so removing it before posting cancels a pending
        // run. Several calls before the queue runs then restyle the tabs only once.
        if (refreshTask == null) {
            refreshTask = () -> {
                int tabCount = tabLayout.getTabCount();
                if (tabCount > 0) {
                    for (int i = 0; i < tabCount; i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        // Passing null makes each tab use its own isSelected state.
                        updateTabView(tab, null);
                    }
                }
            };
        }

        ((LinearLayout) getView()).removeCallbacks(refreshTask);
        ((LinearLayout) getView()).post(refreshTask);
    }

    @Override
    public void init() {
        super.init();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedIndex = tab.getPosition();
                // A position without a matching key, for example when there are more tabs than
                // keys, clears selectedKey.
                if (selectedIndex >= 0 && selectedIndex < tabKeys.size()) {
                    selectedKey = tabKeys.get(selectedIndex);
                } else {
                    selectedKey = null;
                }
                // Only tabs tagged "model" that have a custom view are restyled, and only when
                // style items exist.
                if (!tabItems.isEmpty() && "model".equals(tab.getTag()) && tab.getCustomView() != null) {
                    updateTabView(tab, true);
                }
                if (hostCallback != null) {
                    MaxUIPageView hostView = (MaxUIPageView) hostCallback;
                    hostView.selectedIndex = tab.getPosition();
                    // The panel is swapped only once the host is ready. The container then holds
                    // just the panel at the tab's position, and positions beyond the panel list
                    // leave it unchanged.
                    if (hostView.ready) {
                        if (tab.getPosition() < hostView.tabPanels.size()) {
                            hostView.panelContainer.removeAll();
                            hostView.panelContainer.add(hostView.tabPanels.get(tab.getPosition()));
                        }
                    }
                    if (hostView.updating) {
                        if (hostView.handler != null) {
                            // Each entry of the host's items is expected to be a Map; its "tab"
                            // and "tabKey" values are passed to the handler.
                            Map item = (Map) hostView.items.get(tab.getPosition());
                            hostView.handler.call(null, item.get("tab"), item.get("tabKey"));
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (!tabItems.isEmpty() && "model".equals(tab.getTag()) && tab.getCustomView() != null) {
                    updateTabView(tab, false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    @Override
    public View onCreateView() {
        LinearLayout linearLayout = new LinearLayout(getAndroidContext());
        tabLayout = new MaxTabLayoutView(getAndroidContext());
        tabLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.addView(tabLayout);

        // by default
        setWidthAuto();
        setHeight(0);
        return linearLayout;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Tabs are aligned to the start edge instead of centered.
        tabLayout.setTabGravity(TabLayout.GRAVITY_START);

    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // The color goes to the tab strip, not to the outer LinearLayout.
        tabLayout.setBackgroundColor(color);
    }

    /**
     * The first matching key wins. StringUtils.equals treats two nulls as equal, so a null key
     * matches the first null entry. The method returns null when nothing matches.
     */
    public final TabLayout.Tab getTabByKey(String key) {
        if (!tabKeys.isEmpty()) {
            for (int i = 0; i < tabKeys.size(); i++) {
                String tabKey = tabKeys.get(i);
                if (StringUtils.equals(key, tabKey)) {
                    return tabLayout.getTabAt(i);
                }
            }
        }
        return null;
    }

    public final void updateTabView(TabLayout.Tab tab, Boolean isSelect) {
        if (tab == null) {
            return;
        }
        // tabItems is looked up by tab position, in the same way as tabKeys.
        TabItem tabItem = tabItems.get(tab.getPosition());
        if (tabItem == null) {
            return;
        }
        boolean isTabSelected = isSelect == null ? tab.isSelected() : isSelect.booleanValue();
        // The title is the view tagged "model_text" inside the tab's custom view; tabs without one
        // are left untouched.
        TextView tvTabTitle = (TextView) tab.getCustomView().findViewWithTag("model_text");
        if (tvTabTitle == null) {
            return;
        }
        if (isTabSelected) {
            // selected state
            tvTabTitle.setText(tabItem.selectedText);
            // Font sizes are given in adapted units and default to 16 when absent or not an
            // Integer or String, then they are converted to pixels.
            tvTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MaxUIDensityHelper.scale2px(getDisplay(), toInt(tabItem.selectedFontSize, 16)));
            if (!TextUtils.isEmpty(null)) {
                tab.view.setBackgroundColor(Color.parseColor(null));
            }
            String color = tabItem.selectedColor;
            if (!TextUtils.isEmpty(color)) {
                tvTabTitle.setTextColor(ViewUtils.getColor(color));
            }
        } else {
            // unselected state
            String title = tabItem.normalText;
            // The unselected title is only replaced when non-null, whereas the selected text is
            // always set.
            if (title != null) {
                tvTabTitle.setText(title);
            }
            tvTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MaxUIDensityHelper.scale2px(getDisplay(), toInt(tabItem.normalFontSize, 16)));
            if (!TextUtils.isEmpty(null)) {
                tab.view.setBackgroundColor(Color.parseColor(null));
            }

            String color = tabItem.normalColor;
            if (!TextUtils.isEmpty(color)) {
                tvTabTitle.setTextColor(ViewUtils.getColor(color));
            }
        }
    }

    /**
     * Has no methods; it only marks the object that acts as host.
     */
    public interface TabSelectionHost {
    }
}
