/*
 * Sends both gateway calls through one generic post. post wraps the request and a ContextDTO
 * holding the model data environment in a RequestDTO and serializes it to JSON. It then posts the
 * JSON to host plus the endpoint path and maps the reply onto ResultDTO with the caller's type
 * token. It returns only the data part, and throws RuntimeException for a null reply, an
 * unsuccessful result or a body that cannot be read or parsed.
 */
package com.sunmi.max.mudskipper.integration;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sunmi.max.mudskipper.CommonUtil;
import com.sunmi.max.mudskipper.MdrsDataService;
import com.sunmi.max.mudskipper.OkHttpUtil;
import com.sunmi.max.mudskipper.integration.dto.ContextDTO;
import com.sunmi.max.mudskipper.integration.dto.DownwardDataQueryReq;
import com.sunmi.max.mudskipper.integration.dto.RequestDTO;
import com.sunmi.max.mudskipper.integration.dto.ResultDTO;
import com.sunmi.max.mudskipper.integration.dto.UpwardDataSaveReq;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Calls the model data gateway with JSON posts through OkHttpUtil (whose client the host app sets
 * up with its platform headers).
 */
public class DataSyncServiceImpl implements DataSyncService {

    private static final String PATH_DOWNWARD = "/model/data/sync/queryDownwardData";
    private static final String PATH_UPWARD = "/model/data/sync/saveUpwardData";

    public DataSyncServiceImpl(MdrsDataService mdrsDataService) {
    }

    @Override
    public Map<String, List<Map<String, Object>>> queryDownwardData(String host, String modelDataEnv, DownwardDataQueryReq req) {
        // The anonymous TypeReference keeps the full nested generic type, so Jackson builds maps
        // of row lists instead of untyped objects.
        return post(host, PATH_DOWNWARD, modelDataEnv, req, new TypeReference<ResultDTO<Map<String, List<Map<String, Object>>>>>() {
        });
    }

    @Override
    public Map<String, List<String>> saveUpwardData(String host, String modelDataEnv, UpwardDataSaveReq req) {
        return post(host, PATH_UPWARD, modelDataEnv, req, new TypeReference<ResultDTO<Map<String, List<String>>>>() {
        });
    }

    /**
     * The path starts with '/' and is appended to host as is, so host must carry the scheme and no
     * trailing slash.
     */
    private <T, R> R post(String host, String path, String modelDataEnv, T req, TypeReference<ResultDTO<R>> type) {
        ContextDTO context = new ContextDTO();
        context.setModelDataEnv(modelDataEnv);
        String body = CommonUtil.toJsonString(new RequestDTO<>(req, context));
        ResultDTO<R> result = OkHttpUtil.postJson(host + path, null, body, null, null, null, null, response -> {
                    try {
                        // The whole body is read as a string and parsed with the shared mapper, so
                        // fields unknown to ResultDTO are ignored.
                        return CommonUtil.OBJECT_MAPPER.readValue(response.body().string(), type);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                });
        if (result == null || !result.isSuccess()) {
            // The failure message includes the result serialized as JSON, or "null" when no result
            // came back.
            throw new RuntimeException("request " + path + " failed:" + CommonUtil.toJsonString(result));
        }
        return result.getData();
    }
}
