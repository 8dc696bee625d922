/*
 * Opens the page for the launch intent's data URI once the window is created.
 */
package com.sunmi.max.sdk.core;

import android.net.Uri;
import android.os.Bundle;

import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.MaxUIWindow;
import com.milelio.core.page.Navigation;

/**
 * Window opened by Navigator's "open" route: shows the page of the intent's route, with the
 * navigator's extras as the page params.
 */
public class MaxUIActivity extends MaxUIWindow {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri route = getIntent().getData();
        // A launch without a data URI only shows the window and does not navigate.
        if (route != null) {
            // The "max_bundle" extra becomes the page params; it is null when the launcher set
            // none.
            Navigation.handlerNav(new MaxPageBundle(route, null, null, getIntent().getBundleExtra("max_bundle")));
        }
    }
}
