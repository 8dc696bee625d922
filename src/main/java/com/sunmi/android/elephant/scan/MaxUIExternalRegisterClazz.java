/*
 * Registers ScanModule with MaxUIModuleManager under the name "device", using a ModuleModel that
 * holds its namespaces, class path, eager (non-lazy) creation and exported method names. create
 * builds a new ScanModule. call routes a method name to the typed ScanModule method, checking the
 * single JSObject argument with checkType before casting it.
 */
package com.sunmi.android.elephant.scan;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {
  public static class ScanModuleModel extends MaxUIModuleManager.ModuleModel {

    public ScanModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;
      this.className = "ScanModule";
      this.path = "com.sunmi.android.elephant.scan.ScanModule";
      this.packageName = "com.sunmi.android.elephant.scan";
      this.value = "device";
      // The order of this array matters, because call picks the target by index.
      this.methods = new String[]{"scan", "scanWithData", "removeScanWithData"};
    }

    @Override
    public MaxUIModule create() {
      return new ScanModule();
    }

    @Override
    public Object call(MaxUIModule o, String method, Object... params) {
      ScanModule module = (ScanModule) o;
      // The name is compared by reference, so it matches only the same String instance held in
      // methods.
      if (this.methods[0] == method) {
        boolean flag = true;
        // flag stays true when the argument is absent, and otherwise records whether it is a
        // JSObject. When checkType rejects it, the module receives null instead of the argument.
        flag = getParam(0, params) != null ? params[0] instanceof JSObject : flag;
        module.scan(checkType(flag, this.value, this.methods[0], 0, JSObject.class, getParam(0, params) != null ? params[0].getClass() : null) ? (JSObject) getParam(0, params) : null);
        return null;
      }
      if (this.methods[1] == method) {
        boolean flag = true;
        flag = getParam(0, params) != null ? params[0] instanceof JSObject : flag;
        module.scanWithData(checkType(flag, this.value, this.methods[1], 0, JSObject.class, getParam(0, params) != null ? params[0].getClass() : null) ? (JSObject) getParam(0, params) : null);
        return null;
      }
      if (this.methods[2] == method) {
        return module.removeScanWithData();
      }
      // Names not listed in methods fall through to here and return null.
      return null;
    }
  }

  public static void register() {
    MaxUIModuleManager.register("device", new ScanModuleModel());
  }
}
