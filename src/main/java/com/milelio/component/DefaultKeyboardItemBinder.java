/*
 * Binds a keyboard by appending one key item to the given flexbox. BooleanParser builds that item
 * from the stored context and the key action callback; the press and release listeners passed in
 * play no part in it.
 */
package com.milelio.component;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;

public class DefaultKeyboardItemBinder implements KeyboardBinder {

    public final MaxUIContext context;

    public DefaultKeyboardItemBinder(MaxUIContext context) {
        this.context = context;
    }

    @Override
    public void bindKeyboard(MaxUIFlexbox flexbox, Component.OnPressFunc onPressListener, Component.OnReleaseFunc onReleaseListener, MaxUIKeyboard.KeyActionCallback keyActionCallback) {
        flexbox.add(BooleanParser.createKeyItem(context, keyActionCallback));
    }
}
