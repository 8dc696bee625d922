/*
 * Publishes the sample model three times to a sandbox database and checks the table after each.
 * The first publish creates t1_shop_orders with the model's fields and the sync columns, two more
 * tables named with the t1_shop_orders_ prefix and one index on store_id. A new field is then
 * added in place with the row kept, and a changed field type leaves the table empty. sampleModel
 * parses a fresh copy each time, so one change does not carry into the next publish.
 */
package com.milelio.shad.engine.mdrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.milelio.shad.engine.mdrs.core.meta.dm.Field;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.manage.MetaDataFacadeService;
import com.milelio.shad.engine.mdrs.manage.ModelManage;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelPublishTest {

    static ModelDo sampleModel() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/localserver/shad-package/dist/model/model.json")));
        return JSON.parseArray(json, ModelDo.class).get(0);
    }

    static List<String> columns(String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance().rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(1));
            }
        }
        return names;
    }

    @Test
    public void publishCreatesTablesThenAddsFieldsInPlaceAndRecreatesOnTypeChange() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication(), "sandbox");
        // as ModelShadApplication.publishModelAndService: the store check creates the meta tables first
        MetaDataFacadeService.getInstance();
        ModelManage.getInstance().saveModel(sampleModel(), "t1_shop");
        List<String> cols = columns("t1_shop_orders");
        assertTrue(cols.containsAll(List.of("id", "store_id", "title", "amount", "mds_sync_status", "mds_history_version")));
        assertEquals(2, count("select count(*) from sqlite_master where type='table' and name like 't1_shop_orders_%'"));
        assertEquals(1, count("select count(*) from sqlite_master where type='index' and sql like '%store_id%'"));
        // Leaves exactly one known row, so the next two publishes show whether the data survives.
        DatabaseHelper.getInstance().execSQL("delete from t1_shop_orders");
        DatabaseHelper.getInstance().execSQL("insert into t1_shop_orders(id, store_id, title, create_time, update_time) values (1, 's1', 'a', 0, 0)");

        ModelDo added = sampleModel();
        // The new field has its own fieldId; publishing it adds the column while the row count
        // stays at 1.
        added.getField().getProperties().put("remark", new Field("DM_STRING"));
        added.getField().getProperties().get("remark").setFieldId("orders-remark");
        ModelManage.getInstance().saveModel(added, "t1_shop");
        assertTrue(columns("t1_shop_orders").contains("remark"));
        assertEquals(1, count("select count(*) from t1_shop_orders"));

        ModelDo changed = sampleModel();
        // Changing title's type recreates the table, so the row is gone afterwards.
        changed.getField().getProperties().get("title").setType("DM_TEXT");
        ModelManage.getInstance().saveModel(changed, "t1_shop");
        assertEquals(0, count("select count(*) from t1_shop_orders"));
    }

    static int count(String sql) {
        // Reads the first column of the first row; count(*) always returns exactly one row.
        try (Cursor c = DatabaseHelper.getInstance().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
