/*
 * Buffers listener registrations until a platform client exists, then replays them into it once
 * and forwards later registrations directly. One lock orders initialization against add and remove
 * calls.
 */
package com.milelio.mqtt.core.message;

/**
 * 平台消息管理器，常用于接收事件，转发给多个监听者
 */
public class MaxPlatformMsgManager {

    private static IPlatformMessageClient platformMsgClient;

    private static final Object lock = new Object();

    private static final MapListContainer<MessageActionListener> listContainer = new MapListContainer<>();

    /**
     * 只设置一次客户端，并将之前暂存的监听者注册到客户端
     */
    public static void initClient(IPlatformMessageClient proxy) {
        synchronized (lock) {
            if (proxy == null || platformMsgClient != null) {
                return;
            }

            // Set before the replay, so each replayed addListener call goes to the client instead
            // of back into the buffer being walked; the lock is reentrant, so those nested calls
            // do not block.
            platformMsgClient = proxy;
            listContainer.forEach(MaxPlatformMsgManager::addListener);
            listContainer.clear();
        }
    }

    /**
     * 新增监听者，客户端未设置时先暂存
     */
    public static void addListener(String action, MessageActionListener listener) {
        synchronized (lock) {
            if (null != platformMsgClient) {
                platformMsgClient.addListener(action, listener);
            } else {
                listContainer.add(action, listener);
            }
        }
    }

    /**
     * 移除监听者
     */
    public static void removeListener(String action, MessageActionListener listener) {
        synchronized (lock) {
            if (null != platformMsgClient) {
                platformMsgClient.removeListener(action, listener);
            }
            // Also cleared from the buffer, so a listener removed before initClient is not
            // replayed.
            listContainer.remove(action, listener);
        }
    }

}
