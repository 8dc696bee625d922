/*
 * Exposes a script function on a QuickJS global object that downloads whatever is at a given URL
 * and returns the response body as a Base64 string. init registers the function through
 * JSApiExecuteTemplate with the current request. clear removes it under the same CommonApiEnum
 * name, so every init on a global object should be paired with a clear. A non-2xx response or an
 * I/O failure during the download reaches the script as a PlatformException carrying
 * IMAGE_TO_BASE_ERROR.
 */
package com.milelio.shad.engine.seadragon.api.base.image;

import android.util.Log;

import cn.hutool.core.codec.Base64;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.integration.client.SeadragonOkHttpClient;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSObject;

import okhttp3.Request;
import okhttp3.Response;

public abstract class AbstractImageApi implements QuickJsApi {
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        this.initUrlToBase64(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal, CommonApiEnum.DO_URL_TO_BASE64.getName());
    }

    private void initUrlToBase64(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_URL_TO_BASE64.getName(), (object, os) -> {

            // Only the first script argument is used; it is validated against IMAGE_URL_EMPTY
            // before being cast to String.
            ValidateUtil.notEmpty(os[0], SeaDragonErrorEnum.IMAGE_URL_EMPTY);

            String url = (String) os[0];

            // 执行请求
            Request httpRequest = new Request.Builder().url(url).get().build();
            // try-with-resources closes the response on every path, including both throws below,
            // so its connection is released.
            try (Response response = SeadragonOkHttpClient.getClient().newCall(httpRequest).execute()) {
                if (!response.isSuccessful()) {
                    throw new PlatformException(SeaDragonErrorEnum.IMAGE_TO_BASE_ERROR);
                }
                byte[] temp = response.body().bytes();
                return Base64.encode(temp);
            } catch (PlatformException e) {
                Log.e(AbstractImageApi.class.getName(), "initUrlToBase64 error");
                throw e;
            } catch (Exception e) {
                Log.e(AbstractImageApi.class.getName(), "initUrlToBase64 error");
                throw new PlatformException(SeaDragonErrorEnum.IMAGE_TO_BASE_ERROR);
            }
        }, request);
    }
}
