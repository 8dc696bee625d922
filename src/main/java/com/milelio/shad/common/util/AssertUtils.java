/*
 * Guard helpers that throw ShadException for a given IErrorCode when a value is empty or a
 * condition is false.
 */
package com.milelio.shad.common.util;

import com.milelio.shad.common.exp.IErrorCode;
import com.milelio.shad.common.exp.ShadException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class AssertUtils {

    /**
     * The thrown exception carries both the code and the code's own message.
     */
    public static void notEmpty(Object param, IErrorCode errorCode) {
        if (isEmpty(param)) {
            throw new ShadException(errorCode, errorCode.getMsg());
        }
    }

    /**
     * A value counts as empty when it is null, a whitespace-only string, an empty collection or an
     * empty map. Any other type, such as an empty array, is never considered empty.
     */
    private static boolean isEmpty(Object param) {
        return param == null ||
                param instanceof String && StringUtils.isBlank((String) param) ||
                param instanceof Collection && CollectionUtils.isEmpty((Collection<?>) param) ||
                param instanceof List && CollectionUtils.isEmpty((List<?>) param) ||
                param instanceof Map && MapUtils.isEmpty((Map<?, ?>) param);
    }

    public static void assertTrue(boolean state, IErrorCode errorCode) {
        if (!state) {
            // Unlike notEmpty, this passes only the code and no separate message.
            throw new ShadException(errorCode);
        }
    }
}
