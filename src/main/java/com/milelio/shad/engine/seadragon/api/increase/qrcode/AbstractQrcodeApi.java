/*
 * Declares the batch generate-and-pack API for scripts without implementing it. init registers a
 * handler under DO_GENERATE_BATCH_AND_PACK that fails every call, and clear removes that name
 * again through ClearApiUtil.
 */
package com.milelio.shad.engine.seadragon.api.increase.qrcode;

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
 * 二维码相关api版本增强基础类
 *
 */
public abstract class AbstractQrcodeApi implements QuickJsApi {

    /**
     * 初始化api
     */
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        //生成小程序二维码
        initGenerateBatchAndPack(mGlobal, request);
    }

    /**
     * Clears only the single name init registered, keyed by the same getName() value.
     */
    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal,
                CommonApiEnum.DO_GENERATE_BATCH_AND_PACK.getName()
        );
    }

    //region 生成小程序二维码

    private void initGenerateBatchAndPack(JSObject mGlobal, ModelFunctionRequest request) {

        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_GENERATE_BATCH_AND_PACK.getName(), (thisObj, args) -> {
                    // Every call fails with API_NOT_SUPPORT regardless of its arguments, and the
                    // request context is never consulted.
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );
    }

    //endregion


}
