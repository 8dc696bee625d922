/*
 * Host window contract: close it, and expose its Android Window and root ViewGroup.
 */
package com.milelio.core.page;

import android.view.ViewGroup;
import android.view.Window;

public interface MaxBaseWindow extends MaxWindowCanvas {

    void closeWindow();

    Window getAndroidWindow();

    ViewGroup getRootView();

}
