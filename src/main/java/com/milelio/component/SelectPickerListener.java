package com.milelio.component;

import com.milelio.component.picker.view.PickerDialog;
import com.milelio.component.select.MaxUISelect;
import com.milelio.component.select.SelectOption;

import java.util.List;

/**
 * Picker selection callback bound to a select component.
 */
public class SelectPickerListener implements PickerDialog.SelectionCallback {
    public final MaxUISelect select;

    public SelectPickerListener(MaxUISelect select) {
        this.select = select;
    }

    /**
     * The dialog was closed by any path: the select's dropdown closes with it.
     */
    public void onDialogClose(List<SelectOption> options) {
        if (select.expanded) {
            select.closeDropdown(true);
        }
    }
}
