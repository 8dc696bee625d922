/*
 * Single-method callback that receives the new boolean on/off state.
 */
package com.milelio.component;

public interface ToggleListener {
    void onToggle(boolean on);
}
