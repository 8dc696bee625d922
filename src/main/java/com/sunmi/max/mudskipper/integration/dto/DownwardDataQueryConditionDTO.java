package com.sunmi.max.mudskipper.integration.dto;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询对象
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DownwardDataQueryConditionDTO implements Serializable {

    /**
     * 查询起点的长整型版本号
     */
    private Long baseVersion;

    /**
     * 根据列过滤
     */
    private Map<String, Object> columnFilter;

    /**
     * 数据范围
     */
    private int downwardDataRange;

    /**
     * 最大数据数量
     */
    private int maxLimit;
}
