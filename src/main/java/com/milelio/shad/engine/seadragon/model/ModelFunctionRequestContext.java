/*
 * Lombok bean of the caller's identity, tokens, permissions, roles, device and app version, plus
 * two string maps. Every field starts null, so readers must handle missing values.
 */
package com.milelio.shad.engine.seadragon.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The caller of a model function as the script sees it in max.context, plus the global values
 * put into globalObj.
 */
@Data
public class ModelFunctionRequestContext {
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
    private Map<String, String> requestContext;
    private Map<String, String> globalParam;
}
