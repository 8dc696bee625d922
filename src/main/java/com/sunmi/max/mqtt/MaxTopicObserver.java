/*
 * Holds one subscription target, a topic type plus a topic suffix, and passes incoming payload
 * strings to it. dispatchPayload first gives every non-empty raw string to the subclass through
 * onRawMessage. Then, if any listener is registered, it parses the string as a PayloadBean and
 * calls the listeners filed under that bean's action with the inner payload. onResult does nothing
 * here; subclasses can override it to receive subscribe and connect outcomes.
 */
package com.sunmi.max.mqtt;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.milelio.mqtt.core.message.MapListContainer;
import com.milelio.mqtt.core.message.MessageActionListener;
import com.sunmi.max.mqtt.model.PayloadBean;
import com.sunmi.max.mqtt.model.ResultBean;
import com.sunmi.max.mqtt.v2.topic.MaxTopicType;

import java.util.List;

/**
 * @Description: 订阅mqtt的对象，当订阅成功或失败、收到推送消息时，通过该回调通知
 */
public abstract class MaxTopicObserver {
    private final String topic;
    private final MaxTopicType type;

    /**
     * Listeners are grouped by action string, and one action may hold several listeners.
     */
    private final MapListContainer<MessageActionListener> listeners = new MapListContainer<>();

    public MaxTopicObserver(MaxTopicType type, String topic) {
        this.type = type;
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public MaxTopicType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MaxTopic{" +
                "type=" + type +
                ",topic='" + topic + '\'' +
                '}';
    }

    public void dispatchPayload(String payloadStr) {
        // Empty or null payloads stop here, so onRawMessage never sees them.
        if (StringUtils.isEmpty(payloadStr)) return;
        onRawMessage(payloadStr);
        // With no action listeners, JSON parsing is skipped entirely and only the raw callback
        // runs.
        if (listeners.isEmpty()) return;
        PayloadBean payloadBean = GsonUtils.fromJson(payloadStr, PayloadBean.class);
        // The parsed action picks which listener list runs; an action with no list, or an empty
        // list, is dropped silently.
        List<MessageActionListener> collection = listeners.get(payloadBean.getAction());
        if (collection == null || collection.isEmpty()) {
            return;
        }
        for (MessageActionListener listener : collection) {
            listener.onActionArrived(payloadBean.getPayload());
        }
    }

    public void removeListener(String action, MessageActionListener actionListener) {
        listeners.remove(action, actionListener);
    }

    public void addListener(String action, MessageActionListener actionListener) {
        listeners.add(action, actionListener);
    }

    public void onResult(ResultBean resultBean) {

    }

    public abstract void onRawMessage(String payloadStr);
}
