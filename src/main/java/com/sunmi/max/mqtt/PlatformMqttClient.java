/*
 * Connects the platform message manager to the MQTT message center through one shared instance.
 * Creating that instance subscribes two observers, for all platform messages and for per-device
 * platform messages, and registers for host changes. Listeners added by action go to both
 * observers, and a host change is passed to the center as a new box config.
 */
package com.sunmi.max.mqtt;

import com.milelio.mqtt.core.box.BoxManager;
import com.milelio.mqtt.core.box.HostChangedListener;
import com.milelio.mqtt.core.box.bean.BoxConfig;
import com.milelio.mqtt.core.message.IPlatformMessageClient;
import com.milelio.mqtt.core.message.MaxPlatformMsgManager;
import com.milelio.mqtt.core.message.MessageActionListener;
import com.sunmi.max.mqtt.v2.topic.MaxTopicType;

public class PlatformMqttClient implements IPlatformMessageClient, HostChangedListener {

    private static final String TAG = "a";
    /**
     * These observers ignore raw messages; their output reaches only the listeners added by action
     * through addListener.
     */
    private final MaxTopicObserver platformObserver = new MaxTopicObserver(MaxTopicType.PLATFORM_ALL, null) {
        @Override
        public void onRawMessage(String json) {
            // ignore
        }
    };

    private final MaxTopicObserver snObserver = new MaxTopicObserver(MaxTopicType.PLATFORM_SN, null) {
        @Override
        public void onRawMessage(String json) {
            // ignore
        }
    };

    /**
     * The holder class creates the instance when it is first used, so the subscriptions in the
     * constructor happen once, on the first getInstance.
     */
    public static PlatformMqttClient getInstance() {
        return InstanceHolder.getInstance();
    }

    public static void init() {
        MqttLog.print(TAG, "============>>>> init max mqtt");
        // init creates the shared client if needed, which subscribes the observers, and then hands
        // it to the platform message manager.
        MaxPlatformMsgManager.initClient(getInstance());
    }

    @Override
    public void addListener(String action, MessageActionListener messageActionListener) {
        MqttLog.print(TAG, "addListener action = " + action);
        // The same listener goes on both observers, so an action is heard whether it arrives as an
        // all-platform or a per-device message.
        platformObserver.addListener(action, messageActionListener);
        snObserver.addListener(action, messageActionListener);
    }

    @Override
    public void removeListener(String action, MessageActionListener messageActionListener) {
        MqttLog.print(TAG, "removeListener action == " + action);
        platformObserver.removeListener(action, messageActionListener);
        snObserver.removeListener(action, messageActionListener);
    }

    @Override
    public void onServiceHostChanged(BoxConfig config) {
        MqttLog.print(TAG, "onServiceHostChanged config == " + config);
        MqttMessageCenter.getInstance().onBoxConfigChanged(config);
    }

    private PlatformMqttClient() {
        MqttMessageCenter.getInstance().subscribe(platformObserver);
        MqttMessageCenter.getInstance().subscribe(snObserver);
        BoxManager.addHostChangedListener(this);
    }


    public static class InstanceHolder {
        private static final PlatformMqttClient INSTANCE = new PlatformMqttClient();

        private InstanceHolder() {
        }

        public static PlatformMqttClient getInstance() {
            return INSTANCE;
        }

    }

}
