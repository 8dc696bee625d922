/*
 * Robolectric tests of the layout and container components. setUp registers each type name, and
 * every test builds a tree through Pages.build with a parent argument, shows it, and checks
 * laid-out pixel positions, visibility or the Pages.Event calls that result from clicks, touch
 * streams, library callbacks or prop changes. Sizes in the style maps are px values that the
 * assertions expect scaled by 2.25, which is 1080 over 480. Dialogs and drawers are counted in
 * page.dialogs, and back handling is checked through page.backInterceptors.
 */
package com.milelio.component;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.milelio.component.atom.flexbox.Column;
import com.milelio.component.atom.flexbox.MaxUIScrollFlexLayout;
import com.milelio.component.atom.flexbox.Row;
import com.milelio.component.banner.MaxUIBanner;
import com.milelio.component.dialog.MaxDialogContainer;
import com.milelio.component.drawer.MaxUIDrawerLayout;
import com.milelio.component.page.MaxUIPageView;
import com.milelio.component.page.TabPanel;
import com.milelio.component.dsl.gridLayout.GridItem;
import com.milelio.component.dsl.gridLayout.GridLayout;
import com.milelio.component.refresh.MaxUIRefreshView;
import com.milelio.component.scroll.MaxUIHorizontalScrollView;
import com.milelio.component.scroll.MaxUIScrollView;
import com.milelio.component.tab.MaxUITabPageView;
import com.milelio.component.tab.MaxUITabView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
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
import java.util.LinkedHashMap;
import java.util.Map;

