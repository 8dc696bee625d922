/*
 * Carries job query results as one Lombok-generated bean: a job group plus lists of job infos,
 * time zones and country time zones.
 */
package com.sunmi.max.mudskipper.integration.dto;

import java.util.List;

import lombok.Data;

@Data
public class QueryJoDataDTO {
    /**
     * 作业组信息
     */
    private XxlJobGroupDTO jobGroup;
    /**
     * 任务信息列表
     */
    private List<XxlJobInfoQueryDTO> jobInfoList;
    /**
     * 时区信息列表
     */
    private List<XxlJobTimeZoneDTO> timeZoneList;
    /**
     * 国家时区信息列表
     */
    private List<XxlJobCountryTimeZoneDTO> counryTimeZoneList;
}
