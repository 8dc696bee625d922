/*
 * Holds the permission names of one request together with grant and deny lists that are filled in
 * one name at a time, plus the callback to report to.
 */
package com.milelio.common.permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionModel {
    private List<String> permissionList;
    private List<String> grantPermissionList = new ArrayList<>();
    private List<String> denyPermissionList = new ArrayList<>();
    private MaxPermission.PermissionCallBack callBack;

    /**
     * The given grant list replaces the initial empty one, so addGrantPermission appends to the
     * caller's own list; with null it throws NullPointerException. The deny list always starts
     * empty.
     */
    public PermissionModel(List<String> permissionList, List<String> grantPermissionList, MaxPermission.PermissionCallBack permissionCallBack) {
        this.permissionList = permissionList;
        this.grantPermissionList = grantPermissionList;
        this.callBack = permissionCallBack;
    }

    public List<String> getPermissionList() {
        return permissionList;
    }

    public List<String> getGrantPermissionList() {
        return grantPermissionList;
    }

    public void addDenyPermission(String permission) {
        denyPermissionList.add(permission);
    }

    public void addGrantPermission(String permission) {
        grantPermissionList.add(permission);
    }

    public List<String> getDenyPermissionList() {
        return denyPermissionList;
    }

    public MaxPermission.PermissionCallBack getCallBack() {
        return callBack;
    }
}
