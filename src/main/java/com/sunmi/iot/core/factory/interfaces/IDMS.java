package com.sunmi.iot.core.factory.interfaces;

import android.content.Context;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.event.InitListener;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.Consumers;
import com.sunmi.iot.core.tools.TrackTool;

import java.util.Set;

/**
 * Facade over device management, with one request/response type pair per operation. A (add), R
 * (remove), U (update), Q (query), E (event) and C (property and command calls) are requests, and
 * the P types are their responses.
 */
public interface IDMS<A extends BReq, AP extends BRsp, R extends BReq, RP extends BRsp, U extends BReq, UP extends BRsp,
        Q extends BReq, QP extends BRsp, E extends BReq, EP extends BRsp, C extends BReq, CP extends BRsp> {

    /**
     * 初始化
     * Initialization
     *
     * @param context  application context
     * @param callback the init status callback
     * @param appId    MAX应用上的AppId
     *                 The AppID on the MAX application
     * @param debug    是否启用debug模式 Whether to enable the debug mode
     */
    void init(Context context, String appId, boolean debug, InitListener callback);

    /**
     * Same as the other init overload, but also takes a listener for tracking events reported
     * through TrackTool.
     */
    void init(Context context, String appId, boolean debug, InitListener initListener, TrackTool.TrackListener trackListener);

    /**
     * 绑定新设备
     * Bind to the new device
     *
     * @param req      the Params required for initialization
     * @param callback the add status callback, add success or add fail
     * @return the result of starting the add
     */
    int addDevice(A req, Consumer<AP> callback);

    /**
     * 解绑设备
     * Unbind the device
     *
     * @param req      the Params required for remove
     * @param callback the remove status callback
     * @return the result of starting the removal
     */
    int removeDevice(R req, Consumer<RP> callback);

    /**
     * 更新设备
     * Update the device
     *
     * @param req      the Params required for update
     * @param callback the update status callback
     * @return the result of starting the update
     */
    int updateDevice(U req, Consumer<UP> callback);

    /**
     * 查询设备
     * Search for device
     *
     * @param req      the Params required for query
     * @param callback the query status callback
     * @return the result of starting the query
     */
    int queryDevice(Q req, Consumer<QP> callback);

    /**
     * 注册监听
     * Register a monitor
     *
     * @param req      the Params required for register monitor
     * @param callback device property monitor
     * @return the register monitorId
     */
    int registerEvent(E req, Consumer<EP> callback);

    /**
     * 取消注册监听
     * Cancel a registered monitor
     *
     * @param req      the Params required for unregister monitor
     * @param count    the count of the Params required for unregister monitor
     * @param callback the unregister callback
     * @return the result of the unregister
     */
    int unregisterEvent(int count, E req, Consumers<EP, Set<Integer>> callback);

    /**
     * 设置设置
     * Set settings
     *
     * @param req      the Params required for setting
     * @param callback setting status callback
     * @return the result of starting the setting
     */
    int setProperty(C req, Consumer<CP> callback);

    /**
     * 获取设置
     * Get the settings
     *
     * @param req      Common DMS request
     * @param callback setting status callback
     * @return the result of starting the getting
     */
    int getProperty(C req, Consumer<CP> callback);

    /**
     * 操作设备
     * Operate devices
     *
     * @param req      Common DMS request
     * @param callback the operation status callback
     * @return the result of starting the operation
     */
    int exeCommands(C req, Consumer<CP> callback);
}
