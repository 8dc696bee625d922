/*
 * Runs every printer operation on one background HandlerThread, created on first use, so callers
 * never block and tasks run in the order they were posted. Each public entry point starts the
 * thread if needed and posts a task that calls a subclass hook. The result goes to the caller's
 * callback on that worker thread. Commands, property sets and property gets share one hook, told
 * apart by a type string. destroy drops pending tasks and stops the thread, and a later call
 * starts a new one.
 */
package com.sunmi.iot.device.print.implement.abstraction;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.Consumers;

public abstract class AbstractControlPrinter implements IPrinter {

    /**
     * Created and cleared together under the object's lock by initWorkThread and exitWorkThread.
     */
    private HandlerThread workThread;
    private Handler workHandler;
    /**
     * Passed as the commandType argument of the abstract exeCommands hook.
     */
    protected final String SETPROPERTY = "setProperty";
    protected final String GETPROPERTY = "getProperty";
    protected final String COMMANDS = "commands";

    @Override
    public void updateDevice(DeviceInfo deviceInfo) {
        initWorkThread();
        workHandler.post(() -> {
            updateDeviceInfo(deviceInfo);
        });
    }

    @Override
    public final void init(Context context, DeviceInfo info, Consumer<DeviceInfo> callback, Consumers<BRsp, DeviceInfo> consumers) {
        initWorkThread();
        workHandler.post(() -> {
            // Listeners are registered in the same task before initPrinter runs.
            setEventListener(consumers);
            DeviceInfo deviceInfo = initPrinter(context, info);
            callback.accept(deviceInfo);
        });
    }

    @Override
    public final void exeCommands(int handle, BReq req, Consumer<BRsp> callback) {
        initWorkThread();
        workHandler.post(() -> {
            BRsp rsp = exeCommands(COMMANDS, handle, req);
            callback.accept(rsp);
        });
    }

    @Override
    public final void setProperty(int handle, BReq req, Consumer<BRsp> callback) {
        initWorkThread();
        workHandler.post(() -> {
            BRsp rsp = exeCommands(SETPROPERTY, handle, req);
            callback.accept(rsp);
        });
    }

    @Override
    public final void getProperty(int handle, BReq req, Consumer<BRsp> callback) {
        initWorkThread();
        workHandler.post(() -> {
            BRsp rsp = exeCommands(GETPROPERTY, handle, req);
            callback.accept(rsp);
        });

    }

    @Override
    public void destroy(Context context, boolean isSaveParam) {
        exitWorkThread();
    }

    /**
     * Synchronized so that concurrent first calls start only one thread. The thread is rebuilt if
     * either field is null, as after exitWorkThread.
     */
    private synchronized void initWorkThread() {
        if (workThread == null || workHandler == null) {
            workThread = new HandlerThread("Printer-thread " + this.hashCode());
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }
    }

    private synchronized void exitWorkThread() {
        try {
            if (workHandler != null) {
                // A null token removes every queued task, so pending callbacks are never invoked.
                workHandler.removeCallbacksAndMessages(null);
            }
            if (workThread != null) {
                workThread.quit();
            }
            workHandler = null;
            workThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    abstract void updateDeviceInfo(DeviceInfo deviceInfo);

    abstract DeviceInfo initPrinter(Context context, DeviceInfo info);

    abstract void setEventListener(Consumers<BRsp, DeviceInfo> consumers);

    /**
     * Runs on the worker thread, with commandType set to COMMANDS, SETPROPERTY or GETPROPERTY.
     */
    abstract BRsp exeCommands(String commandType, int handle, BReq req);
}
