/*
 * Runs a JobManager over a sandbox database with two stores that share one orders model, and plays
 * cloud-side rows from other devices into the gateway with push. Each phase changes local rows,
 * cloud rows and the sync modes, then waits on the per-app up and down callback counters before
 * checking both sides. Local rows are read through rows and cloud rows through cloud, each as a
 * sorted string. Row versions given by the gateway rise by one per saved change across both
 * stores, so the versions in the assertions follow the order of every push and upload before them.
 * The final phase runs the delayed clean task by hand through the manager's private executor.
 */
package com.sunmi.max.mudskipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.milelio.shad.common.util.ApmLogDelegateImpl;
import com.milelio.shad.core.service.MdrsDataServiceImpl;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.facade.impl.SyncFacadeServiceImpl;
import com.milelio.shad.engine.mdrs.facade.impl.WriteFacadeServiceImpl;
import com.milelio.shad.engine.mdrs.manage.IdManage;
import com.milelio.shad.engine.mdrs.manage.MetaDataFacadeService;
import com.milelio.shad.engine.mdrs.manage.ModelManage;
import com.sunmi.max.mudskipper.dto.Job;
import com.sunmi.max.mudskipper.enums.ModeEnum;
import com.sunmi.max.mudskipper.integration.ApmLogDelegateHelper;
import com.sunmi.max.mudskipper.integration.DataSyncServiceImpl;
import com.sunmi.max.mudskipper.integration.dto.DownwardDataQueryConditionDTO;
import com.sunmi.max.mudskipper.integration.dto.DownwardDataQueryReq;
import com.sunmi.max.mudskipper.integration.dto.UpwardDataSaveReq;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Data sync of the offline engine: a JobManager built as ShadService builds it (MdrsDataServiceImpl as
 * its data port, one job per migrateConfig entity) over the sample package's tables, against the
 * gateway of the local stand-in server. Two apps: "t1_shop" (a store entity, 30 days, store_id=s9)
 * and "t1_park" (a global entity). The sync cron runs at once, then 20 s after each run, each
 * app in the mode it is set to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSyncAppTest {
    private static final String SHOP = "t1_shop";
    private static final String PARK = "t1_park";
    private static final String ENV = "ONL_SANDBOX";
    /**
     * One day in milliseconds, 86,400,000, used to back-date rows to 40 days.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Used only as an HTTP client for the gateway; every call passes the server URL.
     */
    private final DataSyncServiceImpl gateway = new DataSyncServiceImpl(null);
    private LocalServer server;

    @Test
    public void modesPullPushKeepStatusAndCleanOldRows() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication(), "sandbox");
        MetaDataFacadeService.getInstance();
        // The same model.json is parsed anew and saved under each store name, so both apps get an
        // identical orders table.
        for (String store : new String[]{SHOP, PARK}) {
            ModelDo model = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/localserver/shad-package/dist/model/model.json"))),
                    ModelDo.class).get(0);
            model.setStoreName(store);
            ModelManage.getInstance().saveModel(model, store);
        }
        IdManage.getInstance().init(1, 1);
        Thread.sleep(1000); // ids are given from the second after the engine's start
        ApmLogDelegateHelper.setRealTimeImpl(ApmLogDelegateImpl.REAL_TIME);
        server = LocalServer.start(0);
        try {
            // written here while offline: an order of each app; the shop's cloud holds two orders from other
            // devices (one 40 days old) and another device's edit of the shop's local order
            Object cake = WriteFacadeServiceImpl.getInstance().insert(SHOP, "orders", row(null, "cake", 0)).get("id");
            Object bun = WriteFacadeServiceImpl.getInstance().insert(PARK, "orders", row(null, "bun", 0)).get("id");
            // The cloud gets versions 1, 2 and 3 in push order: tea, old tea (40 days old) and
            // remote cake.
            push(SHOP, row(101L, "tea", 0), row(102L, "old tea", 40 * DAY), row(Long.parseLong(cake.toString()), "remote cake", 0));

            JobManager jobs = new JobManager(new MdrsDataServiceImpl());
            // The counters are incremented by the up and down callbacks, one per finished upload
            // or download for that app.
            Map<String, AtomicInteger> up = Map.of(SHOP, new AtomicInteger(), PARK, new AtomicInteger());
            Map<String, AtomicInteger> down = Map.of(SHOP, new AtomicInteger(), PARK, new AtomicInteger());
            jobs.setMode(SHOP, ModeEnum.ONLINE);
            jobs.setMode(PARK, ModeEnum.OFFLINE);
            for (String app : new String[]{PARK, SHOP}) {
                Job job = new Job();
                job.setGatewayHost(server.url());
                job.setStoreName(app);
                job.setTableName("orders");
                job.setModelDataEnv(ENV);
                // -1 is used for the global park entity. The shop overrides it with 30 days and a
                // store_id filter of s9.
                job.setDownwardDataRange(-1);
                if (app.equals(SHOP)) {
                    job.setDownwardDataRange(30);
                    job.setColumnFilter(Map.of("store_id", "s9"));
                }
                jobs.registerJobs(app, List.of(job), up.get(app)::incrementAndGet, down.get(app)::incrementAndGet);
            }

            // first run (at once): the online shop pulls down only the rows of its 30 days, its pending edit winning
            // over the cloud's; the offline park (its turn comes first) neither pulls nor pushes
            await(() -> down.get(SHOP).get() == 1);
            // Old tea falls outside the 30-day range, and the pending local cake keeps its title
            // against remote cake.
            assertEquals("[cake PENDING null, tea SYNCED 1]", rows(SHOP));
            // The shop's last version is 3, the newest it has seen in the cloud, even though
            // remote cake was not applied.
            assertEquals(3L, (long) new MdrsDataServiceImpl().queryLastVersion(SHOP, ENV, "orders", "s9"));
            assertEquals("[old tea 2, remote cake 3, tea 1]", cloud(SHOP));
            assertEquals("[bun PENDING null]", rows(PARK));
            assertEquals("[]", cloud(PARK));
            // Nothing has run except the shop's download.
            assertEquals(0, up.get(SHOP).get() + up.get(PARK).get() + down.get(PARK).get());

            // second run: the shop in recovery pushes its order and its deletion up and pulls nothing; the park
            // two-way pushes its order up, then pulls (its own order back at the cloud's version)
            WriteFacadeServiceImpl.getInstance().delete(SHOP, "orders", 101L);
            push(SHOP, row(103L, "milk", 0));
            push(PARK, row(201L, "jam", 0), row(202L, "old jam", 40 * DAY));
            jobs.setMode(SHOP, ModeEnum.RECOVERY);
            jobs.setMode(PARK, ModeEnum.TWO_WAY);
            await(() -> up.get(SHOP).get() == 1);
            assertEquals("[cake SYNCED null]", rows(SHOP));
            assertEquals("[{mds_sync_status=SYNCED}]", SyncFacadeServiceImpl.getInstance().selectHistory(SHOP, "select mds_sync_status from orders").toString());
            // The version counter continues: milk 4, the park's jam 5 and old jam 6, the park's
            // bun 7, then the shop's cake upload 8 and its deletion of 101 at 9.
            assertEquals("[101 deleted 9, cake 8, milk 4, old tea 2]", cloud(SHOP));
            // The park, with no range limit, pulls old jam as well, and its own bun comes back at
            // the cloud's version 7.
            assertEquals("[bun SYNCED 7, jam SYNCED 5, old jam SYNCED 6]", rows(PARK));
            assertEquals("[bun 7, jam 5, old jam 6]", cloud(PARK));
            assertEquals(List.of(1, 1, 1), List.of(down.get(SHOP).get(), up.get(PARK).get(), down.get(PARK).get()));

            // third run, both online: the park takes another device's deletion and edit and 1000 more orders (a
            // full page: the next run follows at once, the callback after the last page), the shop what came
            // meanwhile for its store (not store s8's order) and its own upload at the cloud's version
            push(PARK, new HashMap<>(Map.of("id", 201L, "__DELETE__", true)), row(Long.parseLong(bun.toString()), "bun roll", 0));
            // The crumbs have ids 1000 to 1999, which go through the park's local rows and are
            // left out of rows().
            push(PARK, LongStream.range(1000, 2000).mapToObj(id -> row(id, "crumb", 0)).toArray(Map[]::new));
            Map<String, Object> otherStore = row(104L, "s8 tea", 0);
            otherStore.put("store_id", "s8");
            push(SHOP, otherStore);
            jobs.setMode(SHOP, ModeEnum.ONLINE);
            jobs.setMode(PARK, ModeEnum.ONLINE);
            await(() -> down.get(SHOP).get() == 2);
            assertEquals(2, down.get(PARK).get());
            assertEquals("[{n=1000}]", SyncFacadeServiceImpl.getInstance().select(PARK, "select count(*) as n from orders where title = 'crumb'").toString());
            // Jam's deletion at version 10 removes it locally, and bun is renamed at version 11.
            assertEquals("[bun roll SYNCED 11, old jam SYNCED 6]", rows(PARK));
            // After the deletion (10) and the edit (11), the 1000 crumbs take versions 12 to 1011,
            // which makes 1011 the park's high-water mark.
            assertEquals(1011L, (long) new MdrsDataServiceImpl().queryLastVersion(PARK, ENV, "orders", ""));
            // The store filter keeps s8 tea out of the shop's rows.
            assertEquals("[cake SYNCED 8, milk SYNCED 4]", rows(SHOP));

            // the hourly clean (first run 5 minutes out: its task run here now), the shop's milk 40 days old by then:
            // synced rows 31 days older than the newest go from the store entity, not from the global one
            new MdrsDataServiceImpl().update(SHOP, ENV, "orders", new HashMap<>(Map.of("update_time", System.currentTimeMillis() - 40 * DAY)),
                    "title = ?", "milk");
            // The executor is private, so it is reached by reflection to run the delayed clean
            // without waiting.
            Field field = JobManager.class.getDeclaredField("executor");
            field.setAccessible(true);
            ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) field.get(jobs);
            for (Runnable task : executor.getQueue().toArray(new Runnable[0])) {
                // Only tasks delayed by more than a minute are taken, which leaves the 20 s sync
                // task queued. remove succeeding ensures each clean task runs once and not also on
                // schedule.
                if (((Delayed) task).getDelay(TimeUnit.MINUTES) > 1 && executor.remove(task)) {
                    task.run();
                }
            }
            // Milk is removed from the store entity, but the park keeps old jam although it is 40
            // days old.
            assertEquals("[cake SYNCED 8]", rows(SHOP));
            assertEquals("[bun roll SYNCED 11, old jam SYNCED 6]", rows(PARK));
        } finally {
            server.stop();
        }
    }

    /**
     * When id is present, both timestamps are set to now minus age in milliseconds, so a row can
     * be back-dated.
     */
    private static Map<String, Object> row(Long id, String title, long age) {
        Map<String, Object> row = new HashMap<>();
        row.put("store_id", "s9");
        row.put("title", title);
        if (id != null) {
            row.put("id", id);
            row.put("create_time", System.currentTimeMillis() - age);
            row.put("update_time", System.currentTimeMillis() - age);
        }
        return row;
    }

    /** Another device's rows saved at the gateway. */
    @SafeVarargs
    private final void push(String store, Map<String, Object>... rows) {
        // The rows are wrapped as an upward save for the orders table of the given store.
        gateway.saveUpwardData(server.url(), ENV, new UpwardDataSaveReq(store, Map.of("orders", List.of(rows))));
    }

    /** The gateway's rows of a store: title (id if deleted) and version. */
    private String cloud(String store) {
        DownwardDataQueryReq req = new DownwardDataQueryReq();
        req.setStoreName(store);
        // A limit of 1000 holds every cloud row this test reads back, since cloud(PARK) is only
        // called before the crumbs are pushed.
        req.setLimit(1000);
        req.setTableQueryCondition(new LinkedHashMap<>(Map.of("orders", new DownwardDataQueryConditionDTO())));
        return gateway.queryDownwardData(server.url(), ENV, req).get("orders").stream()
                .map(row -> (row.containsKey("__DELETE__") ? row.get("id") + " deleted" : row.get("title")) + " " + row.get("mds_history_version"))
                .sorted().collect(Collectors.toList()).toString();
    }

    /** The local rows of a store (but the crumbs): title, sync status, version. */
    private static String rows(String store) {
        return SyncFacadeServiceImpl.getInstance().select(store,
                "select title, mds_sync_status, mds_history_version from orders where title <> 'crumb' order by title").stream()
                .map(row -> row.get("title") + " " + row.get("mds_sync_status") + " " + row.get("mds_history_version"))
                .collect(Collectors.toList()).toString();
    }

    /**
     * Polls the condition every 100 ms and fails with 'timed out' after 60 s.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(100);
        }
    }
}
