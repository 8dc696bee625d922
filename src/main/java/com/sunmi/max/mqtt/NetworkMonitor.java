/*
 * Watches connectivity broadcasts and calls stop on MqttMessageCenter whenever some network is
 * connected after a change. The receiver is static, so one registration serves the whole app.
 */
package com.sunmi.max.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.Utils;

public class NetworkMonitor {
    private static final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        // Android delivers the current state of this sticky broadcast as soon as the receiver is
        // registered. This flag discards that first delivery, so only later changes act.
        public boolean skipFirst = true;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (skipFirst) {
                skipFirst = false;
                return;
            }

            // A change that leaves no network connected is ignored.
            if (!isNetworkConnected()) {
                return;
            }

            MqttMessageCenter.getInstance().stop();
        }
    };

    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Utils.getApp()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (NetworkInfo networkInfo : networkInfos) {
                // A single connected network of any type is enough to return true.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 注册网络变化监听器
     */
    public static void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Utils.getApp().registerReceiver(networkChangeReceiver, filter);
    }
}
