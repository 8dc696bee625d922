/*
 * Argument checks that throw PlatformException when a value is empty or null, or when a condition
 * is false. Overloads without an error code use CommonErrorEnum.ILLEGAL_PARAM, and the message and
 * params go to PlatformException as given.
 */
package com.milelio.shad.engine.seadragon.utils;

import com.milelio.shad.engine.common.enums.CommonErrorEnum;
import com.milelio.shad.engine.common.exception.IErrorCode;
import com.milelio.shad.engine.common.exception.PlatformException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class ValidateUtil {

    public static void notEmpty(Object param, IErrorCode errorCode, String message, Object... params){
        if(isEmpty(param)){
            throw new PlatformException(errorCode, message, params);
        }
    }

    public static void notEmpty(Object param, IErrorCode errorCode){
        if(isEmpty(param)){
            // Uses the error code's own message as the exception message.
            throw new PlatformException(errorCode, errorCode.getMsg());
        }
    }

    public static void notEmpty(Object param, String msg, Object... params){
        // Delegates with ILLEGAL_PARAM as the error code.
        notEmpty(param, CommonErrorEnum.ILLEGAL_PARAM, msg, params);
    }

    public static void notNull(Object param, String msg, Object... params){
        // Unlike notEmpty, this lets a blank string or an empty collection pass.
        if (Objects.isNull(param)){
            throw new PlatformException(CommonErrorEnum.ILLEGAL_PARAM, msg, params);
        }
    }

    public static void assertTrue(boolean condition, String msg, Object... params){
        if (!condition){
            throw new PlatformException(CommonErrorEnum.ILLEGAL_PARAM, msg, params);
        }
    }

    public static void assertTrue(boolean condition, IErrorCode errorCode, String msg, Object... params){
        if (!condition){
            throw new PlatformException(errorCode, msg, params);
        }
    }

    public static void assertTrue(boolean condition, IErrorCode errorCode){
        if (!condition){
            // Only the error code is passed, with no message or params.
            throw new PlatformException(errorCode);
        }
    }

    private static boolean isEmpty(Object param) {
        // Empty means null, a string of only whitespace, or a collection or map with no entries;
        // any other type, such as an array or a number, never counts as empty.
        return param == null ||
                (param instanceof String && StringUtils.isBlank((String) param)) ||
                (param instanceof Collection && CollectionUtils.isEmpty((Collection<?>)param))||
                (param instanceof List && CollectionUtils.isEmpty((List<?>)param)) ||
                (param instanceof Map && MapUtils.isEmpty((Map<?, ?>) param));
    }
}
