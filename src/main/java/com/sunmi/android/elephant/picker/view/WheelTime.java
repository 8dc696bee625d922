/*
 * Creates six wheels, each backed by an adapter of consecutive integers, and keeps wheel and
 * adapter at the same index so value can read the number under a wheel's current position.
 * setPicker selects every wheel from a Calendar, and getTime builds a Date back from the six
 * values. A year or month change rebuilds the day adapter for that month's length and reselects
 * the old day. Replacing the hour, minute or second adapter changes which numbers those wheels
 * offer.
 */
package com.sunmi.android.elephant.picker.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sunmi.android.elephant.picker.adapter.ArrayWheelAdapter;
import com.sunmi.android.elephant.wheel.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The six wheels of a time picker (year, month, day, hour, minute, second); the type flags say
 * which are shown. Hour, minute and second take their values from an adapter when one is given.
 */
public class WheelTime {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final WheelView[] wheels = new WheelView[6];
    private final ArrayWheelAdapter<Integer>[] adapters = new ArrayWheelAdapter[6];

    public WheelTime(LinearLayout timepicker, boolean[] type, String[] labels, WheelView.DividerType dividerType) {
        // Bounds per wheel in year, month, day, hour, minute, second order. The day wheel starts
        // at 1 to 31 and updateDays later resizes it.
        int[] from = {START_YEAR, 1, 1, 0, 0, 0};
        int[] to = {END_YEAR, 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            WheelView wheel = new WheelView(timepicker.getContext());
            wheel.setLabel(labels[i]);
            if (dividerType != null) {
                wheel.setDividerType(dividerType);
            }
            adapters[i] = new ArrayWheelAdapter<>(range(from[i], to[i]));
            wheel.setAdapter(adapters[i]);
            // Hidden wheels still exist and keep a selection, and getTime reads them too.
            wheel.setVisibility(type != null && type.length > i && type[i] ? android.view.View.VISIBLE : android.view.View.GONE);
            timepicker.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }
        // A month or year change keeps the day within the new month.
        WheelView.OnItemSelectedListener fixDays = index -> updateDays();
        wheels[0].setOnItemSelectedListener(fixDays);
        wheels[1].setOnItemSelectedListener(fixDays);
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Rebuilds the day list from the selected year and month. In a non-leap year, month 2 gives a
     * maximum of 28, so a selected day of 31 becomes 28, the last item not above 31.
     */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // clear zeroes the other fields, so getActualMaximum depends only on year and month.
        c.clear();
        // Calendar months count from 0, hence the minus one.
        c.set(value(0), value(1) - 1, 1);
        int day = value(2);
        adapters[2] = new ArrayWheelAdapter<>(range(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        wheels[2].setAdapter(adapters[2]);
        select(2, day);
    }

    private void setAdapter(int index, ArrayWheelAdapter<Integer> adapter) {
        if (adapter != null) {
            adapters[index] = adapter;
            wheels[index].setAdapter(adapter);
        }
    }

    public void setHourWheelAdapter(ArrayWheelAdapter<Integer> adapter) {
        setAdapter(3, adapter);
    }

    public void setMinuteWheelAdapter(ArrayWheelAdapter<Integer> adapter) {
        setAdapter(4, adapter);
    }

    public void setSecondWheelAdapter(ArrayWheelAdapter<Integer> adapter) {
        setAdapter(5, adapter);
    }

    /**
     * Selects the item equal to the value, or the last one not above it.
     */
    private void select(int index, int value) {
        ArrayWheelAdapter<Integer> adapter = adapters[index];
        int pick = 0;
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            // With ascending items, the loop ends on the largest item not above value. If every
            // item is above it, position 0 stays selected.
            if (adapter.getItem(i) <= value) {
                pick = i;
            }
        }
        wheels[index].setCurrentItem(pick);
    }

    private int value(int index) {
        Integer v = adapters[index].getItem(wheels[index].getCurrentItem());
        // Falls back to 0 when the current position lies outside the adapter.
        return v == null ? 0 : v;
    }

    public void setPicker(Calendar date) {
        select(0, date.get(Calendar.YEAR));
        select(1, date.get(Calendar.MONTH) + 1);
        // Runs after year and month are chosen, so the day list matches them before the day is
        // selected.
        updateDays();
        select(2, date.get(Calendar.DAY_OF_MONTH));
        select(3, date.get(Calendar.HOUR_OF_DAY));
        select(4, date.get(Calendar.MINUTE));
        select(5, date.get(Calendar.SECOND));
    }

    public Date getTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear runs first, so milliseconds come out as 0; the month again converts to Calendar's
        // 0-based form.
        c.set(value(0), value(1) - 1, value(2), value(3), value(4), value(5));
        return c.getTime();
    }
}
