/*
 * Every method works from the module's Android context. info builds a map of device and display
 * facts, turns it to JSON and parses that in the page's JS context. The activity methods return
 * false or do nothing when that context is not an Activity. keepScreenOn posts its window change
 * to the UI thread, while hideSoftInput runs on the calling thread.
 */
package com.milelio.module.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.blankj.utilcode.util.AppUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.page.Navigation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Device facts for the page, the sub-screen check, and the window settings of the page's activity.
 */
public class DeviceInfoModule extends MaxUIModule {

    @MaxUIMethodAnnotation
    public Object info() {
        // Pixel sizes and density come from the display metrics of the context's resources.
        DisplayMetrics metrics = getAndroidContext().getResources().getDisplayMetrics();
        // LinkedHashMap keeps the keys in insertion order in the JSON.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        info.put("density", metrics.density);
        info.put("appVersion", AppUtils.getAppVersionName());
        info.put("packageName", getAndroidContext().getPackageName());
        // The JSON round trip gives the page a JS object rather than a Java map.
        return getJSContext().parse(JsonUtils.toJson(info));
    }

    @MaxUIMethodAnnotation
    public Boolean hasSubScreen() {
        return Navigation.hasSubScreen(getAndroidContext());
    }

    /**
     * False when the page has no activity or no keyboard was showing.
     */
    @MaxUIMethodAnnotation
    public Boolean hideSoftInput() {
        if (!(getAndroidContext() instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) getAndroidContext();
        // With no focused view, the decor view's token is used; it belongs to the same activity
        // window.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow returns false when nothing was hidden, and a missing service
        // also gives false.
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @MaxUIMethodAnnotation
    public void keepScreenOn(@MaxUIParamsAnnotation Boolean keep) {
        if (!(getAndroidContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getAndroidContext();
        // Window flags change on the UI thread; the call itself returns at once.
        getUIHandler().post(() -> {
            // Only an explicit true keeps the screen on; null or false clears the flag.
            if (Boolean.TRUE.equals(keep)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
}
