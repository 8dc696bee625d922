/*
 * Registers the payment module under "sunmi" and routes script calls for payCode, smilePay and
 * qrCodePay to a Pay instance. Each method takes one options object, which is checked to be a
 * JSObject and passed as null when the check fails. Every call returns null, because results reach
 * scripts through the callbacks inside the options object.
 */
package com.sunmi.android.elephant.sunmi.pay;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {
  public static void register() {
    MaxUIModuleManager.register("sunmi", new PayModel());
  }

  public static class PayModel extends MaxUIModuleManager.ModuleModel {
    public PayModel() {
      super();
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;
      this.className = "Pay";
      this.path = "com.sunmi.android.elephant.sunmi.pay.Pay";
      this.packageName = "com.sunmi.android.elephant.sunmi.pay";
      this.value = "sunmi";
      // The dispatch below indexes this array, so its order must match the branches.
      this.methods = new String[] { "payCode", "smilePay", "qrCodePay" };
    }

    @Override
    public MaxUIModule create() {
      return new Pay();
    }

    @Override
    public Object call(MaxUIModule _module, String _path, Object... _args) {
      Pay module = (Pay) _module;
      if (this.methods[0] == _path) {
        // A missing argument counts as valid and is passed through as null.
        boolean isValidParam = (getParam(0, _args) != null) ? (_args[0] instanceof JSObject) : true;
        JSObject options = checkType(
            isValidParam, this.value, this.methods[0], 0, JSObject.class, getParam(0, _args) != null ? _args[0].getClass() : null
        ) ? (JSObject) getParam(0, _args) : null;
        module.payCode(options);
        return null;
      }
      if (this.methods[1] == _path) {
        // Same options check as payCode, routed to smilePay.
        boolean isValidParam = (getParam(0, _args) != null) ? (_args[0] instanceof JSObject) : true;
        JSObject options = checkType(
            isValidParam, this.value, this.methods[1], 0, JSObject.class, getParam(0, _args) != null ? _args[0].getClass() : null
        ) ? (JSObject) getParam(0, _args) : null;
        module.smilePay(options);
        return null;
      }
      if (this.methods[2] == _path) {
        // Same options check, routed to qrCodePay.
        boolean isValidParam = (getParam(0, _args) != null) ? (_args[0] instanceof JSObject) : true;
        JSObject options = checkType(
            isValidParam, this.value, this.methods[2], 0, JSObject.class, getParam(0, _args) != null ? _args[0].getClass() : null
        ) ? (JSObject) getParam(0, _args) : null;
        module.qrCodePay(options);
        return null;
      }
      // An unknown method name does nothing and returns null.
      return null;
    }
  }
}
