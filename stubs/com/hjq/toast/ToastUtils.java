package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hjq.toast.style.LocationToastStyle;

/**
 * Stand-in for the toast library (not served here), handing the work to Android's Toast: shows
 * text or a style's custom view at a gravity and offset, on the main thread, one toast at a time.
 */
public final class ToastUtils {
    private static Application application;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;
    private static int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private static int xOffset;
    private static int yOffset;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffset = xOffset;
        ToastUtils.yOffset = yOffset;
    }

    public static void showShort(CharSequence text) {
        ToastParams params = new ToastParams();
        params.text = text;
        show(params);
    }

    public static void showLong(CharSequence text) {
        ToastParams params = new ToastParams();
        params.text = text;
        params.duration = 1;
        show(params);
    }

    public static void show(ToastParams params) {
        MAIN.post(() -> {
            cancelNow();
            int length = params.duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(application, params.text, length);
            // Only a LocationToastStyle changes the toast here; any other IToastStyle in
            // params.style is ignored and the plain text toast is shown, whereas the toast library
            // builds the toast's view from whatever style it is given.
            if (params.style instanceof LocationToastStyle) {
                LocationToastStyle style = (LocationToastStyle) params.style;
                android.view.View view = style.createView(application);
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                toast.setView(view);
                toast.setGravity(style.gravity, style.xOffset, style.yOffset);
                toast.setMargin(style.horizontalMargin, style.verticalMargin);
            } else {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            current = toast;
            toast.show();
        });
    }

    public static void cancel() {
        MAIN.post(ToastUtils::cancelNow);
    }

    private static void cancelNow() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
