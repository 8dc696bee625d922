package com.milelio.component;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;

/**
 * Binder that adds one key built by KeyboardKeyFactory into the container; press and release
 * callbacks are not used.
 */
public class KeyboardFlexboxAdder implements KeyboardBinder {

    @Override
    public void bindKeyboard(
            final MaxUIFlexbox container,
            final Component.OnPressFunc pressFunc,
            final Component.OnReleaseFunc releaseFunc,
            final MaxUIKeyboard.KeyActionCallback keyAction
    ) {
        // The container is cast to MaxUIContext, so this binder only works with a flexbox that is
        // also that context type.
        container.add(KeyboardKeyFactory.createKey((MaxUIContext) container, keyAction));
    }
}
