/*
 * Checks response caching by request unique key against a local server that counts hits and
 * answers with the count as n. The cache strategies load in the background, so the test first
 * waits until demo.polling is known. A cache-first answer is served again without a second hit
 * until netCache.clear empties the cache; a polling request hits once and then again after the
 * main looper is advanced past a minute.
 */
package com.milelio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sunmi.android.elephant.netcache.strategy.CacheStrategyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetCacheAppTest {

    /** Strategies of dist/manifest/max-cache.json: cache-first answers from the cache, polling repeats the request. */
    @Test
    public void uniqueRequestsGoThroughTheResponseCache() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        LocalServer server = LocalServer.start(0);
        server.on("/api", r -> LocalServer.Response.json("{\"n\":" + hits.incrementAndGet() + "}"));
        PageScript page = new PageScript("pages/index");
        // Waits at most five seconds, 100 times 50 ms, for the strategy to be loaded.
        for (int i = 0; i < 100 && CacheStrategyStore.query("demo.polling") == null; i++) {
            Thread.sleep(50);
        }
        String request = "MaxAPI.request.post({url: '" + server.url() + "/api', unique: '%s', env: 'test',"
                + " params: {httpData: {uri: '" + server.url() + "/api', body: {page: 1}}}, success: r => globalThis.out = r.body.n})";
        // out is reset first so await reads the new answer instead of the previous one.
        String first = "globalThis.out = undefined; " + String.format(request, "demo.cacheFirst");
        page.eval(first);
        assertEquals("1", page.await("globalThis.out", 10000));
        // The size is polled until it is nonzero, so the repeat below can find the stored
        // response.
        for (int i = 0; i < 100 && page.eval("MaxAPI.netCache.getSize()").equals("0"); i++) {
            Thread.sleep(50);
        }
        page.eval(first);
        assertEquals("1", page.await("globalThis.out", 10000));
        // n stays 1 and the server saw one hit, so the second answer came from the cache.
        assertEquals(1, hits.get());
        assertNotEquals("0", page.eval("MaxAPI.netCache.getSize()"));

        assertEquals("true", page.eval("MaxAPI.netCache.clear()"));
        page.eval(first);
        // After clear the request reaches the server again, giving hit 2.
        assertEquals("2", page.await("globalThis.out", 10000));

        page.eval("globalThis.out = undefined; " + String.format(request, "demo.polling"));
        assertEquals("3", page.await("globalThis.out", 10000));
        // Advancing 61 seconds of looper time lets the polling strategy repeat the request once,
        // hit 4; the server answers on its own thread, so the count is waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        for (int i = 0; i < 100 && hits.get() < 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, hits.get());
        server.stop();
    }
}
