/*
 * Routes a model function call to the loaded application for the request's tenant and store. It
 * first checks that the app exists and that the request environment matches the process db
 * environment. Both request and context pass through ConvertUtils, and the invocation result is
 * returned unchanged.
 */
package com.milelio.shad.core.mapp;

import com.milelio.shad.common.exp.ShadErrorEnum;
import com.milelio.shad.common.util.AssertUtils;
import com.milelio.shad.common.util.ConvertUtils;
import com.milelio.shad.common.util.ModelUtils;
import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.engine.seadragon.engine.JsFunctionExecuteResult;
import com.milelio.shad.model.ModelFunctionContext;
import com.milelio.shad.model.ModelFunctionReq;
import com.milelio.shad.model.Result;

import org.apache.commons.lang3.StringUtils;

public class ModelManage {
	private static ModelManage instance;

	private ModelManage() {

	}

	/**
	 * Lazily creates the single stateless instance under the class lock.
	 */
	public static ModelManage getInstance() {
		if (instance == null) {
			synchronized (ModelManage.class) {
				if (instance == null) {
					instance = new ModelManage();
				}
			}
		}

		return instance;
	}

	public Result<JsFunctionExecuteResult> call(ModelFunctionReq modelFunctionReq, ModelFunctionContext modelFunctionContext) {

		String code = ModelUtils.convertAppId(modelFunctionReq.getTntInstCode(), modelFunctionReq.getStoreName());

		ModelShadApplication application = ModelContainer.getInstance().queryApplication(code);

		// Fails with APPLICATION_NOT_EXISTED until ModelContainer has reloaded or recovered this
		// tenant store.
		AssertUtils.notEmpty(application, ShadErrorEnum.APPLICATION_NOT_EXISTED);

		// Case-insensitive, so env "prod" passes against db env "PROD".
		AssertUtils.assertTrue(StringUtils.equalsIgnoreCase(modelFunctionReq.getEnv(),
				ShadContext.getDbEnv()), ShadErrorEnum.APPLICATION_ENV_NOT_MATCHED);

		return application.doFunctionInvoke(ConvertUtils.toModelFunctionRequest(modelFunctionReq),
				ConvertUtils.toModelFunctionRequestContext(modelFunctionContext));
	}

}
