/*
 * Unchecked exception that carries an IErrorCode's prefixed code and message. Pattern constructors
 * format the text with MessageFormat when arguments are given and also keep the raw pattern and
 * arguments. withInnerMessage attaches a separate detail string and returns this for chaining.
 */
package com.milelio.shad.common.exp;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

public class ShadException extends RuntimeException {

    private String innerMessage;
    private String errorCode;
    private String errorMsg;
    private String i18nMsg;
    private Object[] i18nParam;

    public ShadException(IErrorCode errorCode) {
        super(errorCode.getMsg());
        this.errorCode = errorCode.getCode();
        this.i18nMsg = this.errorMsg = errorCode.getMsg();
    }

    public ShadException(IErrorCode errorCode, Throwable e) {
        // With only a cause, getMessage becomes the cause's toString, while errorMsg still holds
        // the error code's own message.
        super(e);
        this.errorCode = errorCode.getCode();
        this.i18nMsg = this.errorMsg = errorCode.getMsg();
    }

    public ShadException(IErrorCode errorCode, String errMsg, Object... param) {
        super(getString(errMsg, param));
        this.errorCode = errorCode.getCode();
        // errorMsg holds the formatted text: the pattern "file {0} missing" with "a.txt" gives
        // "file a.txt missing". i18nMsg keeps the raw pattern and i18nParam the arguments.
        this.errorMsg = this.getMessage();
        this.i18nMsg = errMsg;
        this.i18nParam = param;
    }

    public ShadException(IErrorCode errorCode, Throwable e, String errMsg, Object... param) {
        super(getString(errMsg, param), e);
        this.errorCode = errorCode.getCode();
        this.errorMsg = this.getMessage();
        this.i18nMsg = errMsg;
        this.i18nParam = param;
    }

    public ShadException withInnerMessage(String errorMsg, Object... param) {
        // A blank message leaves any earlier innerMessage unchanged.
        if (StringUtils.isNotBlank(errorMsg)) {
            this.innerMessage = getString(errorMsg, param);
        }
        return this;
    }

    private static String getString(String errMsg, Object... param) {
        // Without arguments the text comes back untouched; with arguments MessageFormat rules
        // apply, so a literal single quote must be doubled.
        return param == null || param.length == 0 ? errMsg : MessageFormat.format(errMsg, param);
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

    public String getInnerMessage() {
        return innerMessage;
    }

    public void setInnerMessage(String innerMessage) {
        this.innerMessage = innerMessage;
    }

    public String getI18nMsg() {
        return i18nMsg;
    }

    public void setI18nMsg(String i18nMsg) {
        this.i18nMsg = i18nMsg;
    }

    public Object[] getI18nParam() {
        return i18nParam;
    }

    public void setI18nParam(Object[] i18nParam) {
        this.i18nParam = i18nParam;
    }
}
