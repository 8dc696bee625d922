package com.sunmi.max.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.gson.Gson;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.page.MaxBasePage;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.MaxPageManager;
import com.milelio.core.page.MaxPageService;
import com.milelio.core.page.Navigation;
import com.milelio.manifest.AppManifest;
import com.milelio.manifest.AppManifestManager;
import com.milelio.shad.ShadService;
import com.pos.connection.bridge.LocalEcrBridge;
import com.sunmi.electronicscaleservice.LocalScale;
import com.sunmi.max.app.container.MaxSingletonActivity;
import com.sunmi.payment.PaymentService;
import com.whl.quickjs.wrapper.JSObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Test harness: the app as it starts (App, then the launcher MaxSingletonActivity on the bundled
 * mini-app), with helpers to wait on the main looper, run JS in the top page and open a page of the
 * test's own. App-booting tests are named *AppTest and run one JVM each (App starts once per process).
 */
public final class MaxTestApp {
    /** What the bundled mini-app's settings name as the platform and APM host. */
    static final String BUNDLED_HOST = "http://127.0.0.1:8765";
    /**
     * Every log line of the app, stored as "tag: msg" by the subscriber that boot registers;
     * logged searches it, and a pump timeout prints all of it. The list is safe to add to from
     * other threads while the test thread reads it.
     */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();
    /**
     * Stays null until TestApp.onCreate has started the server.
     */
    private static LocalServer server;
    /**
     * scale and ecrBridge are set by installDeviceApps and returned by scale() and ecrBridge().
     */
    private static LocalScale scale;
    private static LocalEcrBridge ecrBridge;

    public final MaxSingletonActivity activity;

    /**
     * Holds only the activity; the controller itself is not kept.
     */
    private MaxTestApp(ActivityController<MaxSingletonActivity> controller) {
        this.activity = controller.get();
    }

    /**
     * The app that the manifest names (robolectric.properties gives it to every test that boots
     * the app), started after the local stand-in server: the mini-app's settings point at a free
     * port of this process instead of the bundled one, so test processes can run side by side.
     */
    public static class TestApp extends App {
        @Override
        public void onCreate() {
            try {
                // Port 0 lets the system pick a free port, and server.url() then reports the one
                // in use.
                server = LocalServer.start(0);
                // Both settings files are read from assets, every occurrence of BUNDLED_HOST is
                // replaced with this server's URL, and the result is preloaded so the app reads
                // this text instead of the asset.
                for (String path : new String[]{"dist/manifest/extras.json", "dist/manifest/project.json"}) {
                    String json = new String(getAssets().open(path).readAllBytes(), StandardCharsets.UTF_8);
                    MaxAssetsManager.preload(path, json.replace(BUNDLED_HOST, server.url()));
                }
            } catch (IOException e) {
                // A settings file that cannot be read stops the app's creation with an unchecked
                // exception, since onCreate cannot throw IOException.
                throw new IllegalStateException(e);
            }
            // what the system does before the application's onCreate and Robolectric leaves out: it starts
            // the manifest's providers, here androidx.startup's, which runs the offline engine's UI initializer
            Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
            // The device apps are installed before super.onCreate so they are already bindable
            // when App starts.
            installDeviceApps(this);
            super.onCreate();
        }
    }

    /**
     * The apps that the device has beside this one, installed and bound as there: the scale service
     * (LocalScale), the ECR bridge (LocalEcrBridge) and the payment app (answering unpaid).
     */
    public static void installDeviceApps(Application app) {
        scale = new LocalScale();
        ecrBridge = new LocalEcrBridge();
        install(app, "com.sunmi.electronicscaleservice", "com.sunmi.scaleservice", "ScaleService", scale);
        install(app, "com.pos.ecr.service", "com.pos.ecr.service.ACTION_ECR_BRIDGE", "EcrBridgeService", ecrBridge);
        // The payment service gets a bare Binder that answers nothing, which the class comment
        // calls answering unpaid.
        install(app, PaymentService.PAYMENT_PACKAGE, PaymentService.ACTION_BIND, "PaymentService", new Binder());
    }

