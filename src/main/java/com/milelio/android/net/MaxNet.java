/*
 * Holds process-wide networking state in static fields and lets callers wait for it to be set.
 * initConfig() stores the application context and config, initializes PlatformHostManager, then
 * runs and drops each queued InitListener. addInitListener() runs a listener at once if a config
 * is already stored, or otherwise queues it for that moment.
 */
package com.milelio.android.net;

import android.content.Context;

import com.milelio.android.net.config.InitListener;
import com.milelio.android.net.config.NetConfig;
import com.milelio.android.net.host.PlatformHostManager;
import com.milelio.android.net.utils.INetLog;
import com.milelio.android.net.utils.NetLogUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MaxNet {

    private static Context appContext;

    private static NetConfig netConfig;

    private static final ArrayList<InitListener> netInitListeners = new ArrayList<>();

    public static void initConfig(Context context, NetConfig config) {
        // Keeping the application context rather than the given one stops this static field from
        // retaining a shorter-lived context such as an Activity.
        appContext = context.getApplicationContext();
        netConfig = config;
        PlatformHostManager.init(config);
        // Listeners run after the config and host manager are set, so isInitialized() is already
        // true inside them unless config was null.
        notifyInitListener();
    }

    public static void initLog(INetLog netLog) {
        NetLogUtils.init(netLog);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getPlatformHost() {
        return PlatformHostManager.getPlatformHost();
    }

    public static NetConfig getNetConfig() {
        return netConfig;
    }

    public static boolean isInitialized() {
        return netConfig != null;
    }

    public static void addInitListener(InitListener initListener) {
        if (isInitialized()) {
            initListener.onInitialized();
            return;
        }

        if (!netInitListeners.contains(initListener)) {
            synchronized (netInitListeners) {
                netInitListeners.add(initListener);
            }
        }
    }

    private static void notifyInitListener() {
        if (netInitListeners.isEmpty()) {
            return;
        }
        synchronized (netInitListeners) {
            Iterator<InitListener> iterator = netInitListeners.iterator();
            while (iterator.hasNext()) {
                InitListener listener = iterator.next();
                listener.onInitialized();
                // Each listener is removed once run, so a later initConfig() call does not notify
                // it again.
                iterator.remove();
            }
        }
    }
}
