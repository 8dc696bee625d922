/*
 * Exposes a JS alert function on the given object that shows a native AlertDialog on the page's
 * Activity. A call with one argument shows a message, and a call with two shows a title and a
 * message; a call with no arguments or more than two shows nothing. Dialogs are built on the UI
 * handler and tracked in a list until dismissed, and destroy() stops new alerts and dismisses the
 * tracked ones.
 */
package com.milelio.core.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.blankj.utilcode.util.BarUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.engine.JSCallFunctionCatch;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.util.ArrayList;
import java.util.List;

public class MaxPlatformAlert {

    /**
     * Added to when a dialog is shown on the UI thread, and removed from by each dialog's dismiss
     * listener.
     */
    public List<DialogInterface> dialogs = new ArrayList<>();
    public boolean destroy;

    public MaxPlatformAlert(MaxUIInstance instance, JSObject object) {
        QuickJSContext jsContext = object.getContext();
        object.setProperty("alert", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... cArgs) {
                // After destroy(), every call returns null without showing anything.
                if (destroy) {
                    return null;
                }


                Context context = instance.getAndroidContext();
                int length = cArgs.length;
                if (length > 0) {
                    Object arg0 = cArgs[0];
                    if (arg0 == null) {
                        // This is raised as a JS exception in the calling script, and the call
                        // then returns null.
                        jsContext.throwJSException("alert called with null parameter!");
                        return null;
                    }
                    if (length == 1) {
                        // A dialog needs an Activity window; any other context only gets a debug
                        // log of the message.
                        if (context instanceof Activity) {
                            // The text is taken now, before posting, so the lambda captures only
                            // the String.
                            String msg = arg0.toString();
                            instance.getUIHandler().post(() -> {
                                Activity activity = ((Activity) context);
                                // The check runs when the UI post executes, because the Activity
                                // may finish or the instance may be released in between.
                                if (!activity.isDestroyed() && !activity.isFinishing() && !instance.isReleased()) {
                                    AlertDialog dialog = new AlertDialog.Builder(context).setOnDismissListener(dialog1 -> MaxPlatformAlert.this.remove(dialog1)).setMessage(msg).setPositiveButton("确定", null).create();
                                    addDialog(instance, dialog);
                                    dialog.show();
                                }
                            });
                        } else {
                            MaxUILogger.d("副屏无法使用alert", arg0.toString());
                        }
                    } else if (length == 2) {
                        // With two arguments both must be non-null; the first becomes the title
                        // and the second the message.
                        Object arg1 = cArgs[1];
                        if (arg1 == null) {
                            jsContext.throwJSException("alert called with null parameter!");
                            return null;
                        }
                        if (context instanceof Activity) {
                            String title = cArgs[0].toString();
                            String message = cArgs[1].toString();
                            instance.getUIHandler().post(() -> {
                                Activity activity = ((Activity) context);
                                if (!activity.isDestroyed() && !activity.isFinishing() && !instance.isReleased()) {
                                    AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setOnDismissListener(dialog1 -> MaxPlatformAlert.this.remove(dialog1)).setMessage(message).setPositiveButton("确定", null).create();
                                    addDialog(instance, dialog);
                                    dialog.show();
                                }
                            });
                        } else {
                            MaxUILogger.d("副屏无法使用alert", arg0.toString());
                        }
                    }
                }
                // Three or more arguments also end here with nothing shown: alert("a", "b", "c")
                // passes the null check on "a" and returns null.
                return null;
            }
        });
    }

    private void addDialog(MaxUIInstance instance, Dialog dialog) {
        // Full screen applies when either the page bundle flag or the global config flag is true,
        // and Boolean.TRUE.equals treats a missing config value as false.
        if (instance.getMaxPageBundle().isPageFullScreenFlag() || Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class))) {
            BarUtils.setNavBarVisibility(dialog.getWindow(), false);

            // The system may bring the bars back while the dialog is up, so each visibility change
            // hides the status and navigation bars again, rechecking both flags at that moment.
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                if (instance.getMaxPageBundle().isPageFullScreenFlag() || Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class))) {
                    BarUtils.setStatusBarVisibility(dialog.getWindow(), false);
                    BarUtils.setNavBarVisibility(dialog.getWindow(), false);
                }
            });
        }
        this.dialogs.add(dialog);
    }

    private void remove(DialogInterface dialog) {
        this.dialogs.remove(dialog);
    }

    /**
     * The flag is set first so alerts requested after this point are ignored; each dismiss also
     * fires the dialog's dismiss listener, which removes it from the list.
     */
    public void destroy() {
        this.destroy = true;
        for (DialogInterface dialog : this.dialogs) {
            dialog.dismiss();
        }
    }
}
