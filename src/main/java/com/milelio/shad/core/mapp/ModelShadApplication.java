/*
 * Hosts one deployed project's JavaScript logic on top of a QuickJS engine pool. init copies the
 * config into fields, publishes model and model-relation metadata read from the deploy directory,
 * loads the JS sources and builds the pool, returning its compiled byte codes. recover rebuilds
 * the pool from such byte codes and skips publishing and source loading. doFunctionInvoke then
 * runs a named function in the pool under the instance's tenant, store and dbEnv, and turns every
 * exception into a failed Result. Either init or recover must run first, because the pool and the
 * environment fields are set only there.
 */
package com.milelio.shad.core.mapp;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Charsets;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.common.exp.ShadErrorEnum;
import com.milelio.shad.common.exp.ShadException;
import com.milelio.shad.common.util.FileUtils;
import com.milelio.shad.common.util.ModelUtils;
import com.milelio.shad.core.engine.ShadApplication;
import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelRelationDo;
import com.milelio.shad.engine.mdrs.core.meta.dm.StoreDo;
import com.milelio.shad.engine.mdrs.manage.IdManage;
import com.milelio.shad.engine.mdrs.manage.MetaDataFacadeService;
import com.milelio.shad.engine.mdrs.manage.ModelRelationManage;
import com.milelio.shad.engine.mdrs.manage.SqlManage;
import com.milelio.shad.engine.seadragon.engine.EngineProperties;
import com.milelio.shad.engine.seadragon.engine.JsFunctionExecuteResult;
import com.milelio.shad.engine.seadragon.engine.QuickJsEnginePool;
import com.milelio.shad.engine.seadragon.engine.QuickJsEnginePoolConfig;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;
import com.milelio.shad.engine.seadragon.model.EnginePoolSizeConfig;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.model.MigrateInfo;
import com.milelio.shad.model.Result;
import com.whl.quickjs.wrapper.QuickJSException;

import java.io.File;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jooq.impl.DSL;

public class ModelShadApplication extends ShadApplication<ModelApplicationConfig> {

    /**
     * Last config passed to init or recover; initJsEnginePool reads it when publishing models and
     * loading sources.
     */
    private ModelApplicationConfig appConfig;

    /**
     * 租户标识
     */
    private String tntInstCode;

    /**
     * 项目名称
     */
    private String storeName;

    /**
     * 运行环境
     */
    private String bizEnv;

    /**
     * Environment stamped on every published model and relation, and bound to every function call
     * and engine pool.
     */
    private String dbEnv;

    private String appEnv;

    /**
     * 项目Id
     */
    private String appId;

    /**
     * Concurrent map handed out live by getCloudApi, so callers share and mutate this same
     * instance.
     */
    private final Map<String, Function> cloudApi = new ConcurrentHashMap<>();

    /**
     * Sources loaded by the last init; recover does not change this list.
     */
    private List<String> jsSources;

    private String engineVersion;

    /**
     * Taken from the QuickJsEnginePool singleton on first init or recover, unless already set
     * through setQuickJsEnginePool.
     */
    private QuickJsEnginePool quickJsEnginePool;

    private MigrateInfo migrateInfo;

    private String commandName;
    private int commandRet;

    /**
     * Returns the byte codes produced by initPool, the same form recover accepts to rebuild the
     * pool without the source files.
     */
    @Override
    protected List<byte[]> init(ModelApplicationConfig appConfig) {
        this.appConfig = appConfig;
        // init quick js
        if (quickJsEnginePool == null) {
            quickJsEnginePool = QuickJsEnginePool.getInstance();
        }

        // Must run before initJsEnginePool, which reads tntInstCode, storeName and dbEnv from the
        // fields set here.
        initProperties(appConfig);
        return initJsEnginePool(appConfig.getServeUTCOffset());
    }

    /**
     * Ignores the new config, so no field, metadata or pool changes until init or recover runs
     * again.
     */
    @Override
    protected void update(ModelApplicationConfig appConfig) {
    }

