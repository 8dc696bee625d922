/*
 * Exposes a set of record operations (create, update, delete, read by id and SQL queries) to
 * QuickJS scripts as functions on the global object. init registers each function through
 * JSApiExecuteTemplate.execute with a lambda, and clear removes the same fifteen names. Each
 * lambda checks its leading arguments and converts JS objects and arrays into Java maps and lists.
 * It then calls the DBWriteService or DBReadService singleton with the tenant code and store name
 * taken from the captured request. Most lambdas turn the service result into JSON and parse it
 * back into a JS value.
 */
package com.milelio.shad.engine.seadragon.api.base.model;

import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.ModelApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.integration.ability.base.mdrs.DBReadService;
import com.milelio.shad.engine.seadragon.integration.ability.base.mdrs.DBWriteService;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.CommonUtil;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.List;
import java.util.Map;

/**
 * 基础对象模型接口抽取
 */
public abstract class AbstractModelApi implements QuickJsApi {

    /**
     * Every registration captures the request given here, so later script calls use that request's
     * tenant code and store name. The context argument is not passed on to any registration.
     */
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        // 创建对象
        initCreate(mGlobal, request);
        // 批量创建对象
        initCreateMany(mGlobal, request);
        // 创建或更新对象
        initCreateOrUpdate(mGlobal, request);
        // 批量创建或更新对象
        initCreateOrUpdateMany(mGlobal, request);
        // 根据Id更新对象
        initUpdateById(mGlobal, request);
        // 根据SQL更新多个对象
        initUpdate(mGlobal, request);
        // 批量更新对象
        initUpdateMany(mGlobal, request);
        // 根据SQL删除多个对象
        initDeleteBySql(mGlobal, request);
        // 根据ID删除对象
        initDeleteById(mGlobal, request);
        // 批量ID删除对象
        initDeleteMany(mGlobal, request);
        // 根据Id获取对象
        initGetById(mGlobal, request);
        // 根据Id集合获取对象
        initGetByIds(mGlobal, request);
        // 根据SQL查询对象
        initSelect(mGlobal, request);
        // 根据SQL获取一个对象
        initSelectOne(mGlobal, request);
        // SQL分页查询
        initSelectPage(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        // These are the fifteen names registered by init; a function added to init has to be
        // listed here as well, or it stays on the global object after clear.
        ClearApiUtil.clearApi(mGlobal, ModelApiEnum.DO_CREATE.getName(), ModelApiEnum.DO_CREATE_MANY.getName(),
                ModelApiEnum.DO_CREATE_OR_UPDATE.getName(), ModelApiEnum.DO_CREATE_OR_UPDATE_MANY.getName(),
                ModelApiEnum.DO_UPDATE.getName(), ModelApiEnum.DO_UPDATE_BY_ID.getName(),
                ModelApiEnum.DO_UPDATE_MANY.getName(), ModelApiEnum.DO_DELETE_BY_ID.getName(),
                ModelApiEnum.DO_DELETE_BY_SQL.getName(), ModelApiEnum.DO_DELETE_MANY.getName(),
                ModelApiEnum.DO_GET_BY_ID.getName(), ModelApiEnum.DO_GET_BY_IDS.getName(),
                ModelApiEnum.DO_SELECT.getName(), ModelApiEnum.DO_SELECT_ONE.getName(),
                ModelApiEnum.DO_SELECT_PAGE.getName());
    }

