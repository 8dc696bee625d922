/*
 * Robolectric test that runs OkHttp calls through PlatformInterceptor against a local server. It
 * checks three things: the tenant and project headers are added, a 502 from the gateway switches
 * later requests to the disaster-recovery domain, and a time sync follows the switch.
 */
package com.milelio.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.milelio.android.net.config.NetConfig;
import com.milelio.android.net.host.PlatformHostManager;
import com.milelio.android.net.interceptor.PlatformInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import localserver.PlatformEndpoints;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformHostAppTest {

    /** Platform headers on requests to the platform host; a 502 refreshes the domain config and moves requests to the DR domain. */
    @Test
    public void gatewayErrorSwitchesToTheDisasterRecoveryDomain() throws Exception {
        LocalServer server = LocalServer.start(0);
        PlatformEndpoints platform = PlatformEndpoints.of(server);
        List<String> hosts = new ArrayList<>();
        // Records the Host, MAX-TENANT and MAX-PROJECT headers of every order call. The first call
        // gets a 502 and every later call gets a 200.
        server.on("/api/order", r -> {
            hosts.add(r.header("Host") + " " + r.header("MAX-TENANT") + " " + r.header("MAX-PROJECT"));
            return new LocalServer.Response(hosts.size() == 1 ? 502 : 200, "text/plain", "ok".getBytes());
        });
        NetConfig config = new NetConfig();
        config.setHost("127.0.0.1");
        config.setDomain(server.url());
        config.setTenantCode("t1");
        config.setProjectCode("p1");
        config.setRegion("CN");
        config.setPkgName("app");
        config.setIdeEnv("test");
        config.setRuntimeEnv("test");
        MaxNet.initConfig(RuntimeEnvironment.getApplication(), config);
        assertFalse(PlatformHostManager.isHostChanged());

        // Both domains point at the same server, on the same port, with different host names. The
        // switch therefore shows only in the Host header: primary is disabled and dr is enabled.
        platform.setDynamicConfig("{\"primary\":{\"gwDomain\":\"" + server.url() + "\",\"enabled\":false},"
                + "\"dr\":{\"gwDomain\":\"http://localhost:" + server.port() + "\",\"enabled\":true}}");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new PlatformInterceptor()).build();
        // The first call gets the 502 that starts the switch. The second call must already go to
        // the dr domain and get a 200.
        for (int i = 0; i < 2; i++) {
            try (Response response = client.newCall(new Request.Builder().url(server.url() + "/api/order").build()).execute()) {
                assertEquals(i == 0 ? 502 : 200, response.code());
            }
        }

        assertTrue(PlatformHostManager.isHostChanged());
        assertEquals("127.0.0.1:" + server.port() + " t1 p1", hosts.get(0));
        assertEquals("localhost:" + server.port() + " t1 p1", hosts.get(1));
        // Two fetches of the dynamic config, one of them being the refresh that the 502 starts.
        assertEquals(2, platform.requests("/app/dynamic/config").size());
        // The getTime call arrives asynchronously, so the test polls for up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && platform.requests("/getTime").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(platform.requests("/getTime").isEmpty());
        // Only reached when every assertion passed.
        server.stop();
    }
}
