/*
 * A calendar row for one week. It adds seven consecutive day views starting from the given date,
 * reports one row or two when doubleRow is set, and treats every day as selectable.
 */
package com.milelio.component;

import java.util.Collection;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

public class WeekRow extends DateRow {

    public WeekRow(CalendarModel calendar, CalendarDay day, DayOfWeek firstDayOfWeek,
                   boolean doubleRow) {
        super(calendar, day, firstDayOfWeek, doubleRow);
    }

    @Override
    public int getRowCount() {
        return doubleRow ? 2 : 1;
    }

    @Override
    public void fillWeek(Collection<SelectableTextView> holder, LocalDate date) {
        for (int i = 0; i < 7; i++) {
            // After each day view is added, the date moves forward one day, so the seven views
            // cover a full week from the start date.
            addDayView(holder, date);
            date = date.plusDays(1L);
        }
    }

    @Override
    public boolean isSelectable(CalendarDay day) {
        return true;
    }
}
