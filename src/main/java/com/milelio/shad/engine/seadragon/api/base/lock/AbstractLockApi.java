/*
 * Exposes try-lock and unlock functions to QuickJS scripts, backed by the shared LockAbility, with
 * lock keys scoped to the request's tenant code and store name. init registers both functions and
 * clear removes both names. The registration methods are protected so that subclasses can override
 * them. Outside production the environment is also written into the key, so non-production
 * environments get their own locks.
 */
package com.milelio.shad.engine.seadragon.api.base.lock;

import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.integration.ability.base.lock.LockAbility;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSObject;

import java.util.concurrent.TimeUnit;

public abstract class AbstractLockApi implements QuickJsApi {
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        this.initTryLock(mGlobal, request);
        this.initUnlock(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal, CommonApiEnum.DO_TRY_LOCK.getName(), CommonApiEnum.DO_UNLOCK.getName());
    }

    protected void initTryLock(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_TRY_LOCK.getName(), (object, os) -> {

            // Expected script arguments are lock name, wait time, lease time and time-unit name,
            // in that order; each one is validated before it is used.
            ValidateUtil.notEmpty(os[0], SeaDragonErrorEnum.LOCK_NAME_EMPTY);
            ValidateUtil.notEmpty(os[1], SeaDragonErrorEnum.WAIT_TIME_EMPTY);
            ValidateUtil.notEmpty(os[2], SeaDragonErrorEnum.LEASE_TIME_EMPTY);
            ValidateUtil.notEmpty(os[3], SeaDragonErrorEnum.TIME_UNIT_EMPTY);

            String lockKey = lockName((String) os[0], request);
            // Numbers from the script must arrive as Integer and are then widened to long; any
            // other boxed type fails the cast.
            long waitTime = (int) os[1];
            long leaseTime = (int) os[2];
            // The unit string must exactly match a TimeUnit constant name such as "SECONDS",
            // otherwise valueOf throws IllegalArgumentException.
            TimeUnit unit = TimeUnit.valueOf((String) os[3]);
            return LockAbility.getInstance().tryLock(lockKey, waitTime, leaseTime, unit);
        }, request);
    }

    protected void initUnlock(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_UNLOCK.getName(), (object, os) -> {

            ValidateUtil.notEmpty(os[0], SeaDragonErrorEnum.LOCK_NAME_EMPTY);

            String lockKey = lockName((String) os[0], request);
            LockAbility.getInstance().unlock(lockKey);
            // Reports true to the script whenever LockAbility.unlock returns without throwing.
            return true;
        }, request);
    }

    private String lockName(String name, ModelFunctionRequest request) {
        // Example: tenant T1, store S, name "a": env "PRODUCTION" gives max:eco:seaDragon:T1:S:a,
        // while env "DEV" gives max:eco:seaDragon:T1:S:DEV:a.
        if (request.getEnv().contains("PRODUCTION")) {
            return String.format("max:eco:seaDragon:%s:%s:%s", request.getTntInstCode(), request.getStoreName(), name);
        }
        return String.format("max:eco:seaDragon:%s:%s:%s:%s", request.getTntInstCode(), request.getStoreName(), request.getEnv(), name);
    }
}
