/*
 * Diff filter tied to a popover whose isRelease always reports false.
 */
package com.milelio.component;

import com.milelio.component.popover.MaxUIPopover;
import com.milelio.core.ui.MaxElementManager;

public class PopoverDiffFilter implements MaxElementManager.DiffFilter {
    public PopoverDiffFilter(MaxUIPopover popover) {
    }

    @Override
    public boolean isRelease() {
        return false;
    }
}
