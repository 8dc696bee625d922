/*
 * Robolectric tests for the on-screen keyboard and the pagination component, each placed inside a
 * row so that showing the row lays them out. Keyboard keys are found by walking the view tree for
 * a type tag and a text. Layouts are switched by setting keyboardType through MaxPropsParse and
 * idling so the keys are rebuilt. Pagination is driven through its page buttons, its next button
 * and its page-size select, and the tests check the page numbers and sizes its events report.
 */
package com.milelio.component;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.component.dsl.pagination.Pagination;
import com.milelio.component.atom.flexbox.Row;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ComponentManager;
import com.milelio.core.ui.MaxPropsParse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.milelio.component.Pages.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardPaginationAppTest {
    private Pages page;

    @Before
    public void setUp() {
        ComponentManager.register("OnScreenKeyboard", MaxUIKeyboard::new);
        ComponentManager.register("row", Row::new);
        ComponentManager.register("Pagination", Pagination::new);
        page = new Pages();
    }

    /** The first key view of the given kind ("key", "delete", "confirm") and text, if any. */
    private static View key(View view, String type, String text) {
        // Searches depth first, the view itself before its children in index order; a null text
        // matches any view of the type. When a text is given, the tagged view is cast to TextView,
        // so every tagged view searched by text must be one. Returns null when nothing matches,
        // which the integer layout check relies on.
        if (type.equals(view.getTag(R.id.max_keyboard_type_tag))
                && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void keyboardReportsTypedKeysDeleteAndConfirmInEachLayout() {
        Pages.Event input = new Pages.Event(), delete = new Pages.Event(), confirm = new Pages.Event();
        ComponentLayout<?> row = page.build("row", map(), map(), map(), null);
        // Numeric layout with okText "Done" as the confirm label; each onInput call carries only
        // the key's text.
        MaxUIKeyboard keyboard = page.build("OnScreenKeyboard", map("keyboardType", "numeric", "okText", "Done"), map(),
                map("onInput", input, "onDelete", delete, "onConfirm", confirm), row);
        page.show(row);
        View root = keyboard.getView();
        View seven = key(root, "key", "7");
        // A nonzero size shows the key was laid out, not only created.
        assertTrue(seven.getHeight() > 0 && seven.getWidth() > 0);
        seven.performClick();
        key(root, "key", ".").performClick();
        key(root, "delete", null).performClick();
        key(root, "confirm", "Done").performClick();
        assertArrayEquals(new Object[]{"7"}, input.calls.get(0));
        assertArrayEquals(new Object[]{"."}, input.calls.get(1));
        assertEquals(1, delete.calls.size());
        assertEquals(1, confirm.calls.size());

        // After the idle the keys are rebuilt under the same root, so root is searched again: the
        // integer layout has no "." key but has "00", and the full layout has letter keys such as
        // "Q"; confirm is found by type alone there.
        MaxPropsParse.prop(keyboard, "keyboardType", "integer");
        page.idle();
        assertNull(key(root, "key", "."));
        key(root, "key", "00").performClick();
        MaxPropsParse.prop(keyboard, "keyboardType", "full");
        page.idle();
        key(root, "key", "Q").performClick();
        key(root, "confirm", null).performClick();
        assertArrayEquals(new Object[]{"00"}, input.calls.get(2));
        assertArrayEquals(new Object[]{"Q"}, input.calls.get(3));
        assertEquals(2, confirm.calls.size());
    }

    @Test
    public void paginationReportsTheTappedPageAndTheChosenPageSize() {
        Pages.Event pageNumber = new Pages.Event(), pageSize = new Pages.Event();
        ComponentLayout<?> row = page.build("row", map(), map(), map(), null);
        // 45 items at 10 per page give five pages; the size selection is on, so pageSizeSelect
        // exists.
        Pagination pagination = page.build("Pagination", map("totalItemSize", 45, "pageSize", 10, "showPageSizeSelection", true),
                map(), map("onPageNumberChange", pageNumber, "onPageSizeChange", pageSize), row);
        page.show(row);
        View three = null;
        // Scans the page buttons for the text "3" and skips children that are not TextViews; if
        // none matches, three stays null and the click throws.
        for (int i = 0; i < pagination.paginationView.pageContainer.getChildCount(); i++) {
            View view = pagination.paginationView.pageContainer.getChildByIndex(i).getView();
            if (view instanceof TextView && "3".equals(((TextView) view).getText().toString())) {
                three = view;
            }
        }
        three.performClick();
        // From page 3, two next clicks report 4 and then 5; each call carries the page number
        // alone.
        pagination.paginationView.nextButton.getView().performClick();
        pagination.paginationView.nextButton.getView().performClick();
        assertArrayEquals(new Object[]{3}, pageNumber.calls.get(0));
        assertArrayEquals(new Object[]{4}, pageNumber.calls.get(1));
        assertArrayEquals(new Object[]{5}, pageNumber.calls.get(2));
        assertEquals(3, pageNumber.calls.size());
        // a page size of 5 from the size selector: back to page 1 of 9
        pagination.pageSizeSelect.inputBox.getView().performClick();
        // Option 0 of the size select is expected to be 5: onPageSizeChange gets 5, the page
        // number resets to 1, and 45 / 5 = 9 pages.
        pagination.pageSizeSelect.popContent.contentLayout.getChildByIndex(0).getView().performClick();
        assertArrayEquals(new Object[]{5}, pageSize.calls.get(0));
        assertArrayEquals(new Object[]{1}, pageNumber.calls.get(3));
        assertEquals(9, pagination.paginationView.pageCount);
        page.idle();
    }
}
