/*
 * A callback that carries the changed item component and its new checked state.
 */
package com.milelio.component;

import com.milelio.core.Component;

/**
 * Told when a checkbox or radio item is checked or unchecked by the user.
 */
public interface CheckChangeListener {
    void onItemCheckedChange(Component<?> component, boolean checked);
}
