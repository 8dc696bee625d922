/*
 * A single-method hook that is handed a KeyEvent and answers with a boolean.
 */
package com.milelio.core.interaction;

import android.view.KeyEvent;

public interface MaxKeyEventHook {
    boolean onDispatchKeyEvent(KeyEvent event);
}
