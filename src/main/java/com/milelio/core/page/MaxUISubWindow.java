/*
 * Hosts pages on a secondary display as an Android Presentation registered under display ID 1.
 * onCreate uses the window's decor view as the root for added views, then creates this ID's page
 * manager in MaxPageService and notifies the service. onStart and onStop drive the manager's
 * onResume and onPause. Both dismiss and closeWindow release the manager for ID 1.
 */
package com.milelio.core.page;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class MaxUISubWindow extends Presentation implements MaxBaseWindow {

    private ViewGroup root;
    public boolean isDismiss;
    private MaxPageManager maxPageManager;

    public MaxUISubWindow(Context context, Display display) {
        super(context, display);
    }

    @Override
    public int getDisplayID() {
        // Fixed ID 1 marks the secondary display; MaxUIWindow looks up this ID to close the
        // sub-window before finishing.
        return 1;
    }

    @Override
    public void addView(View view) {
        root.addView(view);
    }

    @Override
    public void removeView(View view) {
        root.removeView(view);
    }

    @Override
    public Context getAndroidContext() {
        return getContext();
    }

    @Override
    public Window getAndroidWindow() {
        return getWindow();
    }


    @Override
    public void dismiss() {
        if (!isDismiss) {
            super.dismiss();
        }
        // isDismiss only skips a repeated super.dismiss; the manager release below still runs on
        // every call.
        isDismiss = true;
        MaxPageService.releaseManager(getDisplayID(), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = (ViewGroup) getWindow().getDecorView();
        maxPageManager = MaxPageService.createPageManager(getDisplayID(), this);
        MaxPageService.onMaxBaseWindowCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A Presentation has no resume or pause callbacks, so start and stop stand in for them.
        maxPageManager.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        maxPageManager.onPause();
    }

    @Override
    public ViewGroup getRootView() {
        return root;
    }

    @Override
    public void closeWindow() {
        dismiss();
    }
}
