/*
 * One test drives the whole flow in order, each step relying on the mode and data left by the one
 * before it. The parts are MaxTestApp for the page and pumping, a LocalBroker for MQTT,
 * LocalServer for the cloud endpoints, and direct HTTP posts to the engine's local port. State is
 * read through the static ShadContext and SyncFacadeServiceImpl.
 */
package com.milelio.shad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.sunmi.max.app.MaxTestApp.logged;

import android.view.KeyEvent;

import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.engine.mdrs.facade.impl.SyncFacadeServiceImpl;
import com.milelio.shad.model.ShadCommandDTO;
import com.sunmi.max.mudskipper.enums.ModeEnum;
import com.sunmi.max.app.MaxTestApp;
import com.sunmi.max.mqtt.LocalBroker;
import com.sunmi.max.mqtt.MaxTopicObserver;
import com.sunmi.max.mqtt.MqttMessageCenter;
import com.sunmi.max.mqtt.v2.topic.MaxTopicType;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page starts the offline engine (TinyAPI.migrate) against the local stand-in server: init installs
 * the package, the failing probe switches to offline (the page hears it), the local HTTP API then runs
 * the package's functions on the SQLite tables; remote commands over MQTT pause it and restart it from
 * the saved context; back online the offline rows go up, and a redeploy pulls them down again.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrateAppTest {

    /**
     * Posts JSON to the engine's local API and asserts the status. For statuses of 400 or more the
     * body is read from the error stream, since getInputStream throws for them, and a missing
     * stream yields "".
     */
    static String post(int port, String path, String body, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(status, c.getResponseCode());
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pageStartsTheEngineWhichServesOfflineAndObeysRemoteCommands() throws Exception {
        LocalBroker broker = new LocalBroker();
        // The broker URL is set as a system property before the app launches, so it is in place
        // when the app starts.
        System.setProperty("max.mqtt.broker", broker.url());
        MaxTestApp app = MaxTestApp.launch();
        LocalServer server = MaxTestApp.server();
        int port;
        // A free port is found by opening and closing a socket, and it is handed to init as the
        // engine's local HTTP port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String init = "TinyAPI.migrate.init('dev', [{tenantCode: 't1', storeName: 'shop', appCode: 't1_shop', host: '"
                + server.url() + "', shardingVal: 's9'}], {userId: 'u1'}, {decisionModel: true, port: " + port + "})";
        // Network status events are stored in globalThis.net, which the test clears and then waits
        // on at each mode change.
        app.eval("MaxAPI.event.register('__MAX_NETWORK_STATUS_CHANGED', [function (e) { globalThis.net = e; }]);" + init);
        MaxTestApp.pump(() -> "ready".equals(ShadContext.getStatus()), 60000);
        assertEquals("online", app.eval("TinyAPI.migrate.getMode()"));
        // A second init on a ready engine still answers with text naming the tenant.
        assertTrue(String.valueOf(app.eval(init)).contains("t1"));
        app.eval("TinyAPI.migrate.setCurrentUser({userId: 'u2', permCodes: ['order.refund']})");
        app.eval("TinyAPI.migrate.setMigrateUIConfig({recoveryMsg: 'back online'})");
        assertEquals("back online", ShadContext.getMigrateUIConfig().getRecoveryMsg());
        // the zoom keys start and end a perf capture (its viewer is not in this build: reported, not crashed)
        assertTrue(app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_IN)));
        assertTrue(app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_OUT)));
        assertTrue(logged("endPerf"));

        // a page reports a failed request: the probe checks at once, not 3 s after its last run
        List<Long> probes = new CopyOnWriteArrayList<>();
        server.on("/getTime", request -> {
            // Only requests carrying the shad-sn header count as probes, and each one's time is
            // recorded.
            if (request.header("shad-sn") != null) {
                probes.add(System.currentTimeMillis());
            }
            return LocalServer.Response.json("{\"code\":\"1\",\"data\":1}");
        });
        MaxTestApp.pump(() -> !probes.isEmpty(), 60000);
        app.eval("TinyAPI.migrate.networkError()");
        MaxTestApp.pump(() -> probes.size() > 1, 10000);
        // The report of a failed request makes the second probe follow the first within 3 s.
        assertTrue(probes.toString(), probes.get(1) - probes.get(0) < 3000);
        // the probe fails: offline, the page hears it, the local HTTP API runs the functions on the tables
        server.on("/getTime", request -> new LocalServer.Response(503, "text/plain", new byte[0]));
        assertTrue(String.valueOf(app.evalUntil("globalThis.net", 60000)).contains("\"offline\""));
        assertEquals("offline", app.eval("TinyAPI.migrate.getMode()"));
        String body = "{\"httpData\":{\"header\":{},\"body\":[{\"store_id\":\"s9\",\"title\":\"tea\"}]}}";
        // The path is tenant, store, function and environment. The body's store_id s9 matches the
        // shardingVal given to init.
        assertTrue(post(port, "/v3/eco/model/t1/shop/createOrder/sandbox", body, 200).contains("\"id\""));
        // a function that fails (an order without its required title) answers the failed function's code
        post(port, "/v3/eco/model/t1/shop/createOrder/sandbox", body.replace(",\"title\":\"tea\"", ""), 602);
        // The list body is the sharding value alone.
        String list = "{\"httpData\":{\"header\":{},\"body\":\"s9\"}}";
        assertTrue(post(port, "/v3/eco/model/t1/shop/listOrders/sandbox", list, 200).contains("tea"));
        // a lock, the day's sequence, the cache, AES both ways, MD5, HMAC-SHA256 and the permission codes set by the page
        assertEquals("{\"locked\":true,\"no\":\"1\",\"cached\":\"1\",\"opened\":\"1\",\"md5\":\"7239ea2b5dc943f61f3c0a0276c20974\","
                + "\"hmac\":\"300fb267ae149d11c584ef6523d9e4b45e587714d4af1b5ec882e82c4c8999df\",\"perms\":[\"order.refund\"]}",
                post(port, "/v3/eco/model/t1/shop/checkout/sandbox", list, 200));
        // deleteAll answers 601, and createOrder in production answers 602.
        post(port, "/v3/eco/model/t1/shop/deleteAll/sandbox", body, 601);
        post(port, "/v3/eco/model/t1/shop/createOrder/production", body, 602);

        // remote commands over MQTT: pause (back to the platform), restart (recovered offline from the saved context)
        String topic = null;
        // The platform topic is known only once the app's MQTT side is set up, so this polls for
        // up to 500 rounds of 20 ms.
        for (int i = 0; i < 500 && topic == null; i++) {
            MaxTestApp.pump(20);
            topic = MqttMessageCenter.getInstance().getRealTopic(new MaxTopicObserver(MaxTopicType.PLATFORM_SN, null) {
                public void onRawMessage(String payload) {
                }
            });
        }
        MqttClient publisher = new MqttClient(broker.url(), "shad-test", new MemoryPersistence());
        publisher.connect();
        app.eval("globalThis.net = null");
        // The command is published with QoS 1, so it is delivered at least once, and it is not
        // retained.
        publisher.publish(topic, "{\"action\":\"SHAD_ANDROID_COMMAND\",\"payload\":{\"action\":\"SHAD_MIG_PAUSE\"}}".getBytes(), 1, false);
        assertTrue(String.valueOf(app.evalUntil("globalThis.net", 20000)).contains("\"online\""));
        assertEquals("pause", ShadContext.getStatus());
        app.eval("globalThis.net = null");
        publisher.publish(topic, "{\"action\":\"SHAD_ANDROID_COMMAND\",\"payload\":{\"action\":\"SHAD_MIG_RESTART\"}}".getBytes(), 1, false);
        assertTrue(String.valueOf(app.evalUntil("globalThis.net", 20000)).contains("\"offline\""));
        // Orders are listed only after recovery has logged its end, so the restored rows are
        // there.
        MaxTestApp.pump(() -> logged("recover finished"), 30000);
        assertTrue(post(port, "/v3/eco/model/t1/shop/listOrders/sandbox", list, 200).contains("tea"));
        publisher.disconnect();
        broker.close();

        // back online (what three good probes start): the rows written offline are pushed up, the page hears it
        server.on("/getTime", request -> LocalServer.Response.json("{\"code\":\"1\",\"data\":1}"));
        app.eval("globalThis.net = null");
        // Putting t1_shop in RECOVERY mode directly starts the move back online while the probe
        // answers well.
        ShadContext.getJobManager().setMode("t1_shop", ModeEnum.RECOVERY);
        assertTrue(String.valueOf(app.evalUntil("globalThis.net", 60000)).contains("\"online\""));
        // The row written offline is marked SYNCED once it has been pushed up.
        assertEquals("SYNCED", SyncFacadeServiceImpl.getInstance().select("t1_shop",
                "select mds_sync_status from orders where title = 'tea'").get(0).get("mds_sync_status"));

        // redeploy (through the service's binder, which gives the return code): tables rebuilt
        ShadCommandDTO redeploy = new ShadCommandDTO();
        redeploy.setAction("SHAD_MIG_MODEL_REDEPLOY");
        // The binder is taken from the service's onBind and used in-process, and the return code
        // is written into the command's content.
        MigrateService.Stub.asInterface(ShadService.getInstance().onBind(null)).executeShadCommand(redeploy);
        assertEquals(666, redeploy.getContent().get("_COMMAND_RET_CODE_"));
        MaxTestApp.pump(() -> "ready".equals(ShadContext.getStatus()), 60000);
        // the new tables are filled by the downward pull of what the gateway holds
        MaxTestApp.pump(() -> !SyncFacadeServiceImpl.getInstance().select("t1_shop", "select title from orders").isEmpty(), 30000);
        assertEquals("tea", SyncFacadeServiceImpl.getInstance().select("t1_shop", "select title from orders").get(0).get("title"));
    }
}
