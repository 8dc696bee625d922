/*
 * Turns date text or epoch milliseconds into a Timestamp. yyMMddDate tries a fixed list of
 * patterns in order; pattern adds numeric input and Timestamp.valueOf on top of it, and raises
 * CONVERT_DATE_ERROR when nothing parses.
 */
package com.milelio.shad.engine.mdrs.core.meta.util;

import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.math.NumberUtils;

public class DateUtils {

    /**
     * Order matters: SimpleDateFormat.parse accepts text whose leading part matches, so a shorter
     * pattern listed before a longer one would silently drop the time part.
     */
    private static String[] dateTimeFormats = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",};

    /****
     * 将字符串转成日期
     * @param dateString
     * @return
     */
    public static Timestamp yyMMddDate(String dateString) {
        Timestamp time = null;
        for (String pattern : dateTimeFormats) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                // Parsing uses the default time zone; any failure, including on null input, is
                // swallowed and the next pattern is tried, so null is returned when none match.
                Date date = format.parse(dateString);
                time = new Timestamp(date.getTime());
            } catch (Exception e) {
            }
            if (time != null) {
                break;
            }
        }
        return time;
    }

    /**
     * 将毫秒数或日期字符串转换为Timestamp
     *
     * @return
     */
    public static Timestamp pattern(String filedValue) {
        // A numeric string is read as epoch milliseconds before any pattern is tried.
        if (NumberUtils.isNumber(filedValue)) {
            return new Timestamp(Long.parseLong(filedValue));
        }
        Timestamp result = yyMMddDate(filedValue);
        if (result != null) {
            return result;
        }
        try {
            return Timestamp.valueOf(filedValue);
        } catch (Exception e) {
            throw new BizException(MdsError.CONVERT_DATE_ERROR, null);
        }
    }
}
