/*
 * Provides a time-only variant of the date picker. Tapping its layout opens DialogOpener.
 * setDateType maps the requested format to a pattern and a six-flag wheel mask. The pattern,
 * fieldMask and valueText fields it sets are the state DialogOpener and TimeSelectListener read
 * when opening the dialog and when writing back the chosen time.
 */
package com.milelio.component.picker;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.component.TimePickerPropsParser;
import com.milelio.component.ValueConverter;
import com.milelio.core.MaxUIContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.sunmi.android.elephant.picker.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Display a time text in the specified format.
 */
public class MaxUITimePicker extends MaxUIDatePicker {

    /**
     * DialogOpener installs these on the dialog's hour, minute and second wheels each time it
     * opens.
     */
    public ArrayWheelAdapter<Integer> hourAdapter;
    public ArrayWheelAdapter<Integer> minuteAdapter;
    public ArrayWheelAdapter<Integer> secondAdapter;

    /**
     * This and contextForDialog return the same tinyContext; DialogOpener uses the second to
     * obtain the Activity that sizes the dialog.
     */
    public static MaxUIContext contextFrom(MaxUITimePicker ui) {
        return ui.tinyContext;
    }

    public static MaxUIContext contextForDialog(MaxUITimePicker ui) {
        return ui.tinyContext;
    }

    @Override
    public void updateIconVisibility() {
        // The clock icon follows showCalendarIcon, while the calendar and clear icons are always
        // hidden for a time picker.
        if(showCalendarIcon) {
            timeIcon.setVisibility("visible");
        } else {
            timeIcon.setVisibility("gone");
        }
        calendarIcon.setVisibility("gone");
        cancelIcon.setVisibility("gone");
    }

    @Override
    public View onCreateView() {
        // Both view creation paths attach a new DialogOpener, so whichever one builds the layout,
        // tapping it opens the time dialog.
        FlexboxLayout flexboxLayout = super.createLayout();
        flexboxLayout.setOnClickListener(new DialogOpener(this));
        return flexboxLayout;
    }


    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return TimePickerPropsParser.class;
    }

    /**
     * Values run from 0 to maxValue inclusive in steps of step: maxValue 59, step 15 gives [0, 15,
     * 30, 45]. A negative maxValue gives an empty list, and step must be positive or the loop
     * never ends.
     */
    public final List<Integer> buildValueList(int maxValue,int step) {

        ArrayList<Integer> list = new ArrayList<>(0);
        for (int i = 0; i <= maxValue;i+=step) {
            list.add(i);
        }
        return list;
    }

    @Override
    public FlexboxLayout createLayout() {
        FlexboxLayout flexboxLayout = super.createLayout();
        flexboxLayout.setOnClickListener(new DialogOpener(this));
        return flexboxLayout;
    }




    @Override
    public void setDateType(Object value) {
        String type = ValueConverter.toText(value);
        // Only the exact text "HH:mm" drops the seconds wheel; any other value, including unknown
        // formats, falls back to "HH:mm:ss".
        switch (type) {
            case "HH:mm":
                pattern = "HH:mm";
                fieldMask = new boolean[]{false,false,false,true,true,false};
                break;
            default:
                pattern = "HH:mm:ss";
                fieldMask = new boolean[]{false,false,false,true,true,true};
                break;
        }
        // The current text is set again so the shown value is reformatted under the new pattern;
        // any failure is printed and ignored.
        try {
            if (this.valueText != null && !StringUtils.isEmpty(this.valueText.readText())) {
                setValue(this.valueText.readText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public String getDefaultPattern() {
        return "HH:mm:ss";
    }

}
