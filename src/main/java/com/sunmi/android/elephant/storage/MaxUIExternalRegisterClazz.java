/*
 * Registers the storage module under "storage" and supplies a model that creates MMKVModule and
 * routes script calls to it by method name. For each argument, call checks the class with
 * checkType before casting. When that check returns false the argument is passed as null, which
 * get, set and remove treat as a missing key.
 */
package com.sunmi.android.elephant.storage;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;

public class MaxUIExternalRegisterClazz {
  public static void register() {
    MaxUIModuleManager.register("storage", new MMKVModuleModel());
  }

  /**
   * Describes the module to the manager: namespace, class path, eager creation and the exposed
   * method names. The dispatch in call indexes these names, so their order must match its
   * branches.
   */
  public static class MMKVModuleModel extends MaxUIModuleManager.ModuleModel {
    public MMKVModuleModel() {
      super();
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;
      this.className = "MMKVModule";
      this.path = "com.sunmi.android.elephant.storage.MMKVModule";
      this.packageName = "com.sunmi.android.elephant.storage";
      this.value = "storage";
      this.methods = new String[] { "get", "set", "remove", "clear" };
    }

    @Override
    public MaxUIModule create() {
      return new MMKVModule();
    }

    @Override
    public Object call(MaxUIModule _module, String _path, Object... _args) {
      MMKVModule module = (MMKVModule) _module;
      if (this.methods[0] == _path) {
        // A missing argument counts as valid, so get receives null and returns null.
        boolean isValidParam = (getParam(0, _args) != null) ? (_args[0] instanceof String) : true;
        return module.get(
            checkType(
                isValidParam, this.value, this.methods[0], 0, String.class, getParam(0, _args) != null ? _args[0].getClass() : null
            ) ? (String) getParam(0, _args) : null);
      }
      if (this.methods[1] == _path) {
        boolean isValidParam = (getParam(0, _args) != null) ? (_args[0] instanceof String) : true;
        String field_key = checkType(
            isValidParam, this.value, this.methods[1], 0, String.class, getParam(0, _args) != null ? _args[0].getClass() : null
        ) ? (String) getParam(0, _args) : null;
        // Every non-null object passes this check, so set receives any value and chooses how to
        // store it by its class.
        isValidParam = (getParam(1, _args) != null) ? (_args[1] instanceof Object) : true;
        java.lang.Object field_value = checkType(
            isValidParam, this.value, this.methods[1], 1, Object.class, getParam(1, _args) != null ? _args[1].getClass() : null
        ) ? getParam(1, _args) : null;
        // A null key makes set return early; a null value removes the key.
        module.set(field_key, field_value);
        return null;
      }
      if (this.methods[2] == _path) {
        boolean isValidParam = (getParam(0, _args) != null) ? (_args[0] instanceof String) : true;
        String field_key = checkType(
            isValidParam, this.value, this.methods[2], 0, String.class, getParam(0, _args) != null ? _args[0].getClass() : null
        ) ? (String) getParam(0, _args) : null;
        module.remove(field_key);
        return null;
      }
      // clear takes no arguments.
      if (this.methods[3] == _path) {
        module.clear();
        return null;
      }
      // An unknown method name returns null without calling the module.
      return null;
    }
  }
}
