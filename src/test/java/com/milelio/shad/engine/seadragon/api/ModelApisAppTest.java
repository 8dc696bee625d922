/*
 * Runs one JavaScript model function through the engine pool and checks each max.dao call against
 * the published orders table. startPool readies the database, saves the sample package's first
 * model under the key t1_shop, seeds the id generator and starts a one-engine pool with the given
 * script, in that order. call sends a request to that pool and fails the test on any engine
 * exception. The single test runs crud and then two transaction functions on the same pool, so
 * their rows build on one another.
 */
package com.milelio.shad.engine.seadragon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.manage.IdManage;
import com.milelio.shad.engine.mdrs.manage.MetaDataFacadeService;
import com.milelio.shad.engine.mdrs.manage.ModelManage;
import com.milelio.shad.engine.seadragon.engine.EnginePoolAppTest;
import com.milelio.shad.engine.seadragon.engine.JsFunctionExecuteResult;
import com.milelio.shad.engine.seadragon.engine.QuickJsEnginePool;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A model function's max.dao calls (api/v1/daoApi.js, ModelApiV1, DBRead/WriteService) on the
 * published SQLite table of the sample package, in the engine pool as ModelShadApplication sets it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelApisAppTest {

    /**
     * Each step in crud uses ids from earlier steps. a is created as "it's" and later renamed 'a';
     * m holds b and c, later renamed b2 and c2; n and cm[1] ('d') are the only s2 rows. That gives
     * updateBySql 2 rows, the page of s1 rows a, b2, c2 a total of 3 with c2 on page 2 of size 2,
     * deleteBySql 1 row after n is gone, and only 'a' left. In tx, only the committed row and the
     * row in the still-open transaction are visible to its own final select.
     */
    static final String JS = String.join("\n",
            "var titles = rows => rows.map(r => r.title).join();",
            "max.biz.crud = function () {",
            "  var d = max.dao, o = {};",
            "  var a = d.create('orders', {store_id: 's1', title: \"it's\", amount: 2.5});",
            "  o.values = [d.select('select title from orders where title = ?', \"it's\").length,",
            "      d.select('select title from orders where title = ?', \"x' or '1'='1\").length];",
            "  var m = d.createMany('orders', [{store_id: 's1', title: 'b'}, {store_id: 's1', title: 'c'}]);",
            "  d.createOrUpdate('orders', {id: a.id, store_id: 's1', title: 'a'});",
            "  var n = d.createOrUpdate('orders', {store_id: 's2', title: 'n'});",
            "  var cm = d.createOrUpdateMany('orders', [{id: m[0].id, store_id: 's1', title: 'b2'}, {store_id: 's2', title: 'd'}]);",
            "  o.updated = [d.updateById('orders', {id: m[1].id, title: 'c2'}),",
            "      d.updateBySql('update orders set amount = ? where store_id = ?', 9, 's2'),",
            "      d.updateMany('orders', [{id: a.id, amount: 1}, {id: m[0].id, amount: 1}])];",
            "  o.get = d.getById('orders', a.id).title + d.getById('orders', a.id).amount;",
            "  o.list = titles(d.listByIds('orders', [a.id, m[1].id]));",
            "  var one = d.selectOne('select title, amount from orders where id = ?', cm[1].id);",
            "  o.one = one.title + one.amount;",
            "  var p = d.selectPage('select title from orders where store_id = ? order by id', 2, 2, 's1');",
            "  o.page = p.total + ':' + titles(p.list);",
            "  o.in = titles(d.select('select title from orders where id in ? order by id', [a.id, m[0].id]));",
            "  o.deleted = [d.deleteById('orders', n.id), d.deleteByIds('orders', [m[0].id, m[1].id]),",
            "      d.deleteBySql('delete from orders where store_id = ?', 's2')];",
            "  o.left = titles(d.select('select title from orders'));",
            "  return o;",
            "};",
            "max.biz.tx = function () {",
            "  var t = max.dao.startTransaction();",
            "  max.dao.create('orders', {store_id: 'tx', title: 'rolled back'});",
            "  max.dao.rollbackTransaction(t);",
            "  t = max.dao.startTransaction();",
            "  max.dao.create('orders', {store_id: 'tx', title: 'committed'});",
            "  max.dao.commitTransaction(t);",
            "  max.dao.startTransaction();",
            "  max.dao.create('orders', {store_id: 'tx', title: 'left open'});",
            "  return titles(max.dao.select('select title from orders where store_id = ?', 'tx'));",
            "};",
            "max.biz.txAfter = function () {",
            "  return titles(max.dao.select('select title from orders where store_id = ?', 'tx'));",
            "};");

    /**
     * Must run before any call: the model table has to exist and the pool has to be up before
     * executeFunction finds a tenant t1, store shop pool.
     */
    static void startPool(String js) throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication(), "sandbox");
        MetaDataFacadeService.getInstance();
        // Only the first model in the package's model.json is saved; the JS uses only its orders
        // table.
        ModelDo model = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/localserver/shad-package/dist/model/model.json"))),
                ModelDo.class).get(0);
        // The key joins tenant code and store name with an underscore, the same t1_shop pair the
        // pool and requests use.
        ModelManage.getInstance().saveModel(model, "t1_shop");
        // as ModelShadApplication.initJsEnginePool: the terminal's worker id and identifier seed the ids and the engines
        IdManage.getInstance().init(5, 3);
        // Worker id 5 and identifier 3 repeat the IdManage.init values, so the engine and the Java
        // side derive ids from the same seed.
        EnginePoolAppTest.initPool("t1", "shop", js, 5, 3);
        Thread.sleep(1000); // ids are given from the second after the engine's start
    }

    /**
     * One shared request context serves every call in this class; calls reuse it rather than
     * building a new one.
     */
    static final ModelFunctionRequestContext CONTEXT = new ModelFunctionRequestContext();

    /**
     * Fills the request with tenant t1, store shop, SANDBOX env and sandbox app env, the same keys
     * the pool was started with, then returns the function's raw result.
     */
    static Object call(String function, Object... params) {
        ModelFunctionRequest request = new ModelFunctionRequest();
        request.setTntInstCode("t1");
        request.setStoreName("shop");
        request.setEnv("SANDBOX");
        request.setAppEnv("sandbox");
        request.setFunctionName(function);
        request.setParams(params);
        JsFunctionExecuteResult result = QuickJsEnginePool.getInstance().executeFunction("t1", "shop", "sandbox",
                request, CONTEXT, "");
        // The exception's string form is the failure message, so a script error shows its text,
        // not just "expected null".
        assertNull(String.valueOf(result.getException()), result.getException());
        return result.getResult();
    }

    @Test
    public void daoCallsWriteReadAndKeepOnlyCommittedWork() throws Exception {
        startPool(JS);
        // a quoted value is bound as a value: found as itself, no injection
        assertEquals("{\"values\":[1,0],\"updated\":[true,2,2],\"get\":\"a1\",\"list\":\"a,c2\",\"one\":\"d9\","
                + "\"page\":\"3:c2\",\"in\":\"a,b2\",\"deleted\":[true,2,1],\"left\":\"a\"}", JSON.toJSONString(call("crud")));
        // tx leaves its last transaction open, so this result includes 'left open'; the
        // rolled-back row never appears.
        assertEquals("committed,left open", call("tx"));
        // the transaction the function left open is rolled back when the call ends
        assertEquals("committed", call("txAfter"));
    }
}
