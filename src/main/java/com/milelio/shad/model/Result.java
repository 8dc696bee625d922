/*
 * Builds call outcomes through two factories, which set either the data or the error fields.
 */
package com.milelio.shad.model;

import lombok.Data;

/**
 * Outcome of a model function call: the data, or a code and message.
 */
@Data
public class Result<T> {
    private boolean success;
    private String code;
    private String msg;
    private T data;

    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    /**
     * Leaves success false and data null, so callers tell the cases apart by success rather than
     * by code.
     */
    public static <T> Result<T> failed(String code, String msg) {
        Result<T> result = new Result<>();
        result.setCode(code);
        result.setMsg(msg);
        return result;
    }
}
