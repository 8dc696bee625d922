package com.milelio.component;

import org.threeten.bp.DayOfWeek;

/**
 * Formatting API to format {@link DayOfWeek}.
 */
public interface DayOfWeekFormatter {

    /**
     * 返回默认format
     */
    DayOfWeekFormatter defaultFormatter = new DefaultDayOfWeekFormatter();

    /**
     * Returns the text shown for the given day.
     */
    CharSequence formatDayOfWeek(DayOfWeek dayOfWeek);
}
