/*
 * Runs permission requests one after another. requestPermission builds a PermissionBuilder for the
 * current top activity on the caller's thread, then posts to the main looper. There the bean joins
 * a shared queue and starts at once only if the queue was empty. When a request finishes, its bean
 * is removed and the result is delivered on the looper of the thread that asked. The next queued
 * bean is then started, or, when none is left, endRequest is called. A destroy signal empties the
 * queue.
 */
package com.milelio.common.permission;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.milelio.common.permission.permissionX.PermissionX;
import com.milelio.common.permission.permissionX.callback.RequestCallback;
import com.milelio.common.permission.permissionX.request.PermissionBuilder;
import com.milelio.common.utils.MaxAppTool;

import java.util.ArrayList;
import java.util.List;

public class MaxPermission {
    private static final MaxPermission INSTANCE = new MaxPermission();
    /**
     * Pending requests. The head is the one in flight and stays in the list until its result
     * arrives, so an empty list means nothing is running.
     */
    private final List<PermissionBean> mPermissionList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MaxPermission() {
    }

    public static MaxPermission getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing once the queue is empty, so after onDestroy has cleared it no further request
     * starts.
     */
    private void request(PermissionBean permissionBean) {
        if (mPermissionList.isEmpty()) {
            return;
        }
        permissionBean.permissionBuilder.request(new RequestCallback() {
            @Override
            public void onDestroy() {
                // Drops all queued beans; their callbacks are not invoked.
                mPermissionList.clear();
            }

            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                mPermissionList.remove(permissionBean);
                // 授权结果
                PermissionCallBack callBack = permissionBean.callBack;
                if (callBack != null) {
                    // Uses the looper captured when the bean was built, falling back to the main
                    // looper when the requesting thread had none.
                    Looper looper = permissionBean.myLooper != null ? permissionBean.myLooper : Looper.getMainLooper();
                    new Handler(looper).post(() -> {
                        callBack.isGrant(allGranted, grantedList, deniedList);
                    });
                }

                // Example: A then B queued. A's result leaves [B], so B starts; B's result leaves
                // [], so endRequest is called on B's builder.
                if (!mPermissionList.isEmpty()) {
                    PermissionBean permissionBean = mPermissionList.get(0);
                    if (permissionBean != null) {
                        request(permissionBean);
                    }
                } else {
                    permissionBean.permissionBuilder.endRequest();
                }
            }
        });
    }

    public static void requestPermission(String[] permissionList, PermissionCallBack callBack) {
        // A top activity that is not a FragmentActivity throws ClassCastException here, before
        // anything is queued.
        PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) MaxAppTool.getTopActivity()).permissions(permissionList);
        PermissionBean permissionBean = new PermissionBean(permissionBuilder, permissionList, callBack);
        // Queue changes from this path happen on the main looper. A non-empty queue means a
        // request is in flight, so this bean just waits for that one's onResult.
        INSTANCE.handler.post(() -> {
            if (getInstance().mPermissionList.isEmpty()) {
                getInstance().mPermissionList.add(permissionBean);
                getInstance().request(permissionBean);
            } else {
                getInstance().mPermissionList.add(permissionBean);
            }
        });
    }

    public static class PermissionBean {
        public PermissionBuilder permissionBuilder;
        public String[] permissionList;
        public PermissionCallBack callBack;
        public Looper myLooper;

        public PermissionBean(PermissionBuilder permissionBuilder, String[] permissionList, PermissionCallBack callBack) {
            this.permissionBuilder = permissionBuilder;
            this.permissionList = permissionList;
            this.callBack = callBack;
            // Looper of the constructing thread, null if that thread has none.
            myLooper = Looper.myLooper();
        }
    }

    public interface PermissionCallBack {
        void isGrant(boolean isAll, List<String> grantList, List<String> denyList);
    }
}
