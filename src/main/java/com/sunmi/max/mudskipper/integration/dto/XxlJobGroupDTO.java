/*
 * Plain holder for one job executor group; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.sunmi.max.mudskipper.integration.dto;

import lombok.Data;

/**
 * updateTime is a boxed Long and can be null, while the int fields default to zero.
 */
@Data
public class XxlJobGroupDTO {

    /**
     * ID
     */
    private int id;

    /**
     * 服务名称
     */
    private String appName;

    /**
     * 标题
     */
    private String title;

    /**
     * 机器分组类型
     */
    private int addressType;

    /**
     * 固定机器地址列表
     */
    private String addressList;

    /**
     * 更新时间
     */
    private Long updateTime;

    /**
     * 服务认证token
     */
    private String accessToken;

    /**
     * 应用程序编码
     */
    private String tenant;
}
