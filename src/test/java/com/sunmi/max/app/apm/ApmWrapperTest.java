/*
 * Starts a local APM endpoint, points ApmWrapper at it through parsed Extras, and then sends
 * events through LogRecorder, TrackTool, an uncaught worker exception and the crash SDK callbacks.
 * ApmServer.await blocks until an event with the given key reaches the endpoint. Each event is
 * then checked for its level, topic, process name and app id. The setup runs before every test and
 * keeps the call order of SpTool.init, then ApmWrapper.init, then LogRecorder.init.
 */
package com.sunmi.max.app.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.milelio.common.utils.SpTool;
import com.milelio.core.apm.LogRecorder;
import com.milelio.manifest.Extras;
import com.sunmi.analytics.ApmServer;
import com.sunmi.analytics.TrackTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import localserver.ApmEndpoints;

/** The APM reporting jobs through ApmWrapper and LogRecorder, joined as App.initApm joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApmWrapperTest {

    private ApmEndpoints apm;

    @Before
    public void initApm() throws Exception {
        // ApmServer.start takes the JSON config the endpoint serves and returns the endpoints that
        // await reads events from.
        apm = ApmServer.start("{\"interval\":200}");
        String url = ApmServer.url();
        // Both platformHost and the APM_HOST extra point at the same local server, so every report
        // lands on it.
        Extras extras = new Gson().fromJson("{\"maxAppId\":\"app-1\",\"tenantCode\":\"t-1\",\"platformHost\":\"" + url
                + "\",\"extras\":{\"APM_HOST\":\"" + url + "\"}}", Extras.class);
        Application app = RuntimeEnvironment.getApplication();
        SpTool.init(app);
        ApmWrapper.get().init(app, extras);
        // LogRecorder is bound to the already initialised wrapper, so the track calls below go
        // through it.
        LogRecorder.init(ApmWrapper.get());
    }

    @Test
    public void appStartAndEachTrackCallReachServerWithLevelTopicAndProcess() throws Exception {
        // app_start is expected from the init call alone, with no track call from the test.
        assertNotNull(ApmServer.await(apm, "app_start"));
        LogRecorder.trackLog("k_log", "a");
        LogRecorder.trackExc("k_exc", "b");
        LogRecorder.trackLogISV("k_isv_log", "c");
        LogRecorder.trackExcISV("k_isv_exc", "d");
        Map<String, Object> map = new HashMap<>();
        map.put("topic", "max_aut");
        LogRecorder.trackMap("k_map", map);
        TrackTool.trackObject("k_obj", "count", 3);
        // Each row holds the key, the expected level and the expected topic. Log calls give 2 and
        // exception calls give 1, both ISV variants give 3 with the isv_ topics, and trackMap
        // takes its topic from the map's 'topic' entry.
        String[][] expected = {{"k_log", "2", "max_log"}, {"k_exc", "1", "max_exc"}, {"k_isv_log", "3", "isv_log"},
                {"k_isv_exc", "3", "isv_exc"}, {"k_map", "2", "max_aut"}, {"k_obj", "2", "max_log"}};
        for (String[] e : expected) {
            JsonObject event = ApmServer.await(apm, e[0]);
            assertNotNull(e[0], event);
            assertEquals(e[0], e[1], event.get("level").getAsString());
            assertEquals(e[0], e[2], event.get("topic").getAsString());
            assertEquals("com.sunmi.max.app", event.get("$process_name").getAsString());
            assertEquals("app-1", event.get("$app_id").getAsString());
        }
    }

    @Test
    public void workerThreadCrashIsDefendedReportedAndAppGoesOn() throws Exception {
        // The thread has no handler of its own, so its exception reaches the process-wide uncaught
        // handler that the wrapper installed.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker boom");
        }, "worker");
        worker.start();
        worker.join();
        JsonObject crash = ApmServer.await(apm, "java_crash");
        assertNotNull(crash);
        assertTrue(crash.get("action_value").getAsString().contains("worker boom"));
        // Besides the report, a 'defended on worker' entry under the DefenseCrash tag must carry
        // the thrown exception.
        assertTrue(ShadowLog.getLogsForTag("DefenseCrash").stream().anyMatch(l -> l.msg.equals("defended on worker")
                && l.throwable != null && "worker boom".equals(l.throwable.getMessage())));
        // A later track call must still arrive, which shows reporting keeps working after the
        // crash.
        LogRecorder.trackLog("after_crash", "still running");
        assertNotNull(ApmServer.await(apm, "after_crash"));
    }

    @Test
    public void nativeAndAnrCallbacksOfCrashSdkReachTrackCrash() throws Exception {
        // testCrash(1) and testCrash(2) trigger the native crash and ANR callbacks. The native
        // crash is expected at level '0' with an attachment mentioning SIGSEGV.
        BuglyTool.getInstance().testCrash(1);
        BuglyTool.getInstance().testCrash(2);
        JsonObject nativeCrash = ApmServer.await(apm, "native_crash");
        JsonObject anr = ApmServer.await(apm, "anr_crash");
        assertEquals("0", nativeCrash.get("level").getAsString());
        assertTrue(anr.get("action_value").getAsString().contains("ANR_EXCEPTION"));
        assertTrue(apm.attachments().stream().anyMatch(a -> a.contains("SIGSEGV")));
    }
}
