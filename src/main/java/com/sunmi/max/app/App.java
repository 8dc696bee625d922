/*
 * Starts the app's runtime services in order: the Max SDK with an H5 navigation interceptor, then
 * runtime log control, the MQTT platform client, APM-backed logging with a JavaScript exception
 * subscriber, and finally UI configuration. onTrimMemory passes memory pressure on to Glide.
 */
package com.sunmi.max.app;

import android.app.Application;

import com.blankj.utilcode.util.ThrowableUtils;
import com.bumptech.glide.Glide;
import com.milelio.core.MaxUIConfiguration;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.manifest.Extras;
import com.sunmi.android.elephant.defenselib.DefenseCrash;
import com.sunmi.max.app.apm.ApmWrapper;
import com.sunmi.max.app.apm.TrackEnum;
import com.sunmi.max.app.log.MaxRuntimeLogControl;
import com.sunmi.max.mqtt.PlatformMqttClient;
import com.sunmi.max.sdk.Max;
import com.sunmi.max.sdk.interceptor.H5NavInterceptor;
import com.whl.quickjs.wrapper.QuickJSException;

import java.util.ArrayList;
import java.util.Collections;

public class App extends Application {

    private void initApm() {
        // The wrapper is initialised before LogRecorder receives the same instance, so later track
        // calls go through it.
        ApmWrapper.get().init(this, Extras.getInstance());
        LogRecorder.init(ApmWrapper.get());
        MaxExceptionMonitor.subscribeJavaScriptException(e -> {
            // QuickJS errors are recorded only as ISV script exceptions and never reach the crash
            // fallback below.
            if (e instanceof QuickJSException) {
                LogRecorder.trackExcISV(TrackEnum.ISV_JS_EXC.action, ThrowableUtils.getFullStackTrace(e));
            } else {
                LogRecorder.trackExc(TrackEnum.MONITOR_EXCEPTION.action, ThrowableUtils.getFullStackTrace(e));
                // 值为空时，不使用卫士java兜底机制
                Boolean strictMode = ConfigContext.get("strictMode", Boolean.class);
                // Checking for null before unboxing avoids a NullPointerException when the key is
                // absent; only an explicit true forwards the exception.
                if (strictMode != null && strictMode) {
                    DefenseCrash.postCatchedException(e, Thread.currentThread());
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Max.initWithCustom(new Max.ConfigBuilder(this)
                .addNavigationInterceptors(new ArrayList<>(Collections.singletonList(new H5NavInterceptor()))).build());
        MaxRuntimeLogControl.init(this);
        PlatformMqttClient.init();
        initApm();
        MaxUIConfiguration.getInstance().init();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).onTrimMemory(level);
    }
}
