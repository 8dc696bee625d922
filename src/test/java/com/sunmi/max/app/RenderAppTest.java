/*
 * Builds a page from a declarative element tree through Platform.renderPlugin and checks the
 * resulting Android views. The checks cover visibility from condition, click callbacks into
 * script, later prop, style, batch and lazy-child updates, Yoga stacking, and the order of the
 * root's lifecycle hooks. The hooks log through console, so their order is read back from
 * MaxTestApp.LOG. The test ends by navigating to a second page and back twice, which walks the
 * first page through hide, show and unload.
 */
package com.sunmi.max.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A page's DSL through Platform.renderPlugin: create, setProp, setStyle, batch, lazyLoadElement,
 * events, condition, and the root's lifecycle hooks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderAppTest {

    /**
     * Root column with three children: Text 'a', which counts clicks, Text 'b', which starts with
     * condition false, and an empty column 'box', which is filled later by lazyLoadElement.
     */
    static final String PAGE = "globalThis.clicks = 0;\n"
            + "Platform.renderPlugin.create({id: 'root', type: 'column', name: 'root', condition: true, props: {},\n"
            + "  style: {width: '100%', height: '100%'}, eventMap: {}, children: [\n"
            + "    {id: 'a', type: 'Text', name: 'a', condition: true, props: {children: 'A'}, style: {}, eventMap: {onClick: () => globalThis.clicks++}},\n"
            + "    {id: 'b', type: 'Text', name: 'b', condition: false, props: {children: 'B'}, style: {}, eventMap: {}},\n"
            + "    {id: 'box', type: 'column', name: 'box', condition: true, props: {}, style: {}, eventMap: {}, children: []}],\n"
            + "  onReady: () => console.log('r: ready'), onShow: () => console.log('r: show'),\n"
            + "  onHide: () => console.log('r: hide'), onUnload: () => console.log('r: unload')});\n";

    @Test
    public void pageRendersItsTreeAndFollowsPropsStylesBatchesLazyChildrenEventsAndLifecycle() throws Exception {
        MaxTestApp app = MaxTestApp.launch();
        app.openPage("render", PAGE);
        View root = app.activity.getWindow().getDecorView();
        TextView a = MaxTestApp.findText(root, "A");
        View b = MaxTestApp.findText(root, "B");
        // With condition false the view stays in the tree but is GONE, which is why findText can
        // still return it.
        assertEquals(View.GONE, b.getVisibility());
        MaxTestApp.pump(() -> MaxTestApp.logged("r: show"), 60000);
        int ready = MaxTestApp.LOG.indexOf("tiny-console: r: ready");
        // onReady must be logged before onShow.
        assertTrue(ready >= 0 && MaxTestApp.LOG.indexOf("tiny-console: r: show") > ready);

        a.performClick();
        // evalUntil waits for a non-null result, and '|| null' turns the initial 0 into null, so
        // the call waits until the click has reached script.
        assertEquals(1, app.evalUntil("globalThis.clicks || null", 60000));

        // The batch sets condition and children of 'b' together, which both shows 'b' and renames
        // it to B2 in one step.
        app.eval("Platform.renderPlugin.setProp('a', 'children', 'A2');"
                + "Platform.renderPlugin.setStyle('a', 'color', '#FF0000');"
                + "Platform.renderPlugin.batch([{id: 'b', key: 'condition', value: true, isProp: true},"
                + "  {id: 'b', key: 'children', value: 'B2', isProp: true}]);"
                + "Platform.renderPlugin.lazyLoadElement('box', 'children', [{id: 'c', type: 'Text', name: 'c',"
                + "  condition: true, props: {children: 'C'}, style: {}, eventMap: {}}]);");
        // The updates arrive asynchronously, so the test waits until both the lazy child C and the
        // renamed B2 exist.
        MaxTestApp.pump(() -> MaxTestApp.findText(root, "C") != null && MaxTestApp.findText(root, "B2") != null, 60000);
        assertEquals(Color.RED, MaxTestApp.findText(root, "A2").getCurrentTextColor());
        assertEquals(View.VISIBLE, MaxTestApp.findText(root, "B2").getVisibility());
        // the column stacks A2, B2 and the box with C by Yoga
        int[] top = new int[2];
        int[] below = new int[2];
        a.getLocationInWindow(top);
        MaxTestApp.findText(root, "C").getLocationInWindow(below);
        // C's top must be at least A2's top plus the heights of A2 and B2. The a.getHeight() > 0
        // check keeps zero-height views from passing trivially.
        assertTrue(a.getHeight() > 0 && below[1] >= top[1] + a.getHeight() + MaxTestApp.findText(root, "B2").getHeight());

        app.openPage("next", "Platform.renderPlugin.create({id: 'n', type: 'column', name: 'n', condition: true,"
                + " props: {}, style: {}, eventMap: {}, children: []});");
        // Opening a second page over the render page should fire its onHide.
        MaxTestApp.pump(() -> MaxTestApp.logged("r: hide"), 60000);
        app.eval("MaxAPI.navigation.back()");
        // After the first back, the render page must log 'show' again later than its first 'hide',
        // so lastIndexOf is compared against indexOf.
        MaxTestApp.pump(() -> MaxTestApp.LOG.lastIndexOf("tiny-console: r: show") > MaxTestApp.LOG.indexOf("tiny-console: r: hide"), 60000);
        app.eval("MaxAPI.navigation.back()");
        // The second back leaves the render page, so it unloads and the launcher's 'MAX demo' text
        // should be present again.
        MaxTestApp.pump(() -> MaxTestApp.logged("r: unload"), 60000);
        assertNotNull(MaxTestApp.findText(root, "MAX demo"));
    }
}
