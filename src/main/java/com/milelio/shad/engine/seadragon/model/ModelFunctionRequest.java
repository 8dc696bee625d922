/*
 * Lombok bean; its four flags are primitive booleans and default to false, while params holds the
 * function's arguments and is null until set.
 */
package com.milelio.shad.engine.seadragon.model;

import lombok.Data;

/**
 * A call of a model function: which app and function, its parameters, and how to run it.
 */
@Data
public class ModelFunctionRequest {
    private String env;
    private String appEnv;
    private String tntInstCode;
    private String storeName;
    private String projectCode;
    private String functionName;
    private Object[] params;
    private boolean needCheckPermission;
    private boolean debug;
    private boolean async;
    private boolean highLatency;
}
