/*
 * Formats a CalendarDay as label text; the shared default prints the bare day-of-month number.
 */
package com.milelio.component;

import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * 用于生成日历上的日期文字
 */
public interface DayFormat {
    DayFormat dayFormatter = new DayOfMonthFormatter(DateTimeFormatter.ofPattern("d", Locale.getDefault()));

    String format(CalendarDay day);
}
