/*
 * A KeyboardBinder whose bindKeyboard ignores all its arguments, so createPressableKeyRow finds no
 * extra children after the letters and sets no gaps.
 */
package com.milelio.component;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.core.Component;

/**
 * Binder of the full keyboard's first letter row: the row ends with its letters, so it adds no key.
 */
public class KeyboardFluxFlexboxFactory implements KeyboardBinder {
    @Override
    public void bindKeyboard(MaxUIFlexbox row, Component.OnPressFunc onPress, Component.OnReleaseFunc onRelease, MaxUIKeyboard.KeyActionCallback callback) {
    }
}
