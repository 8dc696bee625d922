package com.sunmi.max.mudskipper;

import com.sunmi.max.mudskipper.enums.WorkEnvEnum;

/**
 * context
 */
public class MudskipperContext {

    /**
     * work env
     */
    public static WorkEnvEnum workEnv;
}
