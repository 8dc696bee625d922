/*
 * Calls two HTTP endpoints of a migrate server and turns their JSON replies into typed results.
 * Each public method wraps its request in an envelope with an empty context, posts it as JSON to
 * the given host plus a fixed path through one shared client, then reads the body, parses it into
 * a result envelope and returns its payload. A transport error, a non-2xx status, an unreadable
 * body or a result whose code is not "1" is logged and turned into a ShadException, with one error
 * kind per method. Callers get the object through getInstance.
 */
package com.milelio.shad.integration.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;
import com.milelio.android.net.interceptor.PlatformInterceptor;
import com.milelio.common.log.MaxUILogger;
import com.milelio.shad.common.exp.ShadErrorEnum;
import com.milelio.shad.common.exp.ShadException;
import com.milelio.shad.core.mapp.ModelManage;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.integration.ModelMigrateService;
import com.milelio.shad.integration.dto.ModelLatestDeployInfoDTO;
import com.milelio.shad.integration.request.ModelExtremityRegistryReq;
import com.milelio.shad.integration.request.ModelLatestDeployInfoReq;
import com.milelio.shad.integration.response.ModelExtremityRegistryResp;
import com.sunmi.max.mudskipper.integration.dto.ContextDTO;
import com.sunmi.max.mudskipper.integration.dto.RequestDTO;
import com.sunmi.max.mudskipper.integration.dto.ResultDTO;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ModelMigrateServiceImpl implements ModelMigrateService {
    /**
     * Paths are appended to the host string as is, with no separator added, so a host ending in a
     * slash gives a doubled slash in the URL.
     */
    private static final String MODEL_EXTREMITY_REGISTRY_URI = "/model/migrate/extremityRegistry";
    private static final String QUERY_DEPLOY_INFO_URI = "/model/migrate/queryLatestDeployInfo";
    private static ModelMigrateServiceImpl instance;
    /**
     * Shared by both methods: 10 seconds to connect, 60 seconds each for read and write, and
     * PlatformInterceptor applied to every call.
     */
    private static final OkHttpClient OKHTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(new PlatformInterceptor())
            .build();

    /**
     * Creates the instance on the first call and checks again inside the lock, so two threads that
     * both pass the first check still create only one. Later calls return that same object. The
     * lock is the ModelManage class object, so it is shared with any other code that synchronizes
     * on that class.
     */
    public static ModelMigrateServiceImpl getInstance() {
        if (instance == null) {
            synchronized (ModelManage.class) {
                if (instance == null) {
                    instance = new ModelMigrateServiceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread until the server answers or a timeout fires, and returns
     * resultData.getData() as is, without a null check.
     */
    @Override
    public ModelLatestDeployInfoDTO queryLatestDeployInfo(String host,
                                                          ModelLatestDeployInfoReq modelLatestDeployInfoReq) {
        // Empty context: every field is null when serialized.
        ContextDTO context = new ContextDTO();
        RequestDTO<ModelLatestDeployInfoReq> request = new RequestDTO<>();
        request.setRequest(modelLatestDeployInfoReq);
        request.setContext(context);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), JsonUtil.toJson(request));
        Request httpRequest = new Request.Builder()
                .url(host + QUERY_DEPLOY_INFO_URI)
                .post(requestBody)
                .build();

        Response response;

        try {
            // Connection failures and timeouts surface here as IOException.
            response = OKHTTP_CLIENT.newCall(httpRequest).execute();
        } catch (IOException e) {
            MaxUILogger.d(ModelMigrateService.class.getName(),
                    "shad::download app exception:" + e.getLocalizedMessage());
            e.printStackTrace();
            throw new ShadException(ShadErrorEnum.QUERY_MODEL_INFO_ERROR);
        }

        String result;

        // Only a 2xx status goes on to read the body; any other status is logged with the
        // serialized response and rejected.
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (null != responseBody) {
                try {
                    result = responseBody.string();
                } catch (IOException e) {
                    MaxUILogger.d(ModelMigrateService.class.getName(),
                            "shad::download app get result error:" + e.getLocalizedMessage());
                    e.printStackTrace();
                    throw new ShadException(ShadErrorEnum.QUERY_MODEL_INFO_ERROR);
                }
            } else {
                // No body leaves result null, and the parse below decides what that gives; a null
                // parse result is rejected after it.
                result = null;
            }
        } else {
            MaxUILogger.d(ModelMigrateService.class.getName(),
                    "shad::download app failed:" + JSON.toJSONString(response));
            throw new ShadException(ShadErrorEnum.QUERY_MODEL_INFO_ERROR);
        }
        ResultDTO<ModelLatestDeployInfoDTO> resultData = JsonUtil.fromJsonWithoutException(result,
                new TypeReference<ResultDTO<ModelLatestDeployInfoDTO>>() {
                });
        // Success is judged only by code "1"; the success flag of the reply is never read. For
        // example, code "0" with data present still throws.
        if (resultData == null || !Objects.equals(resultData.getCode(), "1")) {
            MaxUILogger.d(ModelMigrateService.class.getName(),
                    "shad::download app result data missing" + JSON.toJSONString(resultData));
            throw new ShadException(ShadErrorEnum.QUERY_MODEL_INFO_ERROR);
        }
        return resultData.getData();
    }

    /**
     * Same flow as queryLatestDeployInfo, but with the registry path and
     * MODEL_EXTREMITY_REGISTRY_ERROR for every failure.
     */
    @Override
    public ModelExtremityRegistryResp extremityRegistry(String host, ModelExtremityRegistryReq req) {
        ContextDTO context = new ContextDTO();
        RequestDTO<ModelExtremityRegistryReq> request = new RequestDTO<>();
        request.setRequest(req);
        request.setContext(context);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), JsonUtil.toJson(request));
        Request httpRequest = new Request.Builder()
                .url(host + MODEL_EXTREMITY_REGISTRY_URI)
                .post(requestBody)
                .build();

        Response response;

        try {
            response = OKHTTP_CLIENT.newCall(httpRequest).execute();
        } catch (IOException e) {
            MaxUILogger.d(ModelMigrateService.class.getName(), "shad::require work id exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            throw new ShadException(ShadErrorEnum.MODEL_EXTREMITY_REGISTRY_ERROR);
        }

        String result;

        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (null != responseBody) {
                try {
                    result = responseBody.string();
                } catch (IOException e) {
                    MaxUILogger.d(ModelMigrateService.class.getName(),
                            "shad::require work id get result error:" + e.getLocalizedMessage());
                    e.printStackTrace();
                    throw new ShadException(ShadErrorEnum.MODEL_EXTREMITY_REGISTRY_ERROR);
                }
            } else {
                result = null;
            }
        } else {
            MaxUILogger.d(ModelMigrateService.class.getName(),
                    "shad::require work id failed: " + JSON.toJSONString(response));
            throw new ShadException(ShadErrorEnum.MODEL_EXTREMITY_REGISTRY_ERROR);
        }
        ResultDTO<ModelExtremityRegistryResp> resultData = JsonUtil.fromJsonWithoutException(result,
                new TypeReference<ResultDTO<ModelExtremityRegistryResp>>() {
                });
        // Same rule: a null parse result or any code other than "1" fails the call.
        if (resultData == null || !Objects.equals(resultData.getCode(), "1")) {
            MaxUILogger.d(ModelMigrateService.class.getName(),
                    "shad::require work id result data missing" + JSON.toJSONString(resultData));
            throw new ShadException(ShadErrorEnum.MODEL_EXTREMITY_REGISTRY_ERROR);
        }
        // Returned unchecked, so the caller must handle a null payload.
        return resultData.getData();
    }
}
