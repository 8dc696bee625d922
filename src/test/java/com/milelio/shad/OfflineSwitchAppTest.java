package com.milelio.shad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.sunmi.max.app.MaxTestApp.findText;
import static com.sunmi.max.app.MaxTestApp.logged;
import static com.sunmi.max.app.MaxTestApp.pump;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.model.ShadCommandDTO;
import com.milelio.shad.model.ShadRecoverContext;
import com.milelio.shad.ui.FloatLayout;
import com.milelio.shad.ui.OfflineTipsDialog;
import com.milelio.shad.ui.R;
import com.milelio.shad.ui.SuspendTipsDialog;
import com.sunmi.max.app.MaxTestApp;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A page starts the offline engine with its status button (showIcon) and its own texts: an init that
 * can't get the package leaves it unknown and upgradeMode starts it again from the saved context; the
 * user switches offline from the tips dialog, the button turns to the cloud and counts the offline time
 * down in its messages; past the offline limit the suspend dialog shows, three good probes bring the app
 * back online; then a new build code on the server is upgraded to, a second call within a minute is not.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSwitchAppTest {
    private static final String BUILD = "BRE2025010100000000000000000000001";
    private static final String NEXT = "BRE2025010100000000000000000000002";

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static FloatLayout floatButton(MaxTestApp app) {
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatLayout) {
                return (FloatLayout) content.getChildAt(i);
            }
        }
        return null;
    }

    static int icon(FloatLayout button) {
        return shadowOf(((ImageView) button.findViewById(R.id.shad_float_image)).getDrawable()).getCreatedFromResId();
    }

    /** The text of the popup message showing, or null. */
    static String message() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null : String.valueOf(((TextView) popup.getContentView()).getText());
    }

    static String idleThenMessage(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        return message();
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void switchedOfflineCountsDownSuspendsAndComesBack() throws Exception {
        Path source = Paths.get("stubs/localserver/shad-package");
        Path served = Files.createTempDirectory("shad").resolve("package");
        System.setProperty("max.shad.package", served.toString());
        MaxTestApp app = MaxTestApp.launch();
        Application context = RuntimeEnvironment.getApplication();
        LocalServer server = MaxTestApp.server();
        int port = freePort();
        String shop = "{tenantCode: 't1', storeName: 'shop', appCode: 't1_shop', host: '" + server.url() + "', shardingVal: 's9'";
        String init = "TinyAPI.migrate.init('dev', [" + shop + "}], {userId: 'u1'}, {showIcon: true, port: " + port
                + ", migrateUIConfig: {maxOfflineMinutes: 31, tipsDialogSwitch: 'Go offline', initMsg: 'Loading',"
                + " enableOfflineModeMessage: 'Offline now for ${xxx} h', offlineDurationMsg: '${xxx} min left', offlineMaxDurationMsg: 'Time is up',"
                + " serverPauseDialogTitle: 'Paused', serverPauseDialogInfo: 'Offline over ${xxx} h', recoveryMsg: 'Back'}})";
        app.eval("MaxAPI.event.register('__MAX_NETWORK_STATUS_CHANGED', [function (e) { globalThis.net = e; }]);" + init);
        // no package to be had yet: the engine is left unknown, the button spins with the init message
        pump(() -> logged("init failed"), 60000);
        assertEquals("unknown", ShadContext.getStatus());
        FloatLayout button = floatButton(app);
        assertEquals(R.mipmap.max_ui_shad_float_bt_loading, icon(button));
        idleThenMessage(Duration.ofMillis(500));
        assertNotEquals(0f, button.findViewById(R.id.shad_float_image).getRotation(), 0f);
        assertEquals("Loading", message());
        assertSame(app.activity, shadowOf(context).getLatestPopupWindow().getContentView().getContext());

        // upgradeMode on an unknown engine runs init again from the saved context; the button goes once synced
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, served.resolve(source.relativize(file).toString()));
            }
        }
        long upgraded = System.currentTimeMillis();
        app.eval("TinyAPI.migrate.upgradeMode(" + shop + ", buildCode: '" + BUILD + "'})");
        pump(() -> "ready".equals(ShadContext.getStatus()) && floatButton(app) == null, 60000);

        // the probe fails, the user switches: offline, the cloud with its message, the local HTTP API serves
        server.on("/getTime", request -> new LocalServer.Response(503, "text/plain", new byte[0]));
        pump(() -> ShadowDialog.getLatestDialog() instanceof OfflineTipsDialog, 60000);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Go offline").performClick();
        assertTrue(String.valueOf(app.evalUntil("globalThis.net", 60000)).contains("\"offline\""));
        assertEquals("offline", app.eval("TinyAPI.migrate.getMode()"));
        pump(() -> floatButton(app) != null && "Offline now for 0.5166667 h".equals(message()), 60000);
        button = floatButton(app);
        assertEquals(R.mipmap.max_shad_float_offline, icon(button));
        String body = "{\"httpData\":{\"header\":{},\"body\":[{\"store_id\":\"s9\",\"title\":\"tea\"}]}}";
        assertTrue(MigrateAppTest.post(port, "/v3/eco/model/t1/shop/createOrder/sandbox", body, 200).contains("\"id\""));
        // the countdown of the 31 offline minutes
        assertEquals("30 min left", idleThenMessage(Duration.ofSeconds(65)));
        assertEquals("10 min left", idleThenMessage(Duration.ofMinutes(20)));
        assertEquals("5 min left", idleThenMessage(Duration.ofMinutes(5)));
        assertEquals("1 min left", idleThenMessage(Duration.ofMinutes(4)));
        assertEquals("Time is up", idleThenMessage(Duration.ofMinutes(1)));
        // dragged up past the top and to the right: kept on screen, the message hidden; let go, it docks right
        float x = button.getX();
        float y = button.getY();
        touch(button, MotionEvent.ACTION_DOWN, x + 10, y + 10);
        touch(button, MotionEvent.ACTION_MOVE, x + 210, y - 1000);
        assertEquals(0f, button.getY(), 0f);
        assertEquals(x + 200, button.getX(), 0f);
        assertNull(message());
        touch(button, MotionEvent.ACTION_UP, x + 210, y - 1000);
        idleThenMessage(Duration.ofMillis(500));
        int right = ((View) button.getParent()).getWidth() - button.getWidth();
        assertEquals(right, button.getX(), 0f);

        // offline for the whole limit as the saved context keeps it ((31 - 1) * 20 ticks of 3 s), then a
        // restart: after its first minute and the 20 ticks a restart skips, the failing probe suspends the app
        ShadRecoverContext saved = ShadRecoverContext.getRecoverContext(context);
        saved.setOfflineDuration(600);
        ShadRecoverContext.saveRecoverContext(context, saved);
        ShadCommandDTO restart = new ShadCommandDTO();
        restart.setAction("SHAD_MIG_RESTART");
        MigrateService.Stub.asInterface(ShadService.getInstance().onBind(null)).executeShadCommand(restart);
        // a build code not of the form is refused (once the minute since the last upgrade is over)
        pump(() -> System.currentTimeMillis() > upgraded + 61000, 70000);
        app.eval("TinyAPI.migrate.upgradeMode(" + shop + ", buildCode: '" + BUILD.replace("BRE", "ERB") + "'})");
        assertTrue(logged("build code is error"));
        pump(() -> ShadowDialog.getLatestDialog() instanceof SuspendTipsDialog, 150000);
        SuspendTipsDialog suspend = (SuspendTipsDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findText(suspend.getWindow().getDecorView(), "Paused"));
        assertNotNull(findText(suspend.getWindow().getDecorView(), "Offline over 0.5166667 h"));

        // three good probes: back online once the offline rows are up; the dialog and the button go
        app.eval("globalThis.net = null");
        server.on("/getTime", request -> LocalServer.Response.json("{\"code\":\"1\",\"data\":1}"));
        assertTrue(String.valueOf(app.evalUntil("globalThis.net", 60000)).contains("\"online\""));
        pump(() -> !suspend.isShowing() && floatButton(app) == null, 10000);
        assertTrue(shadowOf(context).getBroadcastIntents().stream().anyMatch(intent -> "Back".equals(intent.getStringExtra("msg"))));

        // a new build code on the server: the package is loaded again and its (one) job registered again
        long jobs = MaxTestApp.LOG.stream().filter(line -> line.contains("shad::job:")).count();
        Path config = served.resolve("WEB-INF/modelConfig.json");
        Files.write(config, new String(Files.readAllBytes(config)).replace(BUILD, NEXT).getBytes());
        app.eval("TinyAPI.migrate.upgradeMode(" + shop + ", buildCode: '" + NEXT + "'})");
        assertTrue(String.valueOf(app.eval(init)).contains(NEXT));
        assertEquals(jobs + 1, MaxTestApp.LOG.stream().filter(line -> line.contains("shad::job:")).count());
        // within the minute a call does nothing
        Files.write(config, new String(Files.readAllBytes(config)).replace(NEXT, BUILD).getBytes());
        app.eval("TinyAPI.migrate.upgradeMode(" + shop + ", buildCode: '" + BUILD + "'})");
        assertTrue(logged("slow down"));
        assertTrue(String.valueOf(app.eval(init)).contains(NEXT));
        assertNull(app.eval("TinyAPI.migrate.networkError()"));
    }
}
