/*
 * One shared instance keeps a concurrent map from user id to that user's codes and roles.
 * setUserPermissionCodes fills the map and getPermissionCodes reads it, possibly from different
 * threads.
 */
package com.milelio.shad.engine.seadragon.integration.ability.increase.permission;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Permission codes while offline: the platform is out of reach, so the codes are those the engine
 * was given for its users (the current user set through TinyAPI.migrate); unknown users have none.
 */
public class PermissionAbility {

    private static final PermissionAbility INSTANCE = new PermissionAbility();

    private final Map<String, UserPermissionCodesDTO> users = new ConcurrentHashMap<>();

    public static PermissionAbility getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any earlier entry for the same user and stores null lists as empty ones; a null
     * userId throws NullPointerException, because ConcurrentHashMap takes no null keys.
     */
    public void setUserPermissionCodes(String userId, List<String> permCodes, List<String> roles) {
        UserPermissionCodesDTO dto = new UserPermissionCodesDTO();
        dto.setUserId(userId);
        dto.setPermCodes(permCodes == null ? Collections.emptyList() : permCodes);
        dto.setRoles(roles == null ? Collections.emptyList() : roles);
        users.put(userId, dto);
    }

    public UserPermissionCodesDTO getPermissionCodes(String appId, String userId, String merchantId, String orgId,
                                                     String storeId, String extraId) {
        UserPermissionCodesDTO dto = users.get(userId);
        // The fallback for an unknown user is built fresh on each call and never stored, so it
        // cannot shadow a later setUserPermissionCodes.
        if (dto == null) {
            dto = new UserPermissionCodesDTO();
            dto.setUserId(userId);
            dto.setPermCodes(Collections.emptyList());
            dto.setRoles(Collections.emptyList());
        }
        return dto;
    }
}
