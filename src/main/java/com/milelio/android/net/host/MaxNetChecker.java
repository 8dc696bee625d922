/*
 * Runs two repeating jobs on its own handler thread. update checks whether the device has a
 * network and whether the current platform domain answers, stores the result for isServerConnected
 * and posts itself again every 30 seconds. startNextCheck schedules PlatformHostManager.refresh 30
 * seconds ahead, replacing any pending one, and does so only in the main process. refresh in turn
 * calls startNextCheck, which keeps the refresh cycle going.
 */
package com.milelio.android.net.host;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.milelio.android.net.MaxNet;
import com.milelio.android.net.client.ClientManager;
import com.milelio.android.net.utils.NetLogUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MaxNetChecker {

    /**
     * The main process is the one whose name equals the package name.
     */
    private boolean isMainProcess(){
        return TextUtils.equals(
                MaxNet.getAppContext().getPackageName(),
                getProcessName()
        );
    }
    /**
     * From Android P the name comes straight from Application. On older versions the running
     * processes are scanned for this pid, and an empty string is returned when none matches, which
     * makes isMainProcess false.
     */
    private String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return Application.getProcessName();
        }
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) MaxNet
                .getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) return info.processName;
        }
        return "";
    }

    private final Handler handler;
    // a single instance so removeCallbacks can cancel the pending refresh
    private final Runnable refreshTask = PlatformHostManager::refresh;
    private static final String TAG = "Max.NetChecker";
    private static final Long UPDATE_TIME = 30_000L;

    /**
     * Starts true, so isServerConnected reports connected until the first check has finished.
     */
    private final AtomicBoolean isServerAvailable = new AtomicBoolean(true);

    public boolean isServerConnected(){
        return isServerAvailable.get();
    }

    private static class ServerStatusCheckerSingleHolder {
        private static final MaxNetChecker instance;

        static {
            instance = new MaxNetChecker();
        }
    }

    public static MaxNetChecker getInstance() {
        return ServerStatusCheckerSingleHolder.instance;
    }

    private MaxNetChecker() {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * removeCallbacks before postDelayed keeps at most one refresh pending. Calling this twice
     * within 30 seconds moves the refresh to 30 seconds after the later call.
     */
    public void startNextCheck(){
        if (isMainProcess()) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, UPDATE_TIME);
        }
    }

    /**
     * Each run writes its result and posts another run 30 seconds later, so every call to update
     * starts a chain of its own.
     */
    public void update() {
        handler.post(() -> {
            boolean newStatus = false;
            if (isNetworkAvailable()) {
                if (checkServerConnection()) {
                    newStatus = true;
                } else{
                    NetLogUtils.d(TAG,"server connect failed");
                }
            } else{
                NetLogUtils.d(TAG,"device network unavailable");
            }

            isServerAvailable.set(newStatus);
            handler.postDelayed(this::update, UPDATE_TIME);
        });
    }

    private boolean checkServerConnection() {
        // 请求平台的 getTime 接口判断服务器是否可达
        OkHttpClient httpClient = ClientManager.getByTimeout(1_000);
        // The current time as reqTime gives each probe a distinct URL. The domain comes from
        // PlatformHostManager, so after a host change the new gateway is the one probed.
        String url = PlatformHostManager.getPlatformDomain() + "/getTime?reqTime=" + System.currentTimeMillis() ;
        Request request = new Request.Builder().url(url).build();
        // Only a 2xx reply counts; any I/O error, including hitting the 1-second timeout, returns
        // false.
        try (Response response = httpClient.newCall(request).execute()){
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * On API 23 and later, the active network counts as available if it declares internet
     * capability or uses Wi-Fi, cellular, Ethernet or Bluetooth transport. Older versions ask
     * whether the active network is connected. A missing service, network or capability set means
     * unavailable.
     */
    private boolean isNetworkAvailable() {
        Context context = MaxNet.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API level 23 以上版本使用
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities == null) {
                return false;
            }

            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        } else {
            // API level 23 之前使用废弃方法
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }
}
