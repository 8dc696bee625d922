/*
 * Shows a non-cancelable dialog with a title, an info text and two buttons. It picks a portrait or
 * landscape layout from the current orientation and fills the texts from Config's static fields. A
 * click on either button runs the Runnable handed in through setOnCancel or setOnSwitch, then
 * dismisses the dialog. Creating and dismissing the dialog each report to ShadUI, which turns them
 * into offlineTipsShow and offlineTipsDismiss broadcasts. dismiss drops both Runnables, so a
 * dismiss started elsewhere never runs them.
 */
package com.milelio.shad.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class OfflineTipsDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView switchButton;
    private TextView title;
    private TextView info;

    public OfflineTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close it; only a button or a call to dismiss
        // does.
        setCancelable(false);
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.max_layout_offline_tips_dialog_portrait);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.max_layout_offline_tips_dialog);
        }
        cancelButton = findViewById(R.id.max_shad_ui_offline_dialog_cancle);
        cancelButton.setText(Config.tipsDialogCancel);
        switchButton = findViewById(R.id.max_shad_ui_offline_dialog_switch);
        switchButton.setText(Config.tipsDialogSwitch);
        info = findViewById(R.id.max_shad_ui_offline_dialog_info);
        info.setText(Config.tipsDialogInfo);
        title = findViewById(R.id.max_shad_ui_offline_dialog_title);
        // The title is only filled when the chosen layout has that view.
        if (title != null) {
            title.setText(Config.tipsDialogTitle);
        }
        cancelButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        // This runs in onCreate, so the show event goes out when the dialog is first shown, not
        // when it is constructed.
        ShadUI.onShowOfflineTipsDialog();
    }

    Runnable onCancel;

    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    Runnable onSwitch;

    public void setOnSwitch(Runnable onSwitch) {
        this.onSwitch = onSwitch;
    }

    @Override
    public void onClick(View v) {
        // These are identity checks against the two stored buttons; any other view only dismisses.
        if (v == cancelButton) {
            if (onCancel != null) {
                onCancel.run();
            }
        } else if (v == switchButton) {
            if (onSwitch != null) {
                onSwitch.run();
            }
        }
        // Dismiss runs after the callback, so a switch click reports the switch event before the
        // dismiss event.
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        onCancel = null;
        onSwitch = null;
        ShadUI.onDismissOfflineTipsDialog();
    }
}
