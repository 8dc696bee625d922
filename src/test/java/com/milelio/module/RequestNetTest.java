/*
 * Checks how a page's MaxAPI.request.get reports failures through its fail callback, each result
 * stored in a page global and read back with page.await, which waits up to 10 s. A server handler
 * that sleeps past the timeout gives status 504. The same URL after the server stops gives -100
 * with the connection message. A raw socket that stalls mid-body also gives 504.
 */
package com.milelio.module;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import localserver.LocalServer;

/** Runs where the code's network check succeeds (see the module-net-tests execution in the pom). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestNetTest {

    @Test
    public void timeoutIs504EvenWithinTheBodyAndOtherFailuresMinus100WithTheMessage() throws Exception {
        LocalServer server = LocalServer.start(0);
        server.on("/slow", r -> {
            try {
                // 1500 ms is well past the 300 ms timeout the first request sets, so that request
                // ends in its timeout.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            return LocalServer.Response.json("{}");
        });
        PageScript page = new PageScript("pages/index");
        page.eval("MaxAPI.request.get({url: '" + server.url() + "/slow', timeout: 300, fail: e => globalThis.slow = e})");
        assertEquals("{\"status\":504}", page.await("globalThis.slow", 10000));
        server.stop();
        // No timeout is set here, so this failure comes from the refused connection, not from
        // waiting.
        page.eval("MaxAPI.request.get({url: '" + server.url() + "/slow', fail: e => globalThis.gone = e})");
        assertEquals("{\"status\":-100,\"msg\":\"Failed to connect to /127.0.0.1:" + server.port() + "\"}", page.await("globalThis.gone", 10000));

        // a body that stops coming halfway is a timeout, not a short answer
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = stalled.accept()) {
                    // The header promises 100 bytes but only 8 are sent, and the socket then stays
                    // open 3 s, past the 500 ms timeout.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"half\":".getBytes());
                    Thread.sleep(3000);
                } catch (Exception ignored) {
                }
            }).start();
            page.eval("MaxAPI.request.get({url: 'http://127.0.0.1:" + stalled.getLocalPort() + "/cut', timeout: 500,"
                    + " success: r => globalThis.cut = r, fail: e => globalThis.cut = e})");
            assertEquals("{\"status\":504}", page.await("globalThis.cut", 10000));
        }
    }
}
