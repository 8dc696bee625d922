/*
 * Runs one local server on port 80 as the box and another on a free port as the platform, whose
 * store s1 is set to edge mode with a gateway host and a URL match rule. The page sets an unknown
 * store, which stays cloud, then s1, which turns edge, and posts a request whose inner URI matches
 * the rule. The box echoes the body it receives, showing the URI rewritten to the gateway host, a
 * boxSign flag and a MAX-SIGN header. Host listeners hear both store changes in order.
 */
package com.milelio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeNoException;

import android.app.Application;

import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.manifest.Extras;
import com.milelio.mqtt.core.box.BoxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import localserver.PlatformEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoxModuleAppTest {

    /** A store whose config says edge: its platform requests go to the box (a gateway on port 80 of this machine), signed. */
    @Test
    public void edgeStoreSendsMatchingRequestsToTheBox() throws Exception {
        LocalServer box;
        try {
            // Port 80 may be taken or need privileges; the test is then skipped instead of
            // failing.
            box = LocalServer.start(80);
        } catch (Exception e) {
            assumeNoException(e);
            return;
        }
        box.on("/", r -> LocalServer.Response.json(r.bodyText()));
        LocalServer platform = LocalServer.start(0);
        PlatformEndpoints.of(platform).setStore("s1", "{\"workingMode\":\"edge\",\"gateway\":{\"hosts\":\"127.0.0.1\","
                + "\"matchRule\":[\"https://api-cn\\\\.cloud-host\\\\.example/.*\"]}}");
        PageScript page = new PageScript("pages/index");
        // The platform host is pointed at the local platform server before any store is set.
        MaxAssetsManager.preload("dist/manifest/extras.json", "{\"platformHost\":\"" + platform.url() + "\"}");
        Extras.parse();
        List<String> notices = new ArrayList<>();
        BoxManager.addHostChangedListener(config -> notices.add(config == null ? "cloud" : config.getAvailableIP()));

        assertEquals("\"cloud\"", page.eval("MaxAPI.box.setStore({isvStoreId: 'unknown'})"));
        assertEquals("\"edge\"", page.eval("MaxAPI.box.setStore({isvStoreId: 's1'})"));
        page.eval("MaxAPI.request.post({url: '" + platform.url() + "/gateway', params: {httpData: {uri: 'https://api-cn.cloud-host.example/order', body: {n: 1}}},"
                + " success: r => globalThis.out = r.body.httpData})");
        String out = page.await("globalThis.out", 10000);
        // Compared only up to the colon after MAX-SIGN, so the signature value itself is not
        // checked.
        assertEquals("{\"uri\":\"http://127.0.0.1/order\",\"body\":{\"n\":1},\"boxSign\":true,\"header\":{\"MAX-SIGN\"",
                out.substring(0, out.indexOf(":", out.indexOf("MAX-SIGN"))));
        // The listener gets null for the unknown store, recorded as cloud, then the gateway's
        // available IP.
        assertEquals("[cloud, 127.0.0.1]", notices.toString());
        box.stop();
        platform.stop();
    }
}
