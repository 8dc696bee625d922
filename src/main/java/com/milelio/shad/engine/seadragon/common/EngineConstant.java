/*
 * String names and limits used by the script engine, all held as static fields. The stack limit
 * works out to 1,048,576 bytes (1 MiB) and the memory limit to 134,217,728 bytes (128 MiB), both
 * boxed as Integer.
 */
package com.milelio.shad.engine.seadragon.common;

/**
 * 引擎常量维护类
 */
public class EngineConstant {

    /**
     * 分割符
     */
    public final static String DOT = ".";
    /**
     * "null" 字符串
     */
    public final static String NULL = "null";
    /**
     * 统一调用链变量
     */
    public final static String LOG_VARIABLE = "totalLog";
    /**
     * step debugging 调试信息变量
     */
    public final static String STEP_DEBUGGING_STACK_INFO = "stepDebuggingStackInfo";
    /**
     * 上下文变量
     */
    public final static String CONTEXT = "context";

    /**
     * business
     */
    public final static String BIZ = "biz";
    /**
     * cloud
     */
    public final static String CLOUD = "cloud";

    /**
     * Joined with DOT below, this gives MAX_BIZ = "max.biz" and MAX_DOMAIN = "max.domain".
     */
    public final static String MAX = "max";

    /**
     * max_biz_JVM
     */
    public static String MAX_BIZ = MAX + DOT + BIZ;
    /**
     * max_domain_JVM
     */
    public static String MAX_DOMAIN = MAX + DOT + "domain";
    /**
     * javascript返回http头信息变量
     */
    public final static String RESPONSE_HEADER_VARIABLE = "responseHeaderData";
    /**
     * javascript userContext
     */
    public final static String USER_CONTEXT = "userContext";

    /**
     * javascript全局对象
     */
    public final static String GLOBAL = "globalObj";

    /**
     * A digit held as text, not a number.
     */
    public final static String ZERO = "0";

    /**
     * 引擎最大栈大小，单位：bytes
     */
    public final static Integer MAX_STACK_SIZE = 1024*1024;

    /**
     * 引擎最大内存大小，单位：bytes
     */
    public final static Integer MAX_MEMORY_SIZE = 128*1024*1024;

    public final static String OUT_OF_MEMORY = "out of memory";

    public final static String ENGINE_CONFIG = "engineConfig";

}
