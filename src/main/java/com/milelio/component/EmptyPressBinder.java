/*
 * Keyboard binder that attaches nothing, so a key bound through it gets no press, release or
 * action handling from this binder.
 */
package com.milelio.component;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.core.Component;

public class EmptyPressBinder implements KeyboardBinder {
    @Override
    public void bindKeyboard(MaxUIFlexbox keyItem, Component.OnPressFunc onPressCallback, Component.OnReleaseFunc onReleaseFunc, MaxUIKeyboard.KeyActionCallback keyActionCallback) {
        // do nothing
    }
}
