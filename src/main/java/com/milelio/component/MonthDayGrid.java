/*
 * Month page of a calendar that lays out a fixed block of six weeks of day views and marks only
 * days of the shown month as selectable.
 */
package com.milelio.component;

import java.util.Collection;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

public class MonthDayGrid extends DateRow {

    public MonthDayGrid(CalendarModel calendarModel, CalendarDay month, DayOfWeek firstDayOfTheWeek, boolean sevenWeeks) {
        super(calendarModel, month, firstDayOfTheWeek, sevenWeeks);
    }

    @Override
    public int getRowCount() {
        // The inherited doubleRow flag gives seven rows; otherwise there are six.
        return doubleRow ? 7 : 6;
    }

    @Override
    public void fillWeek(Collection<SelectableTextView> dayViews, LocalDate selectedDate) {
        // Adds 42 views, 6 rows of 7, starting at the given date and moving one day forward per
        // view.
        for (int week = 0; week < 6; week++) {
            for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++) {
                addDayView(dayViews, selectedDate);
                selectedDate = selectedDate.plusDays(1);
            }
        }
    }

    @Override
    public boolean isSelectable(final CalendarDay calendarDay) {
        // Only the month number is compared, not the year.
        return calendarDay.date.getMonthValue() == month.date.getMonthValue();
    }

}
