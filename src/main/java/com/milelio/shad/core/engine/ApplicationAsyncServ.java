/*
 * Runs an embedded HTTP server that answers POST requests under /v3/eco/model/ by calling a model
 * function and returning its result as JSON. Each request moves to a worker pool, which reads the
 * tenant, store, function and environment from the path and checks the function against the app's
 * migrate list. It then builds a ModelFunctionReq and a ModelFunctionContext from the httpData
 * header and body of the JSON payload and passes both to ModelService. ShadContext keeps a
 * running-request count that goes up at the start of each task and down at its end. Listening
 * starts in the constructor, and stop() ends it.
 */
package com.milelio.shad.core.engine;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.common.constant.CommonConstant;
import com.milelio.shad.common.exp.ShadErrorEnum;
import com.milelio.shad.common.util.AssertUtils;
import com.milelio.shad.common.util.ModelUtils;
import com.milelio.shad.core.service.ModelService;
import com.milelio.shad.engine.common.utils.LogUtil;
import com.milelio.shad.engine.seadragon.engine.JsFunctionExecuteResult;
import com.milelio.shad.model.MigrateApp;
import com.milelio.shad.model.ModelFunctionContext;
import com.milelio.shad.model.ModelFunctionReq;
import com.milelio.shad.model.Result;
import com.milelio.shad.model.UserInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * provide request api based on asynchttpserver
 */
public class ApplicationAsyncServ {
    /**
     * Non-standard status sent when the function is not in the app's migrate list.
     */
    private static final int SERVICE_CAN_NOT_MIGRATE = 601;
    /**
     * Non-standard status sent for any failure while parsing, calling or serializing.
     */
    private static final int SERVICE_EXECUTE_ERROR = 602;

    /**
     * Shared by all pool threads: it turns the request JSON into maps and serializes the function
     * result.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Routes are registered and listening starts inside the constructor, so the server is already
     * serving when construction returns.
     */
    private AsyncHttpServer server = new AsyncHttpServer();

