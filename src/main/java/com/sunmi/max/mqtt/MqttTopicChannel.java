/*
 * Represents one concrete MQTT topic and the observers that share it, and serves as the paho
 * action listener for its subscribe call. onSuccess and onFailure record whether the subscription
 * holds and send a ResultBean to every observer. onConnectResult forwards connection outcomes the
 * same way. onMessage decodes the payload once and hands the string to each observer's
 * dispatchPayload.
 */
package com.sunmi.max.mqtt;

import com.sunmi.max.mqtt.model.ResultBean;
import com.sunmi.max.mqtt.v2.topic.MaxTopicType;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * @Description: 具体到某一个topic的订阅通道
 */
public class MqttTopicChannel implements IMqttActionListener {
    private static final String TAG = "MaxMqttTopicC";
    /**
     * A copy-on-write set lets observers be added or removed while a callback is iterating, and
     * holds each observer only once.
     */
    private final Set<MaxTopicObserver> observers = new CopyOnWriteArraySet<>();
    private final String realTopic;
    private final MaxTopicType topicType;
    /**
     * Reflects the last subscribe outcome reported to this channel; it stays false until onSuccess
     * arrives.
     */
    private boolean subscribed;

    public MqttTopicChannel(String realTopic, MaxTopicType topicType) {
        this.realTopic = realTopic;
        this.topicType = topicType;
    }

    public void addObserver(MaxTopicObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(MaxTopicObserver observer) {
        observers.remove(observer);
    }

    public boolean isCustomOrBroadcast() {
        // True only for the two ISV topic types; every other type returns false.
        return topicType == MaxTopicType.ISV_CUSTOM || topicType == MaxTopicType.ISV_BROADCAST;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // A failed subscribe clears the flag even if an earlier attempt had succeeded.
        subscribed = false;
        String msg = realTopic + " subscribe failed : " + exception.getMessage();
        MqttLog.logRecord(TAG, msg, exception);
        notifyObservers(new ResultBean(false, msg));
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        subscribed = true;
        String msg = realTopic + " subscribe success";
        MqttLog.print(TAG, msg);
        notifyObservers(new ResultBean(true, msg));
    }

    public String getRealTopic() {
        return realTopic;
    }

    public Set<MaxTopicObserver> getObservers() {
        return observers;
    }

    private void notifyObservers(ResultBean resultBean) {
        for (MaxTopicObserver observer : observers) {
            observer.onResult(resultBean);
        }
    }

    public void onConnectResult(boolean result, String info) {
        MqttLog.print(TAG, "onMqttConnect: " + result + "," + info);
        // A single ResultBean is built and shared by all observers.
        ResultBean bean = new ResultBean(result, info);
        for (MaxTopicObserver observer : observers) {
            observer.onResult(bean);
        }
    }

    public void onMessage(String topicStr, MqttMessage message) {
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        String payloadStr = new String(message.getPayload());
        MqttLog.print(TAG, "onMqttMessage size:" + observers.size() + ",topic:" + topicStr + "," + "payload:" + message);// 此处讲消息通知到该 topic 上的所有订阅者
        for (MaxTopicObserver observer : observers) {
            observer.dispatchPayload(payloadStr);
        }
    }
}
