/*
 * Extends the date picker parser with time props: format goes to setDateType, and each step prop
 * rebuilds one wheel adapter from buildValueList. The superclass runs first on every prop, so
 * shared props are handled there before this class checks the name. A step that fails its check
 * leaves that wheel's adapter null and logs the prop value with the picker id.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.log.MaxUILogger;
import com.milelio.component.picker.MaxUITimePicker;
import com.milelio.core.Component;
import com.sunmi.android.elephant.picker.adapter.ArrayWheelAdapter;

/**
 * Time picker parser; the date props are handled first by the superclass, then the step props.
 */
public class TimePickerPropsParser extends DatePickerPropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String propName, Object propValue) {
        super.handlerProp(component, propName, propValue);
        // The cast throws if this parser is attached to any component other than a
        // MaxUITimePicker.
        MaxUITimePicker timePicker = (MaxUITimePicker) component;
        if ("format".equals(propName)) {
            timePicker.setDateType(propValue);
        } else if ("hourStep".equals(propName)) {
            int step = ValueConverter.toInt(propValue);
            // The step must divide 24 exactly: 6 gives hours 0, 6, 12, 18, while 5 is rejected,
            // which nulls the adapter and logs the error. A step of zero is guarded because % by
            // zero would throw.
            if (step != 0 && 24 % step == 0) {
                // 23 is the highest hour, so a step of 6 builds four values.
                timePicker.hourAdapter = new ArrayWheelAdapter<>(timePicker.buildValueList(23, step));
            } else {
                timePicker.hourAdapter = null;
                MaxUILogger.e("TimePicker hour step error : " + propValue + ", id=" + timePicker.getId());
            }
        } else if ("minuteStep".equals(propName)) {
            int step = ValueConverter.toInt(propValue);
            // The same rule applies with 60: 15 gives minutes 0, 15, 30, 45, but 7 is rejected.
            if (step != 0 && 60 % step == 0) {
                // 59 is the highest minute, so a step of 15 builds four values.
                timePicker.minuteAdapter = new ArrayWheelAdapter<>(timePicker.buildValueList(59, step));
            } else {
                timePicker.minuteAdapter = null;
                MaxUILogger.e("TimePicker minute step error : " + propValue + ", id=" + timePicker.getId());
            }
        } else if ("secondStep".equals(propName)) {
            int step = ValueConverter.toInt(propValue);
            // Same check as for minutes: 10 gives seconds 0 to 50, six values in all, while 0
            // fails the guard and nulls the adapter.
            if (step != 0 && 60 % step == 0) {
                timePicker.secondAdapter = new ArrayWheelAdapter<>(timePicker.buildValueList(59, step));
            } else {
                timePicker.secondAdapter = null;
                MaxUILogger.e("TimePicker second step error : " + propValue + ", id=" + timePicker.getId());
            }
        }
    }
}
