package com.milelio.common.permission.permissionX;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Each init call returns a new mediator bound to the given activity or fragment.
 */
public class PermissionX {

    public static final class permission {

        /**
         * Manifest.permission.POST_NOTIFICATIONS is only available on Android 13 (API level 33) and higher,
         * here we declare its contents to avoid crashes that may occur when running on devices below Android 13.
         *
         * 权限 Manifest.permission.POST_NOTIFICATIONS 仅在 Android 13（API 级别 33）及更高版本上可用，
         * 此处我们声明其内容，以避免在 Android 13 以下的设备上运行时可能发生的崩溃。
         */
        public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    }

    public static PermissionMediator init(@NonNull FragmentActivity activity) {
        return new PermissionMediator(activity);
    }

    public static PermissionMediator init(@NonNull Fragment fragment) {
        return new PermissionMediator(fragment);
    }

    /**
     * Checks the current state only and never prompts the user.
     */
    public static boolean isGranted(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reflects the app's notification setting, and also works below Android 13, where
     * POST_NOTIFICATIONS is not a runtime permission.
     */
    public static boolean areNotificationsEnabled(@NonNull Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
