/*
 * Manages the page stack of one window on one display. Input, lifecycle and activity results go
 * only to the page on top of the stack, while configuration changes go to every page. Closing a
 * page updates the router's single-top record for the page now on top, or closes the window when
 * no page is left. A back press the top page does not handle is routed through MaxPageService, so
 * it is queued behind other page work.
 */
package com.milelio.core.page;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.milelio.core.router.RouterStack;

import java.util.List;

/**
 * The pages of one display's window: forwards the window's input and lifecycle to the top page,
 * closes the top page on an uncaught back press, and closes the window with its last page.
 */
public class MaxPageManager {
    /**
     * Display ids a manager can serve: 0 for the main screen and 1 for the sub screen.
     */
    public static final int[] DISPLAY_LIST = {0, 1};

    private final int displayId;
    private final MaxBaseWindow window;
    private final MaxPageStack stack;

    /**
     * Package-private; managers are made through MaxPageService.createPageManager, which also
     * registers them for their display.
     */
    MaxPageManager(int displayId, MaxBaseWindow window) {
        this.displayId = displayId;
        this.window = window;
        this.stack = new MaxPageStack(window);
    }

    public MaxBaseWindow getMaxBaseWindow() {
        return window;
    }

    public List<MaxBasePage> getPages() {
        return stack.getPages();
    }

    /**
     * The task goes to the stack, which must end it with MaxPageService.handlerNext. The service
     * does not end load tasks itself, so the queue would stall otherwise.
     */
    void load(MaxPageBundle bundle, Runnable task) {
        stack.load(bundle, null, task);
    }

    /**
     * Does nothing more when the stack reports that it closed nothing.
     */
    void close(int pageId, Bundle result) {
        if (!stack.closeSelf(pageId, result)) {
            return;
        }
        MaxBasePage top = stack.getStackTopPage();
        if (top == null) {
            window.closeWindow();
            return;
        }
        // The page now on top is the one a repeated navigation is compared with.
        MaxPageBundle bundle = top.getMaxUIInstance().getMaxPageBundle();
        // Display 1 updates the sub stack; every other id updates the main stack.
        if (displayId == 1) {
            RouterStack.updateSubStackSingleTop(bundle.getRouter(), bundle.getParentUri(), bundle.getParamsMd5());
        } else {
            RouterStack.updateMainStackSingleTop(bundle.getRouter(), bundle.getParentUri(), bundle.getParamsMd5());
        }
    }

    void release() {
        stack.release();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        MaxBasePage top = stack.getStackTopPage();
        // Without a top page the event is reported as not consumed.
        return top != null && top.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        MaxBasePage top = stack.getStackTopPage();
        return top != null && top.dispatchTouchEvent(event);
    }

    public void onBackPressed() {
        MaxBasePage top = stack.getStackTopPage();
        if (top == null) {
            window.closeWindow();
        } else if (!top.onBackPressed()) {
            // Routed through the service so the close waits its turn in the page task queue. No
            // result is passed back.
            MaxPageService.close(displayId, top.getID(), null);
        }
    }

    public void onStart() {
        MaxBasePage top = stack.getStackTopPage();
        if (top != null) {
            top.onStart();
        }
    }

    public void onRestart() {
        MaxBasePage top = stack.getStackTopPage();
        if (top != null) {
            top.onRestart();
        }
    }

    public void onResume() {
        MaxBasePage top = stack.getStackTopPage();
        if (top != null) {
            top.onResume();
        }
    }

    public void onPause() {
        MaxBasePage top = stack.getStackTopPage();
        if (top != null) {
            top.onPause();
        }
    }

    public void onStop() {
        MaxBasePage top = stack.getStackTopPage();
        if (top != null) {
            top.onStop();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Unlike the other callbacks, every page gets this one, not only the top page.
        for (MaxBasePage page : stack.getPages()) {
            page.onConfigurationChanged(newConfig);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MaxBasePage top = stack.getStackTopPage();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MaxBasePage top = stack.getStackTopPage();
        if (top != null) {
            top.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
