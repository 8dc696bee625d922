/*
 * Beta request API that registers GET, POST and RSA-signed POST handlers under literal names. It
 * adds four helpers: doSha256withRSA, doVeritySha256withRSA, doHmacSHA256 and doMd5. The request
 * handlers read a JS request object, build a Request.DTO through toRequestDTO and toStringMap,
 * hand it to RequestService and return a fixed success object. The crypto helpers take plain
 * string arguments and return a string or a boolean. init and clear list the same seven names, and
 * getInstance supplies one shared instance.
 */
package com.milelio.shad.engine.seadragon.api.base.request.beta;

import android.util.Base64;

import cn.hutool.crypto.digest.MD5;

import com.google.common.base.Charsets;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;
import com.milelio.shad.engine.seadragon.integration.ability.base.request.Request;
import com.milelio.shad.engine.seadragon.integration.ability.base.request.RequestService;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.CryptoUtil;
import com.milelio.shad.engine.seadragon.utils.JsObjectRecoveryWorker;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

@QuickJsApiComponent(desc = "request api beta", group = "request", version = JsEngineVersionEnum.BEAT)
public class RequestApi implements QuickJsApi {

    /**
     * Holds the shared instance; it stays null until the first getInstance call.
     */
    private static RequestApi INSTANCE;

    /**
     * The public constructor still allows instances other than the shared one.
     */
    public RequestApi(){}

