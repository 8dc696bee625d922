/*
 * Keeps a process-wide map of LocalDeviceInfo by string key and persists it as one JSON string
 * under KEY_LOCAL_DEVICE_LIST through SpTool. loadLocalDevice lazily fills the in-memory map from
 * storage. Each save or remove rewrites the whole JSON from the map.
 */
package com.sunmi.iot.core.factory.hardware;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sunmi.iot.core.data.bean.LocalDeviceInfo;
import com.sunmi.iot.core.tools.ModelTool;
import com.sunmi.iot.core.tools.SpTool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalStorageCenter {

    private static class Single {
        private static final LocalStorageCenter instance = new LocalStorageCenter();
    }

    public static LocalStorageCenter get() {
        return Single.instance;
    }

    public static final String KEY_LOCAL_DEVICE_LIST = "key_local_device_list";

    private Map<String, LocalDeviceInfo> map = new ConcurrentHashMap<>();

    /**
     * 加载上一次保存的本地存储信息列表。
     */
    public Map<String, LocalDeviceInfo> loadLocalDevice() {
        // A non-empty in-memory map is returned as is, so storage is read only while the map is
        // empty.
        if (map != null && !map.isEmpty()) {
            return map;
        }
        String json = SpTool.getString(KEY_LOCAL_DEVICE_LIST, "");

        if (TextUtils.isEmpty(json)) {
            // With nothing stored, a new empty map is returned without being kept, so the field
            // map stays as it was.
            return new ConcurrentHashMap<>();
        }

        return (this.map = ModelTool.createHashMap(json, new TypeToken<Map<String, LocalDeviceInfo>>() {
        }));
    }

    /**
     * 保存一个本地设备信息
     */
    public void saveDeviceInfo(String key, LocalDeviceInfo value) {
        // Loading first merges earlier saved entries into the field map, so the JSON written next
        // holds them along with the new entry.
        loadLocalDevice();
        map.put(key, value);
        SpTool.saveString(KEY_LOCAL_DEVICE_LIST, ModelTool.toJson(map));
    }

    /**
     * Checks only the in-memory map and writes storage only when the key is present.
     */
    public void removeDeviceInfo(String key, LocalDeviceInfo value) {
        if (!map.containsKey(key)) {
            return;
        }

        map.remove(key);
        SpTool.saveString(KEY_LOCAL_DEVICE_LIST, ModelTool.toJson(map));
    }

}
