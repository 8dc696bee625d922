/*
 * A process-wide singleton that serializes MQTT subscription work onto one background
 * HandlerThread and forwards it to ClientManager. Subscribe requests that ClientManager rejects
 * are parked in pendingTopics and retried when onInitCompleted runs. unsubscribe also drops them
 * from that set, and notifyFailure reports an error to each parked observer. baseTopics maps each
 * topic type to its prefix, set by onBaseTopicChanged, and getRealTopic joins it with an
 * observer's suffix. pendingTopics is a plain HashSet and is only touched from tasks posted to the
 * handler.
 */
package com.sunmi.max.mqtt;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.mqtt.core.box.bean.BoxConfig;
import com.sunmi.max.mqtt.model.ResultBean;
import com.sunmi.max.mqtt.v2.topic.MaxTopicType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 消息中心统一分发
 */
public class MqttMessageCenter {
    private static final String TAG = "MMQCenter";
    private final ClientManager clientManager;
    private final Set<MaxTopicObserver> pendingTopics;
    /**
     * This is a concurrent map because onBaseTopicChanged and getRealTopic run on the caller's
     * thread, not through the handler.
     */
    private final Map<MaxTopicType, String> baseTopics;
    private final Handler handler;

    private MqttMessageCenter() {
        pendingTopics = new HashSet<>();
        baseTopics = new ConcurrentHashMap<>(4);
        clientManager = new ClientManager();
        HandlerThread thread = new HandlerThread("MaxMqttMsgCenter");
        thread.start();
        // Logs anything that escapes the thread itself; exceptions inside tasks are caught
        // earlier, in dispatchMessage.
        thread.setUncaughtExceptionHandler((t, e) -> MqttLog.logRecord(TAG, "HandlerThread UncaughtException", e));
        // Catches and logs exceptions from any posted task, so one failing task does not kill the
        // looper thread for the others.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                try {
                    super.dispatchMessage(msg);
                } catch (Exception e) {
                    MqttLog.logRecord(TAG, "Handler dispatchMessage exception", e);
                }
            }
        };
        // The network and log-switch hooks are registered once, when the singleton is built.
        NetworkMonitor.registerNetworkReceiver();
        MqttLog.registerLogSwitch();
    }

    public static MqttMessageCenter getInstance() {
        return InstanceHolder.getInstance();
    }

    public Handler getHandler() {
        return handler;
    }

    public void subscribe(final MaxTopicObserver maxTopic) {
        getHandler().post(() -> {
            MqttLog.print(TAG, "subscribe topic  = " + maxTopic);
            if (!clientManager.subscribe(maxTopic)) {
                pendingTopics.add(maxTopic);
            }
        });
    }

    public void onInitCompleted() {
        getHandler().post(() -> {
            //  重新订阅在初始化的时候订阅不成功的 topic
            Iterator<MaxTopicObserver> observerIterator = pendingTopics.iterator();
            while (observerIterator.hasNext()) {
                MaxTopicObserver topic = observerIterator.next();
                MqttLog.print(TAG, "onInitCompleted, resubscribe topic  = " + topic);
                if (clientManager.subscribe(topic)) {
                    observerIterator.remove();
                }
            }
        });
    }

    public String getRealTopic(MaxTopicObserver topic) {
        String baseTopic = baseTopics.get(topic.getType());
        if (StringUtils.isEmpty(baseTopic)) {
            MqttLog.print(TAG, "getRealTopic has no matched " + topic);
            return null;
        }
        // Platform topics use the base topic unchanged; others append the suffix, so base a/b with
        // topic c gives a/b/c.
        if (MaxTopicType.isPlatformTopic(topic.getType())) {
            return baseTopic;
        } else {
            return baseTopic + "/" + topic.getTopic();
        }
    }

    public void unsubscribe(MaxTopicObserver maxTopic) {
        getHandler().post(() -> {
            // Removing from pendingTopics first means a parked topic is not resubscribed later by
            // onInitCompleted.
            pendingTopics.remove(maxTopic);
            clientManager.unsubscribe(maxTopic);
        });
    }

    public void stop() {
        // Unlike the other operations, stop runs directly on the caller's thread.
        clientManager.stop();
    }

    public void notifyFailure(String error) {
        getHandler().post(() -> {
            ResultBean f = new ResultBean(false, error);
            // Only parked observers hear this failure; observers that are already subscribed are
            // not notified.
            for (MaxTopicObserver observer : pendingTopics) {
                observer.onResult(f);
            }
        });
    }

    public void onBaseTopicChanged(MaxTopicType type, String topic) {
        MqttLog.print(TAG, "onBaseTopicChanged ::: " + type + " = " + topic);
        baseTopics.put(type, topic);
    }

    public void onBoxConfigChanged(BoxConfig config) {
        getHandler().post(() -> clientManager.switchBox(config));
    }

    /**
     * A holder class, so the instance and its thread are created on the first getInstance call.
     */
    public static class InstanceHolder {
        private static final MqttMessageCenter INSTANCE = new MqttMessageCenter();

        private InstanceHolder() {
        }

        public static MqttMessageCenter getInstance() {
            return INSTANCE;
        }
    }

}
