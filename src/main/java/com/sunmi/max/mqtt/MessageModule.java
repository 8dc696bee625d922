/*
 * Lets page scripts subscribe callbacks to custom MQTT topics. Each distinct topic gets one
 * MaxTopicObserver registered with MqttMessageCenter. The page's subscribers are kept under that
 * observer, and each subscriber holds a message callback and an event callback. Incoming raw
 * messages and results are posted to the page's engine handler and passed, parsed, to every
 * subscriber of the topic. unsubscribe and onDestroy remove the observers from the center and
 * release the held JS functions.
 */
package com.sunmi.max.mqtt;

import android.text.TextUtils;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.engine.MaxHandler;
import com.sunmi.max.mqtt.model.ResultBean;
import com.sunmi.max.mqtt.v2.topic.MaxTopicType;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageModule extends MaxUIModule {

    private static final String LOG_TAG = "MessageModule";

    /**
     * An observer is the key for its topic, and findObserver looks a topic up by scanning these
     * keys; the lists are copy-on-write, so delivery can iterate while the lists change.
     */
    private final Map<MaxTopicObserver, List<Subscriber>> observers = new ConcurrentHashMap<>(0);
    private String pageRouter;

    /**
     * Holds the two JS callbacks of one subscribe call until they are released together.
     */
    public static class Subscriber {
        public final JSFunction onMessageCallback;
        public final JSFunction onEventCallback;

        public Subscriber(JSFunction onMessageCallback, JSFunction onEventCallback) {
            this.onMessageCallback = onMessageCallback;
            this.onEventCallback = onEventCallback;
        }

        public void release() {
            if (onMessageCallback != null) {
                onMessageCallback.release();
            }
            if (onEventCallback != null) {
                onEventCallback.release();
            }
        }
    }

    @Override
    public void onDestroy() {
        MqttLog.print(LOG_TAG + "", "page:"+pageRouter +" onDestroy, topicSize = " + observers.keySet().size());
        for (Map.Entry<MaxTopicObserver, List<Subscriber>> listEntry : observers.entrySet()) {
            MqttMessageCenter.getInstance().unsubscribe(listEntry.getKey());
            for (Subscriber subscriber : listEntry.getValue()) {
                if (subscriber != null) {
                    subscriber.release();
                }
            }
        }
        observers.clear();
    }

    @MaxUIMethodAnnotation
    public void subscribe(@MaxUIParamsAnnotation String topic, @MaxUIParamsAnnotation JSFunction onMessageCallback, @MaxUIParamsAnnotation JSFunction onEventCallback) {
        // The router is resolved once, lazily, and only for log text; if part of the chain is null
        // the exception is swallowed and the router stays null.
        if(TextUtils.isEmpty(pageRouter)) {
            try {
                pageRouter = getInstanceContext().getMaxPageBundle().getRouter().toString();
            }catch (NullPointerException e){
            }
        }
        MqttLog.print(LOG_TAG + "", "page:"+pageRouter +" subscribe: " + topic);
        // Both callbacks are required; if one is missing, or the page is already released, the
        // call returns silently.
        if (getInstanceContext().isReleased() || onMessageCallback == null || onEventCallback == null) {
            return;
        }
        Subscriber subscriber = new Subscriber(onMessageCallback, onEventCallback);
        // A topic that already has an observer only gains a subscriber; the center is not
        // subscribed again.
        MaxTopicObserver observer = findObserver(topic);
        if (observer != null) {
            List<Subscriber> subscribers = observers.get(observer);
            if (subscribers == null) {
                subscribers = new CopyOnWriteArrayList<>();
                subscribers.add(subscriber);
                observers.put(observer, subscribers);
            }
            subscribers.add(subscriber);
            return;
        }

        // The first subscriber of a topic creates its observer, stores it, and only then registers
        // it with the center, so a message can always find its list.
        observer = createObserver(topic);
        CopyOnWriteArrayList<Subscriber> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        copyOnWriteArrayList.add(subscriber);
        observers.put(observer, copyOnWriteArrayList);
        MqttMessageCenter.getInstance().subscribe(observer);
    }

    @MaxUIMethodAnnotation
    public void unsubscribe(@MaxUIParamsAnnotation String topic) {
        MqttLog.print(LOG_TAG + "", "page:"+pageRouter +" unsubscribe: " + topic);
        if (getInstanceContext().isReleased()) {
            return;
        }

        MaxTopicObserver observer = findObserver(topic);
        if (observer == null) {
            return;
        }

        List<Subscriber> subscribers = observers.get(observer);
        if (subscribers == null || subscribers.isEmpty()) {
            return;
        }
        MqttLog.print(LOG_TAG + "", "page:"+pageRouter +" unsubscribe: " + topic);
        for (Subscriber subscriber : subscribers) {
            subscriber.release();
        }
        observers.remove(observer);
        MqttMessageCenter.getInstance().unsubscribe(observer);
    }

    private MaxTopicObserver findObserver(String topic) {
        // The lookup is a linear scan with TextUtils.equals, so a null topic matches an observer
        // whose topic is null.
        Set<MaxTopicObserver> maxTopicObservers = observers.keySet();
        for (MaxTopicObserver observer : maxTopicObservers) {
            if (TextUtils.equals(topic, observer.getTopic())) {
                return observer;
            }
        }
        return null;
    }

    private MaxTopicObserver createObserver(String topic) {
        // A result is turned into JSON and goes to the event callbacks; a raw message goes to the
        // message callbacks unchanged.
        return new MaxTopicObserver(MaxTopicType.ISV_CUSTOM, topic) {
            @Override
            public void onResult(ResultBean resultBean) {
                MessageModule.dispatch(MessageModule.this, this, false, JsonUtils.toJson(resultBean));
            }

            @Override
            public void onRawMessage(String json) {
                MessageModule.dispatch(MessageModule.this, this, true, json);
            }
        };
    }

    public static void dispatch(MessageModule messageModule, MaxTopicObserver observer, boolean onMessage, String json) {
        messageModule.deliver(observer, onMessage, json);
    }

    private void deliver(MaxTopicObserver observer, boolean onMessage, String json) {
        if (observer == null) {
            return;
        }
        MaxUILogger.d(LOG_TAG, "page:"+pageRouter +"onMessage = " + json);

        // 遍历通知
        List<Subscriber> subscribers = observers.get(observer);
        if (subscribers == null || subscribers.isEmpty()) {
            return;
        }

        // Without an engine handler the message is dropped, because the callbacks may only run on
        // the engine's thread.
        MaxHandler maxHandler = getInstanceContext().getEngineHandler();
        if (maxHandler == null) {
            return;
        }

        // The list is captured before posting, and iterating a copy-on-write list sees a snapshot,
        // so subscribers added later don't get this message.
        maxHandler.post(() -> {
            for (Subscriber subscriber : subscribers) {
                JSFunction jsFunction;
                if (onMessage) {
                    jsFunction = subscriber.onMessageCallback;
                } else {
                    jsFunction = subscriber.onEventCallback;
                }
                if (jsFunction == null) {
                    continue;
                }
                // The JSON is parsed separately for each subscriber in that function's own
                // context, and a parsed object is released after the call.
                Object parsedObj = jsFunction.getContext().parse(json);
                jsFunction.callVoid(parsedObj);
                if (parsedObj instanceof JSObject) {
                    ((JSObject) parsedObj).release();
                }
            }
        });
    }
}
