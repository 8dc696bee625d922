/*
 * Mutable settings holder for a QuickJS engine pool, grouping the engine properties, the pool size
 * settings, a timeout and an app environment string; every field starts null and is set only
 * through its setter, so readers must handle unset values.
 */
package com.milelio.shad.engine.seadragon.engine;

import com.milelio.shad.engine.seadragon.model.EnginePoolSizeConfig;

public class QuickJsEnginePoolConfig {
    private EngineProperties engineParam;
    private EnginePoolSizeConfig enginePoolSizeConfig;

    /**
     * Boxed Integer, so an unset timeout reads as null rather than zero.
     */
    private Integer timeout;

    private String appEnv;

    public EngineProperties getEngineParam() {
        return engineParam;
    }

    public void setEngineParam(EngineProperties engineParam) {
        this.engineParam = engineParam;
    }

    public EnginePoolSizeConfig getEnginePoolSizeConfig() {
        return enginePoolSizeConfig;
    }

    public void setEnginePoolSizeConfig(EnginePoolSizeConfig enginePoolSizeConfig) {
        this.enginePoolSizeConfig = enginePoolSizeConfig;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public String getAppEnv() {
        return appEnv;
    }

    public void setAppEnv(String appEnv) {
        this.appEnv = appEnv;
    }
}
