/*
 * Resolves permission names for the permission module. A name is looked up as a group in
 * permissionGroups and is otherwise treated as one Android permission. Grant checks run per
 * permission against the application context. Group contents depend on the device's API level and
 * are fixed when the class loads.
 */
package com.sunmi.android.elephant.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PermissionUtils {
    public static final Map<String, String[]> permissionGroups = new HashMap<>();

    static {
        permissionGroups.put("location", new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
        });

        // From API 30 the file group adds MANAGE_EXTERNAL_STORAGE, which isSinglePermissionGranted
        // checks through Environment instead of the runtime permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissionGroups.put("file", new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.MANAGE_EXTERNAL_STORAGE",
            });
        } else {
            permissionGroups.put("file", new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
            });
        }

        // From API 31 the bluetooth group uses the scan and connect permissions. Earlier levels
        // use BLUETOOTH plus coarse location, and both keep fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionGroups.put("bluetooth", new String[]{
                    "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.ACCESS_FINE_LOCATION",
            });
        } else {
            permissionGroups.put("bluetooth", new String[]{
                    "android.permission.BLUETOOTH",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
            });
        }
    }

    public static Set<String> getGroupPermissions(String permission) {
        Set<String> permissions = new HashSet<>();
        if (TextUtils.isEmpty(permission)) {
            return permissions;
        }
        // Lookup ignores case, so "Location" finds the location group. An unknown name is returned
        // in its original case, so "android.permission.CAMERA" yields a set holding just that
        // string.
        String[] groupPerms = permissionGroups.get(permission.toLowerCase(Locale.ROOT));

        if (groupPerms != null) {
            Collections.addAll(permissions, groupPerms);
        } else {
            permissions.add(permission);
        }
        return permissions;
    }


    public static boolean isGroupGranted(String permission) {
        Set<String> permissions = getGroupPermissions(permission);
        // An empty or null name yields no permissions and counts as granted. Otherwise every
        // member must be granted.
        if (!permissions.isEmpty()) {
            for (String p : permissions) {
                if (!isSinglePermissionGranted(p)) {
                    return false;
                }
            }
        }
        return true;
    }


    public static boolean isSinglePermissionGranted(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return true;
        }
        // Below API 30 this permission is always reported as granted.
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            } else {
                return true;
            }
        }
        return ContextCompat.checkSelfPermission(
                Utils.getApp(),
                permission
        ) == PackageManager.PERMISSION_GRANTED;
    }

}
