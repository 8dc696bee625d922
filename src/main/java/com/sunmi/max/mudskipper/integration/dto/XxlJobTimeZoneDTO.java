package com.sunmi.max.mudskipper.integration.dto;

import lombok.Data;

/**
 * 时区信息实体
 *
 */
@Data
public class XxlJobTimeZoneDTO {

    /**
     * id
     */
    private int id;

    /**
     * 时区ID
     */
    private String zoneId;

    /**
     * 时区名称
     */
    private String name;

    /**
     * 地域
     */
    private String region;

    /**
     * 时区
     */
    private String timeZone;
}
