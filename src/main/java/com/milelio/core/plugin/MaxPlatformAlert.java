/*
 * Shows native alert dialogs for the script-facing alert(title, message) call. The dialog is built
 * inside a task posted to the UI handler, and only when the Android context is an Activity; any
 * other context just logs the title. Each shown dialog is tracked in dialogs through addDialog,
 * which also hides the system bars in full-screen mode. The dismiss listener hands the dialog to
 * release, which drops the listener and the list entry, and onDestroy dismisses whatever is still
 * tracked.
 */
package com.milelio.core.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.blankj.utilcode.util.BarUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.milelio.core.config.ConfigContext;

import java.util.ArrayList;
import java.util.List;

public class MaxPlatformAlert extends MaxUIModule {

    /**
     * Dialogs shown and not yet dismissed; stays null until the first dialog is added.
     */
    public List<DialogInterface> dialogs = null;

    /**
     * Full screen applies when either the page bundle flag or the global globalFullScreenFlag
     * config value is TRUE; Boolean.TRUE.equals makes a missing (null) config value count as off.
     */
    private void addDialog(Dialog dialog) {
        if (getInstanceContext().getMaxPageBundle().isPageFullScreenFlag()
                || Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class))) {
            BarUtils.setNavBarVisibility(dialog.getWindow(), false);
            // Hide the system bars again whenever they reappear while full screen is on
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                        // Both flags are read again on every visibility change, so turning full
                        // screen off later stops the re-hiding for dialogs that are already open.
                        if (getInstanceContext().getMaxPageBundle().isPageFullScreenFlag()
                                || Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class))) {
                            BarUtils.setStatusBarVisibility(dialog.getWindow(), false);
                            BarUtils.setNavBarVisibility(dialog.getWindow(), false);
                        }
            });
        }
        if (dialogs == null) {
            dialogs = new ArrayList<>();
        }
        dialogs.add(dialog);
    }

    /**
     * A null title shows nothing; a non-null title with a null message gives a title-only dialog,
     * and with a message gives a full dialog.
     */
    private void handlerAlert(final String title, final String message) {
        final Context androidContext = getAndroidContext();
        if (androidContext instanceof Activity) {
            // The activity state is checked inside the posted task, so it reflects the moment the
            // dialog would appear, not the moment alert was called.
            getUIHandler().post(() -> {
                // A title with no message gives a dialog with the title and only the confirm
                // button; a null title shows nothing.
                if (title != null && message == null) {
                    Activity activity = ((Activity) androidContext);
                    // Skips when the activity is going away or the engine instance is released, so
                    // no dialog is attached to a closing window.
                    if (activity.isDestroyed() || activity.isFinishing() || getInstanceContext().isReleased()) {
                        return;
                    }
                    AlertDialog dialog = new AlertDialog.Builder(androidContext)
                            .setTitle(title)
                            .setOnDismissListener(dialogInterface -> release(dialogInterface))
                            .setPositiveButton("确定", null).create();
                    // Tracked before show, so the list already holds the dialog by the time any
                    // dismiss listener calls release.
                    addDialog(dialog);
                    dialog.show();
                } else if (title != null) {
                    Activity activity = ((Activity) androidContext);
                    if (activity.isDestroyed() || activity.isFinishing() || getInstanceContext().isReleased()) {
                        return;
                    }
                    AlertDialog dialog = new AlertDialog.Builder(androidContext)
                            .setTitle(title)
                            .setOnDismissListener(dialogInterface -> release(dialogInterface))
                            .setMessage(message)
                            .setPositiveButton("确定", null).create();
                    addDialog(dialog);
                    dialog.show();
                }
            });
        } else {
            // The log text says a secondary screen cannot show alerts; this branch only logs the
            // title.
            MaxUILogger.d("副屏无法使用alert", title);
        }
    }

    /**
     * Clearing the decor view's visibility listener stops it re-hiding bars after dismissal;
     * returns whether the dialog was still in the list.
     */
    private boolean release(DialogInterface dialogInterface) {
        ((Dialog) dialogInterface).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        return dialogs.remove(dialogInterface);
    }

    /**
     * Returns at once; any dialog appears later, when the UI handler runs the posted task.
     */
    @MaxUIMethodAnnotation
    public void alert(@MaxUIParamsAnnotation String title, @MaxUIParamsAnnotation String message) {
        handlerAlert(title, message);
    }

    /**
     * Dismisses each tracked dialog when the module is destroyed; the list is left as is if no
     * dialog was ever shown.
     */
    @Override
    public void onDestroy() {
        if(dialogs != null){
            for (DialogInterface dialog : dialogs) {
                dialog.dismiss();
            }
        }

    }

}
