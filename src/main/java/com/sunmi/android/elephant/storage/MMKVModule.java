/*
 * Exposes a typed key-value store to scripts. set writes each value to the data store and a
 * numeric type code under the same key to the type store. get reads that code back to pick the
 * matching getter, so the two stores must always be written and removed together. Doubles are kept
 * as text and script objects as JSON text, which is parsed back into a script object on read. On
 * first creation the module copies values once from an older shared-preferences file into these
 * stores, guarded by an in-memory flag and a persisted one.
 */
package com.sunmi.android.elephant.storage;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.milelio.core.dsl.util.JsonUtils;
import com.tencent.mmkv.MMKV;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * 迁移逻辑：
 * 1.存储过最原始数据的情况（_MEMORYKEY 存在）
 * 2.没有存过原始数据但是使用过登录（__token__ 存在）
 * 3.以上两种都没有
 */
public class MMKVModule extends MaxUIModule {
  /**
   * Separate MMKV store that holds only the migration flag, so clear() never resets it.
   */
  private static final String CONFIG_KEY = "max.storage.migrated";
  private static final String SP_MIGRATE_FLAG = "migrated";
  /**
   * Per-process guard; the persisted flag under CONFIG_KEY stops migration from repeating after a
   * restart.
   */
  private static boolean isMigrated = false;

  @MaxUIMethodAnnotation
  public void clear() {
    // Both stores are cleared together so no type code outlives its data.
    MMKVHolder.dataStore.clearAll();
    MMKVHolder.typeStore.clearAll();
  }

  @MaxUIMethodAnnotation
  public Object get(@MaxUIParamsAnnotation String key) {
    if (StringUtils.isEmpty(key)) {
      return null;
    }
    // A key counts as present only when both stores have it; otherwise type stays -1 and get
    // returns null.
    int type = -1;
    if (MMKVHolder.typeStore.contains(key) && MMKVHolder.dataStore.contains(key)) {
      type = MMKVHolder.typeStore.getInt(key, -1);
    }
    if (type == -1) {
      return null;
    }
    Object res = null;
    // Type codes mirror set: 0 int, 1 long, 2 float, 3 boolean, 4 string, 5 object JSON, 6 double
    // stored as text.
    switch (type) {
      case 0:
        res = MMKVHolder.dataStore.getInt(key, 0);
        break;
      case 1:
        res = MMKVHolder.dataStore.getLong(key, 0L);
        break;
      case 2:
        res = MMKVHolder.dataStore.getFloat(key, 0.0f);
        break;
      case 3:
        res = MMKVHolder.dataStore.getBoolean(key, false);
        break;
      case 4:
      case 5:
        res = MMKVHolder.dataStore.getString(key, "");
        break;
      case 6:
        // Double text that fails to parse is logged and read as 0.0, e.g. a stored "abc" yields
        // 0.0.
        String strValue = MMKVHolder.dataStore.getString(key, "");
        double value = 0.0;
        try {
          value = Double.parseDouble(strValue);
        } catch (NumberFormatException e) {
          MaxUILogger.e("KVUtils get double error" + strValue);
        }
        res = value;
        break;
    }
    // Type 5 holds the text from JSObject.stringify, so parsing it in the script context rebuilds
    // an object like the one stored.
    if (type == 5 && res != null) {
      return getJSContext().parse((String) res);
    }
    // Floats widen to Double before returning, e.g. a stored 1.5f comes back as 1.5.
    if (res instanceof Float) {
      return Double.valueOf(((Float) res).doubleValue());
    }
    return res;
  }

  @Override
  public void onModuleCreate() {
    super.onModuleCreate();
    // Migration runs at most once: it is skipped when this process already migrated or when the
    // persisted flag is true.
    if (!isMigrated && !MMKV.mmkvWithID(CONFIG_KEY).getBoolean(SP_MIGRATE_FLAG, false)) {
      startMigrate();
      isMigrated = true;
      // The flag is written after startMigrate returns, including when it only logged an error, so
      // a failed migration is not retried.
      MMKV.mmkvWithID(CONFIG_KEY).putBoolean(SP_MIGRATE_FLAG, true);
    }
  }

