/*
 * Adapts a threeten DateTimeFormatter to DateTitleFormatter, rendering a CalendarDay's date field
 * with whatever pattern and locale the supplied formatter carries.
 */
package com.milelio.component;

import org.threeten.bp.format.DateTimeFormatter;

public class DateTimeCharSequenceFormatter implements DateTitleFormatter {

    public final DateTimeFormatter formatter;

    public DateTimeCharSequenceFormatter(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        return formatter.format(day.date);
    }
}
