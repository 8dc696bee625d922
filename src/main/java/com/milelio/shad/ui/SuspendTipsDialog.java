/*
 * Shows a non-cancelable dialog with no buttons and a transparent window. The window is full
 * height in both orientations and also full width in portrait. The title and info text come from
 * Config's static fields. Creating it sends suspendTipsShow and dismissing it sends
 * suspendTipsDismiss through ShadUI. It closes only through dismiss, as ShadUI calls it from
 * dismissSuspendTips or when its activity is destroyed.
 */
package com.milelio.shad.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class SuspendTipsDialog extends Dialog {
    private TextView title;
    private TextView info;

    public SuspendTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            setContentView(R.layout.max_layout_suspend_tips_dialog_portrait);
            Window window = getWindow();
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            // setLayout comes after setContentView and, with the transparent decor view, lets the
            // layout fill the whole screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.max_layout_suspend_tips_dialog);
            Window window = getWindow();
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);

        }
        setCancelable(false);

        title = findViewById(R.id.shad_suspend_title);
        title.setText(Config.serverPauseDialogTitle);
        info = findViewById(R.id.shad_suspend_info);
        // ${xxx} is replaced with useOfflineModeTimeLimit divided by 3,600,000, which reads the
        // limit as milliseconds and shows hours: 5400000 gives 1.5.
        info.setText(Config.serverPauseDialogInfo.replace("${xxx}", String.valueOf(Config.useOfflineModeTimeLimit * 1.0f / 60 / 60 / 1000)));
        ShadUI.onShowSuspendTipsDialog();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ShadUI.onDismissSuspendTipsDialog();
    }
}
