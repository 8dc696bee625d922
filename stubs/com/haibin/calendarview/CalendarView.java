// Stand-in for the haibin CalendarView library (JitPack only): a month calendar with range
// selection. It shows one month at a time under a week bar, keeps the selected start and end
// days and reports picks, month changes and refused ranges to its listeners.
package com.haibin.calendarview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Unlike the library, which pages between months with a swipe and offers week and year views, the
 * month changes here only through scrollToCalendar.
 */
public class CalendarView extends LinearLayout {
    public static final int WEEK_START_WITH_SUN = 1;
    public static final int WEEK_START_WITH_MON = 2;

    /**
     * Fixed here, while the library lets setRange change the dates offered.
     */
    private static final int MIN_DATE = 19710101;
    private static final int MAX_DATE = 20551231;

    int itemHeight;
    int shownYear;
    int shownMonth;
    private int weekStart = WEEK_START_WITH_SUN;
    private int minSelectRange = -1;
    private int maxSelectRange = -1;
    private Calendar selectStart;
    private Calendar selectEnd;
    private WeekBar weekBar;
    private RangeMonthView monthView;
    private OnCalendarRangeSelectListener rangeSelectListener;
    private OnMonthChangeListener monthChangeListener;

    public interface OnCalendarRangeSelectListener {
        /** The day lies outside the dates the calendar offers. */
        void onCalendarSelectOutOfRange(Calendar calendar);

        /** The range would be shorter than the minimum (isOutOfMinRange) or longer than the maximum. */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    /**
     * With only a Context constructor this view cannot be inflated from layout XML, unlike the
     * library's view.
     */
    public CalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());
        shownYear = getCurYear();
        shownMonth = getCurMonth();
        // No month grid is added until setMonthView is called, whereas the library shows its own
        // default month view.
        setWeekBar(WeekBar.class);
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    public void setMonthView(Class<?> cls) {
        RangeMonthView view = (RangeMonthView) create(cls);
        if (monthView != null) {
            removeView(monthView);
        }
        monthView = view;
        monthView.host = this;
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setWeekBar(Class<?> cls) {
        WeekBar bar = (WeekBar) create(cls);
        if (weekBar != null) {
            removeView(weekBar);
        }
        weekBar = bar;
        addView(weekBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekBar.onWeekStartChange(weekStart);
    }

    private View create(Class<?> cls) {
        try {
            return (View) cls.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls + " needs a public (Context) constructor", e);
        }
    }

    /** Range lengths in days, both ends counted; -1 means no limit. */
    public void setSelectRange(int minRange, int maxRange) {
        minSelectRange = minRange;
        maxSelectRange = maxRange;
    }

    public void setCalendarItemHeight(int height) {
        itemHeight = height;
        update();
    }

    /** Range selection is the only mode here; switching to it clears the selection. */
    public void setSelectRangeMode() {
        selectStart = null;
        selectEnd = null;
        update();
    }

    public void setWeekStarWithSun() {
        setWeekStart(WEEK_START_WITH_SUN);
    }

    public void setWeekStarWithMon() {
        setWeekStart(WEEK_START_WITH_MON);
    }

    private void setWeekStart(int start) {
        weekStart = start;
        weekBar.onWeekStartChange(start);
        update();
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void scrollToCalendar(int year, int month, int day) {
        scrollToCalendar(year, month, day, false);
    }

    /** Shows the month of the day; there is no scrolling animation here, so smooth is ignored. */
    public void scrollToCalendar(int year, int month, int day, boolean smooth) {
        if (year == shownYear && month == shownMonth) {
            return;
        }
        shownYear = year;
        shownMonth = month;
        update();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    /** Selects both ends at once; the listener hears the start, then the end. */
    public void setSelectCalendarRange(Calendar start, Calendar end) {
        if (start == null || end == null || start.compareTo(end) > 0) {
            return;
        }
        selectStart = null;
        onDayClick(start);
        onDayClick(end);
        scrollToCalendar(start.getYear(), start.getMonth(), start.getDay());
    }

    public void setSelectStartCalendar(int year, int month, int day) {
        selectStart = null;
        onDayClick(day(year, month, day));
    }

    /** Ends the range begun by the start day; does nothing without a start. */
    public void setSelectEndCalendar(int year, int month, int day) {
        if (selectStart != null && selectEnd == null) {
            onDayClick(day(year, month, day));
        }
    }

    public void update() {
        if (monthView != null) {
            monthView.requestLayout();
            monthView.invalidate();
        }
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    boolean isInRange(Calendar day) {
        int d = (day.getYear() * 100 + day.getMonth()) * 100 + day.getDay();
        return d >= MIN_DATE && d <= MAX_DATE;
    }

    boolean isSelected(Calendar day) {
        if (selectStart == null) {
            return false;
        }
        return selectEnd == null ? day.compareTo(selectStart) == 0
                : day.compareTo(selectStart) >= 0 && day.compareTo(selectEnd) <= 0;
    }

    /** The first day in the grid of the shown month: the week start on or before the 1st. */
    Calendar firstShownDay() {
        Calendar first = day(shownYear, shownMonth, 1);
        int dayOfWeek = first.toJava().get(java.util.Calendar.DAY_OF_WEEK);
        return first.plusDays(-((dayOfWeek - weekStart + 7) % 7));
    }

    /**
     * A tap on a day: with no start, or a finished range, or a day before the start, the day
     * begins a new range; otherwise it ends the range if the length fits the limits.
     */
    void onDayClick(Calendar day) {
        if (!isInRange(day)) {
            if (rangeSelectListener != null) {
                rangeSelectListener.onCalendarSelectOutOfRange(day);
            }
            return;
        }
        if (selectStart == null || selectEnd != null || day.compareTo(selectStart) < 0) {
            selectStart = day;
            selectEnd = null;
            update();
            if (rangeSelectListener != null) {
                rangeSelectListener.onCalendarRangeSelect(day, false);
            }
            return;
        }
        long days = (day.toJava().getTimeInMillis() - selectStart.toJava().getTimeInMillis() + 43200000L) / 86400000L + 1;
        if ((minSelectRange != -1 && days < minSelectRange) || (maxSelectRange != -1 && days > maxSelectRange)) {
            if (rangeSelectListener != null) {
                rangeSelectListener.onSelectOutOfRange(day, minSelectRange != -1 && days < minSelectRange);
            }
            return;
        }
        selectEnd = day;
        update();
        if (rangeSelectListener != null) {
            rangeSelectListener.onCalendarRangeSelect(day, true);
        }
    }
}
