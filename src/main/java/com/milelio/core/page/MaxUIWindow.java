/*
 * Main-display Activity that hosts pages under display ID 0 and delegates almost everything to its
 * page manager. onCreate takes the content frame as root, creates the manager through
 * MaxPageService and notifies the service. Lifecycle callbacks, key and touch events,
 * configuration changes, activity results and permission results are forwarded to that manager.
 * closeWindow closes the display-1 window first, then finishes. onDestroy queues the manager's
 * release on MaxPageService instead of releasing it inline.
 */
package com.milelio.core.page;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

public class MaxUIWindow extends FragmentActivity implements MaxBaseWindow {
    public ViewGroup root;
    public MaxPageManager maxPageManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content frame, not the decor view, so added views sit below the system-drawn window
        // decoration.
        root = (ViewGroup) findViewById(android.R.id.content);
        // maxPageManager is set only here, so every later callback relies on onCreate having run
        // first.
        maxPageManager = MaxPageService.createPageManager(getDisplayID(), this);
        MaxPageService.onMaxBaseWindowCreate();
    }

    @Override
    public void closeWindow() {
        // Close the sub-screen window first, if one is open
        MaxPageManager pageManager = MaxPageService.getPageManager(1);
        if (null != pageManager) {
            MaxBaseWindow maxBaseWindow = pageManager.getMaxBaseWindow();
            if (null != maxBaseWindow) {
                maxBaseWindow.closeWindow();
            }
        }
        // finish runs after the sub-window close so both windows go down together.
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The page manager sees each key first; true consumes it and the Activity's default
        // handling is skipped.
        if (maxPageManager.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (maxPageManager.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        maxPageManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        maxPageManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        maxPageManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        maxPageManager.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        maxPageManager.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        maxPageManager.onResume();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the Activity by default; the page manager
        // alone decides the outcome.
        maxPageManager.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        maxPageManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        maxPageManager.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Inside the anonymous Runnable, getDisplayID resolves to this Activity's method and
        // yields 0.
        MaxPageService.submit(new Runnable() {
            @Override
            public void run() {
                MaxPageService.releaseManager(getDisplayID(), false);
                // The runnable passes itself to handlerNext once the release for display 0 is
                // done.
                MaxPageService.handlerNext(this);
            }
        });
    }

    @Override
    public void addView(View view) {
        root.addView(view);
    }

    @Override
    public int getDisplayID() {
        // 0 is the main display; the sub-window uses 1.
        return 0;
    }

    @Override
    public ViewGroup getRootView() {
        return root;
    }

    @Override
    public void removeView(View view) {
        root.removeView(view);
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public Window getAndroidWindow() {
        return getWindow();
    }


}
