/*
 * Holds one LoadingDialog and its settings, and runs every change as a task posted to the given
 * MaxHandler, so creation and updates happen on that handler's thread in post order. Settings made
 * before the dialog exists are kept in fields and applied when it is built; later ones are also
 * pushed to the current dialog.
 */
package com.milelio.module;

import android.content.Context;
import android.content.DialogInterface;

import com.milelio.core.engine.MaxHandler;

public class DialogController {
    public LoadingDialog dialog;
    public MaxHandler handler;
    public boolean cancelable;
    public DialogInterface.OnShowListener showListener;
    public DialogInterface.OnDismissListener dismissListener;

    public DialogController(MaxHandler handler){
        this.handler = handler;
    }

    /**
     * dialog stays null until this posted task runs, and each call replaces the previous dialog
     * reference.
     */
    public void createDialog(final Context context){
        handler.post(() -> {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setOnShowListener(showListener);
            dialog.setOnDismissListener(dismissListener);
        });
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        handler.post(() -> {
            showListener = listener;
            if(dialog != null) {
                dialog.setOnShowListener(showListener);
            }
        });
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        handler.post(() -> {
            dismissListener = listener;
            if(dialog!=null) {
                dialog.setOnDismissListener(dismissListener);
            }
        });
    }

    public void setCancelable(boolean isCancelable){
        handler.post(() ->
        {
            cancelable = isCancelable;
            if(dialog != null) {
                dialog.setCancelable(cancelable);
            }
        });
    }
}
