/*
 * Lombok data class that only carries the caller's values; nothing here checks or fills them.
 */
package com.milelio.shad.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Who calls a model function and from where: the user, tokens, app and device, and the request
 * headers.
 */
@Data
public class ModelFunctionContext {
    private String userId;
    private String userName;
    private List<String> perms;
    private List<String> roles;
    private String ssoToken;
    private String accessToken;
    private String orgId;
    private String appId;
    private String projectCode;
    private String merchantNo;
    private String appVersion;
    private String appVersionCode;
    private String device;
    /**
     * Maps each header name to its value, one value per name.
     */
    private Map<String, String> requestContext;
}
