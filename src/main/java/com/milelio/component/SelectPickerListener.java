package com.milelio.component;

import com.milelio.component.picker.view.PickerDialog;
import com.milelio.component.select.MaxUISelect;

/**
 * Picker selection callback bound to a select component.
 */
public class SelectPickerListener implements PickerDialog.SelectionCallback {
    public final MaxUISelect select;

    public SelectPickerListener(MaxUISelect select) {
        this.select = select;
    }
}
