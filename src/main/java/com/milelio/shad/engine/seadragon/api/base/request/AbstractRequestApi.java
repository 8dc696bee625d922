/*
 * Registers GET, POST, PUT, DELETE and RSA-signed POST functions on a QuickJS global object, and
 * removes them again. Each handler reads a request object from its first JS argument. It builds a
 * Request.DTO from it through toRequestDTO and toStringMap, then passes the URL, headers, params,
 * timeout and the success and fail functions to the shared RequestService. It then returns a fixed
 * success object parsed in the caller's context. init and clear must list the same names so that
 * clear removes everything init added. The max-backend-header name is registered only to throw.
 */
package com.milelio.shad.engine.seadragon.api.base.request;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.integration.ability.base.request.Request;
import com.milelio.shad.engine.seadragon.integration.ability.base.request.RequestService;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.CryptoUtil;
import com.milelio.shad.engine.seadragon.utils.JsObjectRecoveryWorker;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class AbstractRequestApi implements QuickJsApi {


    /**
     * Registers six names. Each one must also be listed in clear, or it is left on the global
     * object.
     */
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest, ModelFunctionRequestContext modelFunctionRequestContext) {
        initRequestGet(mGlobal, modelFunctionRequest);
        initRequestPost(mGlobal, modelFunctionRequest);
        initRequestPostBySignRsa(mGlobal, modelFunctionRequest);
        initMaxBackendHeader(mGlobal, modelFunctionRequest);
        initRequestDelete(mGlobal, modelFunctionRequest);
        initRequestPut(mGlobal, modelFunctionRequest);
    }


    /**
     * Removes exactly the six names init registers, so any new API needs its name added in both
     * places.
     */
    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal,
                CommonApiEnum.DO_REQUEST_GET.getName(),
                CommonApiEnum.DO_REQUEST_POST.getName(),
                CommonApiEnum.DO_REQUEST_DELETE.getName(),
                CommonApiEnum.DO_REQUEST_PUT.getName(),
                CommonApiEnum.DO_REQUEST_POST_BY_SIGN_RSA.getName(),
                CommonApiEnum.DO_MAX_BACKEND_HEADER.getName()
        );
    }
    /**
     * GET sends no body: params is read into the DTO but not passed to RequestService.get. The
     * reply is built as soon as get returns, so it shows only that the call did not throw. The
     * outcome is left to the success and fail functions handed to RequestService.
     */
    private void initRequestGet(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_REQUEST_GET.getName(), (v8Object, v8Array) -> {
            Map result = new HashMap<>();
            // The first argument must be a JS object, or the cast fails before any request is
            // made.
            JSObject jsObject = (JSObject) v8Array[0];
            // This handle, like every JS handle taken in this class, is handed to
            // JsObjectRecoveryWorker.collect.
            JsObjectRecoveryWorker.collect(jsObject);
            Request.DTO requestDTO = toRequestDTO(jsObject);
            RequestService.getInstance().get(v8Object.getContext(), requestDTO.getUrl(), requestDTO.getHeaders(), requestDTO.getTimeout(),requestDTO.getSuccess(), requestDTO.getFail());
            result.put("resultData", true);
            result.put("ret", "success");
            result.put("resultMsg", "success");

            // The map is serialised to JSON and parsed in the caller's context, so the script gets
            // a plain JS object: {resultData: true, ret: "success", resultMsg: "success"}.
            return v8Object.getContext().parse(JsonUtil.toJson(result));
        }
                ,modelFunctionRequest);
    }

    /**
     * Same as GET except that the params object is passed as the request body.
     */
    private void initRequestPost(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_REQUEST_POST.getName(), (v8Object, v8Array) -> {
            Map result = new HashMap<>();
            JSObject jsObject = (JSObject) v8Array[0];
            JsObjectRecoveryWorker.collect(jsObject);
            Request.DTO requestDTO = toRequestDTO(jsObject);
            RequestService.getInstance().post(v8Object.getContext(), requestDTO.getUrl(), requestDTO.getHeaders(), requestDTO.getParams(), requestDTO.getTimeout(),requestDTO.getSuccess(), requestDTO.getFail());
            result.put("resultData", true);
            result.put("ret", "success");
            result.put("resultMsg", "success");

            return v8Object.getContext().parse(JsonUtil.toJson(result));

        }, modelFunctionRequest);
    }

    /**
     * Signs before sending. The signed string is the params text (empty when params is absent)
     * followed by the Appid, Timestamp and Nonce header values. For example, no params with Appid
     * "A1", Timestamp "123" and Nonce "n9" signs "A1123n9". The second JS argument is the RSA
     * private key.
     */
    private void initRequestPostBySignRsa(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_REQUEST_POST_BY_SIGN_RSA.getName(), (v8Object, v8Array) -> {
            Map result = new HashMap<>();
            JSObject jsObject = (JSObject) v8Array[0];
            JsObjectRecoveryWorker.collect(jsObject);
            Request.DTO requestDTO = toRequestDTO(jsObject);

            String privateKey = (String) v8Array[1];

            // Absent params count as an empty string, so the signature still covers the three
            // header values.
            String s = requestDTO.getParams() == null ? "" : requestDTO.getParams().stringify();
            // The request must carry a headers object, because the values are read from it and the
            // signature is written back into it. An absent header adds the text "null" to the
            // signed string.
            String sign = CryptoUtil.sha256withRSA(s + requestDTO.getHeaders().get("Sunmi-Appid") + requestDTO.getHeaders().get("Sunmi-Timestamp") + requestDTO.getHeaders().get("Sunmi-Nonce"), privateKey);
            // The signature goes into the same header map that RequestService then sends.
            requestDTO.getHeaders().put("Sunmi-Sign", sign);
            RequestService.getInstance().post(v8Object.getContext(), requestDTO.getUrl(), requestDTO.getHeaders(), requestDTO.getParams(), requestDTO.getTimeout(),requestDTO.getSuccess(), requestDTO.getFail());
            result.put("resultData", true);
            result.put("ret", "success");
            result.put("resultMsg", "success");

            return v8Object.getContext().parse(JsonUtil.toJson(result));

        }, modelFunctionRequest);
    }

    /**
     * DELETE, like GET, passes no params to RequestService.
     */
    private void initRequestDelete(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_REQUEST_DELETE.getName(), (v8Object, v8Array) -> {
            Map result = new HashMap<>();
            JSObject jsObject = (JSObject) v8Array[0];
            JsObjectRecoveryWorker.collect(jsObject);
            Request.DTO requestDTO = toRequestDTO(jsObject);
            RequestService.getInstance().delete(v8Object.getContext(), requestDTO.getUrl(), requestDTO.getHeaders(), requestDTO.getTimeout(),requestDTO.getSuccess(), requestDTO.getFail());
            result.put("resultData", true);
            result.put("ret", "success");
            result.put("resultMsg", "success");

            return v8Object.getContext().parse(JsonUtil.toJson(result));

        }, modelFunctionRequest);
    }

    /**
     * PUT passes params as the body, like POST.
     */
    private void initRequestPut(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_REQUEST_PUT.getName(), (v8Object, v8Array) -> {
            Map result = new HashMap<>();
            JSObject jsObject = (JSObject) v8Array[0];
            JsObjectRecoveryWorker.collect(jsObject);
            Request.DTO requestDTO = toRequestDTO(jsObject);
            RequestService.getInstance().put(v8Object.getContext(), requestDTO.getUrl(), requestDTO.getHeaders(), requestDTO.getParams(), requestDTO.getTimeout(),requestDTO.getSuccess(), requestDTO.getFail());
            result.put("resultData", true);
            result.put("ret", "success");
            result.put("resultMsg", "success");

            return v8Object.getContext().parse(JsonUtil.toJson(result));

        }, modelFunctionRequest);
    }

    /**
     * Copies url, headers, params, timeout and the success and fail functions out of the JS
     * request object. Timeout is set only when present; otherwise the DTO keeps the value it was
     * built with.
     */
    private Request.DTO toRequestDTO(JSObject jsObject) {
        Request.DTO dto = new Request.DTO();
        dto.setUrl(jsObject.getString("url"));
        dto.setHeaders(toStringMap(jsObject.getJSObject("headers")));
        JSObject params = jsObject.getJSObject("params");
        // params stays a live JSObject rather than a converted map, so the signed POST stringifies
        // the script's own object.
        JsObjectRecoveryWorker.collect(params);
        dto.setParams(params);

        Integer timeout = jsObject.getInteger("timeout");
        if (Objects.nonNull(timeout)) {
            dto.setTimeout(timeout);
        }


        // success and fail are stored as JSFunction handles and go to RequestService unchanged.
        JSFunction success = jsObject.getJSFunction("success");
        JsObjectRecoveryWorker.collect(success);


        JSFunction fail = jsObject.getJSFunction("fail");
        JsObjectRecoveryWorker.collect(fail);

        dto.setSuccess(success);
        dto.setFail(fail);

        return dto;
    }

    /**
     * Flattens a JS object into a String map by taking each name from getNames and converting its
     * value with String.valueOf. It returns null when no object is given, so a request without
     * headers yields a null header map.
     */
    private HashMap<String, String> toStringMap(JSObject jsObject) {
        if (Objects.isNull(jsObject)) {
            return null;
        }
        HashMap hashMap = new HashMap();
        JSArray names = jsObject.getNames();
        for (int idx = 0; idx < names.length(); idx++) {
            String key = (String) names.get(idx);
            hashMap.put(key, String.valueOf(jsObject.getProperty(key)));
        }
        // The names array and the source object are collected only after every value has been
        // copied out.
        JsObjectRecoveryWorker.collect(names);
        JsObjectRecoveryWorker.collect(jsObject);

        return hashMap;
    }

    /**
     * The name is registered so scripts can find it, but every call throws PlatformException with
     * API_NOT_SUPPORT.
     */
    private void initMaxBackendHeader(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_MAX_BACKEND_HEADER.getName(), (v8Object, v8Array) -> {
            throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
        }, modelFunctionRequest);
    }


}
