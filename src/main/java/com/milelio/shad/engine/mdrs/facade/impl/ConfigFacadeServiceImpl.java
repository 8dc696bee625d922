/*
 * Reads and writes per-application configuration, keyed by app code and config type, by delegating
 * to the shared ReadManage and WriteManage singletons. The instance is a lazily created singleton.
 */
package com.milelio.shad.engine.mdrs.facade.impl;

import com.milelio.shad.engine.mdrs.facade.ConfigFacadeService;
import com.milelio.shad.engine.mdrs.manage.ReadManage;
import com.milelio.shad.engine.mdrs.manage.WriteManage;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;

/**
 * @desc: 配置文件接口 提供读写外部接口
 */
public class ConfigFacadeServiceImpl implements ConfigFacadeService {
    private static ConfigFacadeServiceImpl instance;
    private static final ReadManage readManage = ReadManage.getInstance();
    private static final WriteManage writeManage = WriteManage.getInstance();

    public static ConfigFacadeServiceImpl getInstance() {
        if (instance == null) {
            synchronized (ConfigFacadeServiceImpl.class) {
                if (instance == null) {
                    instance = new ConfigFacadeServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public String getConfig(String appCode, String type) {
        // The stored row is a map whose "config" entry holds the text.
        Map<String, Object> item = readManage.getConfig(appCode,type);
        // If no row is found or the row is empty, an empty string is returned. If a row exists but
        // has no "config" value, null is returned.
        if( MapUtils.isNotEmpty(item ) ){
            return (String) item.get("config");
        }
        return "";
    }

    @Override
    public void setConfig(String appCode, String type, Object data) {
        // Storage and serialization of data are left to WriteManage.saveConfig.
        writeManage.saveConfig(appCode,type,data);
    }
}
