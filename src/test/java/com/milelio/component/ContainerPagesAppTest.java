/*
 * Robolectric test that launches the test app and opens a page whose JS builds a column holding a
 * Slot, a LoopView and a Popover. It reads their Text children back from the view tree to check
 * order, LoopView updates and the popover's placement and toggling. Each step waits with
 * MaxTestApp.pump or evalUntil, because the page's JS and rendering do not run in step with the
 * test thread.
 */
package com.milelio.component;

import android.view.View;

import com.sunmi.max.app.MaxTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Containers whose content comes from the page's JS: Slot, LoopView and Popover. */
@RunWith(RobolectricTestRunner.class)
public class ContainerPagesAppTest {

    /**
     * Page script. t(id, text) builds a Text node whose id and name are both id. The vis array
     * collects each onVisibleChange value, so the test can read it back with eval.
     */
    static final String PAGE = "globalThis.vis = [];\n"
            + "globalThis.t = (id, text) => ({id, type: 'Text', name: id, condition: true, props: {children: text}, style: {}, eventMap: {}});\n"
            + "Platform.renderPlugin.create({id: 'root', type: 'column', name: 'root', condition: true, props: {},\n"
            + "  style: {width: '100%', height: '100%'}, eventMap: {}, children: [\n"
            + "    {id: 'slot', type: 'Slot', name: 'slot', condition: true, props: {}, style: {}, eventMap: {},\n"
            + "      children: [t('s1', 'slot one'), t('s2', 'slot two')]},\n"
            + "    {id: 'loop', type: 'LoopView', name: 'loop', condition: true, props: {}, style: {}, eventMap: {},\n"
            + "      children: [t('l1', 'item a'), t('l2', 'item b')]},\n"
            + "    {id: 'pop', type: 'Popover', name: 'pop', condition: true,\n"
            + "      props: {placement: 'bottomLeft', xOffset: 10, yOffset: 20, trigger: 'click'},\n"
            + "      style: {width: '100px', height: '40px'}, eventMap: {onVisibleChange: v => globalThis.vis.push(v)},\n"
            + "      overlay: {children: [t('p1', 'pop content')]}, children: [t('anchor', 'anchor')]}]});\n";

    @Test
    public void slotLoopViewAndPopoverShowTheirJsContent() throws Exception {
        MaxTestApp app = MaxTestApp.launch();
        app.openPage("containers", PAGE);
        View root = app.activity.getWindow().getDecorView();
        // the slot's children and one Text per loop item, in order
        MaxTestApp.pump(() -> MaxTestApp.findText(root, "item b") != null
                && top(MaxTestApp.findText(root, "item b")) > top(MaxTestApp.findText(root, "item a")), 5000);
        assertTrue(top(MaxTestApp.findText(root, "slot two")) > top(MaxTestApp.findText(root, "slot one")));
        assertTrue(top(MaxTestApp.findText(root, "item b")) > top(MaxTestApp.findText(root, "item a")));

        // LoopView follows its data: one item changed, one added, then all but one removed
        app.eval("Platform.renderPlugin.setProp('loop', 'children', [t('l1', 'item A'), t('l2', 'item b'), t('l3', 'item c')])");
        // The arrival of "item c" shows that the update has been applied. Only then is "item A"
        // checked.
        MaxTestApp.pump(() -> MaxTestApp.findText(root, "item c") != null, 5000);
        assertNotNull(MaxTestApp.findText(root, "item A"));
        app.eval("Platform.renderPlugin.setProp('loop', 'children', [t('l1', 'item A')])");
        // Waiting for "item c" to disappear confirms the shrink to one item. "item b" must be gone
        // as well.
        MaxTestApp.pump(() -> MaxTestApp.findText(root, "item c") == null, 5000);
        assertNull(MaxTestApp.findText(root, "item b"));

        // a tap on the anchor shows the overlay below its left edge, moved by the offsets; a second hides it
        View popover = (View) MaxTestApp.findText(root, "anchor").getParent();
        popover.performClick();
        // evalUntil repeats the expression until it is not null. vis then holds exactly one entry,
        // true, from the first tap.
        assertEquals("[true]", app.evalUntil("vis.length ? JSON.stringify(vis) : null", 5000));
        MaxTestApp.pump(() -> MaxTestApp.findText(root, "pop content") != null
                && MaxTestApp.findText(root, "pop content").isShown(), 5000);
        int[] at = new int[2];
        int[] content = new int[2];
        popover.getLocationOnScreen(at);
        ((View) MaxTestApp.findText(root, "pop content").getParent()).getLocationOnScreen(content);
        // offsets 10 and 20 at base width 480 on this 320 wide display: 6 and 13 pixels
        assertEquals(at[0] + 6, content[0]);
        // The overlay top sits below the popover's bottom edge (at[1] plus its height), moved by
        // yOffset: 20 × 320 / 480 = 13.3, which becomes 13.
        assertEquals(at[1] + popover.getHeight() + 13, content[1]);
        // A second click on the same anchor closes the overlay. vis then holds true followed by
        // false.
        popover.performClick();
        assertEquals("[true,false]", app.evalUntil("vis.length > 1 ? JSON.stringify(vis) : null", 5000));
        MaxTestApp.pump(() -> MaxTestApp.findText(root, "pop content") == null, 5000);
        assertNull(MaxTestApp.findText(root, "pop content"));
    }

    /**
     * Top edge of the view in screen coordinates, used above to compare which Text lies lower.
     */
    static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }
}
