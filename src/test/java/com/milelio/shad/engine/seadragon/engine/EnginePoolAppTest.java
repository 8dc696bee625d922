/*
 * Checks the life cycle of the engine pool that backs a model application, counting engine threads
 * by their js-engine- name prefix. install sets up the app's context, database and worker ids and
 * installs it from the package server; invoke runs a model function through the application.
 * initPool and run instead build a bare one-engine pool for tenant t2, store lab, and call it
 * directly. Thread sets taken before each step exclude engines left by earlier work in the same
 * JVM, so sizes and disjointness refer only to pools this test built.
 */
package com.milelio.shad.engine.seadragon.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.milelio.core.monitor.MaxPerformance;
import com.milelio.shad.MigrateService;
import com.milelio.shad.ShadService;
import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.core.mapp.ModelContainer;
import com.milelio.shad.core.mapp.ModelShadApplication;
import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.EnginePoolSizeConfig;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.model.ApplicationLoadContext;
import com.milelio.shad.model.MigrateApp;
import com.sunmi.max.app.MaxTestApp;
import com.whl.quickjs.wrapper.QuickJSException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The engine pool as the offline engine sets it up (ModelContainer and ModelShadApplication, against the
 * local stand-in server's model package): install, recovery from the stored bytecode, reload; engines
 * replaced after their life count or an out-of-memory error; the woven timing aspects while perf is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnginePoolAppTest {

    /**
     * Started once and kept for every later install in the same class loader, so reinstalls reuse
     * one server URL.
     */
    private static LocalServer server;

    /** What ShadService.init does for one app: the context, the database, the app's worker ids, the install. */
    static ModelShadApplication install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = LocalServer.start(0);
        }
        // Context, database and app registration come before reloadApplication, which needs the
        // t1_shop entry and its worker ids already in place.
        ShadContext.createCtx("dev", app, null);
        DatabaseHelper.init(app, "sandbox");
        MigrateApp shop = new MigrateApp("t1", "shop");
        shop.setWorkerId(1);
        shop.setExtremityIdentifier(1);
        ShadContext.registerApp("t1_shop", shop);
        ApplicationLoadContext load = new ApplicationLoadContext();
        // The package is fetched from this host; without it the install has nothing to load.
        load.setHost(server.url());
        return ModelContainer.getInstance().reloadApplication("t1", "shop", "sandbox", app, load);
    }

    static Object invoke(ModelShadApplication shop, String function, Object... params) {
        ModelFunctionRequest request = new ModelFunctionRequest();
        request.setTntInstCode("t1");
        request.setStoreName("shop");
        request.setFunctionName(function);
        request.setParams(params);
        // Goes through doFunctionInvoke, not the pool directly, so the application's own wrapping
        // is exercised; an engine exception fails the test with its text.
        JsFunctionExecuteResult result = shop.doFunctionInvoke(request, new ModelFunctionRequestContext()).getData();
        assertNull(String.valueOf(result.getException()), result.getException());
        return result.getResult();
    }

    /** The live engine threads, less those given. */
    static Set<Thread> engines(Set<Thread> except) {
        // A copy is taken because removeIf changes the set; only threads whose names start with
        // js-engine- and are absent from except remain.
        Set<Thread> live = new HashSet<>(Thread.getAllStackTraces().keySet());
        live.removeIf(thread -> !thread.getName().startsWith("js-engine-") || except.contains(thread));
        return live;
    }

    @Test
    public void installRecoveryAndReloadEachBuildANewPool() throws Exception {
        // Engines already running before the install are left out of every count below.
        Set<Thread> before = engines(Collections.emptySet());
        ModelShadApplication shop = install();
        // The install's pool is taken as ready once 16 new engine threads exist, waiting up to 60
        // s.
        MaxTestApp.pump(() -> engines(before).size() == 16, 60000);
        Set<Thread> installed = engines(before);
        // Only the presence of an id is checked; the row it creates (store s9, title tea) is what
        // listOrders reads back after recovery.
        assertTrue(((Map<?, ?>) invoke(shop, "createOrder", Map.of("store_id", "s9", "title", "tea", "amount", 3.5))).get("id") != null);

        // recovery: 8 engines from the bytecode kept in shadAppPref; those of the install are destroyed
        assertSame(shop, ModelContainer.getInstance().recoverApplication("t1", "shop", "sandbox", RuntimeEnvironment.getApplication()));
        // Recovery is done only when exactly 8 new engines run and none of them is an install
        // engine, which shows the old pool's threads have ended.
        MaxTestApp.pump(() -> engines(before).size() == 8 && Collections.disjoint(engines(before), installed), 60000);
        List<?> rows = (List<?>) invoke(shop, "listOrders", "s9");
        assertEquals("tea", ((Map<?, ?>) rows.get(0)).get("title"));

        // an upgrade installs again: a new pool replaces the recovered one; a new size rebuilds it from its bytecode
        Set<Thread> recovered = engines(before);
        // The second install gives the same pool size as the first, 16, built from new threads.
        install();
        MaxTestApp.pump(() -> engines(before).size() == 16 && Collections.disjoint(engines(before), recovered), 60000);
        // One common engine pair set to 2 and no high-latency engines yields a pool of exactly 2
        // threads.
        EnginePoolSizeConfig size = new EnginePoolSizeConfig();
        size.setCommonPoolSize(2);
        size.setHigLatencyPoolSize(0);
        // After the resize the same query must return rows equal to those read after recovery, so
        // the data survives every rebuild.
        QuickJsEnginePool.getInstance().reloadPool("t1", "shop", "sandbox", size);
        MaxTestApp.pump(() -> engines(before).size() == 2, 60000);
        assertEquals(rows, invoke(shop, "listOrders", "s9"));
    }

    /** A pool of one engine running the given function code, as ModelShadApplication.initJsEnginePool sets it up. */
    public static void initPool(String tntInstCode, String projectName, String js, Integer workerId, Integer extremityIdentifier) {
        // workerId and extremityIdentifier may be null, as in the life-count test, which needs no
        // generated ids.
        EngineProperties properties = new EngineProperties();
        properties.setVersion(JsEngineVersionEnum.V1_1);
        properties.setTntInstCode(tntInstCode);
        properties.setProjectName(projectName);
        properties.setJsContents(Collections.singletonList(js));
        properties.setWorkerId(workerId);
        properties.setExtremityIdentifier(extremityIdentifier);
        // A single common engine makes every run hit the same engine until it is replaced, which
        // the call counter relies on.
        EnginePoolSizeConfig size = new EnginePoolSizeConfig();
        size.setCommonPoolSize(1);
        size.setHigLatencyPoolSize(0);
        QuickJsEnginePoolConfig config = new QuickJsEnginePoolConfig();
        config.setAppEnv("sandbox");
        config.setEnginePoolSizeConfig(size);
        config.setEngineParam(properties);
        QuickJsEnginePool.getInstance().initPool(config);
    }

    /**
     * The pool is chosen by the t2, lab and sandbox arguments; the request itself carries only the
     * function name and params.
     */
    static JsFunctionExecuteResult run(String function, Object... params) {
        ModelFunctionRequest request = new ModelFunctionRequest();
        request.setFunctionName(function);
        request.setParams(params);
        return QuickJsEnginePool.getInstance().executeFunction("t2", "lab", "sandbox", request, new ModelFunctionRequestContext(), "");
    }

    @Test
    public void anEngineIsReplacedAfterItsLifeCountOrAnOutOfMemoryError() {
        // Utils.init gives the library the application before engines are created in this test.
        Utils.init(RuntimeEnvironment.getApplication()); // as the app's start does (Max)
        // count: how many times this engine ran it
        initPool("t2", "lab", "max.biz.count = function () { globalThis.calls = (globalThis.calls || 0) + 1; return calls; };"
                + "max.biz.fail = function (req) { throw req.MAX_CLOUD_REQUEST_BODY[0]; };", null, null);

        // count keeps its total on the engine's globalThis, so it climbs on one engine and starts
        // again at 1 on a new one.
        assertEquals(1, run("count").getResult());
        // a script error and an unknown function come out of the pool as their errors; the engine stays
        assertEquals("boom", assertThrows(QuickJSException.class, () -> run("fail", "boom")).getMessage());
        // Unlike a script error, an unknown function surfaces as a PlatformException with the
        // FUNCTION_LOAD_ERROR code.
        assertEquals(SeaDragonErrorEnum.FUNCTION_LOAD_ERROR.getCode(), assertThrows(PlatformException.class, () -> run("none")).getErrorCode());
        // A result of 2 shows the thrown script error and the unknown function left the same
        // engine in place.
        assertEquals(2, run("count").getResult());
        // out of memory (as QuickJS reports a context past its memory limit; GraalJS has no limit per context,
        // so the script raises it): the engine is destroyed and a new one takes its place
        assertEquals(SeaDragonErrorEnum.MEMORY_LIMIT.getCode(), ((PlatformException) run("fail", "out of memory").getException()).getErrorCode());
        // After the memory error, which comes back in the result rather than being thrown, the
        // counter is back at 1, so a new engine replaced the old one.
        assertEquals(1, run("count").getResult());

        // an engine serves at least JS_CONTEXT_MAX_LIFE_TIME (200) calls, fewer than 5 times that, then is replaced
        int last = 1;
        int next;
        // Stops at the first result that is not last + 1, or once last reaches 1000. For example,
        // if the engine is replaced after 240 calls, last ends at 240 and next is 1.
        while ((next = (Integer) run("count").getResult()) == last + 1 && last < 1000) {
            last = next;
        }
        // The bounds allow any replacement point from 200 calls up to 999; next == 1 shows the
        // loop ended on a replacement, not on the cap.
        assertTrue(last + " calls", last >= 200 && last < 1000 && next == 1);
    }

    @Test
    public void perfCaptureRecordsTheWovenShadMethods() throws Exception {
        // A fresh install gives this test its own application and pool.
        ModelShadApplication shop = install();
        // the recorder on, shad's perf capture off: the aspects open no session
        MaxPerformance.start();
        invoke(shop, "listOrders", "s9");
        assertTrue(MaxPerformance.end().isEmpty());

        // on and off as the zoom keys do it, through the service
        MigrateService service = MigrateService.Stub.asInterface(ShadService.getInstance().onBind(null));
        // startPerf and endPerf go through the bound service interface; endPerf returns a trace
        // file's path, read here as UTF-8.
        service.startPerf();
        invoke(shop, "listOrders", "s9");
        String trace = new String(Files.readAllBytes(Paths.get(service.endPerf())), StandardCharsets.UTF_8);
        // the engine aspect and the shad-wide one both time the pool; the shad-wide one the app; the model one
        // the read facade, naming its tenant
        assertEquals(trace, 2, trace.split("\"c.m.s.e.s.e.QuickJsEnginePool#executeFunction\"", -1).length - 1);
        assertTrue(trace, trace.contains("\"c.m.s.c.m.ModelShadApplication#doFunctionInvoke\""));
        // The read facade's entry holds the tenant key t1_shop after the method name; only that
        // prefix is matched.
        assertTrue(trace, trace.contains("\"c.m.s.e.m.f.i.ReadFacadeServiceImpl#select#t1_shop#"));
    }
}
