/*
 * Drives MaxAPI.message from page script against a real local broker and publishes from a separate
 * Paho client. Real topic names are resolved through MqttMessageCenter. The test subscribes and
 * receives, checks a platform action reaching its listener, stops and restarts the broker on the
 * same port to see the loss reported and the subscription restored, and then unsubscribes and
 * subscribes again.
 */
package com.sunmi.max.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milelio.mqtt.core.message.MaxPlatformMsgManager;
import com.sunmi.max.app.MaxTestApp;
import com.sunmi.max.mqtt.v2.topic.MaxTopicType;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/** MaxAPI.message through the local broker, with the login from /client/auth/obtainInfo, and the platform channel App starts. */
@RunWith(RobolectricTestRunner.class)
public class MessageAppTest {

    /**
     * getRealTopic gives the broker topic for a type and name; the observer only carries those
     * two, so its callback is empty.
     */
    private static String topic(MaxTopicType type, String name) {
        return MqttMessageCenter.getInstance().getRealTopic(new MaxTopicObserver(type, name) {
            public void onRawMessage(String payload) {
            }
        });
    }

    /**
     * Messages go at QoS 1 without the retained flag, so only clients subscribed at that moment
     * receive them.
     */
    private static void publish(String url, String topic, String payload) throws Exception {
        MqttClient publisher = new MqttClient(url, "publisher", new MemoryPersistence());
        publisher.connect();
        publisher.publish(topic, payload.getBytes(), 1, false);
        publisher.disconnect();
    }

    @Test
    public void pageSubscribesGetsMessagesAndEventsAcrossABrokerRestartAndPlatformActionsArrive() throws Exception {
        LocalBroker broker = new LocalBroker();
        // The property must be set before launch so the app's client connects to this broker.
        System.setProperty("max.mqtt.broker", broker.url());
        MaxTestApp app = MaxTestApp.launch();
        // ArrayBlockingQueue.add throws once 4 items are queued, so more than four shadAndroid
        // actions would fail the listener.
        BlockingQueue<Object> actions = new ArrayBlockingQueue<>(4);
        MaxPlatformMsgManager.addListener("shadAndroid", actions::add);
        app.eval("globalThis.got = []; globalThis.events = [];"
                + "MaxAPI.message.subscribe('orders', m => got.push(m), e => events.push(e))");
        assertTrue((Boolean) app.evalUntil("events.length ? events[0].success && events[0].msg.endsWith('/orders subscribe success') : null", 60000));

        String orders = topic(MaxTopicType.ISV_CUSTOM, "orders");
        publish(broker.url(), orders, "{\"n\":1}");
        assertEquals("[{\"n\":1}]", app.evalUntil("got.length ? JSON.stringify(got) : null", 10000));
        publish(broker.url(), topic(MaxTopicType.PLATFORM_SN, null), "{\"action\":\"shadAndroid\",\"payload\":{\"command\":\"sync\"}}");
        assertEquals("sync", ((Map<?, ?>) actions.poll(10, java.util.concurrent.TimeUnit.SECONDS)).get("command"));

        // the broker goes away: onEvent hears of it; back on the same port, the client reconnects and resubscribes
        broker.close();
        // The second onEvent call after the broker stops must report success false.
        assertEquals(false, app.evalUntil("events.length > 1 ? events[1].success : null", 20000));
        broker = new LocalBroker(broker.port);
        // Publications are not retained, so one is sent every 200 ms until the reconnected client
        // has resubscribed and got.length leaves 1. That allows up to 100 tries, about 20 s.
        for (int i = 0; i < 100 && app.eval("got.length").equals(1); i++) {
            publish(broker.url(), orders, "{\"n\":2}");
            MaxTestApp.pump(200);
        }
        assertEquals("{\"n\":2}", app.eval("JSON.stringify(got[1])"));

        app.eval("MaxAPI.message.unsubscribe('orders'); got.length = 0");
        publish(broker.url(), orders, "{\"n\":3}");
        MaxTestApp.pump(1000);
        // After unsubscribe, a second of pumping must bring no message.
        assertEquals(0, app.eval("got.length"));
        // subscribing again takes the topic anew and hears of it
        app.eval("events.length = 0; MaxAPI.message.subscribe('orders', m => got.push(m), e => events.push(e))");
        assertTrue((Boolean) app.evalUntil("events.length ? events[0].success : null", 20000));
        broker.close();
    }
}
