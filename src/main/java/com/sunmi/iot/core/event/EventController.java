/*
 * Central dispatcher for device messages: callers register consumers under a device serial number,
 * or under the device type when no serial is given, each with a handle id, and handleMsgEvent fans
 * each incoming response out to the consumers under its sn and then under its type. State events
 * with a body also go to the single app-level EventListener.
 */
package com.sunmi.iot.core.event;

import android.text.TextUtils;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.data.rsp.RspEvent;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.Consumers;
import com.sunmi.iot.core.tools.log.SMLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * EventController 事件中心，用于处理所有发送成功的消息结果和注册的所有订阅消息的监听器
 **/
public class EventController {

    /**
     * Lazy singleton through a holder class; the instance is created on first call.
     */
    public static EventController i() {
        return Single.instance;
    }

    private EventController() {
    }

    private static class Single {
        private static final EventController instance = new EventController();
    }

    private EventListener eventListener;
    /**
     * Outer key is an sn or a type, inner key a handle id; both levels are concurrent maps.
     */
    private final ConcurrentHashMap<String, Map<Integer, Consumer<BRsp>>> eventListeners = new ConcurrentHashMap<>(32);

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    // 设置设备的订阅消息监听
    public void addEventListener(int handleId, BReq request, Consumer<BRsp> eventListener) {
        // The sn wins over type, so a request with both is filed only under its sn. Registering
        // the same handle id again under one key replaces the earlier consumer.
        String key = request.sn;
        if (TextUtils.isEmpty(key))
            key = request.type;
        Map<Integer, Consumer<BRsp>> responseListenerMap = eventListeners.get(key);
        if (responseListenerMap == null) {
            responseListenerMap = new ConcurrentHashMap<>();
        }
        responseListenerMap.put(handleId, eventListener);
        eventListeners.put(key, responseListenerMap);
    }

    // 移除设备的订阅消息监听
    public void removeEventListener(int eventId, int handleId, BReq request, Consumers<BRsp, Set<Integer>> success) {

        // eventId is matched against the handle ids used when registering. The sn entry is tried
        // first, then the type entry, then every entry only when both are empty; success is called
        // exactly once, with 200 and the removed ids, or with 400 and a null set.
        if (!TextUtils.isEmpty(request.sn)) {
            Map<Integer, Consumer<BRsp>> responseListenerMap = eventListeners.get(request.sn);
            if (responseListenerMap != null) {
                // A non-positive id removes all listeners under the key and reports all their
                // handle ids.
                if (eventId <= 0) {
                    eventListeners.remove(request.sn);
                    BRsp bRsp = new BRsp(RspCode.CODE_200.getCode(), RspCode.CODE_200.getMsg(), request.sn, request.type, handleId);
                    success.accept(bRsp, responseListenerMap.keySet());
                    return;
                }
                // Example: a consumer added with handle 7 for sn "A" is removed by eventId 7 with
                // sn "A", and success gets {7}; if 7 is not under "A", the type entry is tried
                // next.
                if (responseListenerMap.containsKey(eventId)) {
                    responseListenerMap.remove(eventId);
                    Set<Integer> removeEvent = new HashSet<>();
                    removeEvent.add(eventId);
                    BRsp bRsp = new BRsp(RspCode.CODE_200.getCode(), RspCode.CODE_200.getMsg(), request.sn, request.type, handleId);
                    success.accept(bRsp, removeEvent);
                    return;
                }
            }

        }
        if (!TextUtils.isEmpty(request.type)) {
            Map<Integer, Consumer<BRsp>> responseListenerMap = eventListeners.get(request.type);
            if (responseListenerMap != null) {
                if (eventId <= 0) {
                    eventListeners.remove(request.type);
                    BRsp bRsp = new BRsp(RspCode.CODE_200.getCode(), RspCode.CODE_200.getMsg(), request.sn, request.type, handleId);
                    success.accept(bRsp, responseListenerMap.keySet());
                    return;
                }
                if (responseListenerMap.containsKey(eventId)) {
                    responseListenerMap.remove(eventId);
                    Set<Integer> removeEvent = new HashSet<>();
                    removeEvent.add(eventId);
                    BRsp bRsp = new BRsp(RspCode.CODE_200.getCode(), RspCode.CODE_200.getMsg(), request.sn, request.type, handleId);
                    success.accept(bRsp, removeEvent);
                    return;
                }
            }
        }

        if (eventId > 0 && TextUtils.isEmpty(request.sn) && TextUtils.isEmpty(request.type)) {
            // Stops at the first entry that holds the id, so the same id under other keys stays
            // registered.
            for (Map<Integer, Consumer<BRsp>> responseListenerMap : eventListeners.values()) {
                if (responseListenerMap.containsKey(eventId)) {
                    responseListenerMap.remove(eventId);
                    Set<Integer> removeEvent = new HashSet<>();
                    removeEvent.add(eventId);
                    BRsp bRsp = new BRsp(RspCode.CODE_200.getCode(), RspCode.CODE_200.getMsg(), request.sn, request.type, handleId);
                    success.accept(bRsp, removeEvent);
                    return;
                }
            }

        }

        success.accept(new BRsp(RspCode.CODE_400.getCode(), RspCode.CODE_400.getMsg() + " not found event", request.sn, request.type, handleId),
                null);
    }

    // 处理设备消息，包括返回结果和订阅事件
    public void handleMsgEvent(BRsp event, DeviceInfo deviceInfo) {
        // The same event object goes to every consumer, with handler rewritten to each consumer's
        // handle id just before its call; afterwards handler keeps the last id used.
        Map<Integer, Consumer<BRsp>> responseListenerMap = eventListeners.get(event.sn);
        if (!TextUtils.isEmpty(event.sn) && responseListenerMap != null && !responseListenerMap.keySet().isEmpty()) {
            for (Integer handle : responseListenerMap.keySet()) {
                Consumer<BRsp> eventConsumer = responseListenerMap.get(handle);
                event.handler = handle;
                if (eventConsumer != null)
                    eventConsumer.accept(event);
            }
        }
        // Type listeners run after sn listeners, so a consumer registered under both keys is
        // called twice.
        if (!TextUtils.isEmpty(event.type)) {
            Map<Integer, Consumer<BRsp>> typeListenerMap = eventListeners.get(event.type);
            if (typeListenerMap != null && !typeListenerMap.keySet().isEmpty()) {
                for (Integer handle : typeListenerMap.keySet()) {
                    Consumer<BRsp> eventConsumer = typeListenerMap.get(handle);
                    event.handler = handle;
                    if (eventConsumer != null)
                        eventConsumer.accept(event);
                }
            }
        }
        // Only RspEvent instances with a body reach the app-level listener, after all registered
        // consumers have run.
        if (eventListener != null && event instanceof RspEvent) {
            RspEvent rspEvent = (RspEvent) event;
            if (rspEvent.body == null) {
                SMLog.e("eventListener return, body is null");
                return;
            }
            eventListener.onEventCenter(deviceInfo, rspEvent);
        } else {
            SMLog.e("eventListener null");
        }
    }

}
