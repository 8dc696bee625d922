package com.milelio.component;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.milelio.component.atom.flexbox.Column;
import com.milelio.component.atom.flexbox.Row;
import com.milelio.component.banner.MaxUIBanner2;
import com.milelio.component.dialog.MaxDialogContainer;
import com.milelio.component.drawer.MaxUIDrawerLayout;
import com.milelio.component.page.MaxUIPageView;
import com.milelio.component.page.TabPanel;
import com.milelio.component.scroll.MaxUIScrollView;
import com.milelio.component.tabbar.MaxUITabBar;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ComponentManager;
import com.milelio.core.ui.MaxPropsParse;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutComponentsAppTest {
    private Pages page;

    @Before
    public void setUp() {
        ComponentManager.register("row", Row::new);
        ComponentManager.register("column", Column::new);
        ComponentManager.register("Tabs", MaxUIPageView::new);
        ComponentManager.register("Tabs.TabPanel", TabPanel::new);
        ComponentManager.register("Dialog", MaxDialogContainer::new);
        ComponentManager.register("TabBar", MaxUITabBar::new);
        ComponentManager.register("Drawer", MaxUIDrawerLayout::new);
        ComponentManager.register("ScrollView", MaxUIScrollView::new);
        ComponentManager.register("Carousel", MaxUIBanner2::new);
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

    @Test
    public void dialogShowsOnItsDisplayButtonsReachTheirEventsAndBackIsSwallowed() {
        Pages.Event ok = new Pages.Event();
        Pages.Event cancel = new Pages.Event();
        Pages.Event mask = new Pages.Event();
        MaxDialogContainer dialog = page.build("Dialog", map("title", "Pay?", "okText", "Yes", "cancelText", "No"),
                map(), map("onOk", ok, "onCancel", cancel, "onMaskClick", mask), null);
        MaxPropsParse.propInJSThread(dialog, "visible", true);
        page.idle();

        assertEquals(1, page.dialogs.size());
        assertEquals("Yes", ((TextView) dialog.negativeButton.getView()).getText().toString());
        dialog.negativeButton.getView().performClick();
        dialog.positiveButton.getView().performClick();
        dialog.background.getView().performClick();
        assertEquals(1, ok.calls.size());
        assertEquals(1, cancel.calls.size());
        assertEquals(1, mask.calls.size());
        assertTrue(page.backInterceptors.get(0).onBackInterceptor());

        MaxPropsParse.propInJSThread(dialog, "visible", false);
        page.idle();
        assertEquals(0, page.dialogs.size());
    }

    @Test
    public void tabBarShowsOneItemPerEntry() {
        MaxUITabBar bar = page.build("TabBar", map("items", new ArrayList<>(Arrays.asList(
                map("icon", "kit-add", "title", "New", "key", "new"), map("icon", "kit-time", "title", "History", "key", "log")))),
                map(), map(), null);
        page.show(bar);
        assertEquals(2, bar.tabFlexbox.getChildCount());
        assertEquals("History", ((TextView) bar.items.get(1).title.getView()).getText().toString());
        assertEquals("log", bar.items.get(1).getTag());
        assertTrue(bar.items.get(1).getView().getLeft() > bar.items.get(0).getView().getLeft());
    }

    @Test
    public void drawerOpensByPropAndBackClosesItWithOnOpenChange() {
        Pages.Event openChange = new Pages.Event();
        MaxUIDrawerLayout drawer = page.build("Drawer", map("placement", "left", "open", true), map(),
                map("onOpenChange", openChange), null);
        page.idle();
        assertTrue(drawer.opened);
        assertEquals(1, page.dialogs.size());

        assertTrue(page.backInterceptors.get(0).onBackInterceptor());
        page.idle();
        assertEquals(0, page.dialogs.size());
        assertEquals(false, openChange.calls.get(0)[0]);
    }

    @Test
    public void scrollViewReportsReachingTheBottom() {
        Pages.Event bottom = new Pages.Event();
        MaxUIScrollView scroll = page.build("ScrollView", map(), map("height", "100px"), map("onScrollToBottom", bottom), null);
        page.show(scroll);
        scroll.scrollView.onOverScrolled(0, 300, false, true);
        scroll.scrollView.onOverScrolled(0, 300, false, true);
        assertEquals(1, bottom.calls.size());
    }

    @Test
    public void carouselReportsThePageShownToOnChange() {
        Pages.Event change = new Pages.Event();
        MaxUIBanner2 carousel = page.build("Carousel", map("options", new ArrayList<>(Arrays.asList(
                map("imageUrl", "file:///a.png"), map("imageUrl", "file:///b.png")))), map(), map("onChange", change), null);
        page.show(carousel);
        assertEquals(2, carousel.adapter.getRealCount());
        // the banner library's page callback
        carousel.onPageSelected(1);
        assertEquals(1, change.calls.get(0)[0]);
    }
}