    /**
     * Rebuilds the engine pool from previously compiled byte codes.
     */
    @Override
    protected void recover(ModelApplicationConfig appConfig, List<byte[]> byteCodes) {
        this.appConfig = appConfig;
        // init quick js
        if (quickJsEnginePool == null) {
            quickJsEnginePool = QuickJsEnginePool.getInstance();
        }

        initProperties(appConfig);
        // Unlike init, this neither clears caches, republishes metadata nor reads the source
        // directory.
        recoverJsEnginePool(appConfig.getServeUTCOffset(), byteCodes);
    }

    /**
     * Releases nothing, so the shared engine pool and published metadata outlive this application.
     */
    @Override
    protected void destroy() {

    }

    /**
     * Runs one JS function and always returns a Result, never throwing: success wraps the engine's
     * result, and each exception type maps to its own failure code.
     */
    public Result<JsFunctionExecuteResult> doFunctionInvoke(
        ModelFunctionRequest request,
        ModelFunctionRequestContext requestContext) {
        // These request values serve only the log messages; the engine call below uses the
        // instance's own tenant and store fields.
        String tntInstCode = request.getTntInstCode();
        String storeName = request.getStoreName();
        String functionName = request.getFunctionName();
        String appId = requestContext.getAppId();
        String orgId = requestContext.getOrgId();
        String merchantNo = requestContext.getMerchantNo();
        String ssoToken = requestContext.getSsoToken();
        String projectCode = requestContext.getProjectCode();
        String errorMsg = "fetch error";
        // Placeholder only; every path below assigns retInfo again.
        Result retInfo = Result.failed("9999", errorMsg);

        try {
            // 1.permission filter or none
            // the function need check
            boolean isNeedCheckPermission = request.isNeedCheckPermission();

            // 2.execute by binding appEnv
            JsFunctionExecuteResult functionTypeResult;
            // The caller's appEnv is overwritten, so every function runs against this instance's
            // dbEnv.
            String bindAppEnv = dbEnv;
            request.setAppEnv(bindAppEnv);

            functionTypeResult =
                quickJsEnginePool.executeFunction(
                    this.tntInstCode, this.storeName, bindAppEnv, request, requestContext, "");

            // 3.wrap result
            retInfo = Result.success(functionTypeResult);
        } catch (QuickJSException e) {
            // Script errors keep the engine's localized message in the returned text, appended
            // after the enum message.
            String logMsg =
                String.format(
                       "invoke: java script execute error " + ShadErrorEnum.FUNCTION_EXECUTE_EXCP + "[%s][%s][%s]",
                        tntInstCode, storeName, functionName);
            Log.e(ModelShadApplication.class.getName(),logMsg, e);
            retInfo = Result.failed(ShadErrorEnum.FUNCTION_EXECUTE_EXCP.getCode(), ShadErrorEnum.FUNCTION_EXECUTE_EXCP.getMsg() + ":" + e.getLocalizedMessage());
        } catch (ShadException e) {
            String logMsg =
                String.format(
                        "invoke: platform error " + e.getErrorMsg() + "[%s][%s][%s]",
                        tntInstCode, storeName, functionName);
            MaxUILogger.d(ModelShadApplication.class.getName(),logMsg+"shad::"+e.getMessage());
            retInfo = Result.failed(e.getErrorCode(), e.getErrorMsg());
        } catch (RuntimeException e) {
            String logMsg =
                    String.format(
                            "invoke: runtime error " + ShadErrorEnum.FUNCTION_RUNTIME_EXCP.getMsg() + "[%s][%s][%s]",
                            tntInstCode, storeName, functionName);
            Log.e(ModelShadApplication.class.getName(),logMsg, e);
            retInfo = Result.failed(ShadErrorEnum.FUNCTION_RUNTIME_EXCP.getCode(), ShadErrorEnum.FUNCTION_RUNTIME_EXCP.getMsg());
        } catch (Throwable e) {
            String logMsg =
                    String.format(
                            "invoke fail " + ShadErrorEnum.FUNCTION_ERROR.getCode() + "[%s][%s][%s]",
                            tntInstCode, storeName, functionName);
            Log.e(ModelShadApplication.class.getName(),logMsg, e);
            retInfo = Result.failed(ShadErrorEnum.FUNCTION_ERROR.getCode(), ShadErrorEnum.FUNCTION_ERROR.getMsg());
        }

        return retInfo;
    }

