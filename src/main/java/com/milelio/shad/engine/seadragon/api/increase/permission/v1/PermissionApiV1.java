/*
 * Binds the permission API to engine version V1 in the "permission" group, inheriting all
 * behaviour from AbstractPermissionApi and adding only a lazily created shared instance.
 */
package com.milelio.shad.engine.seadragon.api.increase.permission.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.increase.permission.AbstractPermissionApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

/**
 * 权限接口
 */
@QuickJsApiComponent(desc = "permission api v1", group = "permission", version = JsEngineVersionEnum.V1)
public class PermissionApiV1 extends AbstractPermissionApi {

    /**
     * 单例
     */
    private static PermissionApiV1 instance;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each building one.
     */
    public static PermissionApiV1 getInstance() {
        if (instance == null) {
            synchronized (PermissionApiV1.class) {
                if (instance == null) {
                    instance = new PermissionApiV1();
                }
            }
        }
        return instance;
    }

}
