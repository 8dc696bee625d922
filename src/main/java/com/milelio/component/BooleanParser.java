package com.milelio.component;

import android.view.View;

import com.milelio.core.Component;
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
        if (Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class))
                || bundle != null && bundle.isPageFullScreenFlag()) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
