/*
 * Lombok bean; PermissionAbility never leaves either list null, storing an empty list when none is
 * given.
 */
package com.milelio.shad.engine.seadragon.integration.ability.increase.permission;

import java.util.List;

import lombok.Data;

/**
 * A user's permission codes and roles.
 */
@Data
public class UserPermissionCodesDTO {
    private String userId;
    private List<String> permCodes;
    private List<String> roles;
}
