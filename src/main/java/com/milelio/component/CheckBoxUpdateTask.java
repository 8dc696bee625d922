/*
 * Applies one value to a checkbox item when run. The string "indeterminate", in any letter case,
 * sets the partial status, and any other value is parsed as a boolean checked state.
 */
package com.milelio.component;

import com.milelio.common.utils.PatternUtils;
import com.milelio.component.checkbox.CheckBoxStatus;
import com.milelio.component.checkbox.MaxUICheckBoxItem;

public class CheckBoxUpdateTask implements Runnable {
    public final MaxUICheckBoxItem item;

    public final Object value;

    public CheckBoxUpdateTask(MaxUICheckBoxItem item, Object value) {
        this.item = item;
        this.value = value;
    }

    @Override
    public void run() {
        // Only a String can select the partial state; any other type always goes to the boolean
        // branch.
        if (value instanceof String && "indeterminate".equalsIgnoreCase((String) value)) {
            item.setStatus(CheckBoxStatus.PART, false);
        } else {
            boolean checked = PatternUtils.parseBoolean(value);
            item.setChecked(checked, false);
        }
    }
}
