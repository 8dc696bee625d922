/*
 * Robolectric test of MaxUIRangePickerView. It sets an initial range, opens the calendar popup,
 * taps two day cells and picks the "Today" preset. onChange is recorded as JSON strings, and the
 * test checks the dates reported after each step. The language comes from a ConfigProvider that
 * answers "currentLanguage" with en-US.
 */
package com.milelio.component;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelio.component.rangePicker.MaxUIRangePickerView;
import com.milelio.core.ComponentManager;
import com.milelio.core.config.ConfigContext;
import com.whl.quickjs.wrapper.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.milelio.component.Pages.map;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateRangePickerAppTest {
    /** onChange's argument, read as JSON on the engine thread that calls it. */
    private final List<String> changes = new ArrayList<>();

    /**
     * Waits until at least n changes are recorded, for at most 1500 × 20 ms = 30 s. Each round
     * idles the main looper so that posted work runs. Returns without failing on timeout, and the
     * assertions that follow catch it.
     */
    private void waitForChanges(int n) throws InterruptedException {
        for (int i = 0; i < 1500 && changes.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Same quick tap as in the other tests, but with UP 40 ms after DOWN.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pickingARangeOrAPresetReportsTheDatesToOnChange() throws InterruptedException {
        ComponentManager.register("DateRangePicker", MaxUIRangePickerView::new);
        // the language the app's i18n config gives
        ConfigContext.addProvider(new ConfigContext.ConfigProvider() {
            @Override public Object get(String key) { return "currentLanguage".equals(key) ? "en-US" : null; }
            // Refuses every write, so the language stays en-US for this test.
            @Override public boolean set(String key, Object val) { return false; }
        });
        Pages page = new Pages();
        Pages.Event change = new Pages.Event() {
            @Override
            public void call(Result result, Object... args) {
                // stringify turns the JS array into text such as ["2024-03-11"] for plain string
                // comparison.
                changes.add(((JSObject) args[0]).stringify());
            }
        };
        // The value prop sets the range from 2024-03-05 to 2024-03-09. weekType "week" and
        // localeText set the calendar's week start and its title format.
        MaxUIRangePickerView picker = page.build("DateRangePicker", map(
                "value", new ArrayList<>(Arrays.asList("2024-03-05", "2024-03-09")), "weekType", "week",
                "localeText", map("format", "MMM yyyy", "weekdaysMin", "Mo_Tu_We_Th_Fr_Sa_Su"),
                "presets", new ArrayList<>(Arrays.asList(map("label", "Today", "value", "today"), map("label", "Yesterday", "value", "yesterday")))),
                map(), map("onChange", change), null);
        page.show(picker);
        // the value prop shows the range without telling JS
        assertEquals(2024, picker.startCalendar.getYear());
        // The end date of 2024-03-09 gives a day of 9.
        assertEquals(9, picker.endCalendar.getDay());

        // the popup opens on the start's month, March 2024, weeks from Sunday (Feb 25 first)
        picker.startDateRow.getView().performClick();
        page.idle();
        assertEquals("Mar 2024", picker.monthTitleText.readText());
        // The first child of calendarView is the weekday header, and its first cell is Su. The
        // month grid is child 1.
        assertEquals("Su", ((TextView) ((ViewGroup) picker.calendarView.getChildAt(0)).getChildAt(0)).getText().toString());
        View month = picker.calendarView.getChildAt(1);
        // The grid has 7 columns, one per weekday, and 6 week rows.
        int cellWidth = month.getWidth() / 7, cellHeight = month.getHeight() / 6;
        // Row 0 starts on Sun Feb 25 and row 1 on Sun Mar 3. Row 2 therefore starts on Sun Mar 10,
        // and column 1 (x = 1.5 cells) is Mon Mar 11.
        tap(month, cellWidth * 1.5f, cellHeight * 2.5f);        // Mar 11
        waitForChanges(1);
        // Same row 2, column 3 (x = 3.5 cells), which is Wed Mar 13.
        tap(month, cellWidth * 3.5f, cellHeight * 2.5f);        // Mar 13
        waitForChanges(2);
        // The first tap reports only the start date. The second tap reports both ends.
        assertEquals("[\"2024-03-11\"]", changes.get(0));
        assertEquals("[\"2024-03-11\",\"2024-03-13\"]", changes.get(1));

        // the first preset, today: one change with both ends
        picker.quickSelectList.getChildAt(0).performClick();
        waitForChanges(3);
        // Today as yyyy-MM-dd. Locale.ROOT keeps the digits and format independent of the host
        // locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        assertEquals("[\"" + today + "\",\"" + today + "\"]", changes.get(2));
        // The preset produced exactly one change, not one per end.
        assertEquals(3, changes.size());
    }
}
