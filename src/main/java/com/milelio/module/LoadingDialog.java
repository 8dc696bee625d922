/*
 * Full-screen translucent dialog that stays invisible for its first 400 ms and only then dims the
 * screen and shows a spinner, so quick operations never flash one. show starts the 400 ms timer,
 * and showProgressRunnable reveals the spinner and lets a tap dismiss. dismiss either hides at
 * once or delays hiding so a spinner shown in the 400 to 800 ms window stays up until about 800
 * ms. Both runnables run on the handler from getHandler, and onDetachedFromWindow cancels whatever
 * is still pending.
 */
package com.milelio.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.milelio.common.utils.ScreenTool;

public class LoadingDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public LinearLayout container;
    public ProgressBar progressBar;
    public Handler handler;

    public long dialogShownAt;
    public long progressShownAt;

    public LoadingDialog(Context context) {
        super(context, R.style.TranslucentDialog);
        this.context = context;
        setupViews();
    }

    /**
     * Created on first use with the no-argument constructor, so it binds to the looper of the
     * thread that first calls it.
     */
    public final Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public final void setupViews() {
        setCanceledOnTouchOutside(false);
        container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        container.setGravity(Gravity.CENTER);
        container.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Setting a click listener makes the view clickable, so clickability is switched off
        // afterwards; taps only dismiss once showProgressRunnable turns it back on.
        container.setOnClickListener(this);
        container.setClickable(false);

        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(layoutParams);
        container.addView(progressBar);

        setContentView(container);

        WindowManager.LayoutParams windowParams = getWindow()
                .getAttributes();
        windowParams.width = ScreenTool.getRealScreenWidth(getContext());
        windowParams.height = ScreenTool.getScreenRealHeight(getContext());
        // Not focusable, so the window does not take input focus away from the window behind it.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        getWindow().setAttributes(windowParams);
    }

    public final Runnable showProgressRunnable = () -> {
        if (container != null && progressBar != null) {
            container.setBackgroundColor(Color.argb(128, 0, 0, 0));
            progressBar.setVisibility(View.VISIBLE);
            setCanceledOnTouchOutside(true);
            container.setClickable(true);
            progressShownAt = SystemClock.elapsedRealtime();
        }
    };

    /**
     * Restores the invisible state, then calls Dialog.dismiss directly, bypassing the timed
     * override below.
     */
    public final Runnable hideDialogRunnable = () -> {
        if (container != null && progressBar != null) {
            container.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressBar.setVisibility(View.GONE);
            setCanceledOnTouchOutside(false);
            container.setClickable(false);
        }
        super.dismiss();
    };

    @Override
    public void dismiss() {
        final long now = SystemClock.elapsedRealtime();
        final long timeSinceOpened = now - dialogShownAt;
        // The spinner is not yet due, so it is cancelled and the dialog closes at once.
        if (timeSinceOpened <= 400) {
            getHandler().removeCallbacks(showProgressRunnable);
            hideDialogRunnable.run();
        } else if (timeSinceOpened < 800) {
            final long timeSinceProgressOpened = progressShownAt > dialogShownAt ?
                    SystemClock.elapsedRealtime() - progressShownAt
                    : 0;
            final long delay = Math.max(800L - timeSinceProgressOpened, 1);
            getHandler().removeCallbacks(showProgressRunnable);
            getHandler().postDelayed(hideDialogRunnable, delay);
        } else {
            // From 800 ms on, the dialog closes at once.
            getHandler().removeCallbacks(showProgressRunnable);
            hideDialogRunnable.run();
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void show() {
        try {
            // A non-Activity context, or an Activity that is finishing or destroyed, turns show
            // into a no-op, and other exceptions are printed and swallowed.
            Activity activity = this.context instanceof Activity ? ((Activity) this.context) : null;
            boolean isFinish = activity == null || activity.isFinishing() || activity.isDestroyed();

            if (isFinish) {
                return;
            }

            super.show();
            // The start time is taken after super.show, so dismiss measures from the actual
            // display.
            dialogShownAt = SystemClock.elapsedRealtime();
            getHandler().removeCallbacks(showProgressRunnable);
            getHandler().postDelayed(showProgressRunnable, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getHandler().removeCallbacks(showProgressRunnable);
        getHandler().removeCallbacks(hideDialogRunnable);
    }
}
