/*
 * Shared string keys for the request context, each copied from the name of the matching
 * ContextKeyEnum constant, so changing an enum name changes the key here too. Interface fields are
 * implicitly public static final and are set once, when the interface is first initialised.
 */
package com.milelio.shad.engine.seadragon.common;

import com.milelio.shad.engine.seadragon.enums.ContextKeyEnum;

public interface ContextKey {

    String CONTEXT_KEY_USER         = ContextKeyEnum.USER.getName();;
    String CONTEXT_KEY_USER_ID      = ContextKeyEnum.USER_ID.getName();
    String CONTEXT_KEY_USER_NAME    = ContextKeyEnum.USER_NAME.getName();
    String CONTEXT_KEY_PERM_CODE    = ContextKeyEnum.PERM_CODE.getName();
    String CONTEXT_KEY_ROLE         = ContextKeyEnum.ROLE.getName();
    String CONTEXT_KEY_APP_ID       = ContextKeyEnum.APP_ID.getName();
    String CONTEXT_KEY_PROJECT_CODE = ContextKeyEnum.PROJECT_CODE.getName();
    String CONTEXT_KEY_ORG_ID       = ContextKeyEnum.ORG_ID.getName();
    String CONTEXT_KEY_MERCHANT_NO  = ContextKeyEnum.MERCHANT_NO.getName();
    String CONTEXT_KEY_SSO_TOKEN    = ContextKeyEnum.SSO_TOKEN.getName();
    String CONTEXT_KEY_ACCESS_TOKEN = ContextKeyEnum.ACCESS_TOKEN.getName();
    String CONTEXT_KEY_REQUEST_CONTEXT = ContextKeyEnum.REQUEST_CONTEXT.getName();
    String CONTEXT_KEY_ENV = ContextKeyEnum.ENV.getName();
    /**
     * Unlike its neighbours this key lacks the CONTEXT_KEY_ prefix, but it is read from the enum
     * the same way.
     */
    String SERVE_UTC_OFFSET = ContextKeyEnum.SERVE_UTC_OFFSET.getName();
    String CONTEXT_KEY_COUNTRY = ContextKeyEnum.COUNTRY.getName();
    String CONTEXT_KEY_MODE = ContextKeyEnum.MODE.getName();
    String CONTEXT_KEY_CURRENCY = ContextKeyEnum.CURRENCY.getName();
    String CONTEXT_KEY_APP_VERSION = ContextKeyEnum.APP_VERSION.getName();
    String CONTEXT_KEY_DEVICE = ContextKeyEnum.DEVICE.getName();
    String CONTEXT_KEY_APP_VERSION_CODE = ContextKeyEnum.APP_VERSION_CODE.getName();
}
