/*
 * Inits the engine against the local server without a status button, sets the tips texts once it
 * is ready, then switches /getTime between a 503 and a good reply to open, close and dismiss the
 * offline tips dialog. tips waits for a dialog other than the one passed in, because ShadowDialog
 * keeps returning the last dialog even after it has closed.
 */
package com.milelio.shad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static com.sunmi.max.app.MaxTestApp.findText;
import static com.sunmi.max.app.MaxTestApp.logged;
import static com.sunmi.max.app.MaxTestApp.pump;

import android.app.Dialog;
import android.view.View;

import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.ui.OfflineTipsDialog;
import com.sunmi.max.app.MaxTestApp;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Without decisionModel a failing probe asks the user (the offline tips dialog, over the page, in the
 * texts the page set); a probe that comes back closes the dialog, "ignore" keeps the app online and
 * the fatigue it counts keeps the dialog from coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTipsAppTest {

    static Dialog tips(Dialog before) {
        // Waits up to 60 s for the latest dialog to be an OfflineTipsDialog that is showing and is
        // not the given instance; passing null accepts the first one.
        pump(() -> ShadowDialog.getLatestDialog() instanceof OfflineTipsDialog && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 60000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void failingProbeAsksAndIgnoreKeepsOnline() throws Exception {
        MaxTestApp app = MaxTestApp.launch();
        LocalServer server = MaxTestApp.server();
        app.eval("MaxAPI.event.register('__MAX_NETWORK_STATUS_CHANGED', [function (e) { globalThis.net = e; }]);"
                + "TinyAPI.migrate.init('dev', [{tenantCode: 't1', storeName: 'shop', appCode: 't1_shop', host: '"
                + server.url() + "', shardingVal: 's9'}], {userId: 'u1'}, {port: " + OfflineSwitchAppTest.freePort() + "})");
        pump(() -> "ready".equals(ShadContext.getStatus()), 60000);
        // The texts are set after ready and appear in the dialog shown later.
        app.eval("TinyAPI.migrate.setMigrateUIConfig({tipsDialogTitle: 'No network', tipsDialogInfo: 'Work offline?',"
                + " tipsDialogCancel: 'Ignore', tipsDialogSwitch: 'Go offline'})");

        server.on("/getTime", request -> new LocalServer.Response(503, "text/plain", new byte[0]));
        Dialog first = tips(null);
        View dialog = first.getWindow().getDecorView();
        for (String text : new String[]{"No network", "Work offline?", "Ignore", "Go offline"}) {
            assertNotNull(text, findText(dialog, text));
        }
        // With no showIcon in this init, no float button is added even while the user is asked.
        assertNull(OfflineSwitchAppTest.floatButton(app));
        // the probe comes back while the dialog is up: the dialog goes, nothing changed
        server.on("/getTime", request -> LocalServer.Response.json("{\"code\":\"1\",\"data\":1}"));
        pump(() -> !first.isShowing(), 60000);

        server.on("/getTime", request -> new LocalServer.Response(503, "text/plain", new byte[0]));
        Dialog second = tips(first);
        findText(second.getWindow().getDecorView(), "Ignore").performClick();
        // The dismissal is synchronous: the dialog has closed as soon as performClick returns.
        assertFalse(second.isShowing());
        // the next failing round is not asked again (fatigue), the app stays online
        pump(() -> logged("shad fatigue"), 60000);
        assertEquals(1, ShadContext.getFatigue());
        // The latest dialog is still the second one, so the round counted as fatigue opened no new
        // dialog.
        assertSame(second, ShadowDialog.getLatestDialog());
        assertEquals("online", app.eval("TinyAPI.migrate.getMode()"));
        // No network status event fired, so the listener never set globalThis.net.
        assertNull(app.eval("globalThis.net"));
    }
}
