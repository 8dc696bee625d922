/*
 * Carries an error code and an English message beside getMessage. When it is built from an Error,
 * both messages come from that error's two templates, filled with the same arguments.
 */
package com.milelio.shad.engine.mdrs.exception;

import java.text.MessageFormat;

/**
 * A data engine error with its code and messages in both languages; the arguments fill the
 * {0}, {1}... slots of the messages.
 */
public class BizException extends RuntimeException {

    private Integer errorCode;

    private String msgEn;

    /**
     * With a plain message there is no code, so getErrorCode returns null, and the English message
     * is the same text.
     */
    public BizException(String message) {
        super(message);
        this.msgEn = message;
    }

    public BizException(String message, Throwable cause) {
        super(message, cause);
        this.msgEn = message;
    }

    public BizException(Error error, Throwable cause, Object... args) {
        // DELETE_ERROR with the argument t_order gives Delete failed t_order; extra arguments are
        // ignored, and a slot with no argument stays as {1}.
        super(MessageFormat.format(error.getErrorMsg(), args), cause);
        this.errorCode = error.getErrorCode();
        this.msgEn = MessageFormat.format(error.getErrorMsgEn(), args);
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getMsgEn() {
        return msgEn;
    }
}
