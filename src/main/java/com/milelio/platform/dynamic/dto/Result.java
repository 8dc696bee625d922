/*
 * A plain bean that Gson fills through JsonUtil, with data typed by the class given there. failed
 * gives an envelope with success false and every other field null; JsonUtil returns it for an
 * empty reply.
 */
package com.milelio.platform.dynamic.dto;

/**
 * The platform's answer envelope: success flag, code, message, request id and the data.
 */
public class Result<T> {

    /**
     * Defaults to false, so a reply without a success key counts as a failure.
     */
    private boolean success;

    private String code;

    private String msg;

    private String requestId;

    private T data;

    public static <T> Result<T> failed() {
        Result<T> result = new Result<>();
        result.setSuccess(false);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
