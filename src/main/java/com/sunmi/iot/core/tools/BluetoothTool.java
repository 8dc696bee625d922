/*
 * Checks whether Bluetooth can be used and can repeat that check on a background thread. get()
 * returns one shared instance, created lazily by the holder class. enableMonitor starts a
 * HandlerThread whose handler runs isUsable after the first delay and then again every ten
 * seconds. isUsable and the handler share the cached adapter and the context last stored in
 * mContext. When the object is finalized, exitThread removes pending checks and stops the thread.
 */
package com.sunmi.iot.core.tools;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.sunmi.iot.core.tools.log.SMLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothTool {

    /**
     * Delay between repeated checks in milliseconds: 10 * 1000 = 10 seconds.
     */
    private static final int INTERVAL_TIME = 10 * 1000;
    private BluetoothAdapter adapter;
    /**
     * Makes enableMonitor start at most one polling loop; a second call while this is true returns
     * at once.
     */
    private final AtomicBoolean isStart = new AtomicBoolean(false);
    private BluetoothHandler handler;
    private HandlerThread handlerThread;
    /**
     * The handler reads this on every tick, and each isUsable or enableMonitor call overwrites it,
     * so the latest caller's context is the one polled.
     */
    private Context mContext;

    private static class Single {
        private static final BluetoothTool instance = new BluetoothTool();
    }

    public static BluetoothTool get() {
        return Single.instance;
    }


    /**
     * Returns false if the Bluetooth permission is missing, if either location permission is
     * missing, or if there is no adapter. The Bluetooth permission is BLUETOOTH below API S and
     * BLUETOOTH_CONNECT from S on. If the adapter is off, it first calls enable(); if that returns
     * false, it opens the system enable request, adding NEW_TASK because the context need not be
     * an Activity. The result is read right after these calls, so it can be false while the user
     * is still deciding.
     */
    public boolean isUsable(Context context) {
        mContext = context;
        if (ActivityCompat.checkSelfPermission(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? //判断蓝牙权限
                Manifest.permission.BLUETOOTH : Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            SMLog.iLink("no bluetooth permission");
            return false;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            SMLog.iLink("no ACCESS_FINE_LOCATION or  ACCESS_COARSE_LOCATION permission");
            return false;
        }
        // The adapter is looked up once and then reused by every later call.
        if (adapter == null) {
            adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
        if (adapter == null) {
            SMLog.iLink("BluetoothManager adapter is null");
            return false;
        }
        if (!adapter.isEnabled()) {
            boolean enable = adapter.enable();
            if (!enable) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        return adapter.isEnabled();
    }


    /**
     * firstDelay is in milliseconds and applies only to the first check; later checks follow
     * INTERVAL_TIME.
     */
    public void enableMonitor(Context context, long firstDelay) {
        if (isStart.get()) {
            return;
        }
        this.mContext = context;
        isStart.set(true);
        // The thread and handler must exist before the first message is posted, or the post is
        // skipped.
        initThread();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, firstDelay);
        }
    }

    /**
     * Synchronized against exitThread, so the thread and handler are created or cleared together;
     * a new pair is made when either one is missing.
     */
    private synchronized void initThread() {
        if (handlerThread == null || handler == null) {
            handlerThread = new HandlerThread("Bluetooth-Thread " + hashCode());
            handlerThread.start();
            handler = new BluetoothHandler(handlerThread.getLooper());
        }
    }

    private synchronized void exitThread() {
        try {
            if (handler != null) {
                // Passing null removes every pending message, including the self-rescheduled
                // check, before the looper quits.
                handler.removeCallbacksAndMessages(null);
            }
            if (handlerThread != null) {
                handlerThread.quit();
            }
            handler = null;
            handlerThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() {
        exitThread();
    }


    private class BluetoothHandler extends Handler {

        public BluetoothHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each handled message posts the next one, so checks continue until exitThread clears
            // the queue.
            if (msg.what == 1) {
                isUsable(mContext);
                sendEmptyMessageDelayed(1, INTERVAL_TIME);
            }
        }
    }
}
