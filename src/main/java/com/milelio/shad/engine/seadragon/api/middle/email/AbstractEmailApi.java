/*
 * Base email API that binds one script-callable email-send function on the script's global object
 * at init and removes it by the same enum name at clear. Its default body throws PlatformException
 * with API_NOT_SUPPORT whenever a script calls it; a subclass gives it behaviour by overriding
 * initEmailSend.
 */
package com.milelio.shad.engine.seadragon.api.middle.email;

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
 * @Description email api
 */
public abstract class AbstractEmailApi implements QuickJsApi {

    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        // The request is passed on to the template; the context argument is not used.
        initEmailSend(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal, CommonApiEnum.DO_EMAIL_SEND.getName());
    }

    /**
     * 邮件发送
     */
    protected void initEmailSend(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_EMAIL_SEND.getName(), (object, os) -> {
            throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
        }, request);
    }
}
