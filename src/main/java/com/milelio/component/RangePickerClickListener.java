/*
 * Click handler that scrolls the range picker's calendar to the selected end date. The clicked
 * view is ignored, and the picker stored in the field is used instead.
 */
package com.milelio.component;

import android.view.View;

import com.haibin.calendarview.Calendar;
import com.milelio.component.rangePicker.MaxUIRangePickerView;

public class RangePickerClickListener implements View.OnClickListener {

    public final MaxUIRangePickerView view;

    public RangePickerClickListener(MaxUIRangePickerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        Calendar endCalendar = this.view.endCalendar;
        // Without an end date the click does nothing. The final false argument asks for a scroll
        // without smooth animation.
        if (endCalendar != null) {
            this.view.calendarView.scrollToCalendar(
                    endCalendar.getYear(),
                    this.view.endCalendar.getMonth(),
                    this.view.endCalendar.getDay(),
                    false
            );
        }
    }
}
