/*
 * Serves SDK defaults to ConfigContext. Most values come from the parsed project JSON. The IDE env
 * and strict mode come from Extras, while the runtime env and the full-screen flag come from
 * shared preferences. Only globalFullScreenFlag can be written.
 */
package com.sunmi.max.sdk.config;

import com.blankj.utilcode.util.SPUtils;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.dsl.model.ProjectJson;
import com.milelio.manifest.AppManifestManager;
import com.milelio.manifest.Extras;

public class MaxDefaultConfig implements ConfigContext.ConfigProvider {

    @Override
    public Object get(String key) {

        if("projectCode".equals(key)) {
            // Project code
            return ProjectJson.getProjectJsonObj().getProjectCode();
        } else if("tenantCode".equals(key)) {
            // Tenant code
            return ProjectJson.getProjectJsonObj().getTenantCode();
        } else if("appId".equals(key)) {
            // app id
            return ProjectJson.getProjectJsonObj().getAppId();
        } else if("region".equals(key)) {
            // region
            return ProjectJson.getProjectJsonObj().getRegion();
        } else if("country".equals(key)) {
            // country
            return ProjectJson.getProjectJsonObj().getCountry();
        } else if("projectJson".equals(key)) {
            // projectJson
            return ProjectJson.getProjectJsonObj();
        } else if("ideEnv".equals(key)) {
            // IDE env
            return Extras.getInstance().getEnv();
        } else if("runtimeEnv".equals(key)) {
            // Runtime env
            return SPUtils.getInstance("JSFramework").getString("setEnv", AppManifestManager.getAppManifest().getDefaultEnv());
        } else if("globalFullScreenFlag".equals(key)) {
            // Reads as false when the flag was never saved.
            return SPUtils.getInstance().getBoolean("globalFullScreenFlag", false);
        } else if("platformHost".equals(key)) {
            return ProjectJson.getProjectJsonObj().getPlatformHost();
        } else if("bakHosts".equals(key)) {
            return ProjectJson.getProjectJsonObj().getBakHosts();
        } else if("strictMode".equals(key)) {
            // Unset when the extras do not name it
            String strictMode = Extras.getInstance().getExtras() == null ? null : Extras.getInstance().getExtras().get(key);
            // Null when Extras has no extras map or no strictMode entry. Otherwise the text true,
            // in any letter case, gives true, and anything else gives false.
            return strictMode == null ? null : Boolean.valueOf(strictMode);
        }

        return null;
    }

    @Override
    public boolean set(String key, Object value) {
        if("globalFullScreenFlag".equals(key)) {
            // Commits synchronously, so the flag is on disk before set returns true. The value
            // must be a Boolean.
            SPUtils.getInstance().put("globalFullScreenFlag", (boolean) value, true);
            return true;
        }
        return false;
    }
}
