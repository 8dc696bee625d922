/*
 * Position-based access to calendar days: count, lookup by position, and a day's position.
 */
package com.milelio.component;

public interface ItemAdapter {

    int getCount();

    CalendarDay getItem(int position);

    int indexOf(CalendarDay calendarDay);
}
