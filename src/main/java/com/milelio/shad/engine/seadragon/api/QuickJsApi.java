/*
 * Contract for a group of script APIs: init installs them on a QuickJS global using the function
 * request and its context, and clear undoes that for the same global. The ENV_ constants name the
 * execution environments.
 */
package com.milelio.shad.engine.seadragon.api;

import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.whl.quickjs.wrapper.JSObject;

public interface QuickJsApi {

    /**
     * 代码执行环境标识：沙箱
     */
    String ENV_SANDBOX = "SANDBOX";
    /**
     * 代码执行环境标识：预发
     */
    String ENV_PRE = "PRE";
    /**
     * 代码执行环境标识：生产
     */
    String ENV_PRODUCTION = "PRODUCTION";

    void init(JSObject global, ModelFunctionRequest request, ModelFunctionRequestContext context);

    /**
     * 这里数据要释放 存储容器 存储的global 置为空
     */
    void clear(JSObject global);
}
