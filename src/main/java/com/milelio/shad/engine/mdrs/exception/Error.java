package com.milelio.shad.engine.mdrs.exception;

/**
 * @desc: 错误码定义
 */
public interface Error {
    /**
     * 获取错误代码
     *
     * @return
     */
    Integer getErrorCode();

    /**
     * 获取中文错误信息
     *
     * @return
     */
    String getErrorMsg();

    /**
     * 获取英文错误信息
     *
     * @return
     */
    String getErrorMsgEn();
}
