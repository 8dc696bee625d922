/*
 * Wraps one Paho asynchronous MQTT client: it connects with a given config, keeps one channel per
 * topic, and routes incoming messages to those channels. start() stores the config and calls
 * connect(), which builds the client once and connects asynchronously. Failures go through
 * handleMqttException or the failure listener to triggerReconnect, which posts reconnectTask on
 * MqttMessageCenter's handler after ten seconds. Each successful connect or reconnect resubscribes
 * every stored channel and then tells MqttMessageCenter that setup is complete. subscribe and
 * unsubscribe send a server request only when a topic gets its first observer or loses its last
 * one.
 */
package com.sunmi.max.mqtt;

import android.os.Handler;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.milelio.core.dsl.util.JsonUtils;
import com.sunmi.max.mqtt.model.ClientConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT客户端封装类
 */
public class MqttClient implements MqttCallbackExtended {
    /**
     * Delay in milliseconds before a scheduled retry, so 10000 ms.
     */
    private static final int CONNECT_RETRY_DELAY = 10 * 1000;
    private final String logTag;
    private ClientConfig config;
    /**
     * Keyed by the real topic string. This map is the record that resubscribeAll replays after
     * every connection.
     */
    private final Map<String, MqttTopicChannel> subscriptions = new ConcurrentHashMap<>();

    private boolean connecting = false;//是否正在连接 防止重复连接
    /**
     * Set once reconnectTask has called client.reconnect(); retryConnection does nothing until
     * then.
     */
    private boolean needReconnect;//是否需要重试
    private int reconnectTimes;
    /**
     * start() overwrites this with the config's QoS, which every later subscription then uses.
     */
    private int qos = 1;//默认以QOS_1进行订阅,即:确保消息到达，但消息可能会重复

    /**
     * Null before the first connect, after disconnect(), and after a closed-client error.
     * connect() builds a new client only when this is null.
     */
    private MqttAsyncClient client;

    public MqttClient(String tag) {
        logTag = "MqttClient." + tag;
    }