  @MaxUIMethodAnnotation
  public void remove(@MaxUIParamsAnnotation String key) {
    if (StringUtils.isEmpty(key)) {
      return;
    }
    // Removing from both stores keeps them aligned.
    MMKVHolder.dataStore.remove(key);
    MMKVHolder.typeStore.remove(key);
  }

  @MaxUIMethodAnnotation
  public void set(@MaxUIParamsAnnotation String key, @MaxUIParamsAnnotation Object value) {
    if (StringUtils.isEmpty(key)) {
      return;
    }
    // A null value deletes the key instead of storing anything.
    if (value == null) {
      remove(key);
      return;
    }
    if (value instanceof JSFunction) {
      throw new QuickJSException("max.localstorage does not support set Function");
    }
    // Each branch writes the type code and then the value; a value of any other class stores
    // nothing.
    if (value instanceof Integer) {
      MMKVHolder.typeStore.putInt(key, 0);
      MMKVHolder.dataStore.putInt(key, (int) value);
    } else if (value instanceof Long) {
      MMKVHolder.typeStore.putInt(key, 1);
      MMKVHolder.dataStore.putLong(key, (long) value);
    } else if (value instanceof Float) {
      MMKVHolder.typeStore.putInt(key, 2);
      MMKVHolder.dataStore.putFloat(key, (float) value);
    } else if (value instanceof Double) {
      // Doubles are kept as their toString text under code 6 and parsed back in get, e.g. 3.25 is
      // stored as "3.25".
      MMKVHolder.typeStore.putInt(key, 6);
      MMKVHolder.dataStore.putString(key, ((Double) value).toString());
    } else if (value instanceof Boolean) {
      MMKVHolder.typeStore.putInt(key, 3);
      MMKVHolder.dataStore.putBoolean(key, (boolean) value);
    } else if (value instanceof String) {
      MMKVHolder.typeStore.putInt(key, 4);
      MMKVHolder.dataStore.putString(key, (String) value);
    } else if (value instanceof JSObject) {
      JSObject obj = (JSObject) value;
      MMKVHolder.typeStore.putInt(key, 5);
      MMKVHolder.dataStore.putString(key, obj.stringify());
      obj.release();
    }
  }

  // 迁移逻辑执行
  private void startMigrate() {
    // Both old values are read before anything is removed from the shared-preferences file.
    String memorykey = SPUtils.getInstance("tiny_share_prefs").getString("_MEMORYKEY");
    String token = SPUtils.getInstance("tiny_share_prefs").getString("__token__");
    // A stored token is moved under the same key and deleted from the old file, even when
    // _MEMORYKEY is empty.
    if (!TextUtils.isEmpty(token)) {
      set("__token__", token);
      SPUtils.getInstance("tiny_share_prefs").remove("__token__");
    }
    if (TextUtils.isEmpty(memorykey)) {
      return;
    }
    Type type = new TypeToken<Map<String, Object>>() {
    }.getType();
    try {
      // _MEMORYKEY holds a JSON object, and each of its entries becomes its own key.
      Map<String, Object> map = (Map<String, Object>) JsonUtils.fromJson(memorykey, type);
      if (map == null || map.isEmpty()) {
        return;
      }
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        Object value = entry.getValue();
        // Nested maps and lists are turned back into JSON and parsed into script objects, so set
        // stores them under type 5. Plain values go through set's own type branches.
        if (value instanceof Map || value instanceof List) {
          MaxUILogger.d("storage_migrate == key = " + entry.getKey() + ",value = " + JsonUtils.toJson(value));
          JSObject obj = (JSObject) getJSContext().parse(JsonUtils.toJson(value));
          set(entry.getKey(), obj);
        } else {
          MaxUILogger.d("storage_migrate == key = " + entry.getKey() + ",value = " + value);
          set(entry.getKey(), value);
        }
      }
    } catch (Exception e) {
      // Any failure ends the loop; keys stored before it stay stored.
      MaxUILogger.e("migrateSPToKV error:" + e.getMessage());
    }
  }
}
