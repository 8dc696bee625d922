/*
 * Exposes a permission-code lookup to scripts. init registers one handler under the
 * DO_GET_PERMISSION_CODES name through JSApiExecuteTemplate, and clear removes that same name from
 * the global object. On each call the handler combines the app, user and org ids taken from the
 * request context with the merchant, store and extra ids the script passes, asks PermissionAbility
 * for the codes and hands the result back as a parsed JS value.
 */
package com.milelio.shad.engine.seadragon.api.increase.permission;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.integration.ability.increase.permission.PermissionAbility;
import com.milelio.shad.engine.seadragon.integration.ability.increase.permission.UserPermissionCodesDTO;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSObject;

import org.apache.commons.lang3.StringUtils;

/**
 * 权限相关api版本增强基础类
 *
 */
public class AbstractPermissionApi implements QuickJsApi {

    /**
     * 初始化api
     */
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        //获取权限code信息
        initGetPermissionCodes(mGlobal, request, context);
    }

    /**
     * Removes only the one name init registered, using the same getName() value as the key.
     */
    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal,
                CommonApiEnum.DO_GET_PERMISSION_CODES.getName()
        );
    }


    //region 获取权限code信息

    private void initGetPermissionCodes(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_GET_PERMISSION_CODES.getName(), (thisObj, args) -> {
                    // These identity values come from the request context, not from script
                    // arguments, so a script cannot supply or override them.
                    String appId = context.getAppId();
                    String userId = context.getUserId();
                    String orgId = context.getOrgId();

                    // A null or empty user id fails the call with USER_ID_EMPTY before any
                    // argument is read, while appId and orgId are passed on unchecked.
                    if (StringUtils.isEmpty(userId)) {
                        throw new PlatformException(SeaDragonErrorEnum.USER_ID_EMPTY);
                    }

                    // Arguments are positional: merchantId at index 0 and storeId at index 1 must
                    // be non-empty, otherwise REQUEST_PARAM_EMPTY is raised naming the field.
                    String merchantId = (String) args[0];
                    ValidateUtil.notEmpty(merchantId, SeaDragonErrorEnum.REQUEST_PARAM_EMPTY.getMsg(), "merchantId");

                    String storeId = (String) args[1];
                    ValidateUtil.notEmpty(storeId, SeaDragonErrorEnum.REQUEST_PARAM_EMPTY.getMsg(), "storeId");

                    // extraId is not validated, so an empty or null value is forwarded to
                    // getPermissionCodes as it is.
                    String extraId = (String) args[2];

                    UserPermissionCodesDTO codes = PermissionAbility.getInstance().getPermissionCodes(appId, userId, merchantId, orgId, storeId, extraId);
                    // The DTO is serialised to JSON and then parsed in the calling script's own
                    // context, so the script receives a JS object rather than the Java DTO.
                    return thisObj.getContext().parse(JsonUtil.toJson(codes));
                }, request
        );
    }

    //endregion


}
