package com.milelio.shad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.model.MigrateAppReq;
import com.milelio.shad.engine.mdrs.facade.impl.SyncFacadeServiceImpl;
import com.milelio.shad.model.MigrateConfig;
import com.milelio.shad.model.ShadCommandDTO;
import com.milelio.shad.model.UserInfo;
import com.sunmi.max.mudskipper.enums.ModeEnum;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The migrate service against the local stand-in server: init installs the package, the probe
 * failing switches to offline, and the local HTTP API then runs the package's functions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShadServiceAppTest {

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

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
    public void initInstallsThePackageAndTheLocalApiServesItOffline() throws Exception {
        LocalServer server = LocalServer.start(0);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MigrateService service = MigrateService.Stub.asInterface(Robolectric.setupService(ShadService.class).onBind(null));

        MigrateAppReq app = new MigrateAppReq();
        app.setTenantCode("t1");
        app.setStoreName("shop");
        app.setHost(server.url());
        app.setShardingVal("s9");
        UserInfo user = new UserInfo();
        user.setUserId("u1");
        MigrateConfig config = new MigrateConfig();
        config.setDecisionModel(true);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        config.setPort(port);
        assertNull(service.init("dev", Collections.singletonList(app), user, config));
        await(() -> "ready".equals(ShadContext.getStatus()));
        assertEquals("online", service.getMode());

        server.on("/getTime", request -> new LocalServer.Response(503, "text/plain", new byte[0]));
        await(() -> "offline".equals(service.getMode()));
        String body = "{\"httpData\":{\"header\":{},\"body\":[{\"store_id\":\"s9\",\"title\":\"tea\"}]}}";
        assertTrue(post(port, "/v3/eco/model/t1/shop/createOrder/sandbox", body, 200).contains("\"id\""));
        assertTrue(post(port, "/v3/eco/model/t1/shop/listOrders/sandbox", "{\"httpData\":{\"header\":{},\"body\":\"s9\"}}", 200).contains("tea"));
        post(port, "/v3/eco/model/t1/shop/deleteAll/sandbox", body, 601);
        post(port, "/v3/eco/model/t1/shop/createOrder/production", body, 602);

        // back online: the rows written offline are pushed up, then the engine reports online
        server.on("/getTime", request -> LocalServer.Response.json("{\"code\":\"1\",\"data\":1}"));
        ShadContext.getJobManager().setMode("t1_shop", ModeEnum.RECOVERY);
        await(() -> "online".equals(service.getMode()));
        assertEquals("SYNCED", SyncFacadeServiceImpl.getInstance().select("t1_shop", "select mds_sync_status from orders where title = 'tea'").get(0).get("mds_sync_status"));

        ShadCommandDTO pause = new ShadCommandDTO();
        pause.setAction("SHAD_MIG_PAUSE");
        service.executeShadCommand(pause);
        assertEquals(666, pause.getContent().get("_COMMAND_RET_CODE_"));
        assertEquals("pause", ShadContext.getStatus());
        server.stop();
    }
}
