package com.milelio.shad.engine.mdrs.facade;

/**
 * @desc: 配置文件接口 提供读写外部接口
 */
public interface ConfigFacadeService {
    /**
     * 根据应用编码和配置类型获取配置
     *
     * @param appCode
     * @param type
     * @return
     */
    String getConfig(String appCode, String type);

    /**
     * 根据应用编码和配置类型保存配置
     *
     * @param appCode
     * @param type
     * @param data
     */
    void setConfig(String appCode, String type, Object data);
}
