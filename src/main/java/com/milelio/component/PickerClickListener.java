/*
 * Opens the range picker's popover on click, unless the picker is disabled or sits inside a dialog
 * container. The popover is shown hidden and only revealed in a posted task. That task positions
 * it, refreshes the calendar and scrolls to the selected end date.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.rangePicker.MaxUIRangePickerView;
import com.milelio.layout.FlexboxLayout;

public class PickerClickListener implements View.OnClickListener {
    public final MaxUIRangePickerView picker;

    public PickerClickListener(MaxUIRangePickerView picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (picker.disabled) {
            return;
        }
        if (!MaxUIRangePickerView.isInDialogContainer(picker)) {
            // The popover stays invisible until the posted task has positioned it, so it never
            // appears at an unpositioned spot.
            picker.showPopover();
            ((FlexboxLayout) picker.popoverContainer.getView()).setVisibility(View.INVISIBLE);
            ((FlexboxLayout) picker.popupContainer.getView()).post(new Runnable() {

                @Override
                public void run() {
                    picker.positionPopover();
                    ((FlexboxLayout) picker.popoverContainer.getView()).setVisibility(View.VISIBLE);
                    picker.calendarView.update();
                    // Without an end date, the calendar keeps its current scroll position.
                    if (picker.endCalendar != null) {
                        picker.calendarView.scrollToCalendar(picker.endCalendar.getYear(), picker.endCalendar.getMonth(), picker.endCalendar.getDay(), false);
                    }
                }
            });

        }
    }
}
