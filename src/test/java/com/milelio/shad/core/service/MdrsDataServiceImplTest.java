/*
 * Drives MdrsDataServiceImpl on the orders table of the sample package's model, in the sandbox
 * environment, after setting up the database helper, metadata service, model and id generator by
 * hand. The first test runs inserts, updates, deletes and transactions and checks the rows and
 * their mds_sync_status. It then checks the last-version store, the delete history, the cleanup of
 * old synced rows and a batch save keyed by a two-field unique index. Each step relies on the rows
 * the step before leaves. The second test checks that JacksonUtil reads an epoch-millisecond
 * number as a timestamp and rejects text it can't parse.
 */
package com.milelio.shad.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelIndex;
import com.milelio.shad.engine.mdrs.core.meta.dm.StoreDo;
import com.milelio.shad.engine.mdrs.facade.impl.WriteFacadeServiceImpl;
import com.milelio.shad.engine.mdrs.manage.IdManage;
import com.milelio.shad.engine.mdrs.manage.IndexManage;
import com.milelio.shad.engine.mdrs.manage.MetaDataFacadeService;
import com.milelio.shad.engine.mdrs.manage.ModelManage;
import com.milelio.shad.engine.mdrs.util.JacksonUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The data port that the sync jobs (com.sunmi.max.mudskipper) call, on the sample package's table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MdrsDataServiceImplTest {

    /**
     * Database and environment names passed to every port call.
     */
    static final String DB = "t1_shop", ENV = "sandbox";
    final MdrsDataServiceImpl port = new MdrsDataServiceImpl();

    /**
     * Copies into a HashMap and ArrayList so both the row and the list are mutable, which Map.of
     * and List.of alone are not; create_time and update_time both get the given time.
     */
    static List<Map<String, Object>> rows(long id, String title, long time) {
        return new ArrayList<>(List.of(new HashMap<>(Map.of("id", id, "store_id", "s9", "title", title, "create_time", time, "update_time", time))));
    }

    /**
     * Only ids below 100 are listed, which covers every id this test gives by hand; each row
     * prints as "id title status", ordered by id and joined by commas.
     */
    String rows() {
        return port.select(DB, ENV, "select id, title, mds_sync_status from orders where id < ? order by id", 100).stream()
                .map(row -> row.get("id") + " " + row.get("title") + " " + row.get("mds_sync_status")).collect(Collectors.joining(", "));
    }

    @Test
    public void syncJobsReadWriteVersionAndCleanTheLocalTables() throws Exception {
        // Sets up the engine's parts without the app: the sandbox database, the metadata service,
        // then the first model in the package's model.json saved under the t1_shop name.
        DatabaseHelper.init(RuntimeEnvironment.getApplication(), "sandbox");
        // Called only to create the singleton; the returned instance is dropped.
        MetaDataFacadeService.getInstance();
        ModelManage.getInstance().saveModel(JSON.parseArray(new String(Files.readAllBytes(Paths.get(
                "stubs/localserver/shad-package/dist/model/model.json"))), ModelDo.class).get(0), DB);
        IdManage.getInstance().init(1, 1);
        Thread.sleep(1000); // ids are given from the second after the engine's start
        // pulled rows keep their ids and times and are SYNCED; an update is SYNCED unless it names its status
        port.insertBatch(DB, ENV, "orders", rows(1, "a", 1000));
        port.insertBatch(DB, ENV, "orders", rows(2, "b", 2000));
        port.insertBatch(DB, ENV, "orders", rows(3, "c", 3000));
        // Naming mds_sync_status keeps PENDING here, but the next update leaves it out, so row 1
        // ends as "1 x SYNCED".
        assertEquals(1, port.update(DB, ENV, "orders", new HashMap<>(Map.of("title", "a2", "mds_sync_status", "PENDING")), "id=?", 1));
        // Matches rows 1 and 3, hence the count of 2; row 3 is deleted next, so only row 1 shows
        // the x.
        assertEquals(2, port.update(DB, ENV, "orders", new HashMap<>(Map.of("title", "x")), "id in (?,?)", 1, 3));
        assertEquals(1, port.update(DB, ENV, "orders", new HashMap<>(Map.of("mds_sync_status", "PENDING")), "id=?", 2));
        assertEquals(1, port.deleteByIds(DB, ENV, "orders", List.of(3L)));
        // Row 4, inserted inside the rolled-back transaction, is absent from the final list, while
        // row 5, inserted inside the committed one, is present.
        String transaction = port.startTransaction(DB, ENV);
        port.insertBatch(DB, ENV, "orders", rows(4, "rolled back", 4000));
        port.rollbackTransaction(DB, ENV, transaction);
        transaction = port.startTransaction(DB, ENV);
        port.insertBatch(DB, ENV, "orders", rows(5, "committed", 5000));
        port.commitTransaction(DB, ENV, transaction);
        // Trace: row 1 is a, then a2 PENDING, then x SYNCED; row 2 is b, then PENDING by name; row
        // 3 is deleted; row 4 is rolled back; row 5 stays SYNCED.
        assertEquals("1 x SYNCED, 2 b PENDING, 5 committed SYNCED", rows());

        // the last pulled version per model and sharding value: none yet, then put and replaced
        assertEquals(0L, (long) port.queryLastVersion(DB, ENV, "orders", "s9"));
        // Two writes for the same model and sharding value: the second replaces the first, so 9 is
        // read back, and the empty sharding value, never written, reads as 0.
        port.updateLastVersion(DB, ENV, "orders", "s9", 7L);
        port.updateLastVersion(DB, ENV, "orders", "s9", 9L);
        assertEquals(9L, (long) port.queryLastVersion(DB, ENV, "orders", "s9"));
        assertEquals(0L, (long) port.queryLastVersion(DB, ENV, "orders", ""));

        // a row deleted by a model function waits in the history for the upward job of its sharding value
        Object deleted = WriteFacadeServiceImpl.getInstance().insert(DB, "orders", new HashMap<>(Map.of("store_id", "s9", "title", "f"))).get("id");
        // Deleting through the write facade leaves a PENDING history entry whose
        // mds_history_origin is the deleted id, tagged with sharding value s9.
        WriteFacadeServiceImpl.getInstance().delete(DB, "orders", deleted);
        String pending = "select mds_history_origin from orders where mds_sync_status=? and mds_history_sharding_val=?";
        assertEquals("[{\"mds_history_origin\":\"" + deleted + "\"}]", JSON.toJSONString(port.selectHistory(DB, ENV, pending, "PENDING", "s9")));
        // An update with an empty field map still counts the one matching entry and moves it out
        // of PENDING, as the empty select after it shows.
        assertEquals(1, port.updateHistory(DB, ENV, "orders", new HashMap<>(), "mds_history_origin in (?) and mds_sync_status=?", deleted, "PENDING"));
        assertEquals(0, port.selectHistory(DB, ENV, pending, "PENDING", "s9").size());

        // local data older than the time goes once synced: row 1 (1000), not the pending row 2 nor row 5 (5000)
        assertEquals(1, port.deleteLocalData(DB, ENV, "orders", 4500));
        assertEquals("2 b PENDING, 5 committed SYNCED", rows());

        // a batch saved by a two-field unique index updates only the row equal on both fields: ("1", "23") is a new row, not ("12", "3")
        IndexManage.getInstance().create("t1_shop_orders", JSON.parseObject("{name:'uniq',type:'UNIQUE',fields:[{name:'store_id'},{name:'title'}]}", ModelIndex.class));
        // Row ("12", "3") exists before the batch, so the equal batch entry updates it; ("1",
        // "23") reads as "123" when joined, like ("12", "3"), yet is inserted as a new row.
        WriteFacadeServiceImpl.getInstance().insert(DB, "orders", new HashMap<>(Map.of("store_id", "12", "title", "3")));
        WriteFacadeServiceImpl.getInstance().saveBatchByIndexName(DB, "orders", List.of(new HashMap<>(Map.of("store_id", "12", "title", "3")),
                new HashMap<>(Map.of("store_id", "1", "title", "23"))), "t1_shop_orders_uniq");
        // Two rows and no third prove no duplicate was made; ordered by store_id as text, "1"
        // comes before "12".
        assertEquals("[{\"store_id\":\"1\",\"title\":\"23\"},{\"store_id\":\"12\",\"title\":\"3\"}]", JSON.toJSONString(
                port.select(DB, ENV, "select store_id, title from orders where store_id in (?, ?) order by store_id", "1", "12")));
    }

    @Test
    public void timestampsAreReadAsEpochNumbersTooAndUnreadableOnesFail() throws Exception {
        // 1700000000000 as a JSON number becomes a Date of that many milliseconds; "soon" can't be
        // parsed and surfaces as IOException.
        assertEquals(1700000000000L, JacksonUtil.fromJson("{\"createTime\":1700000000000}", StoreDo.class).getCreateTime().getTime());
        assertThrows(IOException.class, () -> JacksonUtil.fromJson("{\"createTime\":\"soon\"}", StoreDo.class));
    }
}
