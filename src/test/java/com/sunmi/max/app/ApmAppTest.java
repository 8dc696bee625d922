/*
 * Checks that the app reports to the local APM server from start-up on. A page whose onReady
 * throws must yield an isv_js_exc event under topic isv_exc, and a Java exception given to
 * MaxExceptionMonitor must yield monitor_exception under max_exc. Only once the strictMode extra
 * is "true" does such an exception also get logged under the DefenseCrash tag. Each check waits
 * through event or MaxTestApp.pump, since the app reports asynchronously while the main looper is
 * being run.
 */
package com.sunmi.max.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.manifest.Extras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import localserver.ApmEndpoints;

/** Reporting from the app's start: app_start, a page's script error on the ISV channel, a Java one on the monitor channel. */
@RunWith(RobolectricTestRunner.class)
public class ApmAppTest {

    @Test
    public void scriptErrorsGoToTheIsvChannelAndJavaErrorsToTheMonitorAndWithStrictModeToDefenseCrash() throws Exception {
        MaxTestApp app = MaxTestApp.launch();
        ApmEndpoints apm = ApmEndpoints.of(MaxTestApp.server());
        // launch has already booted the app and waited for its first page, so app_start must be
        // among the events the server has received by now.
        assertNotNull(event(apm, "app_start"));

        // The error is thrown from onReady, after the page is created, so openPage still sees the
        // page render before the report is looked for.
        app.openPage("boom", "Platform.renderPlugin.create({id: 'root', type: 'column', name: 'root', condition: true,"
                + " props: {}, style: {}, eventMap: {}, children: [], onReady: () => { throw new Error('js boom'); }});");
        JsonObject js = event(apm, "isv_js_exc");
        assertEquals("isv_exc", js.get("topic").getAsString());
        // The action_value must carry the JavaScript error's message.
        assertTrue(js.get("action_value").getAsString().contains("js boom"));

        MaxExceptionMonitor.onException(new IllegalStateException("java boom"));
        assertEquals("max_exc", event(apm, "monitor_exception").get("topic").getAsString());
        // Before strict mode is switched on, the same kind of exception must leave no DefenseCrash
        // log at all; this is the baseline for the check below.
        assertTrue(ShadowLog.getLogsForTag("DefenseCrash").isEmpty());
        Extras.getInstance().getExtras().put("strictMode", "true");
        MaxExceptionMonitor.onException(new IllegalStateException("strict boom"));
        // There is no separate assertion here: pump throws an AssertionError after 60 s unless a
        // DefenseCrash log entry carries the "strict boom" exception itself.
        MaxTestApp.pump(() -> ShadowLog.getLogsForTag("DefenseCrash").stream()
                .anyMatch(l -> l.throwable != null && "strict boom".equals(l.throwable.getMessage())), 60000);
    }

    /** Waits (running the app) for the first event with that action to reach the APM server. */
    static JsonObject event(ApmEndpoints apm, String action) {
        // A one-element array holds the match because the lambda can only capture effectively
        // final locals.
        JsonObject[] found = new JsonObject[1];
        MaxTestApp.pump(() -> {
            // The server's event list is read afresh on every pass, and the first event whose
            // action equals the one asked for is kept; if none arrives within 60 s, pump fails
            // with the app's log.
            apm.events().stream().filter(e -> action.equals(e.get("action").getAsString())).findFirst().ifPresent(e -> found[0] = e);
            return found[0] != null;
        }, 60000);
        return found[0];
    }
}
