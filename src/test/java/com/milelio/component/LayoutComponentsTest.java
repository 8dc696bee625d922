package com.milelio.component;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.milelio.component.atom.flexbox.Column;
import com.milelio.component.atom.flexbox.Row;
import com.milelio.component.page.MaxUIPageView;
import com.milelio.component.page.TabPanel;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ComponentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static com.milelio.component.Pages.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutComponentsTest {
    private Pages page;

    @Before
    public void setUp() {
        ComponentManager.register("row", Row::new);
        ComponentManager.register("column", Column::new);
        ComponentManager.register("Tabs", MaxUIPageView::new);
        ComponentManager.register("Tabs.TabPanel", TabPanel::new);
        page = new Pages();
    }

    @Test
    public void rowLaysOutItsChildrenByYogaAndReportsPressAndRelease() {
        Pages.Event press = new Pages.Event();
        Pages.Event release = new Pages.Event();
        ComponentLayout<?> row = page.build("row", map("pressable", true), map("width", "400px", "height", "100px"),
                map("onPress", press, "onRelease", release), null);
        Component<?> left = page.build("column", map(), map("width", "100px", "height", "50px"), map(), row);
        Component<?> right = page.build("column", map(), map("width", "100px", "height", "50px"), map(), row);
        page.show(row);

        // 100px at base width 480 on a 1080 wide display: 225 pixels each, side by side
        assertEquals(225, left.getView().getWidth());
        assertEquals(0, left.getView().getLeft());
        assertEquals(225, right.getView().getLeft());
        assertEquals(0, right.getView().getTop());

        long now = SystemClock.uptimeMillis();
        View view = row.getView();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, press.calls.size());
        assertEquals(1, release.calls.size());
    }

    @Test
    public void tabsShowThePanelOfTheSelectedTabAndReportTheChange() {
        Pages.Event change = new Pages.Event();
        MaxUIPageView tabs = page.build("Tabs", map("options", new ArrayList<>(Arrays.asList(map("tab", "One", "tabKey", "a"),
                map("tab", "Two", "tabKey", "b")))), map("width", "600px"), map("onTabChange", change), null);
        TabPanel first = page.build("Tabs.TabPanel", map(), map(), map(), tabs);
        TabPanel second = page.build("Tabs.TabPanel", map(), map(), map(), tabs);
        page.show(tabs);

        TabLayout strip = tabs.tabView.tabLayout;
        assertEquals(2, strip.getTabCount());
        assertEquals(first, tabs.panelContainer.getChildByIndex(0));
        strip.getTabAt(1).select();
        page.idle();
        assertArrayEquals(new Object[]{"Two", "b"}, change.calls.get(change.calls.size() - 1));
        assertEquals(second, tabs.panelContainer.getChildByIndex(0));
        assertEquals(View.VISIBLE, tabs.panelContainer.getView().getVisibility());
    }
}
