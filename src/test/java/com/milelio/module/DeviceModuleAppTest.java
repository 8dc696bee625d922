/*
 * Exercises device APIs from a page script on shadowed system services. It covers clipboard set,
 * read and clear; connectivity and network type from a Wi-Fi network info; the model from Build;
 * sub-screen detection, true only once a second display carries the presentation and secure flags;
 * keeping the screen on through the activity window flags; and HTML printing, where a dialog shows
 * while the page loads and the callback runs after onPageFinished.
 */
package com.milelio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.milelio.module.device.PrintHTMLModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceModuleAppTest {

    @Test
    public void clipboardNetworkInfoSubScreenAndScreenOn() {
        Context app = RuntimeEnvironment.getApplication();
        // The active network is set before the page starts, so isConnect and getNetworkType see a
        // connected Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        PageScript page = new PageScript("pages/index");

        // The read is chained in the set callback so it follows the write; clear is done the same
        // way and reads back as an empty string.
        page.eval("MaxAPI.device.setPrimaryClip('abc', () => MaxAPI.device.getPrimaryClip(v => globalThis.clip = v))");
        assertEquals("\"abc\"", page.eval("globalThis.clip"));
        page.eval("MaxAPI.device.clearPrimaryClip(() => MaxAPI.device.getPrimaryClip(v => globalThis.clip = v))");
        assertEquals("\"\"", page.eval("globalThis.clip"));

        assertEquals("true", page.eval("MaxAPI.device.isConnect()"));
        page.eval("MaxAPI.device.getNetworkType({success: t => globalThis.type = t})");
        assertEquals("\"wifi\"", page.eval("globalThis.type"));
        assertEquals("\"" + Build.MODEL + "\"", page.eval("MaxAPI.device.info().model"));

        assertEquals("false", page.eval("MaxAPI.device.hasSubScreen()"));
        int id = ShadowDisplayManager.addDisplay("w480dp-h800dp");
        Display second = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id);
        // The new display gets the presentation and secure flags before hasSubScreen is asked
        // again.
        shadowOf(second).setFlags(Display.FLAG_PRESENTATION | Display.FLAG_SECURE);
        assertEquals("true", page.eval("MaxAPI.device.hasSubScreen()"));

        page.eval("MaxAPI.device.keepScreenOn(true)");
        // The looper is idled so the work behind keepScreenOn has run before the window flags are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("true", page.eval("MaxAPI.device.hideSoftInput()"));
    }

    @Test
    public void printHtmlLoadsTheHtmlAndPrintsItOnceLoaded() {
        PageScript page = new PageScript("pages/index");
        page.eval("MaxAPI.device.printHTML('https://x.example/', '<p>hi</p>', r => globalThis.printed = [r])");
        shadowOf(Looper.getMainLooper()).idle();
        // The module is reached through the engine's private mMaxUIModules and its instances map,
        // then filtered by type to find the WebView that printHTML loaded.
        Map<?, ?> modules = ReflectionHelpers.getField(ReflectionHelpers.getField(page.instance.getMaxJavaScriptEngine(), "mMaxUIModules"), "instances");
        WebView web = modules.values().stream().filter(PrintHTMLModule.class::isInstance).map(m -> ((PrintHTMLModule) m).webView).findFirst().get();
        // The HTML string is loaded as data with the given base URL, not fetched from that URL.
        assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Calling onPageFinished directly completes the load; the callback then receives null,
        // recorded as [null], and the dialog is dismissed.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://x.example/");
        assertEquals("[null]", page.await("globalThis.printed", 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
