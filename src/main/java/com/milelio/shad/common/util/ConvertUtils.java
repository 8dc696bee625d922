/*
 * Converts the model-layer function request and context into the seadragon engine's request and
 * context types, field by field. A null input returns null.
 */
package com.milelio.shad.common.util;

import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.model.ModelFunctionContext;
import com.milelio.shad.model.ModelFunctionReq;

import java.util.Arrays;

public class ConvertUtils {

    public static ModelFunctionRequest toModelFunctionRequest(ModelFunctionReq modelFunctionReq) {
        if (modelFunctionReq == null) {
            return null;
        }

        ModelFunctionRequest modelFunctionRequest = new ModelFunctionRequest();
        // Env, tenant code, store, project and function name are copied one to one.
        modelFunctionRequest.setEnv(modelFunctionReq.getEnv());
        modelFunctionRequest.setTntInstCode(modelFunctionReq.getTntInstCode());
        modelFunctionRequest.setStoreName(modelFunctionReq.getStoreName());
        modelFunctionRequest.setProjectCode(modelFunctionReq.getProjectCode());
        modelFunctionRequest.setFunctionName(modelFunctionReq.getFunctionName());
        Object[] params = modelFunctionReq.getParams();
        if (params != null) {
            // Arrays.copyOf gives the new request its own array, although the elements are the
            // same object references. Null params leave the target's params unset.
            modelFunctionRequest.setParams(Arrays.copyOf(params, params.length));
        }
        // The permission-check flag is carried over, so the engine sees the same choice the caller
        // made.
        modelFunctionRequest.setNeedCheckPermission(modelFunctionReq.isNeedCheckPermission());
        return modelFunctionRequest;
    }


    public static ModelFunctionRequestContext toModelFunctionRequestContext(ModelFunctionContext modelFunctionContext) {
        if (modelFunctionContext == null) {
            return null;
        }
        // Apart from the request's params array, each value in this class is handed to a setter as
        // is. Perms, roles and requestContext are passed as the same objects returned by the
        // getters.
        ModelFunctionRequestContext r = new ModelFunctionRequestContext();
        r.setSsoToken(modelFunctionContext.getSsoToken());
        r.setMerchantNo(modelFunctionContext.getMerchantNo());
        r.setOrgId(modelFunctionContext.getOrgId());
        r.setProjectCode(modelFunctionContext.getProjectCode());
        r.setAppId(modelFunctionContext.getAppId());
        r.setAccessToken(modelFunctionContext.getAccessToken());
        r.setRequestContext(modelFunctionContext.getRequestContext());
        r.setUserId(modelFunctionContext.getUserId());
        r.setUserName(modelFunctionContext.getUserName());
        r.setPerms(modelFunctionContext.getPerms());
        r.setRoles(modelFunctionContext.getRoles());
        r.setAppVersion(modelFunctionContext.getAppVersion());
        r.setDevice(modelFunctionContext.getDevice());
        r.setAppVersionCode(modelFunctionContext.getAppVersionCode());
        return r;
    }


}
