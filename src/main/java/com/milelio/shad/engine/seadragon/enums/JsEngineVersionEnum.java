/*
 * Lists engine versions, each split into full, main, sub and revision parts held as strings, plus
 * a description.
 */
package com.milelio.shad.engine.seadragon.enums;

import android.text.TextUtils;

public enum JsEngineVersionEnum {

    BEAT("v0.0.1", "v0", "0", "1", "beta 版本"),
    V1("v1.0.0", "v1", "0", "0", "v1版本"),
    V1_1("v1.1.0", "v1", "1", "0", "v1.1版本，新增了对业务逻辑编排的支持"),
    V1_2("v1.2.0", "v1", "2", "0", "v1.2版本，新增了模型mysql字段约束"),
    ;

    private String fullVersion;
    /**
     * Shared by V1, V1_1 and V1_2, so anything keyed on the main version, as
     * ContextKeyEnum.getByVersion is, treats those three alike.
     */
    private String mainVersion;
    private String subVersion;
    private String revisionVersion;
    private final String desc;

    JsEngineVersionEnum(String fullVersion, String mainVersion, String subVersion, String revisionVersion, String desc) {
        this.fullVersion = fullVersion;
        this.mainVersion = mainVersion;
        this.subVersion = subVersion;
        this.revisionVersion = revisionVersion;
        this.desc = desc;
    }

    /**
     * Looks up by the full version only: "v1.1.0" gives V1_1, while "v1" or an empty or null code
     * gives null.
     */
    public static JsEngineVersionEnum of(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        for (JsEngineVersionEnum jeve : JsEngineVersionEnum.values()) {
            if (code.equals(jeve.fullVersion)) {
                return jeve;
            }
        }
        return null;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public String getSubVersion() {
        return subVersion;
    }

    public String getRevisionVersion() {
        return revisionVersion;
    }

    public String getDesc() {
        return desc;
    }
}
