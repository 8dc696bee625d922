/*
 * Stacks a tab strip and its pages in one column and shows only the page that matches the selected
 * tab. When a MaxUITabView child is added, its TabLayout is captured. Once all children are
 * present, a selection listener and an initial showPage call toggle the visibility of the
 * remaining children.
 */
package com.milelio.component.tab;

import com.facebook.yoga.YogaFlexDirection;
import com.google.android.material.tabs.TabLayout;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.page.MaxUIPageView;
import com.milelio.core.Component;

public class MaxUITabPageView extends MaxUIFlexbox {
    public TabLayout tabLayout;

    @Override
    public void onComponentAdded() {
        super.onComponentAdded();
        // A column layout places the tab strip and the pages on top of each other instead of side
        // by side.
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
    }

    /**
     * Once all children are in, the tab strip of the tabView child shows the page (the other
     * children, in order) of the selected tab and hides the rest.
     */
    @Override
    public void onChildAllAdded() {
        super.onChildAllAdded();
        if (tabLayout == null) {
            return;
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // getSelectedTabPosition returns -1 when no tab is selected, so the clamp to 0 shows the
        // first page.
        showPage(Math.max(tabLayout.getSelectedTabPosition(), 0));
    }

    public final void showPage(int position) {
        // page counts only children that are not tab views. With children [tabView, A, B] and
        // position 1, A is page 0 and is hidden, and B is page 1 and is shown. Null children are
        // skipped and not counted.
        int page = 0;
        for (int i = 0; i < getChildCount(); i++) {
            Component child = getChildByIndex(i);
            if (child != null && !(child instanceof MaxUITabView)) {
                child.setVisibility(page++ == position ? "visible" : "gone");
            }
        }
    }

    @Override
    public void add(Component component, int index) {
        if (component instanceof MaxUITabView) {
            // If several tab views are added, the strip of the last one is used.
            tabLayout = ((MaxUITabView) component).tabLayout;
        }
        if (component instanceof MaxUIPageView) {
        }
        super.add(component, index);
    }

}
