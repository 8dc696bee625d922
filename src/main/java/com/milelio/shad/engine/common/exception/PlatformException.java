/*
 * Unchecked exception carrying a string code and message from an IErrorCode, optionally with a
 * caller message formatted by MessageFormat and a wrapped cause.
 */
package com.milelio.shad.engine.common.exception;

import java.text.MessageFormat;

public class PlatformException extends RuntimeException {

    private String errorCode;

    private String errorMsg;

    public PlatformException(IErrorCode errorCode) {
        super(errorCode.getMsg());
        this.errorCode = errorCode.getCode();
        this.errorMsg = errorCode.getMsg();
    }

    /**
     * Here getMessage comes from the cause, while errorMsg keeps the code's own message.
     */
    public PlatformException(IErrorCode errorCode, Throwable e) {
        super(e);
        this.errorCode = errorCode.getCode();
        this.errorMsg = errorCode.getMsg();
    }

    /**
     * errorMsg copies the formatted text; e.g. "id {0} missing" with param 7 gives "id 7 missing".
     */
    public PlatformException(IErrorCode errorCode, String errMsg, Object... param) {
        super(getString(errMsg, param));
        this.errorCode = errorCode.getCode();
        this.errorMsg = getMessage();
    }


    public PlatformException(IErrorCode errorCode, Throwable e, String errMsg, Object... param) {
        super(getString(errMsg, param), e);
        this.errorCode = errorCode.getCode();
        this.errorMsg = getMessage();
    }

    /**
     * With no params the text is kept as is, so braces in it are not parsed as a pattern.
     */
    private static String getString(String errMsg, Object... param) {
        return (param == null || param.length == 0) ? errMsg : MessageFormat.format(errMsg, param);
    }


    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
