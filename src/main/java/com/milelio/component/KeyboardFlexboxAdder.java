/*
 * A KeyboardBinder that adds a single key to the flexbox container. KeyboardKeyFactory.createKey
 * builds it from the container's MaxUI context and the key action callback.
 */
package com.milelio.component;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.core.Component;

public class KeyboardFlexboxAdder implements KeyboardBinder {

    @Override
    public void bindKeyboard(
            final MaxUIFlexbox container,
            final Component.OnPressFunc pressFunc,
            final Component.OnReleaseFunc releaseFunc,
            final MaxUIKeyboard.KeyActionCallback keyAction
    ) {
        container.add(KeyboardKeyFactory.createKey(container.getMaxUIContext(), keyAction));
    }
}
