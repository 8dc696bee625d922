/*
 * Beta-version lock API, shared as one lazily created instance. It registers the same try-lock and
 * unlock script function names as the V1 class. It reads arguments without validation, and its key
 * layout ignores the environment. init must run before scripts can call the functions, and clear
 * removes both names again.
 */
package com.milelio.shad.engine.seadragon.api.base.lock.beta;

import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;
import com.milelio.shad.engine.seadragon.integration.ability.base.lock.LockAbility;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.whl.quickjs.wrapper.JSObject;

import java.util.concurrent.TimeUnit;

/**
 * 分布式锁
 */
@QuickJsApiComponent(desc = "lock api beta", group = "lock", version = JsEngineVersionEnum.BEAT)
public class LockApi implements QuickJsApi {
    private static LockApi instance;

    /**
     * Double-checked under the class lock, so concurrent first callers construct only one
     * instance.
     */
    public static LockApi getInstance() {
        if (instance == null) {
            synchronized (LockApi.class) {
                if (instance == null) {
                    instance = new LockApi();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        this.initTryLock(mGlobal, request);
        this.initUnlock(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal, CommonApiEnum.DO_TRY_LOCK.getName(), CommonApiEnum.DO_UNLOCK.getName());
    }

    private void initTryLock(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_TRY_LOCK.getName(), (object, os) -> {
            // Arguments are used with no validation, so a null or non-Integer wait or lease time
            // fails at the int cast instead of with a named error.
            String lockKey = lockName((String) os[0], request);
            long waitTime = (int) os[1];
            long leaseTime = (int) os[2];
            // The unit name must exactly match a TimeUnit constant, otherwise valueOf throws
            // IllegalArgumentException.
            TimeUnit unit = TimeUnit.valueOf((String) os[3]);
            return LockAbility.getInstance().tryLock(lockKey, waitTime, leaseTime, unit);
        }, request);
    }

    private void initUnlock(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_UNLOCK.getName(), (object, os) -> {
            String lockKey = lockName((String) os[0], request);
            LockAbility.getInstance().unlock(lockKey);
            // Always reports true once LockAbility.unlock returns without throwing.
            return true;
        }, request);
    }

    private String lockName(String name, ModelFunctionRequest request) {
        // Example: tenant T1, store S, name "a" gives mds:ng:T1:S:a in every environment, and the
        // different prefix keeps these keys apart from the V1 max:eco keys.
        return String.format("mds:ng:%s:%s:%s", request.getTntInstCode(), request.getStoreName(), name);
    }

}
