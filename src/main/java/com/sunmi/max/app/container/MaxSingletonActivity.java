/*
 * Hosts a single app by handing its lifecycle to a MaxSingletonController that it creates in
 * onCreate. It also implements the callbacks that controller uses to drop the splash background
 * and to warn about low storage, and the warning's button resumes the launch.
 */
package com.sunmi.max.app.container;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.milelio.core.dsl.model.ProjectJson;
import com.milelio.core.page.MaxUIWindow;

/**
 * 单应用容器。
 */
public class MaxSingletonActivity extends MaxUIWindow implements MaxSingletonMessage {

    private MaxSingletonController splashController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        splashController = new MaxSingletonController(this);
        splashController.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        splashController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        splashController.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        splashController.onDestroy();
    }

    @Override
    public void disableSplash() {
        // ColorDrawable(0) is fully transparent, so this removes the window background shown at
        // startup; the controller calls it only when the configured splash duration is zero or
        // less.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void showStorageLowTips(String messages, String title, String btnText){
        // The dialog can't be cancelled, so the button is the only way on, and it always continues
        // the launch with the configured splash duration whatever the free space.
        new AlertDialog.Builder(this).setTitle(title).setCancelable(false).setMessage(messages)
                .setPositiveButton(btnText, (dialog, which) -> {
                    dialog.dismiss();
                    //永远继续
                    splashController.launch(ProjectJson.getProjectJsonObj().getSystemConfig().getSplashShowDuration());
                }).show();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
