package com.sunmi.max.mudskipper.integration.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 远程路由查询请求
 */
@Data
public class ModelApiRouteDataQueryReq implements Serializable {
    /**
     * 租户
     */
    private String tenantCode;
    /**
     * 项目名
     */
    private String projectName;
    /**
     * 环境
     */
    private String env;

}
