/*
 * Fluent option holder: each setter stores its value and returns the builder. build passes the
 * builder itself to TimePickerView. That constructor reads type, labels, colours, divider type and
 * isDialog once, so changing them after build does not alter that view. The view keeps the builder
 * and reads context and the listener later.
 */
package com.sunmi.android.elephant.picker.builder;

import android.content.Context;
import android.graphics.Color;

import com.sunmi.android.elephant.picker.listener.OnTimeSelectListener;
import com.sunmi.android.elephant.picker.view.TimePickerView;
import com.sunmi.android.elephant.wheel.view.WheelView;

/**
 * Collects the options of a time picker: the wheels shown, their labels, colours and whether it
 * shows as a dialog.
 */
public class TimePickerBuilder {

    public final Context context;
    public final OnTimeSelectListener timeSelectListener;
    /**
     * Index order is year, month, day, hour, minute, second; by default only the three date wheels
     * show.
     */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public boolean isDialog;
    public int cancelColor = Color.BLACK;
    public int submitColor = Color.BLACK;
    /**
     * Null leaves each wheel's own divider type in place.
     */
    public WheelView.DividerType dividerType;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        // Stored as given, not copied. Entries past the end of a shorter array count as hidden,
        // because WheelTime treats them as false.
        this.type = type;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public TimePickerBuilder setDividerType(WheelView.DividerType dividerType) {
        this.dividerType = dividerType;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
