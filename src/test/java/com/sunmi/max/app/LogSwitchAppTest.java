package com.sunmi.max.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.monitor.MaxExceptionMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The runtime log switch by broadcast reaches the pages' JS; exceptions fan out to subscribers. */
@RunWith(RobolectricTestRunner.class)
public class LogSwitchAppTest {

    @Test
    public void logBroadcastSwitchesNativeAndPageLoggingAndExceptionsReachSubscribers() throws Exception {
        MaxTestApp app = MaxTestApp.launch();
        // Boot has already sent the "enable"=true broadcast, so the page starts with _DEBUG_ true.
        assertEquals(true, app.eval("_DEBUG_"));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("max://com.milelio.android.log").putExtra("enable", "false"));
        // The switch reaches the JS context asynchronously, so _DEBUG_ is polled by re-evaluating
        // it on each pass.
        MaxTestApp.pump(() -> Boolean.FALSE.equals(app.eval("_DEBUG_")), 60000);
        assertFalse(MaxUILogger.isEnableLogger());
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("max://com.milelio.android.log").putExtra("enable", "true"));
        MaxTestApp.pump(() -> Boolean.TRUE.equals(app.eval("_DEBUG_")), 60000);
        assertTrue(MaxUILogger.isEnableLogger());

        // Subscriber callbacks may come from the engine thread, so the list is one that is safe to
        // read from the test thread meanwhile.
        List<Throwable> seen = new CopyOnWriteArrayList<>();
        MaxExceptionMonitor.subscribeJavaScriptException(seen::add);
        // The error is thrown from a timer callback, so eval itself returns normally and the error
        // only reaches the monitor as an uncaught JS exception.
        app.eval("setTimeout(() => { throw new Error('boom') }, 0)");
        MaxTestApp.pump(() -> !seen.isEmpty(), 60000);
        assertTrue(seen.get(0).getMessage().contains("boom"));
    }
}
