package com.sunmi.max.mudskipper.integration.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * @description 上下文
 */
@Data
public class ContextDTO implements Serializable {
    /**
     * 租户
     */
    private String orgId;
    /**
     * 项目编码
     */
    private String projectCode;
    /**
     * app id
     */
    private String appId;

    /**
     * 数据环境
     */
    private String modelDataEnv;
}
