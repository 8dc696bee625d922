/*
 * Exposes database reads and writes, sequence numbers and transaction control to scripts in a
 * QuickJS engine, each as a named function on the global object. Every function is a lambda that
 * captures the request passed to init, so each call goes to that request's tenant code and store
 * name. Lookups and writes are serialized to JSON and parsed again in the script's own context, so
 * scripts get plain JS values. Deletes, sequences and transaction starts return the service's
 * value without that round trip. clear removes by name every function that init registers.
 */
package com.milelio.shad.engine.seadragon.api.base.model.beta;

import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.base.crypto.v1.CryptoApiV1;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;
import com.milelio.shad.engine.seadragon.integration.ability.base.mdrs.DBReadService;
import com.milelio.shad.engine.seadragon.integration.ability.base.mdrs.DBWriteService;
import com.milelio.shad.engine.seadragon.integration.ability.base.mdrs.TransactionService;
import com.milelio.shad.engine.seadragon.integration.ability.base.mdrs.sequence.SqlLiteSequenceService;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.CommonUtil;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Registers this API with the model group for the engine version given here.
 */
@QuickJsApiComponent(desc = "model api beta", group = "model", version = JsEngineVersionEnum.BEAT)
public class ModelApi implements QuickJsApi {

    /**
     * Shared instance for getInstance, null until the first call creates it.
     */
    private static CryptoApiV1 instance;

    /**
     * Creates the shared instance on first use with double-checked locking on the CryptoApiV1
     * class object, then returns the same object on every later call.
     */
    public static CryptoApiV1 getInstance() {
        if (instance == null) {
            synchronized (CryptoApiV1.class) {
                // This second check stops a thread that waited on the lock from creating another
                // instance after the first thread has already set one.
                if (null == instance) {
                    instance = new CryptoApiV1();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        // Each call binds one global function name. A later call with the same name would use the
        // same template, so the names here must stay distinct.
        initSelect(mGlobal, request);
        initSelectOne(mGlobal, request);
        initFindById(mGlobal, request);
        initFindByIds(mGlobal, request);
        initFindByField(mGlobal, request);
        initFindByFields(mGlobal, request);
        initInsert(mGlobal, request);
        initInsertBatch(mGlobal, request);
        initSave(mGlobal, request);
        initSaveByIndexName(mGlobal, request);
        initSaveBatch(mGlobal, request);
        initSaveBatchByIndexName(mGlobal, request);
        initUpdate(mGlobal, request);
        initUpdateBatch(mGlobal, request);
        initDel(mGlobal, request);
        initDelBatch(mGlobal, request);
        initSeqNext(mGlobal, request);
        initBizSeqNext(mGlobal, request);
        initStartTransaction(mGlobal, request);
        initCommitTransaction(mGlobal, request);
        initRollbackTransaction(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        // These names must match the strings used in the init methods; a function added to init
        // but not listed here would stay on the global after clear.
        ClearApiUtil.clearApi(mGlobal, "doSelect", "doSelectOne", "doFindById", "doFindByIds", "doFindByField", "doFindByFields", "doInsert", "doInsertBatch", "doSave", "doSaveByIndexName", "doSaveBatch", "doSaveBatchByIndexName", "doUpdate", "doUpdateBatch", "doDel", "doDelBatch", "doSeqNext", "doBizSeqNext", "doStartTransaction", "doCommitTransaction", "doRollbackTransaction");
    }

    private void initSelect(JSObject mGlobal, ModelFunctionRequest request) {
        // Script call form is doSelect(sql, ...params), with the trailing arguments bound in
        // order.
        JSApiExecuteTemplate.execute(mGlobal, "doSelect", (thisObj, args) -> {
            String sql = (String) args[0];
            Object[] params;
            if (args.length > 1) {
                params = new Object[args.length - 1];

                for (int i = 1; i < args.length; ++i) {
                    Object v = args[i];

                    // A JS array argument is turned into a Java list, so doSelect(sql, 5, [1, 2])
                    // gives params {5, [1, 2]} with two entries, not three.
                    if (v instanceof JSArray) {
                        v = CommonUtil.toObjectList((JSArray) v);
                    }

                    params[i - 1] = v;
                }
            } else {
                // A call with only the SQL passes null rather than an empty array.
                params = null;
            }
            // The rows go through JSON text and are parsed back in the script's context, so the
            // script never holds the Java result objects.
            String json = JsonUtil.toJson(DBReadService.getInstance().select(request.getTntInstCode(), request.getStoreName(), sql,
                    params));
            return thisObj.getContext().parse(json);
        }, request);
    }

    private void initSelectOne(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doSelectOne", (thisObj, args) -> {
            String sql = (String) args[0];
            // As in doSelect, array arguments become Java lists before being bound, so a JSArray
            // reaches selectOne as one list value.
            Object[] params = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : null;
            for (int i = 0; params != null && i < params.length; ++i) {
                if (params[i] instanceof JSArray) {
                    params[i] = CommonUtil.toObjectList((JSArray) params[i]);
                }
            }
            return thisObj.getContext().parse(JsonUtil.toJson(DBReadService.getInstance().selectOne(request.getTntInstCode(),
                    request.getStoreName(), sql, params)));
        }, request);
    }

    private void initFindById(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doFindById", (thisObj, args) -> {
            // doFindById(key, id): the id is passed through as whatever type the engine produced,
            // with no conversion.
            String key = (String) args[0];
            Object id = args[1];
            return thisObj.getContext().parse(JsonUtil.toJson(DBReadService.getInstance().findById(request.getTntInstCode(),
                    request.getStoreName(), key, id)));
        }, request);
    }

