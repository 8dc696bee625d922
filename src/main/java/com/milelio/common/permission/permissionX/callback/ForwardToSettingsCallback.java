/*
 * Callback interface receiving a ForwardScope together with the list of denied permission names.
 */
package com.milelio.common.permission.permissionX.callback;

import androidx.annotation.NonNull;

import com.milelio.common.permission.permissionX.request.ForwardScope;

import java.util.List;

public interface ForwardToSettingsCallback {

    void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList);
}
