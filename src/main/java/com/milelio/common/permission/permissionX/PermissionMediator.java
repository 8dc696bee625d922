/*
 * Entry point of a permission request: keeps the host activity, plus the fragment when there is
 * one, and passes both to a new PermissionBuilder along with the requested permissions.
 */
package com.milelio.common.permission.permissionX;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milelio.common.permission.permissionX.request.PermissionBuilder;

import java.util.Arrays;

/**
 * Binds a permission request to an activity or a fragment; permissions() starts building one.
 */
public class PermissionMediator {
    private FragmentActivity activity;
    private Fragment fragment;

    PermissionMediator(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    PermissionMediator(@NonNull Fragment fragment) {
        this.fragment = fragment;
        // requireActivity throws when the fragment is not attached, so this constructor needs an
        // attached fragment, and the builder always has an activity for its checks.
        this.activity = fragment.requireActivity();
    }

    public PermissionBuilder permissions(String... permissions) {
        // Arrays.asList wraps the varargs array in a fixed-size list. With no permissions the list
        // is empty, and the builder answers that as all granted.
        return new PermissionBuilder(activity, fragment, Arrays.asList(permissions));
    }
}