import static com.milelio.component.Pages.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The runner supplies the main looper and the display size that the pixel assertions depend on.
 * The plain Application takes the place of any application class a manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutComponentsAppTest {
    /**
     * A new Pages is made before each test, so the dialog list and the back interceptors start
     * empty every time.
     */
    private Pages page;

    @Before
    public void setUp() {
        ComponentManager.register("row", Row::new);
        ComponentManager.register("column", Column::new);
        ComponentManager.register("Tabs", MaxUIPageView::new);
        // The dotted names register child types. Tab panels and grid items are built with their
        // container as the parent.
        ComponentManager.register("Tabs.TabPanel", TabPanel::new);
        ComponentManager.register("Dialog", MaxDialogContainer::new);
        ComponentManager.register("TabBar", MaxUITabBar::new);
        ComponentManager.register("Drawer", MaxUIDrawerLayout::new);
        ComponentManager.register("ScrollView", MaxUIScrollView::new);
        ComponentManager.register("Carousel", MaxUIBanner::new);
        ComponentManager.register("horizontalScrollView", MaxUIHorizontalScrollView::new);
        ComponentManager.register("refresh", MaxUIRefreshView::new);
        ComponentManager.register("scrollFlexLayout", MaxUIScrollFlexLayout::new);
        ComponentManager.register("GridLayout", GridLayout::new);
        ComponentManager.register("GridLayout.GridItem", GridItem::new);
        ComponentManager.register("tabView", MaxUITabView::new);
        ComponentManager.register("tabPageView", MaxUITabPageView::new);
        page = new Pages();
    }

    @Test
    public void rowLaysOutItsChildrenByYogaAndReportsPressAndRelease() {
        Pages.Event press = new Pages.Event();
        Pages.Event release = new Pages.Event();
        // The row is 400px by 100px, which is 900 by 225 pixels. The padding is 4px top and bottom
        // and 20px left and right.
        ComponentLayout<?> row = page.build("row", map("pressable", true), map("width", "400px", "height", "100px",
                "padding", "4px 20px"), map("onPress", press, "onRelease", release), null);
        Component<?> left = page.build("column", map(), map("width", "100px", "height", "50px"), map(), row);
        Component<?> right = page.build("column", map(), map("width", "100px", "height", "50px"), map(), row);
        page.show(row);

        // 100px at base width 480 on a 1080 wide display: 225 pixels each, side by side inside the
        // padding of 4px above and below and 20px at the sides
        assertEquals(225, left.getView().getWidth());
        // Left is 20px times 2.25 = 45. Right starts where left ends, 45 + 225 = 270. Top is 4px
        // times 2.25 = 9.
        assertEquals(45, left.getView().getLeft());
        assertEquals(270, right.getView().getLeft());
        assertEquals(9, right.getView().getTop());

        long now = SystemClock.uptimeMillis();
        View view = row.getView();
        // With pressable true, a down and an up at the same point 50 ms apart give exactly one
        // onPress and one onRelease.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, press.calls.size());
        assertEquals(1, release.calls.size());
    }

    @Test
    public void tabsShowThePanelOfTheSelectedTabAndReportTheChange() {
        Pages.Event change = new Pages.Event();
        // Each option becomes a tab in the strip, and the panels are added in the same order.
        // Index 0 of panelContainer holds the selected tab's panel, so selecting tab 1 swaps in
        // the second panel. The change is reported with that tab's title and key.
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
        // Visibility is set through the prop path that scripts use, and the change only appears
        // after the looper is idled.
        MaxPropsParse.propInJSThread(dialog, "visible", true);
        page.idle();

        assertEquals(1, page.dialogs.size());
        // The okText "Yes" is shown on the view held as negativeButton. Each of the three clicks
        // reports exactly once to its own event.
        assertEquals("Yes", ((TextView) dialog.negativeButton.getView()).getText().toString());
        dialog.negativeButton.getView().performClick();
        dialog.positiveButton.getView().performClick();
        dialog.background.getView().performClick();
        assertEquals(1, ok.calls.size());
        assertEquals(1, cancel.calls.size());
        assertEquals(1, mask.calls.size());
        // While the dialog is open, its back interceptor reports the back press as handled.
        // Setting visible to false through the same prop path removes the dialog from the page.
        assertTrue(page.backInterceptors.get(0).onBackInterceptor());

        MaxPropsParse.propInJSThread(dialog, "visible", false);
        page.idle();
        assertEquals(0, page.dialogs.size());
    }

    @Test
    public void tabBarShowsOneItemPerEntry() {
        // Each map gives an icon name, a title and a key. The key becomes the item's tag, and the
        // items are laid out from left to right.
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
        // open true at build time opens the drawer after idling, without show. That opening is not
        // reported, because the first onOpenChange call is expected to be the close that the back
        // interceptor causes, with false.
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
        // Two over-scrolls that are both clamped at the bottom give one report, so reaching the
        // bottom again while still there is not reported again.
        MaxUIScrollView scroll = page.build("ScrollView", map(), map("height", "100px"), map("onScrollToBottom", bottom), null);
        page.show(scroll);
        scroll.scrollView.onOverScrolled(0, 300, false, true);
        scroll.scrollView.onOverScrolled(0, 300, false, true);
        assertEquals(1, bottom.calls.size());
    }

    @Test
    public void carouselReportsThePageShownToOnChange() {
        Pages.Event change = new Pages.Event();
        MaxUIBanner carousel = page.build("Carousel", map("options", new ArrayList<>(Arrays.asList(
                map("imageUrl", "file:///a.png"), map("imageUrl", "file:///b.png")))), map(), map("onChange", change), null);
        page.show(carousel);
        // The real count matches the two options.
        assertEquals(2, carousel.adapter.getRealCount());
        // the banner library's page callback
        carousel.onPageSelected(1);
        assertEquals(1, change.calls.get(0)[0]);
    }

    @Test
    public void scrollViewsScrollBothWaysAndScrollToTopGoesBackUp() {
        // The root fills the screen and holds a horizontal scroller and a vertical one, each with
        // three fixed-size columns.
        ComponentLayout<?> root = page.build("column", map(), map("width", "100%", "height", "100%"), map(), null);
        MaxUIHorizontalScrollView across = page.build("horizontalScrollView", map(), map("width", "200px", "height", "50px"), map(), root);
        for (int i = 0; i < 3; i++) {
            page.build("column", map(), map("width", "200px", "height", "50px"), map(), across);
        }
        MaxUIScrollView down = page.build("ScrollView", map(), map("height", "100px"), map(), root);
        for (int i = 0; i < 3; i++) {
            page.build("column", map(), map("width", "100px", "height", "100px"), map(), down);
        }
        page.show(root);
        // scrollTo with a large value is clamped to the furthest offset.
        across.scrollView.scrollTo(10000, 0);
        // three 450 pixel columns in a 450 pixel frame
        assertEquals(900, across.scrollView.getScrollX());

        // Three 100px columns are 675 pixels in a 100px (225 pixel) frame, so the scroll stops at
        // 675 - 225 = 450. The scrollToTop prop set with MaxPropsParse.prop returns to 0 before
        // the next line runs.
        down.scrollView.scrollTo(0, 10000);
        assertEquals(450, down.scrollView.getScrollY());
        MaxPropsParse.prop(down, "scrollToTop", true);
        assertEquals(0, down.scrollView.getScrollY());
    }

    @Test
    public void refreshBoxRefreshesWhenPulledDown() {
        // The refresh box fills the screen so the pull has room. The move steps from y 150 to 900
        // in 50-pixel steps after a down at y 100.
        MaxUIRefreshView refresh = page.build("refresh", map(), map("width", "100%", "height", "100%"), map(), null);
        Component<?> content = page.build("column", map(), map("width", "100px", "height", "100px"), map(), refresh);
        page.show(refresh);
        assertTrue(content.getView().isShown());
        SmartRefreshLayout layout = (SmartRefreshLayout) refresh.getView();
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int y = 150; y <= 900; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y / 10, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        // An 800-pixel pull is far enough to reach ReleaseToRefresh. On release the state becomes
        // RefreshReleased, and idling lets the refresh run to None.
        assertEquals(RefreshState.ReleaseToRefresh, layout.getState());
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 900, 0));
        // released: it springs back to the header and refreshes; with no listener of the page it ends by itself
        assertEquals(RefreshState.RefreshReleased, layout.getState());
        page.idle();
        assertEquals(RefreshState.None, layout.getState());
    }

    @Test
    public void aChildAddedBeforeTheOthersIsShownBeforeThem() {
        // The same check runs on both boxes. One child is added the normal way, then another is
        // added at index 0. It must come first both among the components and in the view's actual
        // parent, which is read from the child view rather than assumed to be the box's view.
        MaxUIRefreshView refresh = page.build("refresh", map(), map(), map(), null);
        MaxUIScrollFlexLayout scroll = page.build("scrollFlexLayout", map(), map(), map(), null);
        for (ComponentLayout<?> box : Arrays.asList(refresh, scroll)) {
            page.build("column", map(), map(), map(), box);
            Component<?> first = page.build("column", map(), map(), map(), null);
            box.add(first, 0);
            assertEquals(first, box.getChildByIndex(0));
            assertEquals(first.getView(), ((ViewGroup) first.getView().getParent()).getChildAt(0));
        }
    }

    @Test
    public void gridPutsItemsInRowsOfTwelveWithGutters() {
        Map<String, Object> props = new LinkedHashMap<>(); // in the page's order: each rebuilds the rows
        // The type 6-6-12 splits the spans into rows that total 12. The two items of 6 share the
        // first row and the item of 12 fills the second, so the grid view has two row children.
        props.put("type", "6-6-12");
        props.put("verticalGutter", "10px");
        props.put("horizontalGutter", "20px");
        GridLayout grid = page.build("GridLayout", props, map(), map(), null);
        GridItem[] items = new GridItem[3];
        for (int i = 0; i < 3; i++) {
            // Items are built in span order 6, 6, 12 to match the type string.
            items[i] = page.build("GridLayout.GridItem", map("span", i < 2 ? "6" : "12"), map("height", "50px"), map(), grid);
        }
        page.show(grid);
        assertEquals(2, ((ViewGroup) grid.getView()).getChildCount());
        assertEquals(0, grid.rows.get(0).getView().getTop());
        assertEquals(items[0].getView().getTop(), items[1].getView().getTop());
        // A span of 6 out of 12 starts halfway across 1080 pixels, at 540. A span of 12 takes the
        // full 1080.
        assertEquals(540, items[1].getView().getLeft());
        assertEquals(1080, items[2].getView().getWidth());
        // The horizontal gutter is expected inside the second item only, so the first item's
        // flexbox sits at 0 and the second's is pushed right. The vertical gutter leaves a gap
        // between the two rows.
        assertEquals(0, items[0].flexbox.getView().getLeft());
        assertTrue(items[1].flexbox.getView().getLeft() > 0);
        assertTrue(grid.rows.get(1).getView().getTop() - grid.rows.get(0).getView().getBottom() > 0);
    }

    @Test
    public void tabPageViewShowsThePageOfTheSelectedTab() {
        // The tabView is the first child and the two pages follow it. Tabs are added to the strip
        // after building but before show.
        MaxUITabPageView pages = page.build("tabPageView", map(), map("width", "100%"), map(), null);
        MaxUITabView tabs = page.build("tabView", map(), map(), map(), pages);
        Component<?> first = page.build("column", map(), map("height", "50px"), map(), pages);
        Component<?> second = page.build("column", map(), map("height", "50px"), map(), pages);
        tabs.tabLayout.addTab(tabs.tabLayout.newTab().setText("One"));
        tabs.tabLayout.addTab(tabs.tabLayout.newTab().setText("Two"));
        page.show(pages);
        // Only the selected tab's page is visible, and the other page is GONE. Selecting tab 1
        // swaps them after idling.
        assertEquals(View.VISIBLE, first.getView().getVisibility());
        assertEquals(View.GONE, second.getView().getVisibility());
        tabs.tabLayout.getTabAt(1).select();
        page.idle();
        assertEquals(View.GONE, first.getView().getVisibility());
        assertEquals(View.VISIBLE, second.getView().getVisibility());
    }
}
