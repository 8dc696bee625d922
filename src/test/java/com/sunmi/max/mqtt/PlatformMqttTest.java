/*
 * Sets up the platform MQTT channel the way App starts it, but on a plain Application. The pieces
 * are prepared by hand: the broker URL property, a local HTTP server as platformHost, an asset
 * provider and preloaded extras, then Extras.parse and PlatformMqttClient.init. It then waits for
 * the PLATFORM_SN topic to resolve, publishes a shadAndroid action and expects its payload at the
 * listener. The broker is closed by try-with-resources, and the server is stopped before the
 * assertion.
 */
package com.sunmi.max.mqtt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.manifest.Extras;
import com.milelio.mqtt.core.message.MaxPlatformMsgManager;
import com.sunmi.max.mqtt.v2.topic.MaxTopicType;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformMqttTest {

    @Test
    public void platformTopicActionsReachTheirListeners() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        try (LocalBroker broker = new LocalBroker()) {
            System.setProperty("max.mqtt.broker", broker.url());
            LocalServer server = LocalServer.start(0);
            // The provider reads from the application's assets and returns null instead of
            // throwing when an asset is missing.
            MaxAssetsManager.addProvider(path -> {
                try {
                    return RuntimeEnvironment.getApplication().getAssets().open(path);
                } catch (IOException e) {
                    return null;
                }
            });
            // The preloaded extras point platformHost at the local server, so the client's
            // requests during PlatformMqttClient.init go there.
            MaxAssetsManager.preload("dist/manifest/extras.json", "{\"maxAppId\":\"demo\",\"tenantCode\":\"demo\","
                    + "\"project\":\"dist/manifest/project.json\",\"platformHost\":\"" + server.url() + "\"}");

            BlockingQueue<Object> arrived = new ArrayBlockingQueue<>(4);
            MaxPlatformMsgManager.addListener("shadAndroid", arrived::add);
            Extras.parse();
            PlatformMqttClient.init();

            String topic = null;
            // The main looper is idled so that posted init work runs, and the topic is polled
            // until it resolves, up to 500 tries 20 ms apart.
            for (int i = 0; i < 500 && topic == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                topic = MqttMessageCenter.getInstance().getRealTopic(new MaxTopicObserver(MaxTopicType.PLATFORM_SN, null) {
                    public void onRawMessage(String payload) {
                    }
                });
                Thread.sleep(20);
            }
            MqttClient publisher = new MqttClient(broker.url(), "publisher", new MemoryPersistence());
            publisher.connect();
            Object payload = null;
            // Publishing is repeated because a non-retained message sent before the client has
            // subscribed is lost; the loop allows up to 50 tries of 200 ms.
            for (int i = 0; i < 50 && payload == null; i++) {
                publisher.publish(topic, "{\"action\":\"shadAndroid\",\"payload\":{\"command\":\"sync\"}}".getBytes(), 1, false);
                payload = arrived.poll(200, TimeUnit.MILLISECONDS);
            }
            publisher.disconnect();
            server.stop();

            // If nothing ever arrived, payload is null and the cast and get throw, which fails the
            // test.
            assertEquals("sync", ((Map<?, ?>) payload).get("command"));
        }
    }
}
