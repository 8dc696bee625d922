package com.milelio.common.permission.permissionX.callback;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Class RequestCallback is used to return the results of the permission request.
 *
 */
public interface RequestCallback {

    void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList);
    /**
     * MaxPermission clears its whole queue on this call, so pending requests get no result.
     */
    void onDestroy();
}
