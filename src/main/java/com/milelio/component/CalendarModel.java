/*
 * Draws a month grid from nested LinearLayouts and redraws all of it on every change. Each setter
 * stores its value and calls rebuild, which removes every child and adds a header row, a weekday
 * row and six week rows. The shown month is always kept on its first day. The arrows and day taps
 * change the month or the selection and then rebuild. The title TextView is the only view kept
 * between rebuilds.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelio.common.display.MaxUIDisplay;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

/**
 * Month calendar view of the Calendar component: a title with the month and year and arrows to
 * the previous and next month, a Monday-first weekday row and six weeks of days; a tapped day of
 * the month is selected.
 */
public class CalendarModel extends LinearLayout {

    public final StateBuilder state = new StateBuilder();
    public final MaxUIDisplay display;
    /**
     * Kept on the first day so that month arithmetic and the grid start both work from day 1.
     */
    public LocalDate month = LocalDate.now().withDayOfMonth(1);
    /**
     * Null until a day is tapped; while it is null, no cell is circled.
     */
    public LocalDate selected;
    /**
     * MATCH_PARENT here means equal-weight columns rather than a literal width; tile() turns it
     * into weights.
     */
    public int tileWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    public int tileHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int selectionColor = Color.GRAY;
    /**
     * All text sizes are in pixels, because cell and the title use COMPLEX_UNIT_PX.
     */
    public int dateTextSize = 22;
    public int weekDayTextSize = 24;
    public int headerTextSize = 24;
    public String[] titleMonths;
    public DayOfWeekFormatter weekDayFormatter = DayOfWeekFormatter.defaultFormatter;
    public final TextView title;

    /**
     * Settings are committed by get(), which draws the calendar again.
     */
    public class StateBuilder {
        public StateBuilder select() {
            return this;
        }

        public StateBuilder min() {
            return this;
        }

        public StateBuilder max() {
            return this;
        }

        public StateBuilder lockDay() {
            return this;
        }

        public StateBuilder findDay() {
            return this;
        }

        public StateBuilder minCount() {
            return this;
        }

        public void get() {
            rebuild();
        }
    }

    public CalendarModel(Context context, AttributeSet attrs, MaxUIDisplay display) {
        super(context, attrs);
        this.display = display;
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        // title is created before this first rebuild because rebuild adds it to the header.
        rebuild();
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
        rebuild();
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
        rebuild();
    }

    public void setSelectionColor(int selectionColor) {
        this.selectionColor = selectionColor;
        rebuild();
    }

    public void setDateTextSize(int size) {
        this.dateTextSize = size;
        rebuild();
    }

    public void setWeekDayTextSize(int size) {
        this.weekDayTextSize = size;
        rebuild();
    }

    public void setHeaderTextSize(int size) {
        this.headerTextSize = size;
        rebuild();
    }

    /**
     * Twelve titles, January first; "{{year}}" in a title stands for the year.
     */
    public void setTitleMonths(String[] titleMonths) {
        this.titleMonths = titleMonths;
        rebuild();
    }

    public void setWeekDayFormatter(DayOfWeekFormatter formatter) {
        this.weekDayFormatter = formatter;
        rebuild();
    }

    public DayOfWeek getFirstDayOfWeek() {
        return DayOfWeek.MONDAY;
    }

    public final void showMonth(LocalDate month) {
        // Any day maps to its month's first day, so showMonth of day 17 and of day 1 draw the same
        // grid.
        this.month = month.withDayOfMonth(1);
        rebuild();
    }

    public final void rebuild() {
        // Everything is recreated, so each listener captures the current month, and the selection
        // is read fresh.
        removeAllViews();
        LinearLayout header = new LinearLayout(getContext());
        // The arrows have weight 1 and the title weight 5, so the title takes 5/7 of the header
        // width.
        header.addView(cell("‹", headerTextSize, v -> showMonth(month.minusMonths(1))), new LayoutParams(0, tileHeight, 1));
        // Custom titles are used only when there are exactly 12. Otherwise the title is the year,
        // a dash and the unpadded month number, so March shows as the year followed by -3.
        String text = titleMonths != null && titleMonths.length == 12
                ? titleMonths[month.getMonthValue() - 1].replace("{{year}}", String.valueOf(month.getYear())).trim()
                : month.getYear() + "-" + month.getMonthValue();
        // removeAllViews detached the old header, but title is still that header's child. A view
        // that has a parent cannot be added again, so it is detached first.
        if (title.getParent() != null) {
            ((ViewGroup) title.getParent()).removeView(title);
        }
        title.setText(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        header.addView(title, new LayoutParams(0, tileHeight, 5));
        header.addView(cell("›", headerTextSize, v -> showMonth(month.plusMonths(1))), new LayoutParams(0, tileHeight, 1));
        addView(header);

        LinearLayout weekDays = row();
        for (int i = 0; i < 7; i++) {
            // DayOfWeek.of(1) to of(7) runs Monday to Sunday, matching getFirstDayOfWeek and the
            // grid below.
            weekDays.addView(cell(weekDayFormatter.formatDayOfWeek(DayOfWeek.of(i + 1)), weekDayTextSize, null), tile());
        }
        // Six weeks from the Monday on or before the first of the month.
        LocalDate day = month.minusDays(month.getDayOfWeek().getValue() - 1);
        // Example: if the first falls on a Wednesday (value 3), the grid starts 2 days earlier. At
        // most 6 leading days plus 31 always fit in the 42 cells.
        for (int week = 0; week < 6; week++) {
            LinearLayout row = row();
            for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
                // A final copy for the lambda, since day keeps advancing.
                final LocalDate date = day;
                boolean inMonth = date.getMonthValue() == month.getMonthValue();
                // Only days of the shown month get a tap listener; leading and trailing days are
                // grey and do nothing when tapped.
                TextView cell = cell(String.valueOf(date.getDayOfMonth()), dateTextSize, inMonth ? v -> {
                    selected = date;
                    rebuild();
                } : null);
                cell.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
                // LocalDate.equals returns false for null, so nothing is highlighted before a
                // selection exists.
                if (date.equals(selected)) {
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(selectionColor);
                    cell.setBackground(circle);
                    cell.setTextColor(Color.WHITE);
                }
                row.addView(cell, tile());
            }
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        // row() already adds the new row to the calendar, so callers only fill it.
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private LayoutParams tile() {
        // Example: tileWidth 80 gives fixed 80-pixel tiles, while MATCH_PARENT gives each tile
        // weight 1, so seven tiles share the row width.
        return tileWidth == ViewGroup.LayoutParams.MATCH_PARENT
                ? new LayoutParams(0, tileHeight, 1) : new LayoutParams(tileWidth, tileHeight);
    }

    private TextView cell(CharSequence text, int textSize, OnClickListener listener) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (listener != null) {
            cell.setOnClickListener(listener);
        }
        return cell;
    }
}
