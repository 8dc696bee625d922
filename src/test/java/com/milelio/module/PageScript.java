/*
 * Sets up the environment each module test needs and gives tests the calls that drive it. The
 * constructor prepares app-wide state, builds an activity and an instance with a fixed-size
 * display, and primes the engine. eval posts script text to the engine handler and drains the main
 * looper until the result comes back. lifecycle and await are built on eval, and every result
 * crosses back as JSON text, so tests compare strings.
 */
package com.milelio.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.hjq.toast.ToastUtils;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.core.LifecycleContext;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.file.MaxFileUtils;
import com.milelio.core.dsl.model.ProjectJson;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.manifest.Extras;
import com.sunmi.max.sdk.config.MaxByteCodeConfig;
import com.sunmi.max.sdk.config.MaxI18nConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A page's JS context without the window: an instance on an activity, with the framework script
 * and this area's modules (module, response cache, upload and download) registered as MaxAPI.*,
 * running scripts on its engine thread as a page does.
 */
final class PageScript {
    /**
     * This flag is static, so the provider and registrar calls in init run only once however many
     * pages are built. The utility inits above the check run on every call with the current
     * Application.
     */
    private static boolean registered;
    final Activity activity;
    final MaxUIInstance instance;

    PageScript(String router) {
        init();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        instance = new MaxUIInstance(new Display(activity));
        // The router text such as pages/index becomes the bundle's URI, with an empty string and
        // an empty Bundle for the other arguments.
        instance.setMaxPageBundle(new MaxPageBundle(Uri.parse(router), null, "", new Bundle()));
        // Evaluating a trivial script waits until the engine has run one script, so it has done so
        // before the constructor returns.
        eval("1");
    }

    /** What the app's start sets up for the modules: utilities, assets, config, project and registrars. */
    static void init() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        MaxAppTool.init(app);
        MaxFileUtils.init(app);
        ToastUtils.init(app);
        if (!registered) {
            registered = true;
            // Assets are read from the test application's asset files, and a path that cannot be
            // opened yields null instead of an exception.
            MaxAssetsManager.addProvider(path -> {
                try {
                    return RuntimeEnvironment.getApplication().getAssets().open(path);
                } catch (IOException e) {
                    return null;
                }
            });
            ConfigContext.addProvider(new MaxByteCodeConfig());
            ConfigContext.addProvider(new MaxI18nConfig());
            ProjectJson.init("dist/manifest/project.json");
            Extras.parse();
            // The module registrar of this package runs first, then those of the response cache
            // and upload packages.
            MaxUIExternalRegisterClazz.register();
            com.sunmi.android.elephant.netcache.MaxUIExternalRegisterClazz.register();
            com.sunmi.android.elephant.upload.MaxUIExternalRegisterClazz.register();
        }
    }

    /** Runs the script on the engine thread and returns its result as JSON text. */
    String eval(String script) {
        return eval(instance, script);
    }

    static String eval(MaxUIInstance instance, String script) {
        CompletableFuture<String> result = new CompletableFuture<>();
        // The script runs on the engine's own thread, as a page's scripts do, and the future
        // carries its result or failure back to the test thread.
        instance.getEngineHandler().post(() -> {
            try {
                // quote embeds the script as a JS string literal inside eval, so any script text
                // survives, and JSON.stringify turns the result into text.
                result.complete(String.valueOf(instance.getJSContext().evaluate("JSON.stringify(eval(" + quote(script) + "))")));
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // Each round drains the main looper and then waits 10 ms. The engine task may depend on
        // main-thread work, and 3000 rounds allow at least about 30 s.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                return result.get(10, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // not yet
            } catch (Exception e) {
                // A failure inside the script arrives here wrapped in an ExecutionException and is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("script did not finish: " + script);
    }

    /** Passes a page lifecycle event to the instance, as the page does, and lets the engine handle it. */
    void lifecycle(LifecycleContext.Event event, Object... args) {
        // The flag is true for events declared up to and including ON_DESTROY and false for later
        // ones. The eval after it is queued behind the event's engine work, so that work has run
        // when the call returns.
        instance.getLifecycleContext().handleEvent(event, event.ordinal() <= LifecycleContext.Event.ON_DESTROY.ordinal(), args);
        eval("1");
    }

    /** Waits until the expression is defined and returns it as JSON text. */
    String await(String expression, long millis) {
        long end = System.currentTimeMillis() + millis;
        String value;
        // Both undefined and null count as not yet set. Once the deadline passes, the last value
        // is returned instead of failing, so the caller's assertion reports it.
        while ("undefined".equals(value = eval(expression)) || "null".equals(value)) {
            if (System.currentTimeMillis() > end) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return value;
    }

    static String quote(String s) {
        // Backslashes are escaped first so the backslashes added for quotes and newlines are not
        // doubled. For example, it's becomes 'it\'s'.
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'";
    }

    /**
     * A display with id 0 and a fixed 480x800 size whose context is the activity. Back interceptor
     * and dialog container calls do nothing, and hasDialogContainer always returns false.
     */
    private static final class Display implements MaxUIDisplay {
        final Activity activity;

        Display(Activity activity) {
            this.activity = activity;
        }

        public int getDisplayId() { return 0; }
        public int getDisplayWidth() { return 480; }
        public int getDisplayHeight() { return 800; }
        public void setRootViewFocus() { }
        public Context getContext() { return activity; }
        public void addBackInterceptor(MaxUIBackInterceptor interceptor) { }
        public void removeBackInterceptor(MaxUIBackInterceptor interceptor) { }
        public void addToDialogContainer(View view, String tag) { }
        public boolean hasDialogContainer(String tag) { return false; }
        public void removeFromDialogContainer(View view, String tag) { }
    }
}
