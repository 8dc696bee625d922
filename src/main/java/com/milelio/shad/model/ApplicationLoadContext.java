/*
 * Mutable holder for the values known when an application loads: site host, a forced build code,
 * serial number, the associated shad version and a list of commands to skip. Every field starts
 * null and is filled only through the setters, none of which check their input.
 */
package com.milelio.shad.model;

import java.util.List;

/**
 * 应用加载时的上下文
 */
public class ApplicationLoadContext {
    //站点信息
    private String host;
    //强制发布码
    private String needBuildCode;
    //序列号
    private String sn;
    //当前设备关联的shad版本
    private String shadVersion;
    //忽略的命令
    private List<String> skipCommand;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getNeedBuildCode() {
        return needBuildCode;
    }

    public void setNeedBuildCode(String needBuildCode) {
        this.needBuildCode = needBuildCode;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getShadVersion() {
        return shadVersion;
    }

    public void setShadVersion(String shadVersion) {
        this.shadVersion = shadVersion;
    }

    public List<String> getSkipCommand() {
        return skipCommand;
    }

    /**
     * Keeps the caller's list object itself, so later changes made to that list show up here too.
     */
    public void setSkipCommand(List<String> skipCommand) {
        this.skipCommand = skipCommand;
    }
}
