/*
 * Shared MMKV stores: one holds values by key, the other each key's type code.
 */
package com.sunmi.android.elephant.storage;

import com.tencent.mmkv.MMKV;

public class MMKVHolder {
  public static final MMKV dataStore = MMKV.mmkvWithID("max.storage");
  public static final MMKV typeStore = MMKV.mmkvWithID("max.storage.type");
}