    private void initFindByIds(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doFindByIds", (thisObj, args) -> {
            String key = (String) args[0];
            // doFindByIds(key, ids, offset, limit): the second argument must be a JS array, or the
            // cast throws ClassCastException.
            List<Object> ids = CommonUtil.toObjectList((JSArray) args[1]);
            Integer offset = (Integer) args[2];
            // The limit is unboxed and widened to Long for the service, so a null limit throws
            // NullPointerException here, while offset stays an Integer.
            Long limit = Long.valueOf((Integer) args[3]);
            return thisObj.getContext().parse(JsonUtil.toJson(DBReadService.getInstance().findByIds(request.getTntInstCode(),
                    request.getStoreName(), key, ids, offset, limit)));
        }, request);
    }

    private void initFindByField(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doFindByField", (thisObj, args) -> {
            String key = (String) args[0];
            String fieldName = (String) args[1];
            // A single value is passed unconverted here, whereas doFindByFields turns its JS array
            // of values into a list.
            Object fieldValue = args[2];
            Integer offset = (Integer) args[3];
            Long limit = Long.valueOf((Integer) args[4]);
            return thisObj.getContext().parse(JsonUtil.toJson(DBReadService.getInstance().findByField(request.getTntInstCode(),
                    request.getStoreName(), key, fieldName, fieldValue, offset, limit)));
        }, request);
    }

    private void initFindByFields(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doFindByFields", (thisObj, args) -> {
            String key = (String) args[0];
            String fieldName = (String) args[1];
            // doFindByFields(key, fieldName, values, offset, limit) takes several values for one
            // field, in the same argument order as doFindByField.
            List<Object> fieldValues = CommonUtil.toObjectList((JSArray) args[2]);
            Integer offset = (Integer) args[3];
            Long limit = Long.valueOf((Integer) args[4]);
            return thisObj.getContext().parse(JsonUtil.toJson(DBReadService.getInstance().findByFields(request.getTntInstCode(),
                    request.getStoreName(), key, fieldName, fieldValues, offset, limit)));
        }, request);
    }

    private void initInsert(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doInsert", (thisObj, args) -> {
            String key = (String) args[0];
            // doInsert(key, record): the JS object is converted to a Java map before it is
            // written.
            Map<String, Object> map = CommonUtil.toMap((JSObject) args[1]);
            return thisObj.getContext().parse(JsonUtil.toJson(DBWriteService.getInstance().insert(request.getTntInstCode(),
                    request.getStoreName(), key, map)));
        }, request);
    }

    private void initInsertBatch(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doInsertBatch", (thisObj, args) -> {
            String key = (String) args[0];
            // doInsertBatch(key, records): each element of the JS array becomes one map in the
            // list.
            List<Map<String, Object>> list = CommonUtil.toMapList((JSArray) args[1]);
            return thisObj.getContext().parse(JsonUtil.toJson(DBWriteService.getInstance().insertBatch(request.getTntInstCode(),
                    request.getStoreName(), key, list)));
        }, request);
    }

    private void initSave(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doSave", (thisObj, args) -> {
            String key = (String) args[0];
            // doSave(key, record) takes the same arguments as doInsert but calls the service's
            // save.
            Map<String, Object> map = CommonUtil.toMap((JSObject) args[1]);
            return thisObj.getContext().parse(JsonUtil.toJson(DBWriteService.getInstance().save(request.getTntInstCode(),
                    request.getStoreName(), key, map)));
        }, request);
    }

    private void initSaveByIndexName(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doSaveByIndexName", (thisObj, args) -> {
            String key = (String) args[0];
            Map<String, Object> data = CommonUtil.toMap((JSObject) args[1]);
            // The index name is the third argument, after the record.
            String indexName = (String) args[2];
            return thisObj.getContext().parse(JsonUtil.toJson(DBWriteService.getInstance().saveByIndexName(request.getTntInstCode(),
                    request.getStoreName(), key, data, indexName)));

        }, request);
    }

    private void initSaveBatch(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doSaveBatch", (thisObj, args) -> {
            String key = (String) args[0];
            // doSaveBatch(key, records) converts the array exactly as doInsertBatch does.
            List<Map<String, Object>> list = CommonUtil.toMapList((JSArray) args[1]);
            return thisObj.getContext().parse(JsonUtil.toJson(DBWriteService.getInstance().saveBatch(request.getTntInstCode(),
                    request.getStoreName(), key, list)));
        }, request);
    }

    private void initSaveBatchByIndexName(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doSaveBatchByIndexName", (thisObj, args) -> {
            String key = (String) args[0];
            // doSaveBatchByIndexName(key, records, indexName) applies one index name to the whole
            // batch.
            List<Map<String, Object>> list = CommonUtil.toMapList((JSArray) args[1]);
            String indexName = (String) args[2];
            return thisObj.getContext().parse(JsonUtil.toJson(DBWriteService.getInstance().saveBatchByIndexName(request.getTntInstCode(),
                    request.getStoreName(), key, list, indexName)));
        }, request);
    }

    private void initUpdate(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doUpdate", (thisObj, args) -> {
            String key = (String) args[0];
            // doUpdate(key, record) passes only the converted map, so whatever identifies the row
            // must be inside the record.
            Map<String, Object> map = CommonUtil.toMap((JSObject) args[1]);
            return thisObj.getContext().parse(JsonUtil.toJson(DBWriteService.getInstance().update(request.getTntInstCode(),
                    request.getStoreName(), key, map)));
        }, request);
    }

    private void initUpdateBatch(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doUpdateBatch", (thisObj, args) -> {
            String key = (String) args[0];
            // doUpdateBatch(key, records) converts the array into a list of maps as in the other
            // batch writes.
            List<Map<String, Object>> list = CommonUtil.toMapList((JSArray) args[1]);
            return thisObj.getContext().parse(JsonUtil.toJson(DBWriteService.getInstance().updateBatch(request.getTntInstCode(),
                    request.getStoreName(), key, list)));
        }, request);
    }

    private void initDel(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doDel", (thisObj, args) -> {
            String key = (String) args[0];
            Object id = args[1];
            // The delete result goes back to the script unchanged, without the JSON round trip the
            // reads and writes use.
            return DBWriteService.getInstance().delete(request.getTntInstCode(), request.getStoreName(), key, id);
        }, request);
    }

    private void initDelBatch(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doDelBatch", (thisObj, args) -> {
            String key = (String) args[0];
            // doDelBatch(key, ids): the ids arrive as a JS array and become a Java list.
            List<Object> ids = CommonUtil.toObjectList((JSArray) args[1]);
            return DBWriteService.getInstance().deleteBatch(request.getTntInstCode(), request.getStoreName(), key, ids);
        }, request);
    }

    private void initSeqNext(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doSeqNext", (thisObj, args) -> {
            String key = (String) args[0];
            // Unlike the database calls, the sequence service also gets the request's env along
            // with tenant and store.
            return SqlLiteSequenceService.getInstance().nextSeq(request.getTntInstCode(), request.getStoreName(), key,
                    request.getEnv());
        }, request);
    }

    private void initBizSeqNext(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doBizSeqNext", (thisObj, args) -> {
            // doBizSeqNext(bizCode, count): both must arrive as Integer values, or the casts throw
            // ClassCastException.
            Integer bizCode = (Integer) args[0];
            Integer count = (Integer) args[1];
            return SqlLiteSequenceService.getInstance().bizNextSeq(request.getTntInstCode(), request.getStoreName(), bizCode,
                    count, request.getEnv());
        }, request);
    }

    private void initStartTransaction(JSObject mGlobal, ModelFunctionRequest request) {
        // Takes no arguments and returns the service's value directly to the script.
        JSApiExecuteTemplate.execute(mGlobal, "doStartTransaction", (thisObj, args) -> TransactionService.getInstance().startTransaction(), request);
    }

    private void initCommitTransaction(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doCommitTransaction", (thisObj, args) -> {
            // The transaction id must be a string, passed as the only argument.
            String transactionId = (String) args[0];
            TransactionService.getInstance().commitTransaction(transactionId);
            // The fixed string is returned only after commitTransaction has returned without
            // throwing.
            return "success";
        }, request);
    }

    private void initRollbackTransaction(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, "doRollbackTransaction", (thisObj, args) -> {
            String transactionId = (String) args[0];
            TransactionService.getInstance().rollbackTransaction(transactionId);
            // The fixed string is returned only after rollbackTransaction has returned without
            // throwing, matching the commit function.
            return "success";
        }, request);
    }

}
