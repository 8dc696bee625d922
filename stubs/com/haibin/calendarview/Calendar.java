// Stand-in for the haibin CalendarView library (JitPack only): one day of the calendar, months 1-12.
package com.haibin.calendarview;

public class Calendar implements Comparable<Calendar> {
    private int year;
    private int month;
    private int day;
    boolean currentMonth = true;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** False for the days of the neighbouring months shown around a month. */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public boolean isCurrentDay() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return year == now.get(java.util.Calendar.YEAR) && month == now.get(java.util.Calendar.MONTH) + 1
                && day == now.get(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    public int compareTo(Calendar o) {
        return Integer.compare((year * 100 + month) * 100 + day, (o.year * 100 + o.month) * 100 + o.day);
    }

    static Calendar of(java.util.Calendar c) {
        Calendar d = new Calendar();
        d.setYear(c.get(java.util.Calendar.YEAR));
        d.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        d.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
        return d;
    }

    java.util.Calendar toJava() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    /** The day n days after this one (n may be negative). */
    Calendar plusDays(int n) {
        java.util.Calendar c = toJava();
        c.add(java.util.Calendar.DAY_OF_MONTH, n);
        return of(c);
    }
}
