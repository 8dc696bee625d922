/*
 * Turns project JSON text into a ProjectBean by walking it with org.json, and keeps the last
 * result loaded from assets in a static field. init reads the file through MaxAssetsManager, cache
 * first and providers second, and replaces the shared bean; getProjectJsonObj returns null until
 * init has run. extracted dispatches on each top-level key and hands the nested systemConfig and
 * api objects to helpers that build the nested beans one level at a time. Unknown keys are
 * ignored, and parse errors are printed rather than thrown.
 */
package com.milelio.core.dsl.model;

import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.core.config.ConfigContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectJson {

    /**
     * Written only by init; every call replaces it outright.
     */
    private static ProjectBean projectJsonObj;

    /**
     * The parameter shadows the static field of the same name, and this method never touches the
     * field. Example: {"projectCode":"p1","systemConfig":{"resolution":"1920x1080"},"extra":1}
     * gives projectCode "p1" and a SystemConfigBean with resolution set, other strings empty and
     * splashShowDuration 0, while "extra" is ignored.
     */
    public static ProjectBean extracted(String projectJsonObj) {
        ProjectBean projectBeanNew = new ProjectBean();
        try {
            // Only this constructor can throw JSONException here; the opt getters used in the loop
            // return defaults instead, so every recognised key present gets applied.
            JSONObject projectJsonObject = new JSONObject(projectJsonObj);
            Iterator<String> keys = projectJsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys are handled in whatever order the object yields them, and each one sets an
                // independent field, so order has no effect on the result.
                switch (key) {
                    case ConfigContext.Constants.PROJECT_CODE:
                        projectBeanNew.setProjectCode(projectJsonObject.optString(key));
                        break;
                    case ConfigContext.Constants.REGION:
                        projectBeanNew.setRegion(projectJsonObject.optString(key));
                        break;
                    case ConfigContext.Constants.COUNTRY:
                        projectBeanNew.setCountry(projectJsonObject.optString(key));
                        break;
                    case ConfigContext.Constants.TENANT_CODE:
                        projectBeanNew.setTenantCode(projectJsonObject.optString(key));
                        break;
                    case ConfigContext.Constants.APP_ID:
                        projectBeanNew.setAppId(projectJsonObject.optString(ConfigContext.Constants.APP_ID));
                        break;
                    // If systemConfig is present but not an object, optJSONObject returns null and
                    // the bean's systemConfig ends up null.
                    case "systemConfig":
                        projectBeanNew.setSystemConfig(
                                parseSystemConfig(projectJsonObject.optJSONObject(key))
                        );
                        break;
                    case ConfigContext.Constants.PLATFORM_HOST:
                        projectBeanNew.setPlatformHost(projectJsonObject.optString(key));
                        break;
                    case ConfigContext.Constants.BAK_HOSTS:
                        projectBeanNew.setBakHosts(projectJsonObject.optString(key));
                        break;
                    // A present "api" key always yields a non-null ApiBean, even when its value is
                    // not an object.
                    case "api":
                        projectBeanNew.setApi(parseAPI(projectJsonObject.optJSONObject(key)));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return projectBeanNew;
    }

    public static ProjectBean getProjectJsonObj() {
        return projectJsonObj;
    }

    /**
     * Replaces the shared project bean each time it is called. If the asset cannot be read,
     * getString returns null and projectJsonObj becomes an empty bean.
     */
    public static void init(String projectJsonPath) {
        String projectJsonString = MaxAssetsManager.getString(projectJsonPath);
        ProjectBean projectBean = projectJsonString == null ? new ProjectBean() : extracted(projectJsonString);
        projectJsonObj = projectBean;
    }

    /**
     * A null or iot-less object gives an ApiBean whose iot list is null; an "iot" value that is
     * not an array reaches parseIot as null and becomes an empty list.
     */
    private static ApiBean parseAPI(JSONObject apiObject) {
        ApiBean apiBean = new ApiBean();
        if (null != apiObject) {
            if (apiObject.has("iot")){
                apiBean.setIot(parseIot(apiObject.optJSONArray("iot")));
            }
        }
        return apiBean;
    }

    /**
     * Entries that are not objects are skipped, so the list can be shorter than the array:
     * [{"serviceId":"a"}, 5] yields one bean. A null array gives an empty list, not null.
     */
    private static List<ApiBean. IotBean> parseIot(JSONArray jsonArray) {
        List<ApiBean. IotBean> iotList;
        if (jsonArray != null) {
            int len = jsonArray.length();
            // 根据JsonArray的长度初始化一个List
            iotList = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                Object item = jsonArray.opt(i);
                if (item instanceof JSONObject) {
                    ApiBean.IotBean iotBean = parseIotBean((JSONObject) item);
                    if (null != iotBean) {
                        iotList.add(iotBean);
                    }
                }
            }
        } else {
            iotList = new ArrayList<>();
        }
        return iotList;
    }

    /**
     * Returns null only for null input; missing string fields become empty strings via optString.
     */
    private static ApiBean. IotBean parseIotBean(JSONObject jsonObject) {
        ApiBean. IotBean iotBean = null;
        if (null != jsonObject) {
            iotBean = new ApiBean. IotBean();
            String serviceId = jsonObject.optString("serviceId");
            String serviceName = jsonObject.optString("serviceName");
            iotBean.setServiceId(serviceId);
            iotBean.setServiceName(serviceName);
            iotBean.setExtInfo(parseIotExtInfo(jsonObject.optJSONObject("extInfo")));
        }
        return iotBean;
    }

    private static ApiBean. IotBean.ExtInfoBeanX parseIotExtInfo(JSONObject jsonObject) {
        ApiBean. IotBean.ExtInfoBeanX extInfoBean = null;
        if (null != jsonObject) {
            extInfoBean = new ApiBean. IotBean.ExtInfoBeanX();
            // optBoolean also accepts the strings "true" and "false", and gives false for a
            // missing key or any other value.
            boolean useStatement = jsonObject.optBoolean("useStatement");
            extInfoBean.setUseStatement(useStatement);
            extInfoBean.setIotInfo(parseIotInfo(jsonObject.optJSONObject("iotInfo")));
        }
        return extInfoBean;
    }

    /**
     * Each of the six fields is read with optString, so absent keys give empty strings; the bean
     * itself is null only when iotInfo is absent.
     */
    private static ApiBean. IotBean.ExtInfoBeanX.IotInfoBean parseIotInfo(JSONObject jsonObject) {
        ApiBean. IotBean.ExtInfoBeanX.IotInfoBean iotInfoBean = null;
        if (null != jsonObject) {
            iotInfoBean = new ApiBean. IotBean.ExtInfoBeanX.IotInfoBean();
            iotInfoBean.setIotProductId(jsonObject.optString("iotProductId"));
            iotInfoBean.setIsStandard(jsonObject.optString("isStandard"));
            iotInfoBean.setIotFunctionCode(jsonObject.optString("iotFunctionCode"));
            iotInfoBean.setIotFunctionType(jsonObject.optString("iotFunctionType"));
            iotInfoBean.setIotServiceId(jsonObject.optString("iotServiceId"));
            iotInfoBean.setIotServiceType(jsonObject.optString("iotServiceType"));
        }
        return iotInfoBean;
    }

    /**
     * Recursively converts an array into plain Java lists, turning nested arrays into lists and
     * nested objects into maps, and keeping other values as they are. Example: [1,{"a":[2]}]
     * becomes [1, {a=[2]}]. A null or empty array gives a new empty list.
     */
    private static Object parseJSONObjectToArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return new ArrayList(0);
        } else {
            List list = new ArrayList(jsonArray.length());
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                Object v = jsonArray.opt(i);
                if (v instanceof JSONArray) {
                    list.add(parseJSONObjectToArray((JSONArray) v));
                } else if (v instanceof JSONObject) {
                    list.add(parseJSONObjectToMap((JSONObject) v));
                } else {
                    list.add(v);
                }
            }
            return list;
        }
    }

    private static HashMap<Object, Object> parseJSONObjectToMap(JSONObject jsonObject) {
        // The length check comes first because names() returns null for an empty object, which
        // would fail at names.length().
        if (jsonObject == null || jsonObject.length() <= 0) {
            return new HashMap<>(0);
        } else {
            HashMap<Object, Object> map = new HashMap<>(jsonObject.length());
            JSONArray names = jsonObject.names();
            for (int i = 0, size = names.length(); i < size; i++) {
                String k = names.optString(i);
                Object v = jsonObject.opt(k);
                if (v instanceof JSONArray) {
                    map.put(k, parseJSONObjectToArray((JSONArray) v));
                } else if (v instanceof JSONObject) {
                    map.put(k, parseJSONObjectToMap((JSONObject) v));
                } else {
                    map.put(k, v);
                }
            }
            return map;
        }
    }

    /**
     * Returns null when the object is absent; otherwise optString fills each missing string with
     * "" and optInt gives 0 for a missing or non-numeric duration.
     */
    private static ProjectBean.SystemConfigBean parseSystemConfig(JSONObject systemConfigObject) {
        ProjectBean.SystemConfigBean systemConfigBean = null;
        if (null != systemConfigObject) {
            systemConfigBean = new ProjectBean.SystemConfigBean();
            systemConfigBean.setSubResolution(systemConfigObject.optString("subResolution"));
            systemConfigBean.setLauncherRouter(systemConfigObject.optString("launcherRouter"));
            systemConfigBean.setResolution(systemConfigObject.optString("resolution"));
            systemConfigBean.setDefaultTypeface(systemConfigObject.optString("defaultTypeface"));
            systemConfigBean.setPageAnimation(systemConfigObject.optString("pageAnimation"));
            systemConfigBean.setSplashShowDuration(systemConfigObject.optInt("splashShowDuration"));
        }
        return systemConfigBean;
    }
}
