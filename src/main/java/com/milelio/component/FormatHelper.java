/*
 * Formats dates locally with SimpleDateFormat, and formats money by calling global JavaScript
 * functions in the instance's QuickJS context. formatMoney first normalizes the raw value. It then
 * posts the JS call to the instance's engine handler and hands a follow-up task to
 * DataStreamScheduler. That task either delivers the formatted result to the callback or reapplies
 * the component's original text. Every money path casts the callback to TextFormatCallback, so
 * callers must pass that type.
 */
package com.milelio.component;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.milelio.component.text.MaxUIText.TextFormatCallback;
import com.milelio.core.Component;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.monitor.MaxPerformance;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FormatHelper {
    /**
     * Shared instance that getInstance creates on first use.
     */
    public static FormatHelper instance;

    public FormatHelper() {
    }

    public static FormatHelper getInstance() {
        if (instance == null) {
            instance = new FormatHelper();
        }
        return instance;
    }

    /**
     * 功能描述: 格式化日期
     *
     * @return: java.lang.String
     */
    public String formatDate(String languageLocale, Date value) {
        String pattern;
        // The match is exact and case-sensitive. "th" gives day-first order, "zh-CN" gives
        // year-first order, and any other tag, such as "zh" or "th-TH", falls to month-first
        // order. A null tag throws here, because switching on a null String raises
        // NullPointerException.
        switch (languageLocale) {
            case "th":
                pattern = "dd-MM-yyyy";
                break;
            case "zh-CN":
                pattern = "yyyy-MM-dd";
                break;
            default:
                pattern = "MM-dd-yyyy";
                break;
        }
        return formatDatePattern(languageLocale, value, pattern);
    }

    /**
     * 功能描述: 日期格式化
     */
    public String formatDatePattern(String languageLocale, Date value, String pattern) {
        try {
            Locale locale;
            // "zh-CN" becomes language "zh" and country "CN", and any parts after the second are
            // dropped. A tag like "en-" splits into one element and throws, which the catch below
            // turns into "".
            if (languageLocale.contains("-")) {
                String[] cs = languageLocale.split("-");
                locale = new Locale(cs[0], cs[1]);
            } else {
                locale = new Locale(languageLocale);
            }
            // An empty or null pattern falls back to the abbreviated month name followed by the
            // four-digit year.
            if (TextUtils.isEmpty(pattern)) {
                pattern = "MMM yyyy";
            }
            // A new formatter is built on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
            return sdf.format(value);
        } catch (Exception e) {
        }
        // Any failure, such as a malformed pattern, a null date or a bad tag, yields an empty
        // string rather than an exception.
        return "";
    }

    /**
     * Reapplies the callback's stored original value to its text component, which undoes any
     * formatting. This throws ClassCastException if the callback is not a TextFormatCallback. The
     * three helpers below do the same thing for the other money paths.
     */
    public static void restoreOriginal(FormatCallback callback) {
        TextFormatCallback originalCallback = (TextFormatCallback) callback;
        originalCallback.maxUIText.applyText(originalCallback.value);
    }

    public static void restoreOriginalFormatting(FormatCallback callback) {
        TextFormatCallback originalCallback = (TextFormatCallback) callback;
        originalCallback.maxUIText.applyText(originalCallback.value);
    }

    public static void restoreOriginalParts(FormatCallback callback) {
        TextFormatCallback originalCallback = (TextFormatCallback) callback;
        originalCallback.maxUIText.applyText(originalCallback.value);
    }

    public static void restoreOriginalOnError(FormatCallback callback) {
        TextFormatCallback originalCallback = (TextFormatCallback) callback;
        originalCallback.maxUIText.applyText(originalCallback.value);
    }

    /**
     *
     * @param value 原值
     * @param processor 未使用
     * @param component 组件
     * @param mode 模式(0:格式化，1:分段格式化，2:ofMajor)
     * @param callback 回调
     */
    public static void formatMoney(Object value, String processor, Component component, int mode, FormatCallback callback) {
        Object finaValue;
        // Numeric strings are parsed as long first and then as double. For example, "12" becomes
        // Long 12, "12.5" becomes Double 12.5, and "abc" stays a String passed to JS as is.
        if (value instanceof String) {
            String valueStr = (String) value;
            // A trailing dot, as in "12.", is treated as unfinished input: the original text is
            // restored and no JS call is made.
            if (valueStr.endsWith(".")) {
                TextFormatCallback originalCallback = (TextFormatCallback) callback;
                originalCallback.maxUIText.applyText(originalCallback.value);
                return;
            } else {
                try {
                    finaValue = Long.parseLong(valueStr);
                } catch (Exception e) {
                    try {
                        finaValue = Double.parseDouble(valueStr);
                    } catch (Exception exception) {
                        finaValue = valueStr;
                    }
                }
            }
        } else if (value instanceof Number) {
            finaValue = (Number) value;
        } else if (value instanceof Map) {
            // Only "amount" and "currency" are kept, and they are sent to JS as a JSON string; any
            // other keys are dropped.
            Map<String, Object> inmap = (Map<String, Object>) value;
            Map<String, Object> newMap = new HashMap<>();
            newMap.put("amount", inmap.get("amount"));
            newMap.put("currency", inmap.get("currency"));
            finaValue = GsonUtils.toJson(newMap);
        } else {
            // Null and any other type end up here and restore the original text below.
            finaValue = null;
        }
        if (finaValue == null) {
            TextFormatCallback originalCallback = (TextFormatCallback) callback;
            originalCallback.maxUIText.applyText(originalCallback.value);
            return;
        }
        final Object callValue = finaValue;
        MaxUIInstance instanceContext = component.getInstanceContext();
        // The JS call runs on the engine handler's thread, and UI-facing work is posted back
        // through DataStreamScheduler.
        instanceContext.getEngineHandler().post(() -> {
            Component c = component;
            // Once the instance is released, the callback is never invoked, not even to restore
            // the original text.
            if (c.getInstanceContext().isReleased()) {
                return;
            }
            final QuickJSContext context = instanceContext.getJSContext();
            final JSFunction function;
            // The mode picks the global JS function. Any other mode leaves the function null, so
            // function.call throws, and the catch then restores the original text.
            if (mode == 0) {
                function = ((JSFunction) context.getGlobalObject().getProperty("__private_format_money"));
            } else if (mode == 1) {
                function = ((JSFunction) context.getGlobalObject().getProperty("__private_formatParts_money"));
            } else if (mode == 2) {
                function = ((JSFunction) context.getGlobalObject().getProperty("__private_ofMajor_money"));
            } else {
                function = null;
            }
            try {
                // Only the JS call is timed. If it throws, endSession is skipped.
                int session = MaxPerformance.beginSession("format.call", "MAX.DOM");
                Object output = function.call(callValue, null);
                MaxPerformance.endSession(session);
                function.release();
                Runnable task = null;
                if (mode == 0) {
                    // Mode 0 expects a String; any other result restores the original text.
                    if (output instanceof String) {
                        task = () -> {
                            String result = (String) output;
                            TextFormatCallback originalCallback = (TextFormatCallback) callback;
                            originalCallback.onFormatted(null, result, null);
                        };
                    } else {
                        task = () -> {
                            restoreOriginal(callback);
                        };
                    }
                } else if (mode == 1) {
                    if (output instanceof JSObject) {
                        // The three fields are read before the JS object is released, so the
                        // posted task uses only the values read here.
                        String prefix = ((JSObject) output).getString("prefix");
                        Object finalValue = ((JSObject) output).getProperty("finalValue");
                        String suffix = ((JSObject) output).getString("suffix");
                        ((JSObject) output).release();
                        task = () -> {
                            String result = String.valueOf(finalValue);
                            TextFormatCallback originalCallback = (TextFormatCallback) callback;
                            originalCallback.onFormatted(prefix, result, suffix);
                        };
                    } else {
                        task = () -> {
                            restoreOriginalParts(callback);
                        };
                    }
                } else if (mode == 2) {
                    // In mode 2 the JSObject itself is passed to the callback and is not released
                    // here.
                    if (output instanceof JSObject) {
                        task = () -> {
                            TextFormatCallback originalCallback = (TextFormatCallback) callback;
                            originalCallback.onFormatted(null, (JSObject) output, null);
                        };
                    } else {
                        task = () -> {
                            restoreOriginalFormatting(callback);
                        };
                    }

                }
                DataStreamScheduler.handler(task);
            } catch (Exception exception) {
                // Any failure in the call or in reading its result is logged, and the original
                // text is restored on the scheduler.
                exception.printStackTrace();
                DataStreamScheduler.handler(() -> {
                    restoreOriginalOnError(callback);
                });
            }
        });
    }

    /**
     * 功能描述: 回调
     */
    public interface FormatCallback<T> {
        /**
         * T is the result type: a String for modes 0 and 1, and a JSObject for mode 2.
         */
        void onFormatted(String prefix, T result, String suffix);
    }
}
