package com.sunmi.max.mudskipper.integration.dto;

import lombok.Data;

/**
 * 查询任务数据请求
 */
@Data
public class QueryJobDataReq {

    /**
     * 项目编码
     */
    private String projectCode;

    /**
     * 环境
     */
    private String env;

}
