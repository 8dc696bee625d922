/*
 * On press, sets the component's background to the color string stored in its view tag
 * max_keyboard_delete_active, or to a fixed fallback color when no tag is set, and returns false.
 */
package com.milelio.component;

import com.milelio.core.Component;

public class KeyboardDeletePressFunc implements Component.OnPressFunc {

    @Override
    public boolean call(Component component) {
        Object _active_color = component.getView().getTag(R.id.max_keyboard_delete_active);
        if (_active_color != null) {
            component.setBackgroundColor((String) _active_color);
        } else {
            component.setBackgroundColor("#EDEDEE");
        }

        return false;
    }
}
