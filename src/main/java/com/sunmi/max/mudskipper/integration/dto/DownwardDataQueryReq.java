package com.sunmi.max.mudskipper.integration.dto;

import java.io.Serializable;
import java.util.LinkedHashMap;

import lombok.Data;

/**
 * @ClassName DownwardDataQueryReq
 * @Description 下发数据Query
 */
@Data
public class DownwardDataQueryReq implements Serializable {

    /**
     * 数据条数
     */
    private Integer limit;

    /**
     * 门店BM标识编码
     */
    private String storeName;

    /**
     * 指定表查询
     * LinkedHashMap 指定表和查询条件
     */
    private LinkedHashMap<String, DownwardDataQueryConditionDTO> tableQueryCondition;
}
