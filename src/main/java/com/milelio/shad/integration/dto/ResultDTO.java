/*
 * Generic reply envelope holding a success flag, a string code, a message, a request id and a
 * payload of type T. The factories build the two usual shapes: success sets code "1" with data,
 * and failed sets the caller's code and message with no data.
 */
package com.milelio.shad.integration.dto;

import java.io.Serializable;

public class ResultDTO<T> implements Serializable {
    private static final long serialVersionUID = 1393009084346246687L;
    /**
     * Code value that marks a successful result.
     */
    private static final String SUC_CODE = "1";
    private String requestId;
    private boolean success;
    private String code;
    private String msg;
    private T data;

    public ResultDTO() {
    }

    public static <T> ResultDTO<T> success(T data) {
        ResultDTO<T> resb = new ResultDTO<T>();
        resb.setSuccess(true);
        resb.setData(data);
        resb.setCode(SUC_CODE);
        return resb;
    }

    /**
     * Storing data, even null, also forces success to true, so calling this after failed() or
     * setSuccess(false) turns the result back into a success while code and msg stay as they were.
     */
    public void setData(T data) {
        this.data = data;
        this.success=true;
    }

    public static <T> ResultDTO<T> failed(String code, String msg) {
        ResultDTO<T> resb = new ResultDTO<T>();
        resb.setSuccess(false);
        resb.setCode(code);
        resb.setMsg(msg);

        return resb;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public T getData() {
        return this.data;
    }


    public boolean isSuccess() {
        return this.success;
    }

    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
