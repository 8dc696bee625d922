/*
 * Holds one process-wide box client and forwards platform messages for the appConnectionChange
 * action to it. initBoxClient swaps the client and, under a lock, registers or unregisters a
 * single shared listener with MaxPlatformMsgManager. Edge-mode checks and service URL lookups
 * delegate to the current client, returning false or null when none is set. Host change
 * notifications fan out to a separately kept listener list.
 */
package com.milelio.mqtt.core.box;

import com.milelio.mqtt.core.box.bean.BoxConfig;
import com.milelio.mqtt.core.box.bean.BoxUrl;
import com.milelio.mqtt.core.message.MaxPlatformMsgManager;
import com.milelio.mqtt.core.message.MessageActionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoxManager {
    public static final String HOST_ACTION = "appConnectionChange";

    /**
     * 表示在Box的边缘模式下
     */
    public static final String BOX_MODE_EDGE = "edge";

    /**
     * 表示在非Box的边缘模式下（公有云网络环境）
     */
    public static final String BOX_MODE_CLOUD = "cloud";

    private static IBoxClient boxClient;

    /**
     * 服务域名变更监听器，多个模块按需监听
     */
    private static final List<HostChangedListener> listenerList = new CopyOnWriteArrayList<>();
    private static final Object LOCK = new Object();

    /**
     * A single shared instance, so the same object can later be removed. It reads boxClient on
     * each message, so if the client has been cleared meanwhile, the message goes unhandled.
     */
    private static final MessageActionListener ACTION_LISTENER = new MessageActionListener() {
        @Override
        public void onActionArrived(Object content) {
            if (boxClient != null) {
                boxClient.handleSysMessage(content);
            }
        }
    };

    /**
     * 设置Box客户端；传入null时解除平台消息监听
     */
    public static void initBoxClient(IBoxClient proxy) {
        synchronized (LOCK) {
            boxClient = proxy;
            if (proxy != null) {
                MaxPlatformMsgManager.addListener(HOST_ACTION, ACTION_LISTENER);
            } else {
                MaxPlatformMsgManager.removeListener(HOST_ACTION, ACTION_LISTENER);
            }
        }
    }

    /**
     * 判断是否处于Box边缘模式下
     */
    public static boolean isEdgeMode() {
        // All three conditions must hold, so a client set to edge mode whose box is unreachable
        // still reports false.
        return boxClient != null && boxClient.isEdgeMode() && boxClient.isBoxAvailable();
    }

    /**
     * 获取指定服务域名地址
     *
     * @param service 服务name
     * @return 对应的Url
     */
    public static BoxUrl getServiceUrl(String service) {
        if (boxClient == null) {
            return null;
        }
        return boxClient.getServiceHost(service);
    }


    public static void addHostChangedListener(HostChangedListener hostChangedListener) {
        listenerList.add(hostChangedListener);
    }

    public static void removeHostChangedListener(HostChangedListener hostChangedListener) {
        listenerList.remove(hostChangedListener);
    }

    public static void onHostChanged( BoxConfig boxConfig) {
        if (listenerList.isEmpty()) {
            return;
        }
        // Iterates a copy-on-write snapshot, so a listener may add or remove listeners during
        // dispatch without affecting this pass.
        for (HostChangedListener listener : listenerList) {
            listener.onServiceHostChanged(boxConfig);
        }
    }
}
