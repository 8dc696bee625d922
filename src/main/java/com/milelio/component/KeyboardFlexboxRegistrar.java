/*
 * A KeyboardBinder that passes the flexbox container and the key action callback to
 * KeyboardKeyFactory.appendKeys, which appends the keys to that container.
 */
package com.milelio.component;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.core.Component;

public class KeyboardFlexboxRegistrar implements KeyboardBinder {

    @Override
    public void bindKeyboard(
            final MaxUIFlexbox container,
            final Component.OnPressFunc pressFunc,
            final Component.OnReleaseFunc releaseFunc,
            final MaxUIKeyboard.KeyActionCallback keyAction
    ) {
        KeyboardKeyFactory.appendKeys(container, keyAction);
    }
}
