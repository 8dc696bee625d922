package com.milelio.common.permission.permissionX.request;

/**
 * Scope handed to a ForwardToSettingsCallback together with the denied permissions.
 */
public class ForwardScope {
}
