/*
 * Base message API that binds two script-callable functions, MQTT push and device notify, on the
 * global object at init and removes both by the same enum names at clear. Each default body throws
 * PlatformException with API_NOT_SUPPORT when a script calls it; a subclass gives real behaviour
 * by overriding initMqttPush or initDeviceNotify, which are protected and independent of each
 * other.
 */
package com.milelio.shad.engine.seadragon.api.middle.message;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.whl.quickjs.wrapper.JSObject;

/**
 * @Description message api
 */
public abstract class AbstractMessageApi implements QuickJsApi {


    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        // Both functions are bound on every init; the context argument is not passed on.
        initMqttPush(mGlobal, request);
        initDeviceNotify(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        // Each name cleared here must match a binding made in init, or that function would outlive
        // clear.
        ClearApiUtil.clearApi(mGlobal, CommonApiEnum.DO_MQTT_PUSH.getName());
        ClearApiUtil.clearApi(mGlobal, CommonApiEnum.DO_DEVICE_NOTIFY.getName());
    }

    protected void initMqttPush(JSObject mGlobal, ModelFunctionRequest request){
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_MQTT_PUSH.getName(), (object, os) -> {
            throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
        }, request);
    }

    protected void initDeviceNotify(JSObject mGlobal, ModelFunctionRequest request){
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_DEVICE_NOTIFY.getName(), (object, os) -> {
            throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
        }, request);
    }




}
