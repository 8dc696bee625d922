package com.sunmi.iot.core.factory.interfaces;

import android.content.Context;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.Consumers;

/**
 * One concrete device. C describes the device, E is a request and F is the response sent to
 * callbacks.
 */
public interface IDevice<C extends IDevInfo, E extends BReq, F extends BRsp> {

    /**
     * 初始化
     * Initialize the device
     *
     * @param context     context
     * @param info        device info contains params required for init
     * @param initSuccess the init device callback
     * @param initFail    the init device failed callback
     */
    void init(Context context, C info, Consumer<C> initSuccess, Consumers<F, C> initFail);

    /**
     * Replaces the device description after init has completed.
     */
    void updateDevice(C info);

    /**
     * Releases the device. isForce asks for teardown even when the normal release would be
     * skipped.
     */
    void destroy(Context context, boolean isForce);

    /**
     * operId is the caller's operation id and stays paired with the response delivered to
     * callback.
     */
    void setProperty(int operId, E setParam, Consumer<F> callback);

    void getProperty(int operId, E getParams, Consumer<F> callback);

    void exeCommands(int operId, E commandParams, Consumer<F> callback);
}