    protected void initCreate(JSObject mGlobal, ModelFunctionRequest request) {
        // args[0] is the model name the script chose and goes to insert as a separate argument
        // after request.getStoreName(); args[1] is the record to insert.
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_CREATE.getName(), (jsContext, args) -> {
            // StoreName、data参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.MODEL_NAME_EMPTY);
            // Both checks run before the casts below, and the cast of args[1] to JSObject fails
            // with ClassCastException if the data argument is some other Java type.
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.MODEL_DATA_EMPTY);
            String storeName = (String)args[0];
            // The insert result is serialized with JsonUtil and parsed by the JS context, so the
            // script receives a plain JS value rather than a Java object.
            Map<String, Object> data = CommonUtil.toMapAndCollect((JSObject)args[1]);
            return jsContext.getContext().parse(JsonUtil.toJson(DBWriteService
                    .getInstance().insert(request.getTntInstCode(), request.getStoreName(), storeName, data)));
        }, request);
    }

    protected void initCreateMany(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_CREATE_MANY.getName(), (jsContext, args) -> {
            // StoreName、data参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.MODEL_NAME_EMPTY);
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.MODEL_DATA_EMPTY);
            String storeName = (String)args[0];
            // The data argument must be a JS array; each element is collected into its own map,
            // giving one map per record for insertBatch.
            List<Map<String, Object>> data = CommonUtil.toMapListAndCollect((JSArray)args[1]);
            String result = JsonUtil.toJson(DBWriteService.getInstance()
                    .insertBatch(request.getTntInstCode(), request.getStoreName(), storeName, data));
            // Unlike the neighbouring functions, this one hands the JSON string to parseJSON
            // instead of parse.
            return jsContext.getContext().parseJSON(result);
        }, request);
    }

    protected void initCreateOrUpdate(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_CREATE_OR_UPDATE.getName(), (jsContext, args) -> {
            // StoreName、data参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.MODEL_NAME_EMPTY);
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.MODEL_DATA_EMPTY);
            String storeName = (String)args[0];
            // Same argument shape as doCreate, but the map is passed to save instead of insert.
            Map<String, Object> data = CommonUtil.toMapAndCollect((JSObject)args[1]);
            return jsContext.getContext().parse(JsonUtil.toJson(DBWriteService
                    .getInstance().save(request.getTntInstCode(), request.getStoreName(), storeName, data)));
        }, request);
    }

    protected void initCreateOrUpdateMany(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_CREATE_OR_UPDATE_MANY.getName(), (jsContext, args) -> {
            // StoreName、data参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.MODEL_NAME_EMPTY);
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.MODEL_DATA_EMPTY);
            String storeName = (String)args[0];
            // Each array element becomes one map, and the whole list goes to saveBatch in a single
            // call.
            List<Map<String, Object>> data = CommonUtil.toMapListAndCollect((JSArray)args[1]);
            return jsContext.getContext().parse(JsonUtil.toJson(DBWriteService
                    .getInstance().saveBatch(request.getTntInstCode(), request.getStoreName(), storeName, data)));
        }, request);
    }

    protected void initUpdateById(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_UPDATE_BY_ID.getName(), (jsContext, args) -> {
            // StoreName、data参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.MODEL_NAME_EMPTY);
            // The second argument is the whole data map; update receives it unchanged together
            // with the model name, and no separate id argument is read here.
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.UPDATE_DATA_ID_EMPTY);
            String storeName = (String)args[0];
            Map<String, Object> data = CommonUtil.toMapAndCollect((JSObject)args[1]);
            boolean result = DBWriteService.getInstance()
                    .update(request.getTntInstCode(), request.getStoreName(), storeName, data);
            // The boolean from update is serialized to the JSON text true or false and parsed, so
            // the script gets a JS boolean.
            return jsContext.getContext().parse(JsonUtil.toJson(result));
        }, request);
    }

    protected void initUpdate(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_UPDATE.getName(), (jsContext, args) -> {
            // sql、params参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.SQL_EMPTY);
            String sql = (String)args[0];
            // Every argument after the SQL becomes a positional parameter; for example
            // doUpdate(sql, 5, [1, 2]) yields params {5, List[1, 2]}.
            Object[] params = argsToObject(args);
            // The Integer returned by updateSqlOnCount goes back to the script as a JSON number.
            Integer result = DBWriteService.getInstance()
                    .updateSqlOnCount(request.getTntInstCode(), request.getStoreName(), sql, params);
            return jsContext.getContext().parse(JsonUtil.toJson(result));
        }, request);
    }

    protected void initUpdateMany(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_UPDATE_MANY.getName(), (jsContext, args) -> {
            // storeName、data参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.MODEL_NAME_EMPTY);
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.MODEL_DATA_EMPTY);
            String storeName = (String)args[0];
            // Each array element becomes one map, and updateBatchOnCount receives the whole list
            // in one call.
            List<Map<String, Object>> data = CommonUtil.toMapListAndCollect((JSArray)args[1]);
            return jsContext.getContext().parse(JsonUtil.toJson(DBWriteService.getInstance()
                    .updateBatchOnCount(request.getTntInstCode(), request.getStoreName(), storeName, data)));
        }, request);
    }

    protected void initDeleteBySql(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_DELETE_BY_SQL.getName(), (jsContext, args) -> {
            // sql、params参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.SQL_EMPTY);
            String sql = (String)args[0];
            Object[] params = argsToObject(args);
            // The value from deleteSqlOnCount is returned directly, without the JSON round trip
            // the query functions use.
            return DBWriteService.getInstance()
                    .deleteSqlOnCount(request.getTntInstCode(), request.getStoreName(), sql, params);
        }, request);
    }

    protected void initDeleteById(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_DELETE_BY_ID.getName(), (jsContext, args) -> {
            // storeName、id参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.MODEL_NAME_EMPTY);
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.DELETE_DATA_ID_EMPTY);
            String storeName = (String)args[0];
            // The id is passed on as whatever Java value the wrapper produced for the JS argument;
            // it is not converted.
            Object id = args[1];
            return DBWriteService.getInstance()
                    .delete(request.getTntInstCode(), request.getStoreName(), storeName, id);
        }, request);
    }

    protected void initDeleteMany(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_DELETE_MANY.getName(), (jsContext, args) -> {
            // storeName、id参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.MODEL_NAME_EMPTY);
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.DELETE_DATA_ID_EMPTY);
            String storeName = (String)args[0];
            // The id array is collected into a list and the whole list goes to deleteBatchOnCount.
            List<Object> id = CommonUtil.toObjectListAndCollect((JSArray)args[1]);
            // longValue unboxes the count into a primitive long before it is returned to the
            // script.
            return DBWriteService.getInstance()
                    .deleteBatchOnCount(request.getTntInstCode(), request.getStoreName(), storeName, id).longValue();
        }, request);
    }

    protected void initGetById(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_GET_BY_ID.getName(), (jsContext, args) -> {
            // storeName、id参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.MODEL_NAME_EMPTY);
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.GET_DATA_ID_EMPTY);
            String storeName = (String)args[0];
            Object id = args[1];
            // The record found by id goes through JsonUtil and the JS parser, the same way as the
            // create results.
            return jsContext.getContext().parse(JsonUtil.toJson(DBReadService.getInstance()
                    .findById(request.getTntInstCode(), request.getStoreName(), storeName, id)));
        }, request);
    }

    protected void initGetByIds(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_GET_BY_IDS.getName(), (jsContext, args) -> {
            // storeName、id参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.MODEL_NAME_EMPTY);
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.GET_DATA_ID_EMPTY);
            String storeName = (String)args[0];
            // The id array becomes a list, and findByIds receives all ids in one call.
            List<Object> id = CommonUtil.toObjectListAndCollect((JSArray)args[1]);
            return jsContext.getContext().parse(JsonUtil.toJson(DBReadService.getInstance()
                    .findByIds(request.getTntInstCode(), request.getStoreName(), storeName, id)));
        }, request);
    }

    protected void initSelect(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_SELECT.getName(), (jsContext, args) -> {
            // sql、params参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.SQL_EMPTY);
            String sql = (String)args[0];
            Object[] params = argsToObject(args);
            // select receives the SQL and the converted parameters, and its result reaches the
            // script through the same JSON round trip.
            String result = JsonUtil.toJson(DBReadService.getInstance()
                    .select(request.getTntInstCode(), request.getStoreName(), sql, params));
            return jsContext.getContext().parse(result);
        }, request);
    }

    protected void initSelectOne(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_SELECT_ONE.getName(), (jsContext, args) -> {
            // sql、params参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.SQL_EMPTY);
            String sql = (String)args[0];
            Object[] params = argsToObject(args);
            // selectOne takes the same SQL and parameter shape as select.
            String result = JsonUtil.toJson(DBReadService.getInstance()
                    .selectOne(request.getTntInstCode(), request.getStoreName(), sql, params));
            return jsContext.getContext().parse(result);
        }, request);
    }

    protected void initSelectPage(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, ModelApiEnum.DO_SELECT_PAGE.getName(), (jsContext, args) -> {
            // sql、params参数验证
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.SQL_EMPTY);
            String sql = (String)args[0];
            // pageNo and pageSize are not validated; they must arrive as Integer values or null,
            // otherwise the cast throws.
            Integer pageNo = (Integer)args[1];
            Integer pageSize = (Integer)args[2];
            Object[] params = null;
            // Parameters start after sql, pageNo and pageSize. For example doSelectPage(sql, 2,
            // 10, 'x', {a: 1}) gives params {"x", Map{a=1}}, and with exactly three arguments
            // params stays null.
            if (args.length > 3) {
                params = new Object[args.length - 3];
                for (int i = 3; i < args.length; i++) {
                    Object value = args[i];
                    // Arrays are checked before plain objects, so an array becomes a List rather
                    // than a Map.
                    if (value instanceof JSArray) {
                        value = CommonUtil.toObjectListAndCollect((JSArray)value);
                    }
                    else if (value instanceof JSObject) {
                        value = CommonUtil.toMapAndCollect((JSObject)value);
                    }
                    params[i - 3] = value;
                }
            }
            // selectPage receives the page number and size unchanged, and its result comes back
            // through the JSON round trip.
            String result = JsonUtil.toJson(DBReadService.getInstance()
                    .selectPage(request.getTntInstCode(), request.getStoreName(), sql, pageNo, pageSize, params));
            return jsContext.getContext().parse(result);
        }, request);
    }

    /**
     * 将args转换为Object
     */
    private Object[] argsToObject(Object[] args) {
        // When only the SQL is passed, params stays null rather than an empty array, and that null
        // is what the service calls receive.
        Object[] params = null;
        if (args.length > 1) {
            params = new Object[args.length - 1];
            // Index 0 holds the SQL and is skipped, so argument i lands at params[i - 1]; three
            // arguments give a two-element array.
            for (int i = 1; i < args.length; i++) {
                Object value = args[i];
                // JSArray is checked before JSObject, so an array becomes a List of values and any
                // other object becomes a Map; all other values, such as strings and numbers, pass
                // through unchanged.
                if (value instanceof JSArray) {
                    value = CommonUtil.toObjectListAndCollect((JSArray)value);
                }
                else if (value instanceof JSObject) {
                    value = CommonUtil.toMapAndCollect((JSObject)value);
                }
                params[i - 1] = value;
            }
        }
        return params;
    }
}
