/*
 * Copies scheduling and routing data from a remote platform into two local MySQL databases.
 * execute validates and records its five arguments in syncList, then calls syncModelApiRoute and
 * syncXxlJobData in that order. Each of those posts JSON to a path on the given gateway host,
 * parses the ResultDTO reply, and builds a list of SQL statements with a parallel list of bound
 * parameters. batchExecSql runs each list on its own fresh connection as one transaction, so old
 * rows are deleted and new ones inserted together or not at all. executeCron replays every
 * recorded argument set, and getConfig resolves database and runtime settings from environment
 * variables, then system properties.
 */
package com.sunmi.max.mudskipper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.sunmi.max.mudskipper.integration.dto.ContextDTO;
import com.sunmi.max.mudskipper.integration.dto.ModelApiDTO;
import com.sunmi.max.mudskipper.integration.dto.ModelApiRouteDataQueryReq;
import com.sunmi.max.mudskipper.integration.dto.QueryJoDataDTO;
import com.sunmi.max.mudskipper.integration.dto.QueryJobDataReq;
import com.sunmi.max.mudskipper.integration.dto.RequestDTO;
import com.sunmi.max.mudskipper.integration.dto.ResultDTO;
import com.sunmi.max.mudskipper.integration.dto.XxlJobCountryTimeZoneDTO;
import com.sunmi.max.mudskipper.integration.dto.XxlJobInfoQueryDTO;
import com.sunmi.max.mudskipper.integration.dto.XxlJobTimeZoneDTO;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Platform data sync job executor
 */
