/*
 * Runs a runtime permission request. When every permission is already granted, the callback is
 * answered at once. Otherwise a headless fragment is found or added in the right fragment manager,
 * and it launches the system request. That fragment stores the callback and the list it asked for,
 * splits the result map into granted and denied lists, and clears the callback before answering.
 */
package com.milelio.common.permission.permissionX.request;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.milelio.common.permission.permissionX.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests a set of runtime permissions through an invisible fragment added to the activity (or the
 * fragment) it was built for. Permissions already granted are answered at once; the fragment stays
 * until endRequest, so queued requests reuse it.
 */
public class PermissionBuilder {
    private static final String FRAGMENT_TAG = "InvisibleFragment";

    private final FragmentActivity activity;
    private final Fragment fragment;
    private final List<String> permissions;

    public PermissionBuilder(FragmentActivity activity, Fragment fragment, List<String> permissions) {
        this.activity = activity;
        this.fragment = fragment;
        this.permissions = permissions;
    }

    private FragmentManager fragmentManager() {
        // A fragment's child manager ties the invisible fragment to that fragment's lifecycle.
        // Without a fragment, it lives in the activity.
        return fragment != null ? fragment.getChildFragmentManager() : activity.getSupportFragmentManager();
    }

    public void request(RequestCallback callback) {
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            }
        }
        // The sizes match only when every permission is granted. An empty list matches too (0 ==
        // 0) and succeeds without adding a fragment.
        if (granted.size() == permissions.size()) {
            callback.onResult(true, granted, new ArrayList<>());
            return;
        }
        FragmentManager manager = fragmentManager();
        // The tag lookup reuses a fragment left from an earlier request instead of stacking a
        // second one.
        InvisibleFragment invisible = (InvisibleFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (invisible == null) {
            invisible = new InvisibleFragment();
            // commitNow adds the fragment synchronously, so it is attached before launch is called
            // on it. Allowing state loss lets the add go through even after the activity has saved
            // its state.
            manager.beginTransaction().add(invisible, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        // The whole list is asked again, including the permissions that are already granted.
        invisible.request(permissions, callback);
    }

    public void endRequest() {
        FragmentManager manager = fragmentManager();
        Fragment invisible = manager.findFragmentByTag(FRAGMENT_TAG);
        // Committing a transaction on a destroyed manager throws, hence the isDestroyed check.
        if (invisible != null && !manager.isDestroyed()) {
            manager.beginTransaction().remove(invisible).commitNowAllowingStateLoss();
        }
    }

    /**
     * Holds the system permission dialog's launcher; tells the pending callback when it is destroyed
     * before an answer came.
     */
    public static class InvisibleFragment extends Fragment {
        private RequestCallback callback;
        private List<String> permissions;
        /**
         * Registered in a field initializer, which runs at construction; registerForActivityResult
         * must be called before the fragment is created.
         */
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        void request(List<String> permissions, RequestCallback callback) {
            this.callback = callback;
            this.permissions = permissions;
            // A request that arrives while another is pending replaces the stored callback and
            // list, so only the latest request is answered.
            launcher.launch(permissions.toArray(new String[0]));
        }

        private void onResult(@NonNull Map<String, Boolean> result) {
            RequestCallback pending = callback;
            // Cleared first so that a repeated result or a later onDestroy cannot answer a second
            // time.
            callback = null;
            if (pending == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            // an interrupted request answers with no entries: what it holds no answer for is denied
            for (String permission : permissions) {
                (Boolean.TRUE.equals(result.get(permission)) ? granted : denied).add(permission);
            }
            // Example: asked for CAMERA and RECORD_AUDIO with result {CAMERA=true}, the callback
            // gets false, granted [CAMERA] and denied [RECORD_AUDIO].
            pending.onResult(denied.isEmpty(), granted, denied);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Non-null only while a request is unanswered, because onResult nulls it first.
            if (callback != null) {
                callback.onDestroy();
                callback = null;
            }
        }
    }
}
