/*
 * Fills the week header's day labels from the shared MessageCache list, shifting the list by one
 * position when the week starts on Sunday.
 */
package com.milelio.component.rangePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.WeekBar;
import com.milelio.component.MessageCache;
import com.milelio.component.R;

public class RangeWeekBar extends WeekBar {
    /**
     * Week-start value that turns on the shift in getWeekString.
     */
    public static final int WEEK_START_WITH_SUN = 1;

    public RangeWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.range_week_bar, this, true);
    }

    private String getWeekString(int position, int weekStart) {
        String weekString = "";
        if (weekStart == WEEK_START_WITH_SUN) {
            // the first column shows the last entry of the list
            int index = position == 0 ? 6 : position - 1;
            // If the lookup fails, for example because the list has fewer than seven entries, the
            // label is left empty instead of throwing.
            try {
                weekString = MessageCache.getInstance().messages.get(index);
            }catch (Exception e){

            }
        } else {
            try {
                weekString = MessageCache.getInstance().messages.get(position);
            }catch (Exception e){

            }
        }
        return weekString;
    }

    @Override
    public void onWeekStartChange(int weekStart) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child of the inflated layout must be a TextView, or this cast throws.
            TextView tv = (TextView) getChildAt(i);
            tv.setText(getWeekString(i, weekStart));
        }
    }
}
