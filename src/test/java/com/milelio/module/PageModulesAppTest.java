/*
 * Drives the page-facing MaxAPI modules through PageScript, which builds an instance on a
 * Robolectric activity and evaluates scripts on its engine thread. Each test makes a fresh
 * PageScript and acts on it with eval, lifecycle events or key events. It then drains the main
 * looper with idle so that the UI work the modules posted actually runs. Finally it asserts on
 * shadows (dialogs, toasts, started intents) or on JSON text read back through eval. Results that
 * arrive later through JS callbacks are polled with await instead of being read at once.
 */
package com.milelio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.milelio.core.LifecycleContext.Event;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.apm.LogTransfer;
import com.milelio.core.monitor.MaxPerformance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageModulesAppTest {

    /**
     * Robolectric's paused main looper holds back the dialogs, toasts and window changes the
     * modules post, so every assertion on them comes after draining it here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interactLoadingToastAndBars() {
        PageScript page = new PageScript("pages/index");
        // The listeners push into a global array so the order of show and dismiss can be checked
        // later, and l stays global so a later eval can hide the same dialog.
        page.eval("globalThis.log = []; globalThis.l = MaxAPI.interact.createLoading({showListener: () => log.push('show'),"
                + " dismissListener: () => log.push('dismiss')}); l.show()");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest shadow dialog is the one show just opened, and it must be the loading dialog
        // class and already visible.
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        page.eval("l.hide()");
        idle();
        assertFalse(dialog.isShowing());
        // The listeners may reach the engine after hide has returned, so this waits until log[1]
        // exists before comparing the whole array, which also fixes show before dismiss.
        assertEquals("[\"show\",\"dismiss\"]", page.await("log[1] && log", 5000));

        page.eval("MaxAPI.interact.showToast('saved', 'long')");
        idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        page.eval("MaxAPI.interact.statusBarColor('#ff0000'); MaxAPI.interact.fullScreen(true)");
        idle();
        // The colour text '#ff0000' is expected as opaque red, which is the ARGB int 0xffff0000.
        assertEquals(0xffff0000, page.activity.getWindow().getStatusBarColor());
        // Full screen is checked twice: once on the decor view's system UI flag and once on the
        // flag the page bundle keeps.
        assertTrue((page.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue(page.instance.getMaxPageBundle().isPageFullScreenFlag());
    }

    @Test
    public void baseLifecycleBackKeyAndAppEvents() {
        PageScript page = new PageScript("pages/index");
        // The page is created before its script registers lifecycle handlers, as a real page would
        // be.
        page.lifecycle(Event.ON_CREATE);
        // The log starts with the env() value, expected later as "release". onStop is registered
        // and then unregistered, so its absence from the expected list is what proves
        // unregisterLifecycle works.
        page.eval("globalThis.log = [MaxAPI.base.env()]; ['onPause', 'onChanged', 'onStop'].forEach(e =>"
                + " MaxAPI.base.registerLifecycle(e, v => log.push(e + (v ? ' ' + v : ''))));"
                + " MaxAPI.base.unregisterLifecycle('onStop'); MaxAPI.base.registerBack(() => log.push('back'));"
                + " MaxAPI.base.registerAppEvent('onAppSwitchToBackground', () => log.push('background'))");
        page.lifecycle(Event.ON_PAUSE);
        page.lifecycle(Event.ON_STOP);
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration carries landscape orientation, which the onChanged handler receives as
        // the text LANDSCAPE.
        page.lifecycle(Event.ON_CONFIGURATION_CHANGED, landscape);
        // With a back handler registered, the back key-up event is reported as consumed.
        assertTrue(page.instance.onDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        idle();
        // The process lifecycle here is a LifecycleRegistry that can be driven by hand. Moving it
        // to resumed and then stopped makes the app-level listener report a switch to background.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        idle();
        // log[4] waits for all five entries to arrive. Sorting them alphabetically makes the check
        // independent of the order in which the asynchronous callbacks reach the engine.
        assertEquals("[\"back\",\"background\",\"onChanged LANDSCAPE\",\"onPause\",\"release\"]", page.await("log[4] && log.sort()", 5000));
    }

    @Test
    public void keyboardGetsKeyDownsAndConsumesThem() {
        PageScript page = new PageScript("pages/index");
        page.lifecycle(Event.ON_CREATE);
        // consumed: true makes the key downs this handler receives report as handled.
        page.eval("MaxAPI.keyboard.register({consumed: true, onKeyDown: k => globalThis.key = k.keyCode})");
        assertTrue(page.instance.onDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // The back key down is not reported as consumed, even with the keyboard handler
        // registered.
        assertFalse(page.instance.onDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // KEYCODE_A has the Android key code 29, which the handler stored as keyCode.
        assertEquals("29", page.await("globalThis.key", 5000));
        page.eval("MaxAPI.keyboard.unregister()");
        // Once the handler is unregistered, key downs are no longer consumed.
        assertFalse(page.instance.onDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B)));
    }

    @Test
    public void languageChangeIsKept() {
        PageScript page = new PageScript("pages/index");
        // With no change made, the current language reads as en-US.
        assertEquals("\"en-US\"", page.eval("MaxAPI.i18n.getCurrentLanguage()"));
        // Only the first argument is checked afterwards: getCurrentLanguage must return it.
        page.eval("MaxAPI.i18n.onChange('zh-CN', false)");
        assertEquals("\"zh-CN\"", page.eval("MaxAPI.i18n.getCurrentLanguage()"));
    }

    @Test
    public void performanceSessionsAndLogChannels() {
        List<String> logs = new ArrayList<>();
        // Each channel is recorded as text so its order and count can be asserted. The ISV
        // variants record only the message, and map events are ignored.
        LogRecorder.init(new LogTransfer() {
            public void trackExc(String msg, String detail) { logs.add("exc " + msg + ": " + detail); }
            public void trackExcISV(String msg, String detail) { logs.add("excISV " + msg); }
            public void trackLog(String msg, String detail) { logs.add("log " + msg + ": " + detail); }
            public void trackLogISV(String msg, String detail) { logs.add("logISV " + msg); }
            public void trackMap(String eventKey, Map<String, Object> map) { }
        });
        // Performance recording is started before the page exists, so the sessions its script
        // opens are kept in MaxPerformance.sessions.
        MaxPerformance.start();
        PageScript page = new PageScript("pages/index");
        page.eval("const id = MaxAPI.performance.beginSession('load', 'page'); MaxAPI.performance.tag('load', 'half');"
                + " MaxAPI.performance.endSession(id)");
        // Only entries whose name ends in " load" are kept. The expected order is the order in
        // which the sessions list holds the end record and the tag's flag record.
        assertEquals("[end load, flag load]", MaxPerformance.sessions.stream()
                .map(s -> s.type + " " + s.sessionName).filter(s -> s.endsWith(" load")).toList().toString());

        // realTime with error: true reaches the exc channel with msg as detail, and persistence
        // reaches the log channel with params as JSON text. The assertion below only checks that
        // these two are the first entries.
        page.eval("MaxAPI.log.realTime({tag: 'pay', msg: 'failed', error: true}); MaxAPI.log.persistence({tag: 'pay', params: {n: 1}});"
                + " MaxAPI.log.recycle({tag: 'empty'})");
        // 32 infoLog calls are made and each return value is kept, so the refused one can be
        // checked by index.
        page.eval("globalThis.sent = []; for (let i = 0; i < 32; i++) sent.push(MaxAPI.logger.infoLog('c' + i, 'm'))");
        assertEquals("[exc pay: failed, log pay: {\"n\":1}]", logs.subList(0, 2).toString());
        // Only 31 of the 32 calls reach the ISV log channel.
        assertEquals(31, logs.stream().filter(l -> l.startsWith("logISV")).count());
        // The 32nd call (index 31) is the one refused, and it returns false.
        assertEquals("false", page.eval("sent[31]"));
    }

    @Test
    public void unsafeRunsOnAnotherContextAndReturnsOnTheEngine() {
        PageScript page = new PageScript("pages/index");
        // The task is given as source text, with a callback and an argument object. The returned
        // id is kept so it can be compared with the id the callback receives.
        page.eval("globalThis.id = MaxAPI.unsafe.submitThread1('(a) => ({sum: a.x + max.__api__ !== undefined})', "
                + "(r, id) => globalThis.out = [r.sum, id], {x: 1})");
        // The callback stores [r.sum, id], so the expected text is true followed by the same id
        // that submit returned.
        assertEquals("[true," + page.eval("id") + "]", page.await("globalThis.out", 10000));
        // cancelled in the same turn of the engine, before the task's result can reach it
        assertEquals("true", page.eval("MaxAPI.unsafe.cancelThread1(MaxAPI.unsafe.submitThread1('(a) => a', r => globalThis.out2 = r, {}))"));
        // After a second out2 is still unset, so the cancelled task's callback never ran on the
        // engine.
        assertEquals("null", page.await("globalThis.out2", 1000));
    }

    @Test
    public void launcherStartsAppsAndTheStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher intent resolving to an activity of the app's own package makes that package
        // appear installed and launchable in the shadow package manager.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{ activityInfo = info; }});
        PageScript page = new PageScript("pages/index");
        assertEquals("true", page.eval("MaxAPI.launcher.isAppInstalled('" + app.getPackageName() + "')"));
        // The options object becomes intent extras, keeping its types: order as a string and n as
        // an int.
        assertEquals("true", page.eval("MaxAPI.launcher.byPackageName('" + app.getPackageName() + "', {order: 'A1', n: 2})"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("A1 2", started.getStringExtra("order") + " " + started.getIntExtra("n", 0));
        // No activity resolves this action, so byAction returns false instead of starting
        // anything.
        assertEquals("false", page.eval("MaxAPI.launcher.byAction('com.example.NONE', 'x://y')"));
        assertEquals("true", page.eval("MaxAPI.process.goAppStoreDetail('com.example.shop', true)"));
        // The store page is started from the page's activity, with the package name and the update
        // flag carried as query parameters of the data URI.
        assertEquals("market://woyou.market/appDetail?packageName=com.example.shop&isUpdate=true",
                shadowOf(page.activity).getNextStartedActivity().getDataString());
    }
}