    /**
     * storeName comes from the app name, while checkStore builds its key from the context's store
     * name; appId is derived from the tenant and that app name.
     */
    private void initProperties(ModelApplicationConfig appConfig) {
        this.appConfig = appConfig;
        this.tntInstCode = appConfig.getTntInstCode();
        this.storeName = appConfig.getAppName();
        this.bizEnv = appConfig.getBizEnv();
        this.dbEnv = appConfig.getDbEnv();
        this.appEnv = appConfig.getAppEnv();
        this.appId = ModelUtils.convertAppId(this.tntInstCode, this.storeName);
    }

    /**
     * Order matters: clear the model cache, publish models and relations, clear the SQL cache,
     * read sources, then set up ids and build the pool with 16 common engines and no high-latency
     * engines.
     */
    private List<byte[]> initJsEnginePool(Integer serverUTCOffset) {
        JsEngineVersionEnum version = JsEngineVersionEnum.V1_1;
        QuickJsEnginePoolConfig config = new QuickJsEnginePoolConfig();
        config.setAppEnv(dbEnv);

        EnginePoolSizeConfig enginePoolSizeConfig = new EnginePoolSizeConfig();
        enginePoolSizeConfig.setCommonPoolSize(16);
        enginePoolSizeConfig.setHigLatencyPoolSize(0);

        config.setEnginePoolSizeConfig(enginePoolSizeConfig);

        EngineProperties properties = new EngineProperties();
        properties.setVersion(version);
        properties.setTntInstCode(tntInstCode);
        properties.setProjectName(storeName);
        properties.setServeUTCOffset(serverUTCOffset);

        // 清理model 缓存
        com.milelio.shad.engine.mdrs.manage.ModelManage.getInstance().clearCache(ModelUtils.convertAppId(tntInstCode, storeName));

        // 发布模型
        publishModelAndService(this.appConfig);

        // 清理sql 缓存
        SqlManage.getInstance().clearSqlCache();

        // 加载js逻辑
        List<String> jsSources = loadJsSourceFromDisk(appConfig);

        this.jsSources = jsSources;

        properties.setJsContents(jsSources);

        // Both ids come from the migrate service registered under this app id and go to the engine
        // properties and to IdManage, so engine and native id generation share one worker
        // identity.
        int workerId = ShadContext.getMigrateService(ModelUtils.convertAppId(tntInstCode, storeName)).getWorkerId();
        int extremityIdentifier = ShadContext.getMigrateService(ModelUtils.convertAppId(tntInstCode, storeName)).getExtremityIdentifier();

        properties.setWorkerId(workerId);
        properties.setExtremityIdentifier(extremityIdentifier);

        IdManage.getInstance().init(workerId, extremityIdentifier);

        config.setEngineParam(properties);
        List<byte[]> byteCodes = quickJsEnginePool.initPool(config);

        return byteCodes;
    }

    /**
     * Same setup as initJsEnginePool but with 8 common engines, fed with precompiled byte codes
     * instead of source text.
     */
    private void recoverJsEnginePool(Integer serverUTCOffset, List<byte[]> byteCodes) {
        JsEngineVersionEnum version = JsEngineVersionEnum.V1_1;
        QuickJsEnginePoolConfig config = new QuickJsEnginePoolConfig();
        config.setAppEnv(dbEnv);

        EnginePoolSizeConfig enginePoolSizeConfig = new EnginePoolSizeConfig();
        enginePoolSizeConfig.setCommonPoolSize(8);
        enginePoolSizeConfig.setHigLatencyPoolSize(0);

        config.setEnginePoolSizeConfig(enginePoolSizeConfig);

        EngineProperties properties = new EngineProperties();
        properties.setVersion(version);
        properties.setTntInstCode(tntInstCode);
        properties.setProjectName(storeName);
        properties.setServeUTCOffset(serverUTCOffset);

        properties.setJsByteContents(byteCodes);

        int workerId = ShadContext.getMigrateService(ModelUtils.convertAppId(tntInstCode, storeName)).getWorkerId();
        int extremityIdentifier = ShadContext.getMigrateService(ModelUtils.convertAppId(tntInstCode, storeName)).getExtremityIdentifier();

        properties.setWorkerId(workerId);
        properties.setExtremityIdentifier(extremityIdentifier);

        IdManage.getInstance().init(workerId, extremityIdentifier);

        config.setEngineParam(properties);

        quickJsEnginePool.recoverPool(config);
    }

