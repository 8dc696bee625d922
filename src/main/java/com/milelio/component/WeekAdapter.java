/*
 * A calendar adapter whose pages are single weeks. WeekRange turns the min to max span into pages:
 * page 0 is the week containing min, and each later page starts one week after the one before.
 * createPage builds a WeekRow from the model's week start for a position. indexOfPage maps a page
 * back through the model by its first shown day. Weeks start on the calendar's first day of week.
 */
package com.milelio.component;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.WeekFields;

public class WeekAdapter extends BaseCalendarAdapter {
  public WeekAdapter(CalendarModel calendar) {
    super(calendar);
  }

  @Override public int indexOfPage(DateRow page) {
    WeekRow weekRow = (WeekRow) page;
    CalendarDay startDate = weekRow.firstViewDay;
    // The index comes from the page's first shown day, which is the week start that createPage
    // took from the model.
    int ret = model.indexOf(startDate);

    return ret;
  }

  @Override
  public DateRow createPage(int position) {
    WeekRow weekRow = new WeekRow(calendar, model.getItem(position), calendar.getFirstDayOfWeek(), doubleRow);
    return weekRow;
  }

  @Override
  public boolean isPage(Object obj) {
    return obj instanceof WeekRow;
  }

  @Override
  public ItemAdapter createRange(CalendarDay min, CalendarDay max) {
    return new WeekRange(min, max, calendar.getFirstDayOfWeek());
  }

  /**
   * 以周为单位的row
   */
  public static class WeekRange implements ItemAdapter {

    public final CalendarDay startDate;
    public final int size;
    public final DayOfWeek firstDayOfWeek;

    /**
     * 每行星期几算作第一天
     */
    public WeekRange(CalendarDay min, CalendarDay max, DayOfWeek firstDayOfWeek) {
      this.firstDayOfWeek = firstDayOfWeek;
      // Size counts weeks from min's week start to max's week start, inclusive: min and max in the
      // same week give 1, and adjacent weeks give 2.
      startDate = startOfWeek(min);
      size = indexOf(max) + 1;
    }

    public final CalendarDay startOfWeek(CalendarDay day) {
      LocalDate date = day.date;
      WeekFields weekFields = WeekFields.of(firstDayOfWeek, 1);
      //调整第一天为星期几
      LocalDate localDate = date.with(weekFields.dayOfWeek(), 1L);
      return CalendarDay.from(localDate);
    }

    @Override
    public int getCount() {
      return size;
    }

    @Override
    public int indexOf(CalendarDay day) {
      WeekFields weekFields = WeekFields.of(firstDayOfWeek, 1);
      LocalDate date = day.date.with(weekFields.dayOfWeek(), 1L);
      // Both dates fall on a week start, so the week count is exact. A day before startDate's week
      // gives a negative index.
      return (int) ChronoUnit.WEEKS.between(startDate.date, date);
    }

    @Override
    public CalendarDay getItem(int position) {
      // This is the inverse of indexOf: position n is startDate plus n weeks.
      return CalendarDay.from(startDate.date.plusWeeks(position));
    }
  }

}