    /**
     * Every request is handed to this pool, so at most eight are processed at once and later ones
     * wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(8);

    /**
     * construct server
     *
     * @param port port to listen on
     */
    public ApplicationAsyncServ(int port) {
        // add http router
        server.post("/v3/eco/model/.*", new HttpServerRequestCallback() {
            @Override
            public void onRequest(final AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
                executor.execute(() -> {
                    // Incremented before any work and decremented in the finally block, so the
                    // count stays balanced on the early 601 return and on every caught exception.
                    ShadContext.getInstance().accRunningQuest();
                    LogUtil.track(ApplicationAsyncServ.class.getName(), "shad::API:: start http req: " + request.getPath());
                    // Created before parsing so the catch blocks can log req.getFunctionName(),
                    // which is still unset if the failure comes before the request is filled.
                    final ModelFunctionReq req = new ModelFunctionReq();
                    try {
                        try {
                            String xTrack = request.getHeaders().get("x-track");
                            /*
                             * path format::   /v3/eco/model/{tntInstCode}/{storeName}/{functionName}/{env}
                             */
                            List<String> uris = Arrays.asList(request.getPath().split("/"));

                            // Splitting "/v3/eco/model/t1/s1/f1/dev" gives "", "v3", "eco",
                            // "model", "t1", "s1", "f1", "dev", so the four values sit at indexes
                            // 4 to 7; a shorter path makes get throw, and the outer catch answers
                            // 602.
                            String tntInstCode = uris.get(4);
                            String storeName = uris.get(5);
                            String functionName = uris.get(6);
                            String env = uris.get(7);

                            // "pre" in any case is treated as production, and it is upper-cased
                            // later, so it reaches the request as "PRODUCTION".
                            if (StringUtils.equalsIgnoreCase("pre", env)) {
                                env = "production";
                            }

                            // Only functions listed for this app id are served here; a null or
                            // empty list rejects every function.
                            MigrateApp migrateService = ShadContext.getMigrateService(
                                    ModelUtils.convertAppId(tntInstCode, storeName));
                            // 首先判断该服务是否在迁移列表里
                            if (CollectionUtils.isEmpty(migrateService.getMigrateServices())
                                    || !migrateService.getMigrateServices().contains(functionName)) {
                                // The reply ends here and return skips the call, but the finally
                                // block still runs.
                                response.code(SERVICE_CAN_NOT_MIGRATE).send("Service Unavailable");
                                response.end();
                                LogUtil.track(ApplicationAsyncServ.class.getName(), "shad::API::" + functionName + " resp: Service Unavailable");
                                return;
                            }

                            try {
                                // A body that is not a JSON object fails this cast and ends in the
                                // outer 602 reply.
                                JSONObject requestJSONObject = (JSONObject) request.getBody().get();

                                String body = requestJSONObject.toString();
                                // Round-trips through a string so Jackson yields plain maps and
                                // lists, and LinkedHashMap keeps the JSON key order.
                                Map<String, Object> requestMap = objectMapper.readValue(body, LinkedHashMap.class);
                                // If httpData is missing, the get on it below throws and the outer
                                // catch answers 602.
                                Map<String, Object> httpData = (Map<String, Object>) requestMap.get("httpData");

                                Map<String, Object> headers = (Map<String, Object>) httpData.get("header");

                                // setting middle-ware required headers
                                String ssoToken = MapUtils.getString(headers, "x-token");
                                String merchantNo = MapUtils.getString(headers, "x-merchant-no");
                                String orgId = MapUtils.getString(headers, "x-org-id");
                                String projectCode = MapUtils.getString(headers, "x-client-name");
                                String appId = MapUtils.getString(headers, "sunmi-appid");
                                String sunmiToken = MapUtils.getString(headers, "sunmi-token");
                                String maxSsoToken = MapUtils.getString(headers, "max-token");
                                String appVersion = MapUtils.getString(headers, "x-appVersion");
                                if (StringUtils.isEmpty(appVersion)) {
                                    // Keys keep the case they had in the JSON, so the mixed-case
                                    // key is tried first and "x-appversion" second.
                                    appVersion = MapUtils.getString(headers, ("x-appVersion".toLowerCase()));
                                }
                                String device = MapUtils.getString(headers, "x-device");
                                String appVersionCode = MapUtils.getString(headers, "x-appVersionCode");
                                if (StringUtils.isEmpty(appVersionCode)) {
                                    appVersionCode = MapUtils.getString(headers, ("x-appVersionCode".toLowerCase()));
                                }
                                // Copies every header not in CommonConstant.excludeHeader as text,
                                // so a null value becomes the string "null".
                                Map<String, String> requestContext = new HashMap<>();
                                // headers is null when httpData has no header map; the
                                // MapUtils.getString calls above then return null for every key.
                                if (headers != null) {
                                    for (String key : headers.keySet()) {
                                        if (!CommonConstant.excludeHeader.contains(key)) {
                                            requestContext.put(key, String.valueOf(headers.get(key)));
                                        }
                                    }
                                }
                                ModelFunctionContext context = new ModelFunctionContext();
                                context.setAppId(appId);
                                context.setMerchantNo(merchantNo);
                                context.setAppVersion(appVersion);
                                context.setDevice(device);
                                context.setAppVersionCode(appVersionCode);
                                // The max-token header takes priority as the access token, and the
                                // other token header is used only when it is null or empty.
                                if (StringUtils.isNotEmpty(maxSsoToken)) {
                                    context.setAccessToken(maxSsoToken);
                                } else {
                                    context.setAccessToken(sunmiToken);
                                }

                                context.setOrgId(orgId);
                                context.setSsoToken(ssoToken);
                                context.setProjectCode(projectCode);
                                context.setRequestContext(requestContext);

                                // The user id, name, permissions and roles are left unset when
                                // ShadContext has no user info.
                                UserInfo userInfo = ShadContext.getUserInfo();
                                if (userInfo != null) {
                                    context.setUserId(userInfo.getUserId());
                                    context.setUserName(userInfo.getNickName());
                                    context.setPerms(userInfo.getPermCodes());
                                    context.setRoles(userInfo.getRoles());
                                }

                                // A JSON array body becomes the parameter list, a single value
                                // becomes one parameter, and a missing body gives no parameters.
                                Object[] params = toArray(httpData.get("body"));
                                req.setTntInstCode(tntInstCode);
                                req.setStoreName(storeName);
                                req.setFunctionName(functionName);
                                req.setEnv(env.toUpperCase());
                                req.setProjectCode(projectCode);
                                req.setParams(params);
                                // Requests arriving over HTTP always ask for a permission check.
                                req.setNeedCheckPermission(true);
                                LogUtil.track(ApplicationAsyncServ.class.getName(), "shad::API::" + functionName + " req:" + req + "\n" + " context: " + context);
                                Result<JsFunctionExecuteResult> result = ModelService.getInstance().call(req, context);
                                // Guards that the call succeeded and returned data before that
                                // data is dereferenced and serialized.
                                AssertUtils.assertTrue(result.isSuccess() && result.getData() != null, ShadErrorEnum.FUNCTION_ERROR);

                                JsFunctionExecuteResult executeResult = result.getData();
                                // The inner result is written as JSON whatever its type, so a
                                // plain string comes back quoted.
                                String responseBody = objectMapper.writeValueAsString(executeResult.getResult());

                                // return result
                                response.code(200);
                                // Headers are applied before send so they go out with the body.
                                handleHeader(response, executeResult.getResponseHeaders());
                                response.send(responseBody);
                                response.end();
                                LogUtil.track(ApplicationAsyncServ.class.getName(), "shad::" + req.getFunctionName() + " resp: " + responseBody);
                            } catch (IOException e) {
                                // Handles Jackson read or write failures: they are logged,
                                // reported to APM with the sharding store, and answered with 602.
                                android.util.Log.e(ApplicationAsyncServ.class.getName(), "shad::function call error: "
                                        + req.getFunctionName(), e);
                                e.printStackTrace();
                                LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), "function call error: " + req.getFunctionName() + "::" + e.getLocalizedMessage()), e);
                                response.code(SERVICE_EXECUTE_ERROR).send("Error handling request");
                            }
                        } catch (Exception ex) {
                            // Handles every other failure, such as a short path, a missing
                            // httpData or a failed cast, with the same logging, reporting and 602
                            // reply.
                            android.util.Log.e("call api error", "shad::api handling error:" + req.getFunctionName(), ex);
                            ex.printStackTrace();
                            LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), "api execute error: " + req.getFunctionName() + "::" + ex.getLocalizedMessage()), ex);
                            response.code(SERVICE_EXECUTE_ERROR).send("Error handling request");
                        }
                    } finally {
                        // Runs on every path, matching the increment made when the task started.
                        ShadContext.getInstance().subRunningQuest();
                        LogUtil.track(ApplicationAsyncServ.class.getName(), "shad::API:: remove http req: " + request.getPath());
                    }
                });
            }
        });

        // start listening
        server.listen(port);
    }

    /**
     * shutdown the server
     */
    public void stop() {
        // Only the listener is stopped; the executor pool is not shut down here.
        server.stop();
    }


    /**
     * wrap param to array
     *
     * @param obj param, a list or a single value
     * @return params as array
     */
    private Object[] toArray(Object obj) {
        // A list keeps its order as an Object array, null gives an empty array, and any other
        // value, including a map, becomes the single element.
        if (obj instanceof List) {
            return ((List) obj).toArray();
        } else if (obj == null) {
            return new Object[0];
        } else {
            return new Object[]{obj};
        }
    }

    /**
     * handle header
     *
     * @param response
     * @param addHeaders
     */
    private void handleHeader(AsyncHttpServerResponse response, Map<String, String> addHeaders) {

        // Added first, so a Content-Type among the function's own headers, applied with set below,
        // takes its place.
        response.getHeaders().add("Content-Type", "application/json");

        // A null or empty map leaves only the JSON content type.
        if (MapUtils.isNotEmpty(addHeaders)) {
            for (Map.Entry<String, String> entry : addHeaders.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                response.getHeaders().set(key, value);
            }
        }
    }
}