    /**
     * Models are published before relations. A missing file yields null, which publishModel skips
     * and publishModelRelation treats as delete-all; any exception, ShadException included, is
     * rethrown wrapped as PUBLISH_MODEL_AND_SERVICE_ERROR.
     */
    public void publishModelAndService(ModelApplicationConfig modelApplicationConfig) {
        try {
            ModelApplicationConfig.Context context = modelApplicationConfig.getContext();
            String appEnv = modelApplicationConfig.getAppEnv();
            List<ModelDo> models = loadModelFromDisk(modelApplicationConfig);
            List<ModelRelationDo> modelRelations = loadModelRelationFromDisk(modelApplicationConfig);
            StoreDo storeDo = checkStore(modelApplicationConfig.getTntInstCode(), appEnv, context);

            // 发布模型
            publishModel(models, storeDo);
            // 发布模型关联关系
            publishModelRelation(modelRelations, storeDo);
        } catch (Exception e) {
            Log.e(ModelShadApplication.class.getName(),MessageFormat.format("model deploy error {0}", modelApplicationConfig));
            throw new ShadException(ShadErrorEnum.PUBLISH_MODEL_AND_SERVICE_ERROR, e);
        }
    }

    /**
     * Finds the store row named tenant plus underscore plus store name, e.g. tenant T1 and store
     * shop give T1_shop, and registers it when absent with that key as both name and short code,
     * the raw store name as nameZh and applyEnv as env.
     */
    private StoreDo checkStore(String tntInstCode, String applyEnv, ModelApplicationConfig.Context context) {
        String queryCode = tntInstCode + "_" + context.getStoreName();
        StoreDo storeDo =
                MetaDataFacadeService.getInstance()
                        .selectOneByCondition(
                                "store",
                                DSL.field("name").eq(queryCode),
                                StoreDo.class);
        if (null == storeDo) {
            StoreDo registerStore = new StoreDo();
            registerStore.setEnv(applyEnv);
            registerStore.setBuildCode(context.getBuildCode());
            registerStore.setName(queryCode);
            registerStore.setNameZh(context.getStoreName());
            registerStore.setCreateTime(new Timestamp(System.currentTimeMillis()));
            registerStore.setShortCode(queryCode);
            storeDo =
                    MetaDataFacadeService.getInstance()
                            .save("store", registerStore, StoreDo.class);
        }
        return storeDo;
    }