    /**
     * The first null check avoids the lock once the instance exists; the second, inside the lock,
     * keeps racing first callers from creating two instances.
     */
    public static RequestApi getInstance() {
        if (INSTANCE == null) {
            synchronized (RequestApi.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RequestApi();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Registers seven names, with no PUT or DELETE in this variant; each must also appear in
     * clear.
     */
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest, ModelFunctionRequestContext modelFunctionRequestContext) {
        initRequestGet(mGlobal, modelFunctionRequest);
        initRequestPost(mGlobal, modelFunctionRequest);
        initRequestPostBySignRsa(mGlobal, modelFunctionRequest);
        initSha256withRSA(mGlobal, modelFunctionRequest);
        initVeritySha256withRSA(mGlobal, modelFunctionRequest);
        initHmacSHA256(mGlobal, modelFunctionRequest);
        initMd5(mGlobal, modelFunctionRequest);
    }


    /**
     * These literals must match init character for character. A mismatch leaves a global behind or
     * removes nothing.
     */
    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal,
                "doRequestGet", "doRequestPost","doRequestPostBySignRsa",
                "doSha256withRSA", "doVeritySha256withRSA", "doHmacSHA256", "doMd5"
        );
    }
    /**
     * The first argument is the request object. params is read but not sent. The fixed success
     * reply is returned as soon as get returns.
     */
    private void initRequestGet(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, "doRequestGet", (v8Object, v8Array) -> {
            Map result = new HashMap<>();
            JSObject jsObject = (JSObject) v8Array[0];
            JsObjectRecoveryWorker.collect(jsObject);
            Request.DTO requestDTO = toRequestDTO(jsObject);
            RequestService.getInstance().get(v8Object.getContext(), requestDTO.getUrl(), requestDTO.getHeaders(), requestDTO.getTimeout(),requestDTO.getSuccess(), requestDTO.getFail());
            result.put("resultData", true);
            result.put("ret", "success");
            result.put("resultMsg", "success");

            return v8Object.getContext().parse(JsonUtil.toJson(result));
        }
        , modelFunctionRequest);
    }

    /**
     * Same as GET but passes params as the request body.
     */
    private void initRequestPost(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, "doRequestPost", (v8Object, v8Array) -> {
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
     * Signs the params text (empty when params is absent) followed by the Appid, Timestamp and
     * Nonce header values, using the second argument as the private key. For example, no params
     * with Appid "A1", Timestamp "123" and Nonce "n9" signs "A1123n9".
     */
    private void initRequestPostBySignRsa(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, "doRequestPostBySignRsa", (v8Object, v8Array) -> {
            Map result = new HashMap<>();
            JSObject jsObject = (JSObject) v8Array[0];
            JsObjectRecoveryWorker.collect(jsObject);
            Request.DTO requestDTO = toRequestDTO(jsObject);

            String privateKey = (String) v8Array[1];

            // Absent params count as an empty string so that the header values are still signed.
            String s = requestDTO.getParams() == null ? "" : requestDTO.getParams().stringify();
            String sign = null;
            // Any failure while signing is rethrown as RuntimeException before post is reached, so
            // no unsigned request is sent.
            try {
                sign = CryptoUtil.sha256withRSA(s + requestDTO.getHeaders().get("Sunmi-Appid") + requestDTO.getHeaders().get("Sunmi-Timestamp") + requestDTO.getHeaders().get("Sunmi-Nonce"), privateKey);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Needs a headers object on the request, since the signature is written into that map
            // and sent with it.
            requestDTO.getHeaders().put("Sunmi-Sign", sign);
            RequestService.getInstance().post(v8Object.getContext(), requestDTO.getUrl(), requestDTO.getHeaders(), requestDTO.getParams(), requestDTO.getTimeout(),requestDTO.getSuccess(), requestDTO.getFail());
            result.put("resultData", true);
            result.put("ret", "success");
            result.put("resultMsg", "success");
            return v8Object.getContext().parse(JsonUtil.toJson(result));

        }, modelFunctionRequest);
    }


    /**
     * doSha256withRSA(data, privateKey) returns CryptoUtil's signature of the first string. It is
     * the same routine the signed POST uses, so a script can reproduce that header itself.
     */
    private void initSha256withRSA(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, "doSha256withRSA", (v8Object, v8Array) -> {
            String s = (String) v8Array[0];
            String privateKey = (String) v8Array[1];
            return CryptoUtil.sha256withRSA(s, privateKey);

        }, modelFunctionRequest);
    }


    /**
     * doVeritySha256withRSA(data, key, sign) passes its second argument on as the public key and
     * its third as the Base64 signature. It returns the boolean from veritySha256withRSA.
     */
    private void initVeritySha256withRSA(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, "doVeritySha256withRSA", (v8Object, v8Array) -> {


            String data = (String) v8Array[0];

            String privateKey = (String) v8Array[1];
            String key = (String) v8Array[2];
            return veritySha256withRSA(data, privateKey, key);

        }, modelFunctionRequest);
    }


    /**
     * doHmacSHA256(data, key) returns CryptoUtil.hmacSHA256 of the first string, keyed by the
     * second.
     */
    private void initHmacSHA256(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, "doHmacSHA256", (v8Object, v8Array) -> {
            String data = (String) v8Array[0];
            String privateKey = (String) v8Array[1];

            return CryptoUtil.hmacSHA256(data, privateKey);

        }, modelFunctionRequest);
    }


    /**
     * 验签
     */
    private boolean veritySha256withRSA(String data, String publicKey, String sign) {
        // A null or blank key fails at once, before any decoding.
        if (StringUtils.isBlank(publicKey)) {
            throw new RuntimeException("need public key");
        }
        try {
            String publicKeyStr = publicKey;
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key must be Base64 of an X.509-encoded public key; Base64.DEFAULT also accepts
            // line breaks in the text.
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT));
            PublicKey rsaPublicKey = keyFactory.generatePublic(x509KeySpec);

            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(rsaPublicKey);
            // getBytes uses the platform default charset, so the signer must have signed those
            // same bytes.
            signature.update(data.getBytes());
            // A mismatched signature returns false. Malformed Base64 or key data throws instead
            // and is wrapped below.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));

        } catch (Exception e) {
            // Every failure, checked or not, reaches the script as a RuntimeException carrying the
            // cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies url, headers, params, timeout and the success and fail functions out of the JS
     * request object. Timeout is set only when present, so otherwise the DTO keeps its initial
     * value.
     */
    private Request.DTO toRequestDTO(JSObject jsObject) {
        Request.DTO dto = new Request.DTO();
        dto.setUrl(jsObject.getString("url"));
        dto.setHeaders(toStringMap(jsObject.getJSObject("headers")));
        JSObject params = jsObject.getJSObject("params");
        // params is kept as a live JSObject, so the signed POST stringifies the script's own
        // object.
        JsObjectRecoveryWorker.collect(params);
        dto.setParams(params);

        Integer timeout = jsObject.getInteger("timeout");
        if (Objects.nonNull(timeout)) {
            dto.setTimeout(timeout);
        }


        // The callbacks pass to RequestService as JSFunction handles and are collected like every
        // other handle.
        JSFunction success = jsObject.getJSFunction("success");
        JsObjectRecoveryWorker.collect(success);


        JSFunction fail = jsObject.getJSFunction("fail");
        JsObjectRecoveryWorker.collect(fail);

        dto.setSuccess(success);
        dto.setFail(fail);

        return dto;
    }

    /**
     * Builds a String map from each name returned by getNames, converting values with
     * String.valueOf. It returns null for an absent headers object.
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
        // Both handles are collected only after the loop has read every property.
        JsObjectRecoveryWorker.collect(jsObject);
        JsObjectRecoveryWorker.collect(names);
        return hashMap;
    }



    /**
     * doMd5 returns the MD5 digest of the UTF-8 bytes of its first argument as a 32-character hex
     * string.
     */
    private void initMd5(JSObject mGlobal, ModelFunctionRequest modelFunctionRequest) {
        JSApiExecuteTemplate.execute(mGlobal, "doMd5", (v8Object, v8Array) -> {
            String data = (String) v8Array[0];
            return MD5.create().digestHex(data, Charsets.UTF_8);

        }, modelFunctionRequest);
    }

}
