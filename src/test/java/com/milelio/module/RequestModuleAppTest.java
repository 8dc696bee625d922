/*
 * Checks MaxAPI.request against a local /echo route that reflects back the method, the X-Test and
 * Content-Type headers and the body. This lets the tests see exactly what the module sent and what
 * it parsed. Each test gets a fresh server and page in setUp, and the server is stopped in
 * tearDown. The no-network tests run only where NetworkUtils reports no network.
 */
package com.milelio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import android.app.Application;

import com.blankj.utilcode.util.NetworkUtils;
import com.max.security.SecuritySDK;
import com.sunmi.max.app.MaxTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestModuleAppTest {
    private LocalServer server;
    private PageScript page;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        // The request body is inserted raw, so it must itself be JSON for the echo to stay valid
        // JSON.
        server.on("/echo", r -> LocalServer.Response.json("{\"method\":\"" + r.method + "\",\"x\":\"" + r.header("X-Test")
                + "\",\"type\":\"" + r.header("Content-Type") + "\",\"body\":" + r.bodyText() + "}"));
        page = new PageScript("pages/index");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The options text must end with a comma, because url, success and fail are appended around
     * it. A failure is stored as {fail: e} so it can be told apart from a success.
     */
    private String request(String method, String options) {
        page.eval("globalThis.out = undefined; MaxAPI.request." + method + "({url: '" + server.url() + "/echo', " + options
                + " success: r => globalThis.out = r, fail: e => globalThis.out = {fail: e}})");
        return page.await("globalThis.out", 10000);
    }

    @Test
    public void putSendsHeadersParamsAndMediaTypeAndGetsTheParsedAnswer() {
        String out = request("put", "headers: {'X-Test': 'yes'}, params: {a: 1}, mediaType: 'application/json', timeout: 5000,");
        // Only the part before the response headers is compared, since header contents vary.
        assertEquals("{\"url\":\"" + server.url() + "/echo\",\"status\":200,", out.substring(0, out.indexOf("\"headers\"")));
        assertEquals("\"body\":{\"method\":\"PUT\",\"x\":\"yes\",\"type\":\"application/json\",\"body\":{\"a\":1}}}",
                out.substring(out.indexOf("\"body\"")));
    }

    @Test
    public void bodyForASigningHostCarriesTheSignature() {
        String out = request("post", "params: {httpData: {uri: 'https://api-cn.cloud-host.example/order', body: {n: 1}}},");
        // The expected signature is computed with the same SDK, from the target host, "demo" and
        // the body's JSON text.
        String sign = SecuritySDK.sign("api-cn.cloud-host.example", "demo", "{\"n\":1}");
        assertEquals("{\"MAX-SIGN\":\"" + sign + "\",\"MAX-SIGN-TYPE\":\"2\"}", page.eval("globalThis.out.body.body.httpData.header"));
        out = request("post", "params: {httpData: {uri: 'https://other.example/order', body: {n: 1}}},");
        // For a host other than the signing one, no header is added to httpData.
        assertEquals("null", page.eval("globalThis.out.body.body.httpData.header"));
    }

    @Test
    public void failureWithoutNetworkIsMinusOneAndABadUrlAMessage() {
        // With no network reported and the server stopped, the request fails with status -1.
        assumeFalse(NetworkUtils.isAvailable());
        server.stop();
        assertEquals("{\"fail\":{\"status\":-1}}", request("get", ""));
        page.eval("globalThis.out = undefined; MaxAPI.request.get({url: 'ftp://x', fail: e => globalThis.out = e})");
        // A non-HTTP scheme fails with a message naming the URL.
        assertEquals("\"Expected URL scheme 'http' or 'https' but no scheme was found, url=ftp://x\"", page.await("globalThis.out", 5000));
    }

    @Test
    public void listenReportsNoNetworkUntilStopped() {
        assumeFalse(NetworkUtils.isAvailable());
        // With rateTime 1 the status is reported repeatedly, and the wait below lasts until two
        // "none" entries have arrived.
        page.eval("globalThis.q = []; MaxAPI.request.listen({rateTime: 1, callback: s => globalThis.q.push(s)})");
        MaxTestApp.pump(() -> page.eval("globalThis.q").equals("[\"none\",\"none\"]"), 10000);
        page.eval("MaxAPI.request.stopListen()");
        MaxTestApp.pump(1000);
        // The count is taken a second after stopping, so any callbacks already in flight have
        // landed. It must then stay the same over a further second.
        String n = page.eval("globalThis.q.length");
        MaxTestApp.pump(1000);
        assertEquals(n, page.eval("globalThis.q.length"));
    }
}
