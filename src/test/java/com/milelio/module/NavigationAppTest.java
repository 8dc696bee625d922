/*
 * Builds a three-page manifest in memory, starts MaxUIActivity on pages/a and drives navigation
 * from page scripts, checking display 0's stack through the routers of its pages. Each step waits
 * with pump, because opening and releasing pages complete asynchronously. Later steps start from
 * the stack earlier steps leave, so the sections must keep their order: to and back, clear and
 * closeSelf with the kept-alive cache, close by page id, a sub-screen page, and plan.reset.
 */
package com.milelio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Display;

import com.milelio.core.MaxUIInstance;
import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.core.page.MaxBasePage;
import com.milelio.core.page.MaxPageService;
import com.milelio.core.page.MaxPageStack;
import com.milelio.core.page.MaxUISubWindow;
import com.milelio.core.page.Navigation;
import com.milelio.manifest.AppManifestManager;
import com.sunmi.max.sdk.core.MaxUIActivity;
import com.sunmi.max.sdk.interceptor.ElephantNavInterceptor;
import com.sunmi.max.sdk.interceptor.SubScreenNavInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Pages a, b and c (kept alive) of a mini-app's manifest, opened in the main window through the page layer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationAppTest {

    /**
     * Gives up after 500 rounds of idle plus 10 ms sleep, about five seconds, without failing; the
     * caller's next assertion reports a timeout.
     */
    private static void pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the main stack to hold these routers. */
    private static String stack(String routers) throws InterruptedException {
        // Returns the current routers whether or not they matched, so a failing assertEquals shows
        // the actual stack.
        pump(() -> routers().equals(routers));
        return routers();
    }

    /**
     * Routers of display 0's pages joined by spaces in getPages order, oldest first as the asserts
     * show, e.g. "pages/a pages/b".
     */
    private static String routers() {
        StringBuilder routers = new StringBuilder();
        for (MaxBasePage page : MaxPageService.getPageManager(0).getPages()) {
            routers.append(page.getMaxUIInstance().getMaxPageBundle().getRouter()).append(' ');
        }
        return routers.toString().trim();
    }

    /**
     * Index 0 is the oldest page on display 0; an index not yet open throws.
     */
    private static MaxUIInstance page(int index) {
        return MaxPageService.getPageManager(0).getPages().get(index).getMaxUIInstance();
    }

    private static String eval(int page, String script) {
        return PageScript.eval(page(page), script);
    }

    @Test
    public void navigationPageCacheAndPlan() throws Exception {
        PageScript.init();
        StringBuilder pages = new StringBuilder();
        // Only c gets keepAlive true; a has no leading comma, so the entries join into one JSON
        // array.
        for (String p : new String[]{"a", "b", "c"}) {
            pages.append(p.equals("a") ? "" : ",").append("{\"router\":\"pages/").append(p).append("\",\"path\":\"test/").append(p)
                    .append(".mjs\",\"keepAlive\":").append(p.equals("c")).append("}");
            // Each module script only sets globalThis.page and is preloaded under the path its
            // manifest entry names.
            MaxAssetsManager.preload("test/" + p + ".mjs", ("//@qjs module test/" + p + ".mjs\nglobalThis.page = '" + p + "';").getBytes(StandardCharsets.UTF_8));
        }
        MaxAssetsManager.preload("dist/manifest/manifest.json", "{\"launcherRouter\":\"pages/a\",\"pages\":[" + pages + "]}");
        AppManifestManager.init(null);
        // The manifest loads asynchronously, so it is waited for before the activity starts.
        pump(() -> AppManifestManager.getAppManifest() != null);
        Application app = RuntimeEnvironment.getApplication();
        Navigation.setContext(app);
        // Both interceptors are registered before any navigation below.
        Navigation.addInterceptor(new SubScreenNavInterceptor());
        Navigation.addInterceptor(new ElephantNavInterceptor());
        // The intent data pages/a names the first page the activity opens.
        Activity activity = Robolectric.buildActivity(MaxUIActivity.class, new Intent(app, MaxUIActivity.class)
                .setData(Uri.parse("pages/a"))).setup().get();
        assertEquals("pages/a", stack("pages/a"));

        // to: unsupported params refused, a repeat refused; the opened page's params, uri, id and stacks; back with a result
        assertEquals("false", eval(0, "MaxAPI.navigation.to('pages/b', {params: 2 ** 40})"));
        // Both calls run in one script before b has opened; the callback kept in result later
        // receives what b passes to back.
        assertEquals("[true,false]", eval(0, "[1, 2].map(() => MaxAPI.navigation.to('pages/b', {params: {id: 7}, callback: r => globalThis.result = r}))"));
        assertEquals("pages/a pages/b", stack("pages/a pages/b"));
        // getInstanceId answers with the id of b's own MaxUIInstance, and isSubScreen is false in
        // the main window.
        assertEquals("[{\"id\":7},\"pages/b\",false," + page(1).getId() + "]", eval(1,
                "[MaxAPI.navigation.getParams(), MaxAPI.navigation.getUri(), MaxAPI.navigation.isSubScreen(), MaxAPI.navigation.getInstanceId()]"));
        assertEquals("[\"pages/a\",\"pages/b\"]", eval(1, "JSON.parse(MaxAPI.navigation.getRouterStack()).mainStack.map(p => p.router)"));
        // Display 0 has a stack and display 5 has none, so isSuccess reads true then false.
        assertEquals("[true,false]", eval(1, "[0, 5].map(d => JSON.parse(MaxAPI.navigation.routerStackByDisplay(d)).isSuccess)"));
        // The argument to back reaches the callback a gave to its to call, checked once the stack
        // is back to a.
        eval(1, "MaxAPI.navigation.back({ok: true})");
        assertEquals("pages/a", stack("pages/a"));
        assertEquals("{\"ok\":true}", eval(0, "globalThis.result"));

        // clear (a missing page keeps the stack), closeSelf (the kept-alive page goes to the cache), pageCache.clear, close of a listed page
        eval(0, "MaxAPI.navigation.to('pages/b')");
        assertEquals("pages/a pages/b", stack("pages/a pages/b"));
        // A clear navigation to a router absent from the manifest returns false, and after idling
        // the stack is unchanged.
        assertEquals("false", eval(1, "MaxAPI.navigation.to('pages/missing', {clear: true})"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pages/a pages/b", routers());
        // clear with a known router replaces the whole stack with c.
        eval(1, "MaxAPI.navigation.to('pages/c', {clear: true})");
        assertEquals("pages/c", stack("pages/c"));
        // c's instance is kept so its release can be awaited after the cache is cleared.
        MaxUIInstance c = page(0);
        eval(0, "MaxAPI.navigation.to('pages/a', {closeSelf: true})");
        assertEquals("pages/a", stack("pages/a"));
        assertTrue(MaxPageStack.getCache().containsKey("pages/c"));
        // Clearing the router from pageCache releases the cached instance and leaves the cache
        // empty.
        eval(0, "MaxAPI.pageCache.clear('pages/c')");
        pump(c::isReleased);
        assertTrue(MaxPageStack.getCache().isEmpty() && c.isReleased());
        eval(0, "MaxAPI.navigation.to('pages/b')");
        assertEquals("pages/a pages/b", stack("pages/a pages/b"));
        // close picks pages by their page id, here a's at the bottom, leaving b open.
        eval(1, "MaxAPI.navigation.close({mainStack: [{pageHashcode: '" + MaxPageService.getPageManager(0).getPages().get(0).getID() + "'}]})");
        assertEquals("pages/b", stack("pages/b"));

        // a page on the sub screen (display 1, its window made as the app's start makes it), listed and closed from the main screen
        Display second = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(ShadowDisplayManager.addDisplay("w480dp-h800dp"));
        shadowOf(second).setFlags(Display.FLAG_PRESENTATION | Display.FLAG_SECURE);
        MaxPageService.setMaxWindowProvider(type -> new MaxUISubWindow(activity, second).show());
        eval(0, "MaxAPI.navigation.to('sub://pages/a')");
        // Waits for display 1 to have a page manager holding one page.
        pump(() -> MaxPageService.getPageManager(1) != null && MaxPageService.getPageManager(1).getPages().size() == 1);
        MaxUIInstance sub = MaxPageService.getPageManager(1).getPages().get(0).getMaxUIInstance();
        assertEquals("true", PageScript.eval(sub, "MaxAPI.navigation.isSubScreen()"));
        // The sub stack is read and closed in one script; closing its only page also removes
        // display 1's page manager, while display 0 keeps b.
        assertEquals("[\"sub://pages/a\"]", eval(0, "const s = JSON.parse(MaxAPI.navigation.routerStackByDisplay(1)).data;"
                + " const r = s.map(p => p.router); MaxAPI.navigation.close({subStack: s}); r"));
        pump(sub::isReleased);
        assertTrue(sub.isReleased() && MaxPageService.getPageManager(1) == null && routers().equals("pages/b"));

        // plan.reset: the second of two counted calls reloads the page
        MaxUIInstance b = page(0);
        // The first counted call for key p leaves the same instance in place.
        eval(0, "MaxAPI.plan.reset('p', 2)");
        assertTrue(page(0) == b);
        // The second call reaches the count of 2: b is released and a new pages/b instance takes
        // index 0.
        eval(0, "MaxAPI.plan.reset('p', 2)");
        pump(() -> page(0) != b && b.isReleased() && routers().equals("pages/b"));
        assertTrue(page(0) != b && b.isReleased());
        assertEquals("pages/b", routers());
    }
}
