/*
 * Renders a CalendarDay as day-of-month text through a threeten formatter, which defaults to
 * pattern "d" in the device locale.
 */
package com.milelio.component;

import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * Formats the day of month of a {@link CalendarDay}
 */
public class DayOfMonthFormatter implements DayFormat {
    public final DateTimeFormatter formatter;

    /**
     * Pattern "d" prints the day without padding, so the 5th becomes "5", not "05".
     */
    public DayOfMonthFormatter() {
        this(DateTimeFormatter.ofPattern("d", Locale.getDefault()));
    }

    public DayOfMonthFormatter(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public String format(CalendarDay day) {
        return formatter.format(day.date);
    }

}
