/*
 * Static helpers for the picker dialogs. One applies full-screen system UI flags to a dialog
 * window; the others build the orange confirm key, either bare or with its tap wired to the
 * callback.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.page.MaxPageBundle;

/**
 * Helpers the picker dialogs share with their owner component.
 */
public class BooleanParser {

    /**
     * Hides the system bars of a dialog's window when the app or the owner's page runs full
     * screen.
     */
    public static void apply(View decorView, Component<?> owner) {
        MaxPageBundle bundle = owner.getInstanceContext().getMaxPageBundle();
        // Either flag is enough. Boolean.TRUE.equals treats a missing or null global setting as
        // false, and a page without a bundle does not count as full screen.
        if (Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class))
                || bundle != null && bundle.isPageFullScreenFlag()) {
            // With IMMERSIVE_STICKY, a swipe shows the bars briefly before they hide again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** The confirm key: white text on the theme orange; the caller wires its tap. */
    public static Component createKeyView(MaxUIContext context, MaxUIKeyboard.KeyActionCallback callback) {
        // Tagged "confirm" so the keyboard's style passes can find this key.
        MaxUIText key = KeyboardUtil.tag(new MaxUIText(context), "confirm");
        key.setValue("OK");
        key.setTextAlign("center");
        key.setFlex(1);
        key.setBackgroundColor("#FF6000");
        key.setTextColor("#FFFFFF");
        return key;
    }

    /** The confirm key whose tap reaches the callback's onAction. */
    public static Component createKeyItem(MaxUIContext context, MaxUIKeyboard.KeyActionCallback callback) {
        Component key = createKeyView(context, callback);
        // Each tap calls onAction on the callback passed to this method.
        key.setOnClickListener(v -> callback.onAction());
        return key;
    }
}
