/*
 * Holds the single flag returned to JS after a permission request. Gson serializes the field by
 * name, so JS sees an object with isAllGranted.
 */
package com.sunmi.android.elephant.permission;

public class PermissionResult {
    private boolean isAllGranted;

    public PermissionResult(boolean allGranted) {
        isAllGranted = allGranted;
    }

    public boolean isAllGranted() {
        return isAllGranted;
    }

    public void setAllGranted(boolean allGranted) {
        isAllGranted = allGranted;
    }
}
