/*
 * Answers permission queries from JavaScript, using group names or raw Android permission names
 * resolved by PermissionUtils. isGranted checks synchronously. request wraps its argument in a
 * PendingRequest, keeps it in pendingRequests and asks the system only for permissions not yet
 * granted. It then completes the request with a serialized PermissionResult. A request leaves the
 * list when it completes or when onDestroy releases everything still pending.
 */
package com.sunmi.android.elephant.permission;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.permission.MaxPermission;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionModule extends MaxUIModule {

    /**
     * Holds requests still waiting for a result. Each entry owns its JS callback and params
     * handles until complete or onDestroy releases them.
     */
    public final List<PendingRequest> pendingRequests = new ArrayList<>();

    @MaxUIMethodAnnotation
    public boolean isGranted(@MaxUIParamsAnnotation Object params) {
        // A null argument, an empty array and any type other than String or JSArray all count as
        // granted. Non-string array elements are skipped.
        if (params == null) {
            return true;
        }
        if (params instanceof String) {
            return PermissionUtils.isGroupGranted((String) params);
        }
        if (params instanceof JSArray) {
            JSArray paramArr = (JSArray) params;
            for (int i = 0; i < paramArr.length(); i++) {
                if (paramArr.get(i) instanceof String) {
                    if (!PermissionUtils.isGroupGranted((String) paramArr.get(i))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases each pending request's JS handles and empties the list. A permission result
        // arriving later then finds a null callback and calls nothing.
        Iterator<PendingRequest> requestIter = pendingRequests.iterator();
        PendingRequest request;
        while (requestIter.hasNext()) {
            if ((request = requestIter.next()) != null) {
                request.release();
            }
            requestIter.remove();
        }
    }

    @MaxUIMethodAnnotation
    public void request(@MaxUIParamsAnnotation JSObject params) {
        if (params == null) {
            return;
        }

        PendingRequest request = new PendingRequest(params);
        pendingRequests.add(request);


        // 转换为必需权限列表
        Set<String> requiredPermissions = new HashSet<>();
        // With no permissions given, requiredPermissions stays empty and the request completes at
        // once as granted.
        if (request.permissions == null || request.permissions.isEmpty()) {
            // 空权限组处理
        } else {
            // Each group expands to its members, and unknown names pass through as single
            // permissions. The set drops duplicates, so asking for location and bluetooth requests
            // ACCESS_FINE_LOCATION only once.
            for (String group : request.permissions) {
                requiredPermissions.addAll(PermissionUtils.getGroupPermissions(group));
            }
            // 过滤已授权权限
            requiredPermissions = new HashSet<>(requiredPermissions);
            Iterator<String> it = requiredPermissions.iterator();
            while (it.hasNext()) {
                if (PermissionUtils.isSinglePermissionGranted(it.next())) {
                    it.remove();
                }
            }
        }

        // 快速返回已授权
        if (requiredPermissions.isEmpty()) {
            // JS receives an object with the single field isAllGranted. The parsed handle is
            // released after complete has made the callback.
            JSObject mapping = (JSObject) getJSContext().parse(GsonUtils.toJson(new PermissionResult(true)));
            request.complete(mapping);
            mapping.release();
            return;
        }

        // 动态权限请求
        MaxPermission.requestPermission(
                requiredPermissions.toArray(new String[0]),
                (isAllGranted, shouldRetry, deniedList) -> {
                    // 向JS返回结果
                    JSObject mapping = (JSObject) getJSContext().parse(GsonUtils.toJson(new PermissionResult(isAllGranted)));
                    request.complete(mapping);
                    mapping.release();
                }
        );
    }

    public class PendingRequest {
        public List<String> permissions;
        public JSFunction callback;
        public JSObject params;

        public PendingRequest(JSObject params) {
            this.params = params;
            // callback may be null. The request then still runs, but complete only cleans up.
            this.callback = params.getJSFunction("callback");
            permissions = new ArrayList<>();

            // permissions may be an array, of which only string elements are kept, or a single
            // string. When the array is missing or empty, the single-string form is read instead.
            JSArray permissionsArr = params.getJSArray("permissions");
            if (permissionsArr != null && permissionsArr.length() > 0) {
                for (int i = 0; i < permissionsArr.length(); i++) {
                    if (permissionsArr.get(i) instanceof String) {
                        permissions.add((String) permissionsArr.get(i));
                    }
                }
                permissionsArr.release();
            } else {
                String permStr = params.getString("permissions");
                if (!TextUtils.isEmpty(permStr)) {
                    permissions.add(permStr);
                }
            }
        }

        /**
         * Calls back once, then frees the handles and removes itself from pendingRequests. After
         * release, callback is null, so a later call makes no JS call.
         */
        public void complete(Object result) {
            if (callback != null) {
                callback.callVoid(result);
            }
            release();
            pendingRequests.remove(this);
        }

        /**
         * Each handle is released once and then nulled, so repeated calls do nothing more.
         */
        public void release() {
            if (permissions != null) {
                permissions.clear();
                permissions = null;
            }
            if (callback != null) {
                callback.release();
                callback = null;
            }
            if (params != null) {
                params.release();
                params = null;
            }
        }
    }
}
