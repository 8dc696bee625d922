package com.milelio.shad.common.exp;

/**
 * Common contract for error enums so ShadException can take any of them.
 */
public interface IErrorCode {

    /**
     * 获取错误码
     *
     * @return error code
     */
    String getCode();

    /**
     * 获取错误信息
     *
     * @return error message
     */
    String getMsg();

}
