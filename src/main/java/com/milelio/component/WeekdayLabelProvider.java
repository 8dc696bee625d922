/*
 * Gives each DayOfWeek a label from a fixed array of seven, checked when the object is built.
 */
package com.milelio.component;

import org.threeten.bp.DayOfWeek;

public class WeekdayLabelProvider implements DayOfWeekFormatter {

    public final CharSequence[] weekLabels;

    public WeekdayLabelProvider(CharSequence[] weekLabels) {
        if(weekLabels == null) {
            throw new IllegalArgumentException("Cannot be null");
        }
        if(weekLabels.length != 7) {
            throw new IllegalArgumentException("Array must contain exactly 7 elements");
        }
        this.weekLabels = weekLabels;
    }

    @Override
    public CharSequence formatDayOfWeek(DayOfWeek dayOfWeek) {
        // DayOfWeek values run from Monday = 1 to Sunday = 7, so index 0 is Monday; SUNDAY gives 7
        // - 1 = 6.
        return this.weekLabels[dayOfWeek.getValue() - 1];
    }
}
