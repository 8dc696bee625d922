/*
 * Lays out day cells as a square grid. The constructor computes the first shown day and has the
 * subclass add cells through addDayView. Measuring gives every child the same square size, and
 * layout places child i by its index, so child order is grid order.
 */
package com.milelio.component;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.TemporalAdjusters;

/**
 * A page of the calendar pager: rows of seven day cells from the week start on or before the
 * page's day. Subclasses say how many rows show, which days they fill and which can be selected.
 */
public abstract class DateRow extends ViewGroup {
    public final CalendarModel calendar;
    public final CalendarDay month;
    public final CalendarDay firstViewDay;
    public final boolean doubleRow;
    public final List<SelectableTextView> dayViews = new ArrayList<>();

    public DateRow(CalendarModel calendar, CalendarDay day, DayOfWeek firstDayOfWeek, boolean doubleRow) {
        super(calendar.getContext());
        this.calendar = calendar;
        this.month = day;
        this.doubleRow = doubleRow;
        // previousOrSame keeps the day itself when it already falls on firstDayOfWeek.
        LocalDate start = day.date.with(TemporalAdjusters.previousOrSame(firstDayOfWeek));
        firstViewDay = CalendarDay.from(start);
        // fillWeek, and through addDayView also isSelectable, run inside this constructor, before
        // the subclass's own fields are assigned.
        fillWeek(dayViews, start);
    }

    public abstract int getRowCount();

    public abstract void fillWeek(Collection<SelectableTextView> dayViews, LocalDate date);

    public abstract boolean isSelectable(CalendarDay day);

    /** Adds the cell of one day; days the page does not offer are shown disabled. */
    public void addDayView(Collection<SelectableTextView> dayViews, LocalDate date) {
        CalendarDay day = CalendarDay.from(date);
        SelectableTextView view = new SelectableTextView(getContext(), day);
        view.enabledFlag = isSelectable(day);
        view.updateVisibility();
        dayViews.add(view);
        // The order of adding fixes the cell's slot in the grid, because onLayout places children
        // by index.
        addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division: a width of 700 gives 100-pixel cells and, with 6 rows, a height of
        // 600. A width of 703 leaves 3 pixels unused on the right.
        int cell = width / 7;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, cell * getRowCount());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / 7;
        for (int i = 0; i < getChildCount(); i++) {
            // Example with 100-pixel cells: child 9 is in column 2, row 1, at (200, 100).
            int x = (i % 7) * cell, y = (i / 7) * cell;
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }
}
