package com.milelio.shad.core.engine;

import com.milelio.shad.core.mapp.ModelApplicationConfig;

import java.util.List;

/**
 * lifecycle management wrapper for model application
 */

public abstract class ShadApplication<T extends ApplicationConfig> {

    /**
     * model application config for current instance
     */
    protected T appConfig;

    /**
     * initiate model application
     *
     * @param applicationConfig application configuration
     * @return state data of the application
     */
    protected abstract List<byte[]> init(T applicationConfig);

    /**
     * recovery model application, replay the model data, initiate the application state
     *
     * @param applicationConfig application configuration
     * @param stateDataList     state data to replay
     */
    protected abstract void recover(ModelApplicationConfig applicationConfig, List<byte[]> stateDataList);

    /**
     * update model application
     *
     * @param applicationConfig application configuration
     */
    protected abstract void update(T applicationConfig);

    /**
     * model application instance destory
     */
    protected abstract void destroy();
}
