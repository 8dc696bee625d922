/*
 * On release, restores the component's background to the colour stored in the view tag
 * max_keyboard_delete_color, or to #F6F6F6 if no tag is set.
 */
package com.milelio.component;

import com.milelio.core.Component;

public class ResetBackgroundOnRelease implements Component.OnReleaseFunc {
    @Override
    public boolean call(Component currentComponent) {
        Object prevColor = currentComponent.getView().getTag(R.id.max_keyboard_delete_color);
        if (prevColor != null) {
            // The tag value is cast to String, so the tag must hold a colour string.
            currentComponent.setBackgroundColor((String) prevColor);
        } else {
            currentComponent.setBackgroundColor("#F6F6F6");
        }

        return false;
    }
}
