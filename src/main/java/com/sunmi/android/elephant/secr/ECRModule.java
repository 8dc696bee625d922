/*
 * Connects scripts in a QuickJS page to the ECR connection, passing every call on to the shared
 * ECRConnectionManager singleton. Each listener is keyed by two numbers: the hash code of the
 * page's JS context, and the hash code of the callback itself. register returns that second number
 * so the script can later pass it to unregister. On resume the page is marked as current; on
 * destroy the page's entries are dropped. The Bluetooth address lookup waits for a permission
 * grant, then builds its result on the engine handler.
 */
package com.sunmi.android.elephant.secr;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.permission.MaxPermission;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.HashMap;
import java.util.List;

public class ECRModule extends MaxUIModule {

    @MaxUIMethodAnnotation
    public void connect(@MaxUIParamsAnnotation JSObject target) {
        // 连接
        ECRConnectionManager.getInstance().connect(target);
    }

    @MaxUIMethodAnnotation
    public void disconnect() {
        // 断开连接
        ECRConnectionManager.getInstance().disconnect();
    }

    @MaxUIMethodAnnotation
    public Integer register(@MaxUIParamsAnnotation JSObject target) {
        // 注册
        // callback:监听函数,isByte:解析标识,isMix:混合标识
        if (target == null) return null;
        // These keys are read straight from the script object, so any of them may be absent:
        // callback comes back null and the two flags come back as null Boolean.
        JSFunction callback = target.getJSFunction("callback");
        Boolean isByte = target.getBoolean("isByte");
        Boolean isMix = target.getBoolean("isMix");
        if (callback != null) {
            // 保持引用，供之后回调
            callback.hold();
        }
        // A missing flag counts as false, so {callback: f} registers with isByte=false and
        // isMix=false. The manager is still called when callback is null.
        ECRConnectionManager.getInstance().register(getJSContext().hashCode(), callback, isByte != null && isByte, isMix != null && isMix);
        // The callback's hash code is the handle the script must give to unregister. A
        // registration made without a callback returns null, so the script gets no handle for it.
        return callback == null ? null : callback.hashCode();
    }

    @MaxUIMethodAnnotation
    public void unregister(@MaxUIParamsAnnotation Integer functionCode) {
        // 注销
        if (functionCode == null) return;
        // Only entries under this page's context hash are addressed, so a code from another page
        // does not match here.
        ECRConnectionManager.getInstance().unregister(getJSContext().hashCode(), functionCode);
    }

    @MaxUIMethodAnnotation
    public void send(@MaxUIParamsAnnotation JSObject target) {
        // 发送指令
        // msg:发送数据,callback:发送结果回调
        String msg = "";
        JSFunction callback = null;
        if (target != null) {
            msg = target.getString("msg");
            callback = target.getJSFunction("callback");
        }
        if (callback != null) {
            // 保持引用，供之后回调
            callback.hold();
        }
        ECRConnectionManager.getInstance().sendMsg(msg, callback);
    }

    @MaxUIMethodAnnotation
    public void getBlueToothAddress(@MaxUIParamsAnnotation JSFunction callback) {
        // 获取蓝牙地址列表
        // callback:获取结果回调, callback(res)
        if (callback != null)
            callback.hold();

        // The grant result arrives asynchronously. If permission is denied, the callback is never
        // called.
        MaxPermission.requestPermission(new String[]{"android.permission.BLUETOOTH","android.permission.BLUETOOTH_ADMIN"}, new MaxPermission.PermissionCallBack() {
            @Override
            public void isGrant(boolean isGrant, List<String> available, List<String> denied) {
                if (isGrant) {
                    // This checks whether the module was destroyed while the permission request
                    // was pending; if so, it stops before any JS objects are created.
                    if (isDestroyed())
                        return;

                    // The device map is read on the permission callback's thread, before the JS
                    // objects are built on the engine handler.
                    HashMap<String, String> maps = DeviceHelper.Companion.getBlueToothAddress();

                    getEngineHandler().post(() -> {
                        JSArray bondedDevices = getJSContext().createNewJSArray();
                        int i = 0;
                        // Each map entry becomes its own single-key object. For example, two
                        // bonded devices give [{k1: v1}, {k2: v2}], in HashMap iteration order.
                        for (String key : maps.keySet()) {
                            JSObject bondedDevice = getJSContext().createNewJSObject();
                            bondedDevice.setProperty(key, maps.get(key));
                            bondedDevices.set(bondedDevice, i);
                            i++;
                        }
                        if (callback != null)
                            callback.call(bondedDevices);
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records this page's context hash as current with the manager.
        ECRConnectionManager.getInstance().setCurrentPageCode(getJSContext().hashCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On destroy, the manager is given this page's context hash to remove.
        ECRConnectionManager.getInstance().destroyPage(getJSContext().hashCode());
    }
}
