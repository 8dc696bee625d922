/*
 * Mutable bean holding one scheduled job's settings and run state; Lombok's @Data generates its
 * accessors, equals, hashCode and toString over every field. Boxed fields such as triggerStatus,
 * addTime, updateTime and glueUpdateTime stay null until set, while primitive ones such as id,
 * jobGroup, executorTimeout and triggerNextTime read 0.
 */
package com.sunmi.max.mudskipper.integration.dto;

import lombok.Data;

/**
 * 任务基本信息实体
 *
 */
@Data
public class XxlJobInfoQueryDTO {

    /**
     * 任务描述
     */
    private String jobDesc;

    /**
     * 负责人
     */
    private String author;

    /**
     * 报警邮件
     */
    private String alarmEmail;

    /**
     * 调度类型
     */
    private String scheduleType;
    /**
     * 调度配置
     */
    private String scheduleConf;

    /**
     * JobHandler
     */
    private String executorHandler;

    /**
     * JobHandler参数
     */
    private Object executorParam;

    /**
     * 失败重试次数
     */
    private int executorFailRetryCount;

    /**
     * Plain strings with no default; a field left unset is null, and any two instances whose other
     * fields match compare equal only if these match too.
     */
    private String env;
    private String region;
    private String code;

    /**
     * 任务状态
     */
    private Integer triggerStatus;

    /**
     * 创建时间
     */
    private Long addTime;

    /**
     * 更新时间
     */
    private Long updateTime;

    /**
     * 主键ID
     */
    private int id;

    /**
     * 执行器，任务分组
     */
    private int jobGroup;

    /**
     * 调度时区
     */
    private String scheduleTimeZoneId;

    /**
     * 调度过期策略
     */
    private String misfireStrategy;

    /**
     * 执行器路由策略
     */
    private String executorRouteStrategy;

    /**
     * 阻塞处理策略
     */
    private String executorBlockStrategy;

    /**
     * 超时时长
     */
    private int executorTimeout;

    /**
     * GLUE类型
     */
    private String glueType;

    /**
     * Glue源代码
     */
    private String glueSource;

    /**
     * Glue备注
     */
    private String glueRemark;

    /**
     * GlueSource更新时间
     */
    private Long glueUpdateTime;

    /**
     * 子任务ID
     */
    private String childJobId;

    /**
     * 上次调度时间
     */
    private long triggerLastTime;

    /**
     * 下次调度时间
     */
    private long triggerNextTime;

    /**
     * Included in the Lombok-generated toString output along with every other field.
     */
    private String alarmDingTalkAccessToken;
}
