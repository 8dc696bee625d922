/*
 * Turns a CalendarDay into title text; the shared default renders the year followed by the full
 * month name.
 */
package com.milelio.component;

import org.threeten.bp.format.DateTimeFormatter;

public interface DateTitleFormatter {
    DateTitleFormatter YEAR_MONTH_FORMATTER = new DateTimeCharSequenceFormatter(
            DateTimeFormatter.ofPattern("yyyy年 LLLL")
    );

    CharSequence format(CalendarDay day);
}