    /**
     * Registers a package with version 205 and "2.0.5", declares the service component with an
     * intent filter for the action, and makes bindService with an intent of that action and
     * package connect to the given binder.
     */
    private static void install(Application app, String packageName, String action, String service, IBinder binder) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.versionCode = 205; // the ECR library takes 200 and later
        pkg.versionName = "2.0.5";
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName component = new ComponentName(packageName, service);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
        // The bind intent is keyed on both the action and the package, so a bind must name the
        // same package to get this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(packageName), component, binder);
    }

    /** The device's scale service app. */
    public static LocalScale scale() {
        return scale;
    }

    /** The device's ECR bridge app. */
    public static LocalEcrBridge ecrBridge() {
        return ecrBridge;
    }

    /** The local stand-in server that the app's platform and APM hosts name. */
    public static LocalServer server() {
        return server;
    }

    /**
     * Readies the started app for a test: the log switched on and collected, and
     * room on the data partition (Robolectric reports none, which the launcher warns of).
     */
    public static void boot() throws Exception {
        // 1<<20 blocks free and available: about a million blocks, so the launcher sees enough
        // room and shows no warning.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // what the device gives: 2 GB of memory, and the offline engine's service bound by the system
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 << 20 bytes equals 2048 × 1,048,576 bytes, which is 2,147,483,648.
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Binding to ShadService returns the binder of a real service instance that Robolectric
        // has created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShadService.class),
                Robolectric.setupService(ShadService.class).onBind(null));
        // Every boot call adds another subscriber, and each one appends to the same LOG.
        MaxUILogger.subscribe((level, tag, msg) -> {
            LOG.add(tag + ": " + msg);
        });
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("max://com.milelio.android.log").putExtra("enable", "true"));
        // The broadcast is handled on the main looper, so the looper is run until the logger
        // reports it is enabled.
        pump(MaxUILogger::isEnableLogger, 60000);
    }

    /** Boots, starts the launcher activity and waits for its first page to render. */
    public static MaxTestApp launch() throws Exception {
        return launch(null);
    }

    /**
     * Boots, starts the activity with the given intent data and waits for the first page; a null
     * uri opens the launcher page as start(null) does.
     */
    public static MaxTestApp launch(Uri data) throws Exception {
        boot();
        MaxTestApp app = start(data);
        app.waitPage();
        return app;
    }

    /** Starts the launcher activity (with the intent's data, if any), without waiting. */
    public static MaxTestApp start(Uri data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaxSingletonActivity.class).setData(data);
        // setup() takes the activity through create, start and resume, with the intent's data
        // visible to it, before returning.
        return new MaxTestApp(Robolectric.buildActivity(MaxSingletonActivity.class, intent).setup());
    }

    public MaxBasePage waitPage() {
        // Waits until some page is on top of display 0 and rendered; rendered itself runs the
        // looper further.
        pump(() -> topPage() != null && rendered(topPage()), 60000);
        return topPage();
    }

    /** The text lines of the app's log that contain the given text. */
    public static boolean logged(String text) {
        // A linear scan that returns true on the first line containing the text; with an empty LOG
        // it is always false.
        for (String line : LOG) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper (advancing its clock) until the condition holds; engine and other
     * background threads run for real meanwhile.
     */
    public static void pump(BooleanSupplier condition, long timeoutMs) {
        // The deadline is measured on the wall clock, while each pass moves the looper's own clock
        // on by 50 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the looper runs, so a condition that already holds
        // returns at once without running any queued work.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The failure message includes every collected log line, which is what a
                // timing-out test reports.
                throw new AssertionError("timed out waiting; log:\n" + String.join("\n", LOG));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short sleep gives engine and other real threads time to make progress
                // between looper steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt is recorded again on the thread and the loop goes on until the
                // condition or the deadline.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper for this long of app time. */
    public static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The timeout is one second past the wait, so reaching the end time returns instead of
        // failing; for example pump(2000) waits about 2 s of wall time, allowing up to 3 s.
        pump(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    public MaxBasePage topPage() {
        return topPage(0);
    }

    /** The top page of a display (0 main, 1 sub screen), or null. */
    public static MaxBasePage topPage(int displayId) {
        MaxPageManager manager = MaxPageService.getPageManager(displayId);
        List<MaxBasePage> pages = manager == null ? null : manager.getPages();
        // The last page in the manager's list is the top one; a missing manager or an empty list
        // gives null.
        return pages == null || pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** The page shows its root, and the UI work that its tree queued before (its children) has run. */
    public static boolean rendered(MaxBasePage page) {
        // Index 0 of getRootView() is the container the page's tree goes into; no children yet
        // means not rendered.
        if (page.getRootView()[0].getChildCount() == 0) {
            return false;
        }
        AtomicBoolean done = new AtomicBoolean();
        // A marker task is queued behind any UI work that DataStreamScheduler already holds, and
        // the wait ends when it runs. Because this runs the looper itself, it is also fine to call
        // from inside a pump condition.
        DataStreamScheduler.handler(() -> done.set(true));
        pump(done::get, 60000);
        return true;
    }

    /**
     * Evaluates a script in the JS context of the top page, on its engine thread; objects come back
     * as their JSON text.
     */
    public Object eval(String script) {
        MaxUIInstance instance = topPage().getMaxUIInstance();
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The script runs on the page's engine thread while this thread runs the main looper.
        instance.getEngineHandler().post(() -> {
            try {
                Object value = instance.getJSContext().evaluate(script);
                if (value instanceof JSObject) {
                    // A returned object is turned into its JSON text and released, so no JS object
                    // handle leaves the engine thread.
                    String json = ((JSObject) value).stringify();
                    ((JSObject) value).release();
                    value = json;
                }
                // null is stored as the "undefined" marker, so a non-null result always means the
                // script has finished.
                result.set(value == null ? "undefined" : value);
            } catch (Throwable e) {
                error.set(e);
            }
        });
        pump(() -> result.get() != null || error.get() != null, 60000);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        // The marker turns back into null, so a script that yields the string "undefined" also
        // gives null; a thrown error becomes an AssertionError with it as the cause.
        return "undefined".equals(result.get()) ? null : result.get();
    }

    /** Waits until a script run in the top page gives a value that is neither null nor undefined. */
    public Object evalUntil(String script, long timeoutMs) {
        AtomicReference<Object> value = new AtomicReference<>();
        // Each pass runs the script again in full, and each of those eval calls runs the looper in
        // turn.
        pump(() -> {
            value.set(eval(script));
            return value.get() != null;
        }, timeoutMs);
        return value.get();
    }

    /**
     * Adds a page of the test's own to the app's manifest: router "test/NAME", module source given
     * (it runs as the module dist/test/NAME.mjs).
     */
    public static void addPage(String name, String moduleSource) {
        addPage(name, moduleSource, "");
    }

    /** The same, with more manifest fields for the page, e.g. {@code ,"isChild":true}. */
    public static void addPage(String name, String moduleSource, String moreFields) {
        String path = "dist/test/" + name + ".mjs";
        // The first line names the module path to the engine, followed by the module's own source.
        String source = "//@qjs module " + path + "\n" + moduleSource;
        MaxAssetsManager.preload(path, source.getBytes(StandardCharsets.UTF_8));
        // The manifest is loaded asynchronously during start-up, so the page cannot be added
        // before it exists.
        pump(() -> AppManifestManager.getAppManifest() != null, 60000);
        // The fields are joined into JSON text; moreFields lands straight after "path", so it has
        // to begin with a comma, as in {@code ,"isChild":true}.
        AppManifest.Page page = new Gson().fromJson(
                "{\"router\":\"test/" + name + "\",\"name\":\"" + name + "\",\"path\":\"" + path + "\"" + moreFields + "}",
                AppManifest.Page.class);
        // The page is appended to the loaded manifest's own list, so routes looked up afterwards
        // can find it.
        AppManifestManager.getAppManifest().getPages().add(page);
    }

    /** A page module that renders one Text with this text. */
    public static String textPage(String text) {
        // The text is placed inside a single-quoted JavaScript string exactly as given.
        return "Platform.renderPlugin.create({id: 'root', type: 'column', name: 'root', condition: true, props: {},"
                + " style: {}, eventMap: {}, children: [{id: 'text', type: 'Text', name: 'text', condition: true,"
                + " props: {children: '" + text + "'}, style: {}, eventMap: {}}]});";
    }

    /** Adds a page of the test's own, opens it through navigation and waits until it has rendered. */
    public MaxBasePage openPage(String name, String moduleSource) {
        addPage(name, moduleSource);
        // The page that was on top before is remembered, so the wait below needs a different page
        // on top, not just a rendered one.
        MaxBasePage before = topPage();
        // Navigates by the router URI alone; the bundle's other three arguments are null.
        Navigation.handlerNav(new MaxPageBundle(Uri.parse("test/" + name), null, null, null));
        pump(() -> topPage() != before && rendered(topPage()), 60000);
        return topPage();
    }

    /** The first view whose text is the given one, or null. */
    public static TextView findText(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text with the same
        // characters matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Searched depth-first in child order, so the first match in drawing order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view tree, one view a line, with class, frame and text. */
    public static String viewTree(View view) {
        StringBuilder out = new StringBuilder();
        viewTree(view, "", out);
        return out.toString();
    }

    private static void viewTree(View view, String indent, StringBuilder out) {
        // Each line reads like Button [0,10 100x40], followed by gone or invisible when not
        // visible and the quoted text for a TextView.
        out.append(indent).append(view.getClass().getSimpleName())
                .append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indentation.
                viewTree(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
