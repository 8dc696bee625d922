/*
 * Lists four switch kinds: first initialization, primary to dr, dr to primary, and primary domain
 * update. Each carries a fixed code from 0 to 3 and a Chinese description.
 */
package com.milelio.platform.dynamic.enums;

public enum SwitchTypeEnum {

    FIRST_INIT(0,"首次初始化"),

    PRIMARY_TO_DR(1,"主切换为备"),

    DR_TO_PRIMARY(2,"备切换为主"),

    PRIMARY_UPDATE(3,"主域名更新");

    private Integer code;

    private String descr;

    SwitchTypeEnum(Integer code, String descr) {
        this.code = code;
        this.descr = descr;
    }

    public Integer getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }
}
