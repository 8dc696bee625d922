/*
 * Holds one time zone entry; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.sunmi.max.mudskipper.integration.dto;

import lombok.Data;

@Data
public class XxlJobCountryTimeZoneDTO {

    /**
     * ID
     */
    private int id;

    /**
     * 时区值
     */
    private String zoneId;

    /**
     * 名称
     */
    private String name;

    /**
     * 国家
     */
    private String country;

}