public class PlatformDataSyncJobExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformDataSyncJobExecutor.class);
    /**
     * Appended to the gateway host; syncXxlJobData may add a further "/sandbox" segment after it.
     */
    private static final String PATH_XXL_JOB_DATA = "/api/job/edge/queryJobData";
    /**
     * Appended to the gateway host by syncModelApiRoute, which never adds an environment segment.
     */
    private static final String PATH_MODEL_API_ROUTE = "/model/data/sync/queryModelApiRouteData";

    // registered sync parameters, replayed by executeCron
    private Map<String, String[]> syncList = new HashMap<>();

    /**
     * Rejects a null host, tenant, client or secret, and any tenant or client for which
     * SqlInjectionUtils.check returns true; projectCode is not checked. The arguments are stored
     * before any remote call, so a set whose sync later throws is still replayed by executeCron.
     * Route data is synced before job data, and an exception from the first means the second is
     * not attempted.
     */
    public void execute(String apiGatewayHost, String tenantCode, String projectCode, String clientId, String appSecret) {
        if (apiGatewayHost == null || tenantCode == null || clientId == null || appSecret == null || SqlInjectionUtils.check(tenantCode) || SqlInjectionUtils.check(clientId)) {
            throw new RuntimeException("invalid parameter");
        }
        // Joining all five values with "#" makes a repeated call with the same arguments overwrite
        // its own entry rather than add another.
        String key = apiGatewayHost + "#" + tenantCode + "#" + projectCode + "#" + clientId + "#" + appSecret;
        syncList.put(key, new String[]{apiGatewayHost, tenantCode, projectCode, clientId, appSecret});
        syncModelApiRoute(apiGatewayHost, tenantCode, projectCode, clientId, appSecret);
        syncXxlJobData(apiGatewayHost, projectCode, appSecret);
    }

    /**
     * Fetches the job group, job list and both time zone tables for one project and rewrites them
     * in the job database in a single transaction. execute passes appSecret as env, and env both
     * selects the sandbox URL and supplies the executor_handler suffix that decides which job rows
     * are deleted.
     */
    private void syncXxlJobData(String apiGatewayHost, String projectCode, String env) {
        String platformDataSyncUrl = apiGatewayHost + PATH_XXL_JOB_DATA;

        String runTime = getConfig("RUN_TIME", "");
        // The "/sandbox" path is used only when RUN_TIME is exactly "onl" or "pre" (its default is
        // empty, matching neither) and env contains "sandbox", ignoring letter case.
        if ((runTime.equals("onl") || runTime.equals("pre")) && env.toLowerCase().contains("sandbox")) {
            platformDataSyncUrl = platformDataSyncUrl + "/sandbox";
        }

        QueryJobDataReq queryJobDataReq = new QueryJobDataReq();
        queryJobDataReq.setProjectCode(projectCode);
        queryJobDataReq.setEnv(env);

        // The handler reads the whole body as a string and maps it with a TypeReference so the
        // generic data type is kept; I/O and JSON errors are rethrown unchecked, ending the sync
        // before any database work.
        ResultDTO<QueryJoDataDTO> resultDTO = OkHttpUtil.postJson(platformDataSyncUrl, null, CommonUtil.toJsonString(queryJobDataReq), null, null, null, null, (response) -> {
            String content;
            try {
                content = response.body().string();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            ResultDTO<QueryJoDataDTO> resultDTO2 = null;
            try {
                resultDTO2 = CommonUtil.OBJECT_MAPPER.readValue(content, new TypeReference<ResultDTO<QueryJoDataDTO>>() {
                });
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
            return resultDTO2;
        });
        // A null or unsuccessful reply aborts with the reply serialized into the message, leaving
        // every table untouched.
        if (resultDTO == null || !resultDTO.isSuccess()) {
            throw new RuntimeException("query xxl-job  data failed:" + CommonUtil.toJsonString(resultDTO));
        }
        QueryJoDataDTO data = resultDTO.getData();

        List<String> sqlList = new ArrayList<>();
        List<Object[]> paramsList = new ArrayList<>();
        // Deletes only jobs in this project's group whose handler ends with the env suffix; for
        // env "prod-sandbox" the second parameter becomes "%/sandbox".
        String deleteJobInfoSql = "delete from xxl_job_info where job_group in (select id from xxl_job_group where app_name=?)"
                + " and executor_handler like ?";
        String deleteJobGroupSql = "delete from xxl_job_group where app_name=?";
        // Deletes are queued ahead of all inserts, so the replacement rows are written after the
        // old ones are gone, inside the same transaction.
        sqlList.add(deleteJobInfoSql);
        paramsList.add(new Object[]{projectCode, "%" + getApiSuffix(env)});
        sqlList.add(deleteJobGroupSql);
        paramsList.add(new Object[]{projectCode});

        // Both time zone tables are emptied in full, not per project, and refilled only from this
        // reply.
        sqlList.add("delete from xxl_job_time_zone");
        paramsList.add(new Object[0]);
        sqlList.add("delete from xxl_job_time_zone_country");
        paramsList.add(new Object[0]);

        // A null data or a missing part only skips those inserts; the deletes above still run, so
        // the matching rows end up removed.
        if (data != null && data.getJobGroup() != null) {
            // update_time arrives as epoch milliseconds and FROM_UNIXTIME(?/1000) converts it in
            // SQL, so 1700000000000 becomes 1700000000 seconds.
            String insertXxlJobGroupSql = "insert into xxl_job_group(id,app_name,title,address_type,address_list,update_time,access_token,tenant)"
                    + " values(?,?,?,?,?,FROM_UNIXTIME(?/1000),?,?)";
            sqlList.add(insertXxlJobGroupSql);
            paramsList.add(new Object[]{
                    data.getJobGroup().getId(),
                    asSqlString(data.getJobGroup().getAppName()),
                    asSqlString(data.getJobGroup().getTitle()),
                    data.getJobGroup().getAddressType(),
                    asSqlString(data.getJobGroup().getAddressList()),
                    data.getJobGroup().getUpdateTime(),
                    asSqlString(data.getJobGroup().getAccessToken()),
                    asSqlString(data.getJobGroup().getTenant())});
        }
        if (data != null && data.getJobInfoList() != null) {
            for (XxlJobInfoQueryDTO job : data.getJobInfoList()) {
                // Values are bound in the same order as the column list below; any added or
                // removed field must be changed in the columns, the placeholders (27) and the
                // parameter array together.
                int id = job.getId();
                int jobGroup = job.getJobGroup();
                String jobDesc = asSqlString(job.getJobDesc());
                Long addTime = job.getAddTime();
                Long updateTime = job.getUpdateTime();
                String author = asSqlString(job.getAuthor());
                String alarmEmail = asSqlString(job.getAlarmEmail());
                String scheduleType = asSqlString(job.getScheduleType());
                String scheduleConf = asSqlString(job.getScheduleConf());
                String scheduleTimeZoneId = asSqlString(job.getScheduleTimeZoneId());
                String misfireStrategy = asSqlString(job.getMisfireStrategy());
                String executorRouteStrategy = asSqlString(job.getExecutorRouteStrategy());
                String executorHandler = asSqlString(job.getExecutorHandler());
                String executorParam = asSqlString(job.getExecutorParam());
                String executorBlockStrategy = asSqlString(job.getExecutorBlockStrategy());
                int executorTimeout = job.getExecutorTimeout();
                int executorFailRetryCount = job.getExecutorFailRetryCount();
                String glueType = asSqlString(job.getGlueType());
                String glueSource = asSqlString(job.getGlueSource());
                String glueRemark = asSqlString(job.getGlueRemark());
                Long glueUpdateTime = job.getGlueUpdateTime();
                String childJobId = asSqlString(job.getChildJobId());
                Integer triggerStatus = job.getTriggerStatus();
                String alarmDingTalkAccessToken = asSqlString(job.getAlarmDingTalkAccessToken());
                String region = asSqlString(job.getRegion());
                String jobEnv = asSqlString(job.getEnv());
                String code = asSqlString(job.getCode());
                // The three time columns go through FROM_UNIXTIME(?/1000) like the group's
                // update_time; a null millisecond value yields NULL in the column.
                String sql = "insert into xxl_job_info(id,job_group,job_desc,add_time,update_time,author,alarm_email,schedule_type,schedule_conf,schedule_time_zone_id"
                        + ",misfire_strategy,executor_route_strategy,executor_handler,executor_param"
                        + ",executor_block_strategy,executor_timeout,executor_fail_retry_count,glue_type,glue_source,glue_remark"
                        + ",glue_updatetime,child_jobid,trigger_status,alarm_ding_talk_access_token,region,env,code) values("
                        + "?,?,?,FROM_UNIXTIME(?/1000),FROM_UNIXTIME(?/1000),?,?,?,?,?"
                        + ",?,?,?,?"
                        + ",?,?,?,?,?,?"
                        + ",FROM_UNIXTIME(?/1000),?,?,?,?,?,?)";
                sqlList.add(sql);
                paramsList.add(new Object[]{
                        id,
                        jobGroup,
                        jobDesc,
                        addTime,
                        updateTime,
                        author,
                        alarmEmail,
                        scheduleType,
                        scheduleConf,
                        scheduleTimeZoneId,
                        misfireStrategy,
                        executorRouteStrategy,
                        executorHandler,
                        executorParam,
                        executorBlockStrategy,
                        executorTimeout,
                        executorFailRetryCount,
                        glueType,
                        glueSource,
                        glueRemark,
                        glueUpdateTime,
                        childJobId,
                        triggerStatus,
                        alarmDingTalkAccessToken,
                        region,
                        jobEnv,
                        code});
            }
        }

        if (data != null && data.getTimeZoneList() != null) {
            for (XxlJobTimeZoneDTO timeZone : data.getTimeZoneList()) {
                String sql = "insert into xxl_job_time_zone(id,zone_id,name,region,time_zone) values(?,?,?,?,?)";
                sqlList.add(sql);
                paramsList.add(new Object[]{
                        timeZone.getId(),
                        asSqlString(timeZone.getZoneId()),
                        asSqlString(timeZone.getName()),
                        asSqlString(timeZone.getRegion()),
                        asSqlString(timeZone.getTimeZone())});
            }
        }
        if (data != null && data.getCounryTimeZoneList() != null) {
            for (XxlJobCountryTimeZoneDTO timeZone : data.getCounryTimeZoneList()) {
                String sql = "insert into xxl_job_time_zone_country(id,zone_id,name,country) values(?,?,?,?)";
                sqlList.add(sql);
                paramsList.add(new Object[]{
                        timeZone.getId(),
                        asSqlString(timeZone.getZoneId()),
                        asSqlString(timeZone.getName()),
                        asSqlString(timeZone.getCountry())});
            }
        }

        // The connection is opened only after the whole statement list is built, and
        // try-with-resources closes it once batchExecSql has committed or rolled back.
        try (Connection connection = getXxlJobConnection()) {
            batchExecSql(connection, sqlList, paramsList);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks the suffix by the first keyword env contains, ignoring case, checked in this order:
     * "sandbox", "pre", "production". So "pre-production" yields "/pre", and an env with none of
     * them yields "#".
     */
    private static String getApiSuffix(String env) {
        return env.toLowerCase().contains("sandbox") ? "/sandbox" :
                env.toLowerCase().contains("pre") ? "/pre" :
                        env.toLowerCase().contains("production") ? "/production" :
                                "#";
    }

    /**
     * Fetches the model API routes for one tenant and client and replaces that tenant, client and
     * env's rows in max_model_api. The request carries clientId as projectName and appSecret as
     * env, plus a context with a fixed model data env of "ONL_PRODUCTION" and an appId of the form
     * tenantCode_clientId_appSecret.
     */
    private void syncModelApiRoute(String apiGatewayHost, String tenantCode, String projectCode, String clientId, String appSecret) {
        String platformDataSyncUrl = apiGatewayHost + PATH_MODEL_API_ROUTE;

        RequestDTO<ModelApiRouteDataQueryReq> request = new RequestDTO<>();
        ModelApiRouteDataQueryReq req = new ModelApiRouteDataQueryReq();
        req.setTenantCode(tenantCode);
        req.setProjectName(clientId);
        req.setEnv(appSecret);
        request.setRequest(req);
        ContextDTO context = new ContextDTO();
        context.setProjectCode(projectCode);
        context.setModelDataEnv("ONL_PRODUCTION");
        context.setOrgId(tenantCode);
        context.setAppId(tenantCode + "_" + clientId + "_" + appSecret);
        request.setContext(context);

        // Parsed like the job data reply, with a list of ModelApiDTO as the data type.
        ResultDTO<List<ModelApiDTO>> dtoResult = OkHttpUtil.postJson(platformDataSyncUrl, null, CommonUtil.toJsonString(request), null, null, null, null, (response) -> {
            String content;
            try {
                content = response.body().string();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            ResultDTO<List<ModelApiDTO>> parsedResult = null;
            try {
                parsedResult = CommonUtil.OBJECT_MAPPER.readValue(content, new TypeReference<ResultDTO<List<ModelApiDTO>>>() {
                });
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
            return parsedResult;
        });

        if (dtoResult == null || !dtoResult.isSuccess()) {
            throw new RuntimeException("query model api data failed:" + CommonUtil.toJsonString(dtoResult));
        }
        List<ModelApiDTO> data = dtoResult.getData();
        // A null data list changes nothing, while an empty list still runs the delete and so
        // clears all matching routes.
        if (data != null) {
            try (Connection rocConnection = getRocConnection()) {
                // Matches routes under this tenant and client for one env. For tenant "t1", client
                // "c1" and env "prod-sandbox", the pattern is "/v3/eco/model/t1/c1/%/sandbox".
                String wrapVariable = "/v3/eco/model/" + tenantCode + "/" + clientId + "/%" + getApiSuffix(appSecret);

                List<String> sqlList = new ArrayList<>();
                List<Object[]> paramsList = new ArrayList<>();
                sqlList.add("delete from max_model_api where uri like ?");
                paramsList.add(new Object[]{wrapVariable});

                for (ModelApiDTO modelApi : data) {
                    // The status column is always "PUBLISHED"; it is not taken from the reply.
                    sqlList.add("insert into max_model_api(code,uri,status,type,target_url) values(?,?,?,?,?)");
                    paramsList.add(new Object[]{
                            asSqlString(modelApi.getCode()),
                            asSqlString(modelApi.getUri()),
                            "PUBLISHED",
                            asSqlString(modelApi.getType()),
                            asSqlString(modelApi.getTargetUrl())});
                }

                batchExecSql(rocConnection, sqlList, paramsList);

            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private String wrapSqlString(Object s) {
        if (s == null) {
            return "null";
        }
        // escape backslashes and quotes so the value stays inside the literal
        return "'" + s.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }

    private String wrapTimestamp(Long s) {
        if (s == null) {
            return "null";
        }
        return "FROM_UNIXTIME(" + s + "/1000)";
    }

    /**
     * Converts any value to its toString form while keeping null, so it binds through setObject as
     * a string or as SQL NULL.
     */
    private String asSqlString(Object s) {
        return s == null ? null : s.toString();
    }

    /**
     * Opens a new connection to the route database on every call; host, user and password have no
     * default and come only from getConfig. Loading the MySQL driver class by name registers it
     * with DriverManager before the connect.
     */
    private Connection getRocConnection() {
        String host = getConfig("MYSQL_ROC_HOST", null);
        String port = getConfig("MYSQL_ROC_PORT", "3306");
        String db = getConfig("MYSQL_ROC_DB", "roc");
        String username = getConfig("MYSQL_ROC_USER", null);
        String password = getConfig("MYSQL_ROC_PASSWORD", null);

        try {
            Class.forName("com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        try {
            return DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + db
                    + "?useUnicode=true&characterEncoding=UTF8&useSSL=true&serverTimezone=Asia/Shanghai&autoReconnect=true&allowPublicKeyRetrieval=false&failOverReadOnly=false&rewriteBatchedStatements=true&allowMultiQueries=true"
                    , username, password);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as getRocConnection but reads the MYSQL_XXLJOB_* settings, with xxl_job as the default
     * database.
     */
    private Connection getXxlJobConnection() {
        String host = getConfig("MYSQL_XXLJOB_HOST", null);
        String port = getConfig("MYSQL_XXLJOB_PORT", "3306");
        String db = getConfig("MYSQL_XXLJOB_DB", "xxl_job");
        String username = getConfig("MYSQL_XXLJOB_USER", null);
        String password = getConfig("MYSQL_XXLJOB_PASSWORD", null);

        try {
            Class.forName("com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        try {
            return DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + db
                    + "?useUnicode=true&characterEncoding=UTF8&useSSL=true&serverTimezone=Asia/Shanghai&autoReconnect=true&allowPublicKeyRetrieval=false&failOverReadOnly=false&rewriteBatchedStatements=true&allowMultiQueries=true"
                    , username, password);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void batchExecSql(Connection connection, List<String> sqlList) {
        List<Object[]> paramsList = new ArrayList<>();
        for (int i = 0; i < sqlList.size(); i++) {
            paramsList.add(new Object[0]);
        }
        batchExecSql(connection, sqlList, paramsList);
    }

    /**
     * Runs each statement with the parameter array at the same index, in list order, as one
     * transaction; paramsList must be at least as long as sqlList and each array must match its
     * statement's placeholders. Statements are prepared and executed one at a time, not as a JDBC
     * batch.
     */
    private void batchExecSql(Connection connection, List<String> sqlList, List<Object[]> paramsList) {
        try {
            // With auto-commit off, nothing becomes visible until the commit below; the setting is
            // not restored, and each caller closes the connection after this returns.
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        try {
            for (int i = 0; i < sqlList.size(); i++) {
                try (PreparedStatement statement = connection.prepareStatement(sqlList.get(i))) {
                    Object[] params = paramsList.get(i);
                    for (int j = 0; j < params.length; j++) {
                        // JDBC parameter indexes start at 1, hence j + 1.
                        statement.setObject(j + 1, params[j]);
                    }
                    statement.execute();
                }
            }
        } catch (SQLException e) {
            // The first failing statement rolls back all earlier ones in this list; a rollback
            // error is only logged, so the original SQLException is the one rethrown.
            try {
                connection.rollback();
            } catch (SQLException e1) {
                LOGGER.error("rollback error", e1);
            }
            throw new RuntimeException(e);
        }

        try {
            connection.commit();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Precedence is environment variable first, then JVM system property, then the given default,
     * which may itself be null.
     */
    private String getConfig(String key, String defaultValue) {
        if (key == null) {
            throw new RuntimeException("key is null");
        }
        String configValue = System.getenv(key);
        if (configValue != null) {
            return configValue;
        }
        configValue = System.getProperty(key);
        if (configValue != null) {
            return configValue;
        }
        return defaultValue;
    }

    public void executeCron() {
        // Replays every registered set, calling execute again, which re-puts the same key into the
        // map being iterated. A failing set is logged and the rest still run.
        if (MapUtils.isEmpty(syncList)) {
            return;
        }
        syncList.forEach((key, value) -> {
            try {
                execute(value[0], value[1], value[2], value[3], value[4]);
            } catch (RuntimeException e) {
                // The exception goes as the last argument so SLF4J records its stack trace
                // alongside the tenant code.
                LOGGER.error("sync failed for tenant {}", value[1], e);
            }
        });
    }
}
