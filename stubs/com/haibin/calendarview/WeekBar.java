// Stand-in for the haibin CalendarView library (JitPack only): the weekday row above the month grid.
package com.haibin.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;

/**
 * Here the seven labels appear only on the first onWeekStartChange call, while the library's
 * constructor inflates its labels from a layout.
 */
public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * weekStart is CalendarView.WEEK_START_WITH_SUN (1) or WEEK_START_WITH_MON (2). The plain bar
     * shows the short weekday names of the default locale.
     */
    public void onWeekStartChange(int weekStart) {
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            if (getChildCount() < 7) {
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            ((TextView) getChildAt(i)).setText(names[(weekStart - 1 + i) % 7 + 1]);
        }
    }
}