    /**
     * Each model's env is overwritten with dbEnv and saved under the store's short code. On
     * failure, models saved earlier in the loop stay saved, and modelName names the one that
     * failed in the log.
     */
    private void publishModel(List<ModelDo> modelDos, StoreDo storeDo) {
        if (CollectionUtils.isEmpty(modelDos)) {
            Log.w(ModelShadApplication.class.getName(),MessageFormat.format("project: {0} publish on model", storeDo.getName()));
            return;
        }
        String modelName = null;
        try {
            for (ModelDo md : modelDos) {
                md.setEnv(this.dbEnv);
                modelName = md.getName();
                com.milelio.shad.engine.mdrs.manage.ModelManage.getInstance().saveModel(md, storeDo.getShortCode());
            }
        } catch (Exception e) {

            // Reports the failure with the sharding store and the context's status and network
            // status before rethrowing.
            String statusInfo = String.format("publishModel: app=%s, status=%s, networkStatus=%s", storeDo == null ? "empty app" : storeDo.getName(), ShadContext.getStatus(), ShadContext.getNetworkStatus());
            LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), statusInfo), e);

            Log.e(ShadApplication.class.getName(),MessageFormat.format("project: {0} publishModel {1} error {2}", storeDo.getName(), modelName, e.getMessage()));
            throw new ShadException(ShadErrorEnum.MODEL_PUBLISH_ERROR, e);
        }
    }

    /**
     * Replaces rather than merges: all relations for the store name and dbEnv are deleted, then
     * the new list is inserted in one batch. An empty or null list only deletes. A false result
     * logs a warning and does not throw.
     */
    private void publishModelRelation(List<ModelRelationDo> modelRelationDos, StoreDo storeDo) {
        boolean result = false;
        try {
            if (CollectionUtils.isNotEmpty(modelRelationDos)) {
                for (ModelRelationDo mrd : modelRelationDos) {
                    mrd.setEnv(this.dbEnv);
                    // With ids cleared, the batch inserts fresh rows instead of reusing ids from
                    // the file.
                    mrd.setId(null); // 保证每次都重新落库
                }
                // 先清后发
                ModelRelationManage.getInstance()
                        .deleteByStoreAndEnv(storeDo.getName(), this.dbEnv);
                // 批量插入
                result =
                        ModelRelationManage.getInstance()
                                .insertModelRelationBatch(modelRelationDos);
            } else {
                result =
                        ModelRelationManage.getInstance()
                                .deleteByStoreAndEnv(storeDo.getName(), this.dbEnv);
            }
            if (!result) {
                Log.w(ModelShadApplication.class.getName(),
                        MessageFormat.format(
                                "project: {0} publish on model relation error", storeDo.getName()));
            }
        } catch (Exception e) {
            String statusInfo = String.format("publishModelRelation: app=%s, status=%s, networkStatus=%s", storeDo == null ? "empty app" : storeDo.getName(), ShadContext.getStatus(), ShadContext.getNetworkStatus());
            LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), statusInfo), e);

            Log.e(ModelShadApplication.class.getName(),
                    MessageFormat.format(
                            "project: {0} publishModelRelation error", storeDo.getName()));
            throw new ShadException(ShadErrorEnum.MODEL_RELATION_PUBLISH_ERROR, e);
        }
    }

    /**
     * Joins the parts with no separator, so getModels must begin with a slash, e.g. /app plus
     * /dist plus /model/list.json gives /app/dist/model/list.json. A missing file returns null;
     * unreadable or malformed content throws MODEL_FILE_LOAD_ERROR.
     */
    private List<ModelDo> loadModelFromDisk(ModelApplicationConfig modelApplicationConfig) {
        File file = FileUtils
                .file(StringUtils.join(modelApplicationConfig.getDeployDir(), "/dist", modelApplicationConfig.getModels()));
        if (file != null && file.exists()) {
            try {
                byte[] modelBytes = FileUtils.readBytes(file);
                TypeReference typeRef = new TypeReference<List<ModelDo>>() {
                };
                // Decoded with the platform default charset; fastjson's SafeMode turns off
                // autoType while parsing into a list of ModelDo.
                return JSON
                        .parseObject(new String(modelBytes, Charset.defaultCharset()), typeRef.getType(), Feature.SafeMode);
            } catch (Exception e) {
                Log.e(ModelShadApplication.class.getName(),
                        MessageFormat.format("model【{0}】file load error", modelApplicationConfig.getAppName()));
                throw new ShadException(ShadErrorEnum.MODEL_FILE_LOAD_ERROR, e);
            }
        } else {
            Log.w(ModelShadApplication.class.getName(),
                    MessageFormat.format("model【{0}】file not exist", modelApplicationConfig.getAppName()));
            return null;
        }
    }

    /**
     * Fixed path dist/model/relation.json under the deploy directory; null when absent,
     * MODEL_RELATION_FILE_LOAD_ERROR when it cannot be read or parsed.
     */
    private List<ModelRelationDo> loadModelRelationFromDisk(ModelApplicationConfig modelApplicationConfig) {
        File file = FileUtils
                .file(StringUtils.join(modelApplicationConfig.getDeployDir(), "/dist/model/relation.json"));
        if (file != null && file.exists()) {
            try {
                byte[] modelRelationBytes = FileUtils.readBytes(file);
                TypeReference ref = new TypeReference<List<ModelRelationDo>>() {
                };
                return JSON.parseObject(new String(modelRelationBytes, Charset.defaultCharset()),
                        ref.getType(), Feature.SafeMode);
            } catch (Exception e) {
                Log.e(ModelShadApplication.class.getName(),
                        MessageFormat
                                .format("model relation【{0}】file load error", modelApplicationConfig.getAppName()));
                throw new ShadException(ShadErrorEnum.MODEL_RELATION_FILE_LOAD_ERROR, e);
            }
        } else {
            Log.w(ModelShadApplication.class.getName(),
                    MessageFormat
                            .format("model relation【{0}】file not exist", modelApplicationConfig.getAppName()));
            return null;
        }
    }

    /**
     * 直接从磁盘加载js 文件
     */
    public List<String> loadJsSourceFromDisk(ModelApplicationConfig appConfig) {
        List<String> sources = new ArrayList<>();

        File sourceDir = FileUtils
                .getFile(StringUtils.join(appConfig.getDeployDir(), "/dist/source"));
        if(sourceDir.exists() && sourceDir.isDirectory()) {
            // listFiles returns null on an I/O error, which requireNonNull turns into a
            // NullPointerException.
            for (File jsFile : Objects.requireNonNull(sourceDir.listFiles())) {
                // Read failures here happen outside the try block, so they propagate unwrapped.
                String source = FileUtils.readString(jsFile, Charsets.UTF_8);
                try {
                    sources.add(source);
                } catch (Exception e) {
                    Log.e(ModelShadApplication.class.getName(),
                            MessageFormat.format(
                                    "project: 【{0}】 file【{1}】load error",
                                    appConfig.getAppName(), jsFile.getAbsolutePath()));
                    throw new ShadException(ShadErrorEnum.FILE_DOWNLOAD_FAILED, e);
                }
            }
        }
        return sources;
    }

    public String getTntInstCode() {
        return tntInstCode;
    }

    public void setTntInstCode(String tntInstCode) {
        this.tntInstCode = tntInstCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getBizEnv() {
        return bizEnv;
    }

    public void setBizEnv(String bizEnv) {
        this.bizEnv = bizEnv;
    }

    public String getDbEnv() {
        return dbEnv;
    }

    public void setDbEnv(String dbEnv) {
        this.dbEnv = dbEnv;
    }

    public String getAppEnv() {
        return appEnv;
    }

    public void setAppEnv(String appEnv) {
        this.appEnv = appEnv;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Function> getCloudApi() {
        return cloudApi;
    }

    public List<String> getJsSources() {
        return jsSources;
    }

    public void setJsSources(List<String> jsSources) {
        this.jsSources = jsSources;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public QuickJsEnginePool getQuickJsEnginePool() {
        return quickJsEnginePool;
    }

    /**
     * Setting a pool before init or recover replaces the singleton, since those only fetch one
     * when this field is null.
     */
    public void setQuickJsEnginePool(QuickJsEnginePool quickJsEnginePool) {
        this.quickJsEnginePool = quickJsEnginePool;
    }

    public ModelApplicationConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(ModelApplicationConfig appConfig) {
        this.appConfig = appConfig;
    }

    public MigrateInfo getMigrateInfo() {
        return migrateInfo;
    }

    public void setMigrateInfo(MigrateInfo migrateInfo) {
        this.migrateInfo = migrateInfo;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public int getCommandRet() {
        return commandRet;
    }

    public void setCommandRet(int commandRet) {
        this.commandRet = commandRet;
    }
}
