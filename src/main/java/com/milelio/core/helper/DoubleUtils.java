/*
 * Exposes two-argument floating-point arithmetic to QuickJS scripts as a global object named
 * "double" with add, subtract, multiplying and divide. Each script call passes its first two
 * arguments to parse, which turns Double, Integer or numeric String values into doubles, then
 * applies the matching private operation. inject must run against a global object before scripts
 * can call these functions. Bad number strings and zero divisors are reported as QuickJSException.
 */
package com.milelio.core.helper;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.engine.JSCallFunctionCatch;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

public class DoubleUtils {

    /**
     * 语法: double.add(val1, val2)
     * 说明: 加法
     */
    public static Double add(Object val1, Object val2) {
        Double[] doubles = parse(val1, val2);
        return addition(doubles[0], doubles[1]);
    }

    private static Double addition(Double val1, Double val2) {
        return val1 + val2;
    }

    /**
     * 语法: double.subtract(val1, val2)
     * 说明: 减法
     */
    public static Double subtract(Object val1, Object val2) {
        Double[] doubles = parse(val1, val2);
        return subtraction(doubles[0], doubles[1]);
    }

    private static Double subtraction(Double val1, Double val2) {
        return val1 - val2;
    }

    /**
     * 语法: double.multiplying(val1, val2)
     * 说明: 乘法
     */
    public static Double multiplying(Object val1, Object val2) {
        Double[] doubles = parse(val1, val2);
        return multiplication(doubles[0], doubles[1]);
    }

    private static Double multiplication(Double val1, Double val2) {
        return val1 * val2;
    }

    /**
     * 语法: double.divide(val1, val2)
     * 说明: 除法
     */
    public static Double divide(Object val1, Object val2) {
        Double[] doubles = parse(val1, val2);
        return division(doubles[0], doubles[1]);
    }

    /**
     * The divisor is unboxed and compared with zero, so both 0.0 and -0.0 throw instead of
     * returning infinity or NaN.
     */
    private static Double division(Double val1, Double val2) {
        if (val2 == 0) throw new QuickJSException("0 cannot be a dividend");
        return val1 / val2;
    }

    /**
     * 说明: 四舍五入
     */
    private static Long round(Double val) {
        return Math.round(val);
    }

    /**
     * Converts each argument on its own. A Double or Integer is widened as is, and a String must
     * parse as a double or a QuickJSException is thrown. Any other type, including null or Long,
     * is only logged and counts as 0. For example, parse("1.5", 2) yields {1.5, 2.0}, which add
     * turns into 3.5.
     */
    public static Double[] parse(Object val1, Object val2) {
        double d1 = 0;
        double d2 = 0;
        if (val1 instanceof Double) {
            d1 = (double) val1;
        } else if (val1 instanceof String) {
            try {
                d1 = Double.parseDouble((String) val1);
            } catch (Exception e) {
                e.printStackTrace();
                throw new QuickJSException("function double.add arg[0] format error arg type must double or double string");
            }
        } else if (val1 instanceof Integer) {
            d1 = (Integer) val1;
        } else {
            MaxUILogger.e("未知类型");
        }

        if (val2 instanceof Double) {
            d2 = (double) val2;
        } else if (val2 instanceof String) {
            try {
                d2 = Double.parseDouble((String) val2);
            } catch (Exception e) {
                e.printStackTrace();
                throw new QuickJSException("function double.add arg[1] format error arg type must double or double string");
            }
        } else if (val2 instanceof Integer) {
            d2 = (Integer) val2;
        } else {
            MaxUILogger.e("未知类型");
        }

        return new Double[]{d1, d2};
    }

    /**
     * Creates the JS object and attaches it to the global before adding the functions. The Java
     * handle is released at the end, and the object stays reachable through the global property.
     * Each callback reads args[0] and args[1], so a call with fewer than two arguments fails on
     * array indexing.
     */
    public static void inject(JSObject global) {
        JSObject doubleObj = global.getContext().createNewJSObject();
        global.setProperty("double", doubleObj);

        doubleObj.setProperty("add", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... args) {
                return add(args[0], args[1]);
            }
        });

        doubleObj.setProperty("subtract", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... args) {
                return subtract(args[0], args[1]);
            }
        });

        doubleObj.setProperty("multiplying", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... args) {
                return multiplying(args[0], args[1]);
            }
        });

        doubleObj.setProperty("divide", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... args) {
                return divide(args[0], args[1]);
            }
        });

        doubleObj.release();
    }
}
