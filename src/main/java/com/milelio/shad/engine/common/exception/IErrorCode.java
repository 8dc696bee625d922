package com.milelio.shad.engine.common.exception;

/**
 * 错误码定义接口
 */
public interface IErrorCode {

    /**
     * 返回错误码
     *
     * @return 错误码
     */
    String getCode();

    /**
     * 返回错误描述
     * @return 错误描述
     */
    String getMsg();
}
