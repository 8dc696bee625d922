/*
 * Adds an onKeyboardUpdate notification to the keyboard's key-action callback.
 */
package com.milelio.component;

import com.milelio.component.dsl.keyboard.MaxUIKeyboard;

public interface KeyboardListener extends MaxUIKeyboard.KeyActionCallback {
    void onKeyboardUpdate();
}
