/*
 * Enumerates migration lifecycle states, from initialization with data sync through ready,
 * migrating and manual pause. A status code string resolves to its constant through a map filled
 * from values() during class initialization.
 */
package com.milelio.shad.common.constant;

import java.util.HashMap;
import java.util.Map;

public enum MigrateStatusEnum {
    /**
     * 初始化（包含数据同步）
     */
    INIT("init", "initialing (include data sync)"),
    /**
     * 准备就绪
     */
    READY("ready", "ready to work"),
    /**
     * 迁移中
     */
    MIGRATING("migrating", "migrating"),
    /**
     * 手动暂停
     */
    PAUSE("pause", "pause manually"),
    /**
     * 状态未知
     */
    UNKNOWN("unknown", "unknown");

    private static final Map<String, MigrateStatusEnum> map = new HashMap<String, MigrateStatusEnum>();

    static {
        MigrateStatusEnum[] values = MigrateStatusEnum.values();
        for (MigrateStatusEnum value : values) {
            map.put(value.getCode(), value);
        }
    }

    private String code;
    private String desc;

    MigrateStatusEnum() {
    }

    MigrateStatusEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Returns null, not UNKNOWN, when the code matches no constant or is null.
     */
    public static MigrateStatusEnum of(String code) {
        return map.get(code);
    }

    public String getCode() {
        return code;
    }

}
