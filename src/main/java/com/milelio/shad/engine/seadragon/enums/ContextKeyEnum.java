/*
 * Catalogs the variables a script context exposes, arranged as a tree. Each constant carries its
 * key, a type tag, its parent's key, a dotted path, a description and the main engine version it
 * belongs to. getByVersion filters the constants by version and hangs them under a node built from
 * CONTEXT. addFields then walks the parent keys recursively to attach each level. Callers get the
 * root's child nodes, not the root itself.
 */
package com.milelio.shad.engine.seadragon.enums;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public enum ContextKeyEnum {

    CONTEXT("context", "OBJECT", "max", "max.context", "root context", "v1"),

    USER("user", "OBJECT", "context", "max.context.user", "user's information", "v1"),
    USER_ID("userId", "STRING", "user", "max.context.user.userId", "user's ID", "v1"),
    USER_NAME("userName", "STRING", "user", "max.context.user.userName", "user's name", "v1"),
    PERM_CODE("permCode", "STRING", "user", "max.context.user.permCode", "user's permission codes", "v1"),
    ROLE("role", "STRING", "user", "max.context.user.role", "user's roles", "v1"),

    APP_ID("appId", "STRING", "context", "max.context.appId", "application ID", "v1"),
    PROJECT_CODE("projectCode", "STRING", "context", "max.context.projectCode", "project code", "v1"),
    ORG_ID("orgId", "STRING", "context", "max.context.orgId", "org id which store belongs to", "v1"),
    MERCHANT_NO("merchantNo", "STRING", "context", "max.context.merchantNo", "merchant's no", "v1"),
    SSO_TOKEN("ssoToken", "STRING", "context", "max.context.ssoToken", "sso token", "v1"),
    ACCESS_TOKEN("accessToken", "STRING", "context", "max.context.accessToken", "access token", "v1"),
    REQUEST_CONTEXT("requestContext", "OBJECT", "context", "max.context.requestContext", "request header", "v1"),
    ENV("env", "STRING", "context", "max.context.env", "env", "v1"),
    SERVE_UTC_OFFSET("serveUTCOffset", "STRING", "context", "max.context.serveUTCOffset", "serveUTCOffset", "v1"),
    COUNTRY("country", "STRING", "context", "max.context.country", "country", "v1"),
    CURRENCY("currency", "OBJECT", "context", "max.context.currency", "currency", "v1"),
    MODE("mode", "STRING", "context", "max.context.mode", "mode", "v1"),
    APP_VERSION("appVersion", "STRING", "context", "max.context.appVersion", "appVersion", "v1"),
    APP_VERSION_CODE("appVersionCode", "STRING", "context", "max.context.appVersionCode", "appVersionCode", "v1"),
    DEVICE("device", "STRING", "context", "max.context.device", "device", "v1"),
    ;

    private String name;
    private String type;
    /**
     * Key (name) of the enclosing constant, not its fullName. addFields links nodes only through
     * this value, so the names of OBJECT constants must be distinct.
     */
    private String parent;
    private String fullName;
    private String desc;
    /**
     * Compared for exact equality with an engine main version, so a key tagged "v1" is offered to
     * every engine whose main version is "v1" and to no other.
     */
    private String lowVersion;

    ContextKeyEnum(String name, String type, String parent, String fullName, String desc, String lowVersion) {
        this.name = name;
        this.type = type;
        this.parent = parent;
        this.fullName = fullName;
        this.desc = desc;
        this.lowVersion = lowVersion;
    }

    /**
     * Example: V1_2 has main version "v1", so all twenty constants besides CONTEXT pass the
     * filter. Sixteen of them name "context" as parent and become the returned nodes, and USER
     * gets four children. BEAT's "v0" matches nothing, and a null version also gives an empty
     * list.
     */
    public static List<ContextVar> getByVersion(JsEngineVersionEnum jsEngineVersion) {
        if(Objects.isNull(jsEngineVersion)) {
            return new ArrayList<>();
        }
        List<ContextKeyEnum> list = new ArrayList<>();
        for(ContextKeyEnum cke : ContextKeyEnum.values()) {
            if(cke.lowVersion.equals(jsEngineVersion.getMainVersion())
                    && !StringUtils.equals(cke.name, CONTEXT.name)) {
                list.add(cke);
            }
        }
        if(CollectionUtils.isEmpty(list)) {
            return new ArrayList<>();
        }

        ContextVar contextVar = new ContextVar();
        contextVar.setKey(CONTEXT.name);
        contextVar.setFullName(CONTEXT.fullName);
        contextVar.setType(CONTEXT.type);
        contextVar.setDesc(CONTEXT.desc);
        addFields(list, contextVar);
        return new ArrayList<>(contextVar.getFields());
    }

    /**
     * Each call scans the whole filtered list again for children of parentVar, then recurses into
     * OBJECT children. An OBJECT node with no children, such as requestContext or currency,
     * returns early and never has setFields called. Parent links must form a tree: an OBJECT
     * constant naming itself as parent would recurse without end.
     */
    private static void addFields(List<ContextKeyEnum> keys, ContextVar parentVar) {
        List<ContextVar> list = new ArrayList<>();
        for(ContextKeyEnum cke : keys) {
            if(StringUtils.equals(cke.parent, parentVar.getKey())) {
                ContextVar field = new ContextVar();
                field.setKey(cke.name);
                field.setFullName(cke.fullName);
                field.setType(cke.type);
                field.setDesc(cke.desc);
                list.add(field);
            }
        }
        if(CollectionUtils.isEmpty(list)) {
            return;
        }
        parentVar.setFields(list);
        for(ContextVar field : list) {
            if(StringUtils.equals("OBJECT", field.getType())) {
                addFields(keys, field);
            }
        }
    }

    public String getName() {
        return name;
    }
}