    private void connect() {
        if (config == null) {
            log("mqtt config = null");
            return;
        }
        // Every exit path below clears the flag, including both listener callbacks, so a later
        // call can try again.
        if (connecting) {
            log("mqtt client is connecting");
            return;
        }
        connecting = true;
        String endpoint;
        String clientId;
        String username;
        String password;
        MqttConnectOptions connOpts;
        try {
            endpoint = config.getEndpoint();
            clientId = config.getClientId();
            username = config.getUsername();
            password = config.getPassword();

            MemoryPersistence persistence = new MemoryPersistence();

            //当mqtt客户端已被创建，则不需要再次创建，仅需重置连接参数内容即可
            if (client == null) {
                // 基于[Mqtt客户端Id]、[内存持久化]、[服务地址]创建Mqtt客户端
                client = new MqttAsyncClient(endpoint, clientId, persistence);
                // Registering this object sends connectionLost, messageArrived and connectComplete
                // to the methods below.
                client.setCallback(this);
            }


            // 创建Mqtt连接对象
            connOpts = new MqttConnectOptions();
            connOpts.setConnectionTimeout(30);  // 连接超时
            connOpts.setKeepAliveInterval(60);  // 心跳间隔
            // With automatic reconnect on, the library retries by itself after a lost connection
            // and then calls connectComplete with reconnect set to true.
            connOpts.setAutomaticReconnect(true);  // 自动重连
            // With a clean session the broker keeps no subscriptions between connections, which is
            // why connectComplete resubscribes every channel.
            connOpts.setCleanSession(true);
        } catch (MqttException e) {
            connecting = false;
            logError("connect ============ failed2 : " + e, e);
            handleMqttException(e);
            return;
        }

        try {
            connOpts.setUserName(username);
            // A null password makes toCharArray throw, and that exception is caught and logged
            // here.
            connOpts.setPassword(password.toCharArray());
        } catch (Exception e) {
            connecting = false;
            logError("connect password.toCharArray error", e);
        }

        try {
            log("==connect start: "+ JsonUtils.toJson(config));
            client.connect(connOpts, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    //注意：这里成功了，订阅才会成功，这个是异步方法
                    connecting = false;
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // A failed connect attempt schedules a retry in ten seconds.
                    logError("connect ============ failed1 : ", exception);
                    connecting = false;
                    triggerReconnect();
                }
            });
        } catch (MqttException e) {
            connecting = false;
            logError("connect ============ failed2 : " + e, e);
            handleMqttException(e);
        }
    }

    /**
     * 处理与MQTT服务器建立连接时的异常,尽量去满足更多特定的极端场景
     */
    private void handleMqttException(MqttException e) {
        //已经连接的情况
        if (e.getReasonCode() == 32100) {
            log("exp==> already connected");
            //这里不进行重连
            return;
        }
        //正在连接时不重新安排连接
        if (e.getReasonCode() == 32110) {//正在连接中...
            //这里不需要显示地重试
            log("exp==> connect in progress");
            return;
        }
        //正在断开中
        if (e.getReasonCode() == 32102) {//正在断开连接中..
            // The disconnecting case only logs, then falls through to the retry below.
            log("exp==> disconnecting");
        }
        // After a closed-client error the client is dropped. reconnectTask then runs connect() and
        // builds a fresh client instead of calling reconnect() on the closed one.
        if (e.getReasonCode() == 32111) {
            log("exp==> client is closed");
            client = null;
        }
        //其他未知异常
        triggerReconnect();
    }

    private void triggerReconnect() {
        // Removing any pending retry first keeps at most one retry scheduled, so a burst of
        // failures does not stack up timers.
        getHandler().removeCallbacks(reconnectTask);
        // A connected client gets no retry. A null client always gets one, and reconnectTask then
        // performs a full connect().
        if (client == null || !client.isConnected()) {
            getHandler().postDelayed(reconnectTask, CONNECT_RETRY_DELAY);
        }
    }

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (client == null) {
                connect();
            } else {
                // For example, after three retries the log shows Reconnect times: 3;
                // retryConnection resets the count to zero.
                reconnectTimes++;
                needReconnect = true;
                log("==Reconnect times: " + reconnectTimes);
                try {
                    client.reconnect();
                } catch (MqttException e) {
                    // A failed reconnect call gets the same handling, which may schedule the next
                    // attempt ten seconds later.
                    handleMqttException(e);
                }
            }
        }
    };

    private Handler getHandler() {
        return MqttMessageCenter.getInstance().getHandler();
    }

    public void start(ClientConfig config) {
        this.config = config;
        // config must not be null here, because its QoS is read before connect() checks for null.
        qos = config.getQos();
        connect();
    }

    public boolean isConnected() {
        if (client == null) {
            return false;
        }
        return client.isConnected();
    }

    public void retryConnection() {
        // Runs only after at least one reconnect attempt and once a config has been given. It
        // shows a toast and schedules a retry ten seconds later unless the client is already
        // connected.
        if (!needReconnect || config == null) {
            return;
        }
        ToastUtils.showShort(R.string.tip_network_connection);
        reconnectTimes = 0;
        triggerReconnect();
    }

    public void disconnect() {
        // Because the channels are cleared first, a later connection resubscribes nothing until
        // subscribe() is called again.
        subscriptions.clear();
        getHandler().removeCallbacks(reconnectTask);
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
            // close(true) forces the close, and the client is then set to null so the next start
            // builds a new one.
            client.close(true);
        } catch (MqttException e) {
            logError("mqtt client clear failed", e);
        }
        client = null;
    }

    @Override
    public void connectionLost(Throwable cause) {
        logError("connection lost", cause);
        String errorMsg = "connection lost";
        if (cause != null) {
            // The cause's message is appended with no separator, and every channel receives the
            // same failure text.
            errorMsg += cause.getMessage();
        }
        for (MqttTopicChannel channel : subscriptions.values()) {
            channel.onConnectResult(false, errorMsg);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The payload is decoded with the platform default charset, only for this log line.
        log("message arrived topic="+topic + ",msgId:" + message.getId()
                + ", :" + new String(message.getPayload()));
        // The lookup uses the exact topic string, so a message reaches a channel only if the
        // channel was stored under that same string.
        MqttTopicChannel channel = subscriptions.get(topic);
        if (channel != null) {
            channel.onMessage(topic, message);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        if (reconnect) {
            // Both outcomes go through the error logger with no throwable, so they reach the
            // recorded log.
            logError("reconnect complete", null);
        } else {
            logError("connect complete", null);
        }
        // Resubscribing here covers channels added before the connection finished, as well as
        // subscriptions the clean session dropped.
        resubscribeAll();
        MqttMessageCenter.getInstance().onInitCompleted();
    }

    private void resubscribeAll() {
        for (MqttTopicChannel channel :subscriptions.values()) {
            log("reSubscribe topic : " + channel.getRealTopic());
            subscribeChannel(channel);
        }
    }

    public void subscribe(MaxTopicObserver topicObserver) {
        String topic = MqttMessageCenter.getInstance().getRealTopic(topicObserver);
        // If MqttMessageCenter returns an empty real topic, the observer is ignored.
        if (StringUtils.isEmpty(topic)) {
            return;
        }

        MqttTopicChannel channel = subscriptions.get(topic);
        if (channel != null) {
            channel.addObserver(topicObserver);
        } else {
            channel = new MqttTopicChannel(topic, topicObserver.getType());
            channel.addObserver(topicObserver);
            // The channel is stored before the server request. If that request fails or the client
            // is not yet connected, the next connectComplete still subscribes it.
            subscriptions.put(topic, channel);
            subscribeChannel(channel);
        }
    }

    private void subscribeChannel(final MqttTopicChannel channel) {
        try {
            // Success and failure from the broker are passed on to the channel, which handles its
            // own observers.
            client.subscribe(channel.getRealTopic(), qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    channel.onSuccess(asyncActionToken);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    channel.onFailure(asyncActionToken, exception);
                }
            });
        } catch (MqttException e) {
            logError("subscribe topic failed : " + channel.getRealTopic(), e);
        }
    }

    public void unsubscribe(MaxTopicObserver topicObserver) {
        String topic = MqttMessageCenter.getInstance().getRealTopic(topicObserver);
        MqttTopicChannel channel = subscriptions.get(topic);
        if (channel == null) {
            return;
        }
        channel.removeObserver(topicObserver);
        // The broker subscription is dropped only when the last observer leaves the channel.
        if (channel.getObservers().isEmpty()) {
            subscriptions.remove(topic);
            unsubscribeTopic(topic);
        }
    }

    private void unsubscribeTopic(String topic) {
        // With no client there is nothing to unsubscribe on the server; the channel has already
        // been removed locally.
        if (client == null) {
            return;
        }
        try {
            client.unsubscribe(topic);
            log("unsubscribe topic : " + topic);
        } catch (MqttException e) {
            logError("unsubscribe topic failed : " + topic, e);
        }
    }

    private void log(String msg) {
        MqttLog.print(logTag, msg);
    }

    private void logError(String msg, Throwable throwable) {
        MqttLog.logRecord(logTag, msg, throwable);
    }

    public Collection<MaxTopicObserver> removeEmptySubscriptions() {
        Collection<MaxTopicObserver> observers = new ArrayList<>();
        // This removes every channel for which isCustomOrBroadcast is true, whatever its observer
        // count. Each one is unsubscribed on the server, and all their observers are returned
        // together.
        Iterator<Map.Entry<String, MqttTopicChannel>> iterator = subscriptions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MqttTopicChannel> entry = iterator.next();
            MqttTopicChannel channel = entry.getValue();
            if (channel.isCustomOrBroadcast()) {
                observers.addAll(channel.getObservers());
                unsubscribeTopic(entry.getKey());
                // Removing through the iterator is allowed on a ConcurrentHashMap view and does
                // not disturb the loop.
                iterator.remove();
            }
        }
        return observers;
    }

}
