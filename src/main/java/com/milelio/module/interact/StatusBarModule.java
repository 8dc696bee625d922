/*
 * Lets script code switch the host Activity window between normal and full-screen mode, set the
 * colors of the status and navigation bars and the light status bar style, and read the heights of
 * both bars. Full-screen state lives in two places: a per-page flag in the page bundle and a
 * "globalFullScreenFlag" config entry, and InteractModule reads both when it adds dialogs. Every
 * window change is posted to the UI handler, and each step casts the Android context to Activity.
 */
package com.milelio.module.interact;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.blankj.utilcode.util.BarUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.utils.ViewUtils;
import com.milelio.core.MaxUIModule;
import com.milelio.core.config.ConfigContext;
import com.milelio.layout.MaxUIDensityHelper;

public class StatusBarModule extends MaxUIModule {

    // 当前状态 ： 是否是全屏，保障单页面全屏设置，和重复设置优化
    @MaxUIMethodAnnotation
    public void fullScreen(@MaxUIParamsAnnotation Boolean fullScreen) {
        // Comparing against the saved page flag avoids repeated work. Calling fullScreen(true)
        // twice saves the flag and applies the window flags only once.
        boolean currentFullScreenState = this.getInstanceContext().getMaxPageBundle().isPageFullScreenFlag();
        if (fullScreen.booleanValue() == currentFullScreenState) {
            // 相同则不做处理，状态无改变
            return;
        }

        // 保存当前页面是否全屏交互响应
        getInstanceContext().getMaxPageBundle().setPageFullScreenFlag(fullScreen);
        // The page flag is saved before the window change is posted, so it is already updated when
        // applyFullScreen runs.
        applyFullScreen(fullScreen);
    }

    @MaxUIMethodAnnotation
    public void fullScreenByApp() {
        // This method can only set the global flag to true. It returns early when the config
        // already holds TRUE.
        Boolean globalFullScreenFlag = Boolean.TRUE;
        // 没有变化不需处理
        if (globalFullScreenFlag.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class))) {
            return;
        }

        ConfigContext.set("globalFullScreenFlag", globalFullScreenFlag);
        // 当前页面设置了单页面全屏
        if (getInstanceContext().getMaxPageBundle().isPageFullScreenFlag()) {
            return;
        }
        applyFullScreen(globalFullScreenFlag);
    }

    /**
     * Shows or hides both bars, then replaces the decor view flags. Example: false gives
     * LAYOUT_STABLE alone, which clears the immersive and hide flags set earlier. True combines
     * the layout, immersive and hide flags.
     */
    public final void applyFullScreen(Boolean fullScreen) {
        getUIHandler().post(() -> {
            // 交互层处理
            Activity activity = (Activity) getAndroidContext();
            Window window = activity.getWindow();
            // 设置导航栏可见性
            BarUtils.setNavBarVisibility(window, !fullScreen.booleanValue());
            // 设置状态栏可见性
            BarUtils.setStatusBarVisibility(window, !fullScreen.booleanValue());
            int flags = !fullScreen.booleanValue() ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            // setSystemUiVisibility replaces the whole flag set, so this also drops a
            // LIGHT_STATUS_BAR flag set by statusBarLightMode.
            window.getDecorView().setSystemUiVisibility(flags);
        });
    }

    @MaxUIMethodAnnotation
    public void statusBarColor(@MaxUIParamsAnnotation(desc = "设置状态栏的颜色", name = "color") String color) {
        getUIHandler().post(() -> {
            Activity activity = (Activity) getAndroidContext();
            // The color string is turned into a color int by ViewUtils.getColor.
            activity.getWindow().setStatusBarColor(ViewUtils.getColor(color));
        });
    }

    @MaxUIMethodAnnotation
    public void statusBarLightMode(@MaxUIParamsAnnotation Boolean enable) {
        getUIHandler().post(() -> {
            // 浅色模式时状态栏图标为深色
            boolean isLightUiStyle = enable.booleanValue();
            // Example: enable true gives LIGHT_STATUS_BAR | LAYOUT_STABLE, which makes the status
            // bar icons dark. False gives LAYOUT_STABLE alone.
            int flags = isLightUiStyle
                    ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            Activity activity = (Activity) getAndroidContext();
            // This replaces the whole flag set, so any full-screen flags set by applyFullScreen
            // are cleared.
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        });
    }

    /**
     * 返回导航栏高度
     */
    @MaxUIMethodAnnotation
    public int navigationBarHeight() {
        // The height in pixels from BarUtils is passed through MaxUIDensityHelper.scale2px for
        // this display and rounded to the nearest int.
        return Math.round(MaxUIDensityHelper.scale2px(getDisplay(), BarUtils.getNavBarHeight()));
    }

    /**
     * 返回状态栏高度
     */
    @MaxUIMethodAnnotation
    public int statusBarHeight() {
        return Math.round(MaxUIDensityHelper.scale2px(getDisplay(), BarUtils.getStatusBarHeight()));
    }

    @MaxUIMethodAnnotation
    public void navigationBarColor(@MaxUIParamsAnnotation String color) {
        // The color is set on the UI handler, with the string converted by ViewUtils.getColor.
        getUIHandler().post(() -> BarUtils.setNavBarColor((Activity) getAndroidContext(), ViewUtils.getColor(color)));
    }

    @Override
    public void onModuleCreate() {
        super.onModuleCreate();
    }


}
