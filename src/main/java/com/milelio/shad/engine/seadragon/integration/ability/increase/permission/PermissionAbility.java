package com.milelio.shad.engine.seadragon.integration.ability.increase.permission;

import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.model.UserInfo;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * Permission codes while offline: the platform is out of reach, so the codes are those of the
 * current user set on the engine (TinyAPI.migrate.setCurrentUser); any other user has none.
 */
public class PermissionAbility {

    private static final PermissionAbility INSTANCE = new PermissionAbility();

    public static PermissionAbility getInstance() {
        return INSTANCE;
    }

    public UserPermissionCodesDTO getPermissionCodes(String appId, String userId, String merchantId, String orgId,
                                                     String storeId, String extraId) {
        UserPermissionCodesDTO dto = new UserPermissionCodesDTO();
        dto.setUserId(userId);
        UserInfo user = ShadContext.getUserInfo();
        boolean current = user != null && StringUtils.equals(user.getUserId(), userId);
        dto.setPermCodes(current && user.getPermCodes() != null ? user.getPermCodes() : Collections.emptyList());
        dto.setRoles(current && user.getRoles() != null ? user.getRoles() : Collections.emptyList());
        return dto;
    }
}
