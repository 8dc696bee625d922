/*
 * Gson-mapped gateway entry holding a semicolon-separated hosts string plus match and exclude rule
 * lists.
 */
package com.milelio.mqtt.core.box.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 网关的域名配置对象
 */
public class BoxGateway {

    @SerializedName("hosts")
    private String hosts;

    @SerializedName("matchRule")
    private List<String> matchRule;

    @SerializedName("excludeRule")
    private List<String> excludeRule;

    public String getHosts() {
        return hosts;
    }

    public List<String> getMatchRule() {
        return matchRule;
    }

    public List<String> getExcludeRule() {
        return excludeRule;
    }

    /**
     * Null or empty hosts give an empty array; otherwise the string is split on ";". For example,
     * "a;b;" yields two entries because String.split drops trailing empty strings, while ";a"
     * yields an empty first entry.
     */
    public String[] getIPArray() {
        if (!TextUtils.isEmpty(hosts)) {
            return hosts.split(";");
        }
        return new String[0];
    }


    @Override
    public String toString() {
        return "{" +
                "hosts='" + hosts + '\'' +
                ", matchRule=" + matchRule +
                ", excludeRule=" + excludeRule +
                '}';
    }
}
