/*
 * Receives key-down events as an Android key code plus KeyEvent, returning a boolean.
 */
package com.milelio.core.platform.keyboard;

import android.view.KeyEvent;

public interface KeyEventObserver {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
