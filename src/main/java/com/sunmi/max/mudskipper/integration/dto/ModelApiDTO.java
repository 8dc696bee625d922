package com.sunmi.max.mudskipper.integration.dto;

import lombok.Data;

/**
 * @description 模型API
 */
@Data
public class ModelApiDTO {

    // api编码
    private String code;
    // api uri
    private String uri;
    // api 类型
    private String type;
    // api 目标地址
    private String targetUrl;
}
