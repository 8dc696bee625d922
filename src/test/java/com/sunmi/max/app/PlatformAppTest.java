/*
 * Launches one test app and runs page JavaScript against each platform service in turn: timers and
 * idle callbacks, the alert dialog, the module loader, decimal arithmetic and the console.
 * Asynchronous effects are awaited with MaxTestApp.pump, which runs the main looper until a
 * condition holds or 60 s pass, and are then checked from the Java side.
 */
package com.sunmi.max.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.milelio.core.assets.MaxAssetsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** Platform plugins: timers and idle callbacks, the native alert, the script loader, decimal math, console. */
@RunWith(RobolectricTestRunner.class)
public class PlatformAppTest {

    @Test
    public void pageScriptsUseTimersAlertLoaderDecimalMathAndConsole() throws Exception {
        MaxTestApp app = MaxTestApp.launch();
        // The 100 ms timeout is cleared before it can fire, so 'cleared' must never reach order.
        // The interval clears itself on its third tick, so ticks should end at exactly 3.
        app.eval("globalThis.ticks = 0; globalThis.order = [];"
                + "setTimeout(() => order.push('timeout'), 200);"
                + "const dropped = setTimeout(() => order.push('cleared'), 100); clearTimeout(dropped);"
                + "const every = setInterval(() => { if (++ticks == 3) { clearInterval(every); order.push('interval'); } }, 50);"
                + "requestIdleCallback(() => order.push('idle'));");
        // Sorting makes the check independent of firing order, since the idle callback and the
        // interval can land before or after the 200 ms timeout.
        MaxTestApp.pump(() -> "[\"idle\",\"interval\",\"timeout\"]".equals(app.eval("JSON.stringify(order.slice().sort())")), 60000);
        // These extra 300 ms give a cleared interval or timeout the chance to misfire; ticks still
        // being 3 shows that none did.
        MaxTestApp.pump(300);
        assertEquals(3, app.eval("ticks"));

        app.eval("alert('Title', 'Body')");
        MaxTestApp.pump(() -> ShadowDialog.getLatestDialog() != null, 60000);
        assertEquals("Body", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        MaxAssetsManager.preload("dist/test/loaded.mjs",
                "//@qjs module dist/test/loaded.mjs\nglobalThis.loaded = 'yes';".getBytes(StandardCharsets.UTF_8));
        // The loader returns an empty string, so only the side effect on globalThis shows that the
        // preloaded module body ran.
        assertEquals("", app.eval("Platform.loader.eval('dist/test/loaded.mjs')"));
        assertEquals("yes", app.eval("globalThis.loaded"));

        // String and number operands are mixed here, for example 1 + '2.5' = 3.5. Dividing by zero
        // yields null rather than Infinity.
        assertEquals(3.5, app.eval("MaxAPI.double.add(1, '2.5')"));
        assertEquals(-1.5, app.eval("MaxAPI.double.subtract('0.5', 2)"));
        assertEquals(7.5, app.eval("MaxAPI.double.multiplying(2.5, 3)"));
        assertEquals(true, app.eval("MaxAPI.double.divide(1, 0) === null"));

        app.eval("console.warn('from the page')");
        MaxTestApp.pump(() -> MaxTestApp.logged("tiny-console: from the page"), 60000);
        assertTrue(MaxTestApp.logged("tiny-console: index: ready"));
    }
}
