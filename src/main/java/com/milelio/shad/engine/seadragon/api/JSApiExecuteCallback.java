package com.milelio.shad.engine.seadragon.api;

import com.whl.quickjs.wrapper.JSObject;

/**
 * Implementations do the real work of one registered api; JSApiExecuteTemplate wraps them with
 * logging and error handling.
 */
public interface JSApiExecuteCallback {

    /**
     * js 返回数据中 返回码的key
     */
    String RET = "ret";
    /**
     * js 返回数据中 返回消息的key
     */
    String MSG = "resultMsg";
    /**
     * js 返回数据中 返回结果主体的key
     */
    String DATA = "resultData";
    /**
     * js 返回数据中 成功的value
     */
    String SUCCESS = "success";
    /**
     * js 直接抛出异常的返回码
     */
    String THROW_ERROR = "throw_error";


    /**
     * 执行  api 调用
     */
    Object execute(JSObject global, Object[] args) throws Exception;
}
