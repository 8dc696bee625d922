/*
 * Binds native modules to script-facing names and turns script calls into typed Java calls.
 * register gives MaxUIModuleManager one ModuleModel per module, under a key equal to that model's
 * value field. Each model's constructor fills its inherited fields: namespace, lazy flag, class
 * details and an ordered methods array. On a call, the model casts the module to its concrete type
 * and finds the methods entry that is the same String reference as methodName. It then converts
 * each argument with getParam and checkType and invokes the matching Java method. create builds
 * the instance that call later casts, so the two must agree on type.
 */
package com.milelio.module;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.milelio.core.MaxUIModuleManager.ModuleModel;
import com.milelio.core.config.ConfigContext;
import com.milelio.module.base.ApmModule;
import com.milelio.module.base.AppEventRegisterModule;
import com.milelio.module.base.EnvModule;
import com.milelio.module.base.Launcher;
import com.milelio.module.base.LifecycleModule;
import com.milelio.module.base.LoggerModule;
import com.milelio.module.base.MaxProcess;
import com.milelio.module.base.Plan;
import com.milelio.module.base.Unsafe;
import com.milelio.module.bluetooth.BluetoothModule;
import com.milelio.module.box.BoxModule;
import com.milelio.module.device.DeviceInfoModule;
import com.milelio.module.device.NetworkStateModule;
import com.milelio.module.device.PrimaryClipModule;
import com.milelio.module.device.PrintHTMLModule;
import com.milelio.module.interact.InteractModule;
import com.milelio.module.interact.StatusBarModule;
import com.milelio.module.keyboard.KeyboardModule;
import com.milelio.module.monitor.MaxPerformanceAPI;
import com.milelio.module.navigation.NavigationModule;
import com.milelio.module.request.RequestModule;
import com.milelio.module.request.impl.okhttp.OkHttpImpl;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {
  /**
   * Registers 23 models in a fixed order. Some keys repeat: "base" is used by
   * AppEventRegisterModuleModel, EnvModuleModel and LifecycleModuleModel; "device" by four models;
   * "interact" by two. Whether models with a shared key coexist depends on how
   * MaxUIModuleManager.register handles a repeated key. Every key here equals the value field of
   * its model, and a new entry should keep that pairing.
   */
  public static void register() {
    MaxUIModuleManager.register("performance", new MaxPerformanceAPIModel());
    MaxUIModuleManager.register("interact", new InteractModuleModel());
    MaxUIModuleManager.register("log", new ApmModuleModel());
    MaxUIModuleManager.register("request", new RequestModuleModel());
    MaxUIModuleManager.register("i18n", new MaxUII18NModel());
    MaxUIModuleManager.register("base", new AppEventRegisterModuleModel());
    MaxUIModuleManager.register("navigation", new NavigationModuleModel());
    MaxUIModuleManager.register("device", new PrintHTMLModuleModel());
    MaxUIModuleManager.register("process", new MaxProcessModel());
    MaxUIModuleManager.register("base", new EnvModuleModel());
    MaxUIModuleManager.register("base", new LifecycleModuleModel());
    MaxUIModuleManager.register("bluetooth", new BluetoothModuleModel());
    MaxUIModuleManager.register("device", new NetworkStateModuleModel());
    MaxUIModuleManager.register("logger", new LoggerModuleModel());
    MaxUIModuleManager.register("device", new PrimaryClipModuleModel());
    MaxUIModuleManager.register("device", new DeviceInfoModuleModel());
    MaxUIModuleManager.register("plan", new PlanModel());
    MaxUIModuleManager.register("launcher", new LauncherModel());
    MaxUIModuleManager.register("unsafe", new UnsafeModel());
    MaxUIModuleManager.register("box", new BoxModuleModel());
    MaxUIModuleManager.register("keyboard", new KeyboardModuleModel());
    MaxUIModuleManager.register("interact", new StatusBarModuleModel());
    MaxUIModuleManager.register("pageCache", new KeepAliveModuleModel());
  }

  /**
   * Serves the pageCache key with one entry, clear. Both call and create work with
   * PageKeepAliveModule, so create must keep returning a type that the cast in call accepts.
   */
  public static class KeepAliveModuleModel extends ModuleModel {
    public KeepAliveModuleModel() {
      // The same three settings open every model in this file. apiNameSpace is "MaxAPI" and
      // componentNameSpace is empty in all of them. lazy is false everywhere except
      // RequestModuleModel.
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "KeepAliveModule";
      this.path = "com.milelio.module.keepalive.KeepAliveModule";
      this.packageName = "com.milelio.module.keepalive";
      this.value = "pageCache";
      // call tests methodName against methods by index. The order of names here and the order of
      // branches in call must change together, or a name will run another method.
      this.methods = new String[]{"clear"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      // The cast throws ClassCastException if the module handed in was not built by a create of
      // the matching type.
      PageKeepAliveModule pageKeepAliveModule = (PageKeepAliveModule) module;

      // Dispatch compares references with ==, not equals. methodName must therefore be the very
      // String instance stored in methods. A name with the same text held in a different object
      // skips every branch and reaches the final return null.
      if (methods[0] == methodName) {
        // The argument pattern used throughout this file works like this. The first checkType
        // argument is true when getParam(0, args) is null or args[0] is a String. checkType also
        // gets the key, the method name, index 0, String.class and the actual class, which is null
        // when there is no value. The String is passed on only if checkType returns true;
        // otherwise null is passed. For example, clear("home") gives actual class String and
        // passes "home". clear(5) gives Integer.class, and if checkType returns false,
        // clearKeepAlivePage receives null.
        pageKeepAliveModule.clearKeepAlivePage(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null);
        return null;
      }


      // Reached only when no entry matched. An unknown method name returns null instead of
      // throwing.
      return null;
    }

    @Override
    public MaxUIModule create() {
      // Each call to create builds a new PageKeepAliveModule; nothing here caches it.
      return new PageKeepAliveModule();
    }

  }

  /**
   * Seven entries under the interact key, a key InteractModuleModel also uses. Indexes 0 and 1
   * return values from the module. Indexes 2 to 5 read one argument and return null, and index 6
   * reads none.
   */
  public static class StatusBarModuleModel extends ModuleModel {
    public StatusBarModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "StatusBarModule";
      this.path = "com.milelio.module.interact.StatusBarModule";
      this.packageName = "com.milelio.module.interact";
      this.value = "interact";
      this.methods = new String[]{"statusBarHeight", "navigationBarHeight", "statusBarColor", "navigationBarColor", "statusBarLightMode", "fullScreen", "fullScreenByApp"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      StatusBarModule statusBarModule = (StatusBarModule) module;

      // Getter branches never read args, so any arguments the script passes are dropped without a
      // check.
      if (methods[0] == methodName) {
        return statusBarModule.statusBarHeight();
      }
      if (methods[1] == methodName) {
        return statusBarModule.navigationBarHeight();
      }
      if (methods[2] == methodName) {
        // A colour arrives as a String. If a script passes a number instead, checkType gets its
        // class, and statusBarColor receives null whenever checkType returns false.
        statusBarModule.statusBarColor(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[2], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null);
        return null;
      }
      if (methods[3] == methodName) {
        // Same conversion as statusBarColor, but the failure case is reported with methods[3], so
        // checkType sees navigationBarColor as the method name.
        statusBarModule.navigationBarColor(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[3], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null);
        return null;
      }
      if (methods[4] == methodName) {
        // The test is on boxed Boolean, so only true or false pass as they are. A script value
        // such as 1 fails instanceof, and it is replaced by null when checkType returns false.
        statusBarModule.statusBarLightMode(checkType((getParam(0, args) == null || (args[0] instanceof Boolean)), value, methods[4], 0, Boolean.class, getParam(0, args) == null ? null : args[0].getClass()) ? (Boolean) getParam(0, args) : null);
        return null;
      }
      if (methods[5] == methodName) {
        // fullScreen uses the same Boolean rule as statusBarLightMode and reports index 0 under
        // methods[5].
        statusBarModule.fullScreen(checkType((getParam(0, args) == null || (args[0] instanceof Boolean)), value, methods[5], 0, Boolean.class, getParam(0, args) == null ? null : args[0].getClass()) ? (Boolean) getParam(0, args) : null);
        return null;
      }
      if (methods[6] == methodName) {
        // fullScreenByApp takes no argument; anything the script supplies is ignored.
        statusBarModule.fullScreenByApp();
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new StatusBarModule();
    }

  }

  /**
   * Two entries under keyboard. register passes the script's JSObject through, and unregister
   * reads nothing from args.
   */
  public static class KeyboardModuleModel extends ModuleModel {
    public KeyboardModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "KeyboardModule";
      this.path = "com.milelio.module.keyboard.KeyboardModule";
      this.packageName = "com.milelio.module.keyboard";
      this.value = "keyboard";
      this.methods = new String[]{"register", "unregister"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      KeyboardModule keyboardModule = (KeyboardModule) module;

      if (methods[0] == methodName) {
        // Whenever getParam(0, args) is null the condition is true, so register can be called with
        // null as well as with a JSObject.
        keyboardModule.register(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[0], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
        return null;
      }
      if (methods[1] == methodName) {
        keyboardModule.unregister();
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new KeyboardModule();
    }

  }

  /**
   * One entry, setStore. Unlike the branches that return null, its result is handed back as the
   * result of call.
   */
  public static class BoxModuleModel extends ModuleModel {
    public BoxModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "BoxModule";
      this.path = "com.milelio.module.box.BoxModule";
      this.packageName = "com.milelio.module.box";
      this.value = "box";
      this.methods = new String[]{"setStore"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      BoxModule boxModule = (BoxModule) module;

      if (methods[0] == methodName) {
        // The module's return value becomes the result of call unchanged. A non-JSObject argument
        // becomes null when checkType returns false.
        return boxModule.setStore(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[0], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new BoxModule();
    }

  }

  /**
   * Two entries under the unsafe key. submitThread1 reads three arguments and cancelThread1 one,
   * and both return the module's result to the caller.
   */
  public static class UnsafeModel extends ModuleModel {
    public UnsafeModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "Unsafe";
      this.path = "com.milelio.module.base.Unsafe";
      this.packageName = "com.milelio.module.base";
      this.value = "unsafe";
      this.methods = new String[]{"submitThread1", "cancelThread1"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      Unsafe unsafe = (Unsafe) module;

      if (methods[0] == methodName) {
        // Each of the three arguments is converted on its own, with its own index (0, 1, 2) passed
        // to checkType. The third is typed Object, and any non-null value is an instance of
        // Object. Its condition is therefore always true, and whatever the script passes reaches
        // submitThread1 as it is.
        return unsafe.submitThread1(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof JSFunction)), value, methods[0], 1, JSFunction.class, getParam(1, args) == null ? null : args[1].getClass()) ? (JSFunction) getParam(1, args) : null, checkType((getParam(2, args) == null || (args[2] instanceof Object)), value, methods[0], 2, Object.class, getParam(2, args) == null ? null : args[2].getClass()) ? (Object) getParam(2, args) : null);
      }
      if (methods[1] == methodName) {
        // Only index 0 is read, as a String; further arguments are ignored.
        return unsafe.cancelThread1(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[1], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null);
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new Unsafe();
    }

  }

  /**
   * Three entries, each returning the module's result. isAppInstalled reads one String,
   * byPackageName a String and a JSObject, and byAction two Strings.
   */
  public static class LauncherModel extends ModuleModel {
    public LauncherModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "Launcher";
      this.path = "com.milelio.module.base.Launcher";
      this.packageName = "com.milelio.module.base";
      this.value = "launcher";
      this.methods = new String[]{"isAppInstalled", "byPackageName", "byAction"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      Launcher launcher = (Launcher) module;

      if (methods[0] == methodName) {
        return launcher.isAppInstalled(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null);
      }
      if (methods[1] == methodName) {
        // The second argument is checked against JSObject at index 1. If a script puts a string
        // there, checkType receives index 1 with String.class as the actual class, and
        // byPackageName gets null in that slot whenever checkType returns false.
        return launcher.byPackageName(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[1], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof JSObject)), value, methods[1], 1, JSObject.class, getParam(1, args) == null ? null : args[1].getClass()) ? (JSObject) getParam(1, args) : null);
      }
      if (methods[2] == methodName) {
        // The two Strings are checked independently at indexes 0 and 1. One can be replaced by
        // null while the other passes through.
        return launcher.byAction(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[2], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof String)), value, methods[2], 1, String.class, getParam(1, args) == null ? null : args[1].getClass()) ? (String) getParam(1, args) : null);
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new Launcher();
    }

  }

  /**
   * One entry, reset, which reads a String and an Integer and returns null.
   */
  public static class PlanModel extends ModuleModel {
    public PlanModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "Plan";
      this.path = "com.milelio.module.base.Plan";
      this.packageName = "com.milelio.module.base";
      this.value = "plan";
      this.methods = new String[]{"reset"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      Plan plan = (Plan) module;

      if (methods[0] == methodName) {
        // The Integer test is on the boxed type, so a value that arrives as Long or Double fails
        // instanceof. For example, 3 arriving as a Double gives checkType the actual class Double,
        // and on false reset receives null as its second argument. The first argument is converted
        // independently.
        plan.reset(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof Integer)), value, methods[0], 1, Integer.class, getParam(1, args) == null ? null : args[1].getClass()) ? (Integer) getParam(1, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new Plan();
    }

  }

  /**
   * Four entries under the device key. info, hasSubScreen and hideSoftInput take no arguments and
   * return the module's result. keepScreenOn reads one Boolean and returns null.
   */
  public static class DeviceInfoModuleModel extends ModuleModel {
    public DeviceInfoModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "DeviceInfoModule";
      this.path = "com.milelio.module.device.DeviceInfoModule";
      this.packageName = "com.milelio.module.device";
      this.value = "device";
      this.methods = new String[]{"info", "hasSubScreen", "hideSoftInput", "keepScreenOn"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      DeviceInfoModule deviceInfoModule = (DeviceInfoModule) module;

      if (methods[0] == methodName) {
        // The result of info is returned as produced, and args is not read.
        return deviceInfoModule.info();
      }
      if (methods[1] == methodName) {
        return deviceInfoModule.hasSubScreen();
      }
      if (methods[2] == methodName) {
        // The result of hideSoftInput is returned, while the keepScreenOn branch below discards
        // any result and yields null.
        return deviceInfoModule.hideSoftInput();
      }
      if (methods[3] == methodName) {
        // keepScreenOn receives null, not false, when checkType rejects a non-Boolean, so the
        // module sees three possible inputs: true, false and null.
        deviceInfoModule.keepScreenOn(checkType((getParam(0, args) == null || (args[0] instanceof Boolean)), value, methods[3], 0, Boolean.class, getParam(0, args) == null ? null : args[0].getClass()) ? (Boolean) getParam(0, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new DeviceInfoModule();
    }

  }

  /**
   * Three entries under device. Every branch returns null, so nothing the module produces comes
   * back through the return value of call.
   */
  public static class PrimaryClipModuleModel extends ModuleModel {
    public PrimaryClipModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "PrimaryClipModule";
      this.path = "com.milelio.module.device.PrimaryClipModule";
      this.packageName = "com.milelio.module.device";
      this.value = "device";
      this.methods = new String[]{"getPrimaryClip", "setPrimaryClip", "clearPrimaryClip"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      PrimaryClipModule primaryClipModule = (PrimaryClipModule) module;

      if (methods[0] == methodName) {
        // Two JSFunction arguments at indexes 0 and 1. Each is checked separately, so either can
        // become null independently.
        primaryClipModule.getPrimaryClip(checkType((getParam(0, args) == null || (args[0] instanceof JSFunction)), value, methods[0], 0, JSFunction.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSFunction) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof JSFunction)), value, methods[0], 1, JSFunction.class, getParam(1, args) == null ? null : args[1].getClass()) ? (JSFunction) getParam(1, args) : null);
        return null;
      }
      if (methods[1] == methodName) {
        // The value to set is typed Object and passes for any value. Only the JSFunction arguments
        // at indexes 1 and 2 can be replaced by null through checkType.
        primaryClipModule.setPrimaryClip(checkType((getParam(0, args) == null || (args[0] instanceof Object)), value, methods[1], 0, Object.class, getParam(0, args) == null ? null : args[0].getClass()) ? (Object) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof JSFunction)), value, methods[1], 1, JSFunction.class, getParam(1, args) == null ? null : args[1].getClass()) ? (JSFunction) getParam(1, args) : null, checkType((getParam(2, args) == null || (args[2] instanceof JSFunction)), value, methods[1], 2, JSFunction.class, getParam(2, args) == null ? null : args[2].getClass()) ? (JSFunction) getParam(2, args) : null);
        return null;
      }
      if (methods[2] == methodName) {
        // Same two-function layout as getPrimaryClip, reported under methods[2].
        primaryClipModule.clearPrimaryClip(checkType((getParam(0, args) == null || (args[0] instanceof JSFunction)), value, methods[2], 0, JSFunction.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSFunction) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof JSFunction)), value, methods[2], 1, JSFunction.class, getParam(1, args) == null ? null : args[1].getClass()) ? (JSFunction) getParam(1, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new PrimaryClipModule();
    }

  }

  /**
   * Two entries under logger. Both read two Strings and return the module's result.
   */
  public static class LoggerModuleModel extends ModuleModel {
    public LoggerModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "LoggerModule";
      this.path = "com.milelio.module.base.LoggerModule";
      this.packageName = "com.milelio.module.base";
      this.value = "logger";
      this.methods = new String[]{"infoLog", "errorLog"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      LoggerModule loggerModule = (LoggerModule) module;

      if (methods[0] == methodName) {
        // Both Strings are checked at their own index. Whenever getParam(1, args) is null, infoLog
        // receives null as its second argument.
        return loggerModule.infoLog(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof String)), value, methods[0], 1, String.class, getParam(1, args) == null ? null : args[1].getClass()) ? (String) getParam(1, args) : null);
      }
      if (methods[1] == methodName) {
        // errorLog uses the same layout as infoLog; only the method name given to checkType
        // differs.
        return loggerModule.errorLog(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[1], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof String)), value, methods[1], 1, String.class, getParam(1, args) == null ? null : args[1].getClass()) ? (String) getParam(1, args) : null);
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new LoggerModule();
    }

  }

  /**
   * Two entries under device. isConnect returns its result; getNetworkType reads a JSObject and
   * returns null.
   */
  public static class NetworkStateModuleModel extends ModuleModel {
    public NetworkStateModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "NetworkStateModule";
      this.path = "com.milelio.module.device.NetworkStateModule";
      this.packageName = "com.milelio.module.device";
      this.value = "device";
      this.methods = new String[]{"isConnect", "getNetworkType"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      NetworkStateModule networkStateModule = (NetworkStateModule) module;

      if (methods[0] == methodName) {
        // No arguments are read, and the module's result is returned directly.
        return networkStateModule.isConnect();
      }
      if (methods[1] == methodName) {
        // Any result of getNetworkType is discarded, and call yields null.
        networkStateModule.getNetworkType(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[1], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new NetworkStateModule();
    }

  }

  /**
   * Two entries under bluetooth. startDiscovery reads a JSFunction and returns its result;
   * cancelDiscovery reads an Object and returns null.
   */
  public static class BluetoothModuleModel extends ModuleModel {
    public BluetoothModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "BluetoothModule";
      this.path = "com.milelio.module.bluetooth.BluetoothModule";
      this.packageName = "com.milelio.module.bluetooth";
      this.value = "bluetooth";
      this.methods = new String[]{"startDiscovery", "cancelDiscovery"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      BluetoothModule bluetoothModule = (BluetoothModule) module;

      if (methods[0] == methodName) {
        // A non-function first argument becomes null when checkType returns false.
        return bluetoothModule.startDiscovery(checkType((getParam(0, args) == null || (args[0] instanceof JSFunction)), value, methods[0], 0, JSFunction.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSFunction) getParam(0, args) : null);
      }
      if (methods[1] == methodName) {
        // The argument is typed Object, so any value passes unchanged, and null passes too.
        bluetoothModule.cancelDiscovery(checkType((getParam(0, args) == null || (args[0] instanceof Object)), value, methods[1], 0, Object.class, getParam(0, args) == null ? null : args[0].getClass()) ? (Object) getParam(0, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new BluetoothModule();
    }

  }

  /**
   * Two entries under base, a key shared with EnvModuleModel and AppEventRegisterModuleModel. Both
   * branches return null.
   */
  public static class LifecycleModuleModel extends ModuleModel {
    public LifecycleModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "LifecycleModule";
      this.path = "com.milelio.module.base.LifecycleModule";
      this.packageName = "com.milelio.module.base";
      this.value = "base";
      this.methods = new String[]{"registerLifecycle", "unregisterLifecycle"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      LifecycleModule lifecycleModule = (LifecycleModule) module;

      if (methods[0] == methodName) {
        // The event name is at index 0 and the function at index 1. If a script swaps them, each
        // reaches checkType with the wrong actual class, and either may become null.
        lifecycleModule.registerLifecycle(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof JSFunction)), value, methods[0], 1, JSFunction.class, getParam(1, args) == null ? null : args[1].getClass()) ? (JSFunction) getParam(1, args) : null);
        return null;
      }
      if (methods[1] == methodName) {
        // Only the String at index 0 is read.
        lifecycleModule.unregisterLifecycle(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[1], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new LifecycleModule();
    }

  }

  /**
   * Four entries under base. env returns a result; registerBack reads a JSFunction; unregisterBack
   * reads nothing; setCollectComponentTreeInfo reads a Boolean.
   */
  public static class EnvModuleModel extends ModuleModel {
    public EnvModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "EnvModule";
      this.path = "com.milelio.module.base.EnvModule";
      this.packageName = "com.milelio.module.base";
      this.value = "base";
      this.methods = new String[]{"env", "registerBack", "unregisterBack", "setCollectComponentTreeInfo"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      EnvModule envModule = (EnvModule) module;

      if (methods[0] == methodName) {
        // env is the only entry in this model whose result is returned to the caller.
        return envModule.env();
      }
      if (methods[1] == methodName) {
        // The function is passed as given when it is a JSFunction; otherwise registerBack receives
        // null whenever checkType returns false.
        envModule.registerBack(checkType((getParam(0, args) == null || (args[0] instanceof JSFunction)), value, methods[1], 0, JSFunction.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSFunction) getParam(0, args) : null);
        return null;
      }
      if (methods[2] == methodName) {
        // unregisterBack takes no argument, so args is not read.
        envModule.unregisterBack();
        return null;
      }
      if (methods[3] == methodName) {
        // Only boxed true or false pass; any other non-null value is replaced by null when
        // checkType returns false.
        envModule.setCollectComponentTreeInfo(checkType((getParam(0, args) == null || (args[0] instanceof Boolean)), value, methods[3], 0, Boolean.class, getParam(0, args) == null ? null : args[0].getClass()) ? (Boolean) getParam(0, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new EnvModule();
    }

  }

  /**
   * One entry under process, goAppStoreDetail, whose result is returned.
   */
  public static class MaxProcessModel extends ModuleModel {
    public MaxProcessModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "MaxProcess";
      this.path = "com.milelio.module.base.MaxProcess";
      this.packageName = "com.milelio.module.base";
      this.value = "process";
      this.methods = new String[]{"goAppStoreDetail"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      MaxProcess maxProcess = (MaxProcess) module;

      if (methods[0] == methodName) {
        // Reads a String at index 0 and a Boolean at index 1, each converted independently.
        return maxProcess.goAppStoreDetail(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof Boolean)), value, methods[0], 1, Boolean.class, getParam(1, args) == null ? null : args[1].getClass()) ? (Boolean) getParam(1, args) : null);
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new MaxProcess();
    }

  }

  /**
   * One entry under device, printHTML, which reads two Strings and a JSFunction and returns null.
   */
  public static class PrintHTMLModuleModel extends ModuleModel {
    public PrintHTMLModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "PrintHTMLModule";
      this.path = "com.milelio.module.device.PrintHTMLModule";
      this.packageName = "com.milelio.module.device";
      this.value = "device";
      this.methods = new String[]{"printHTML"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      PrintHTMLModule printHTMLModule = (PrintHTMLModule) module;

      if (methods[0] == methodName) {
        // The three arguments are checked at indexes 0, 1 and 2 with expected classes String,
        // String and JSFunction. Any one of them can become null without affecting the others.
        printHTMLModule.printHTML(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof String)), value, methods[0], 1, String.class, getParam(1, args) == null ? null : args[1].getClass()) ? (String) getParam(1, args) : null, checkType((getParam(2, args) == null || (args[2] instanceof JSFunction)), value, methods[0], 2, JSFunction.class, getParam(2, args) == null ? null : args[2].getClass()) ? (JSFunction) getParam(2, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new PrintHTMLModule();
    }

  }

  /**
   * The largest table here, with ten entries under navigation. Branch order must match the methods
   * array index for index.
   */
  public static class NavigationModuleModel extends ModuleModel {
    public NavigationModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "NavigationModule";
      this.path = "com.milelio.module.navigation.NavigationModule";
      this.packageName = "com.milelio.module.navigation";
      this.value = "navigation";
      this.methods = new String[]{"to", "back", "getRouterStack", "routerStackByDisplay", "close", "isSubScreen", "getUri", "getInstanceId", "getParams", "setPermissionSync"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      NavigationModule navigationModule = (NavigationModule) module;

      if (methods[0] == methodName) {
        // The first argument is a String. The second is typed Object, which passes for any value.
        // The result of to is returned.
        return navigationModule.to(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof Object)), value, methods[0], 1, Object.class, getParam(1, args) == null ? null : args[1].getClass()) ? (Object) getParam(1, args) : null);
      }
      if (methods[1] == methodName) {
        // back reads one Object, which always passes the check, and returns null.
        navigationModule.back(checkType((getParam(0, args) == null || (args[0] instanceof Object)), value, methods[1], 0, Object.class, getParam(0, args) == null ? null : args[0].getClass()) ? (Object) getParam(0, args) : null);
        return null;
      }
      if (methods[2] == methodName) {
        // No arguments are read, and the router stack is returned as the module gives it.
        return navigationModule.getRouterStack();
      }
      if (methods[3] == methodName) {
        // Example: a call with the argument 2 boxed as Integer passes instanceof, so
        // routerStackByDisplay(2) runs and its result is returned. The same 2 arriving as a Double
        // gives checkType Double.class, and routerStackByDisplay receives null when checkType
        // returns false.
        return navigationModule.routerStackByDisplay(checkType((getParam(0, args) == null || (args[0] instanceof Integer)), value, methods[3], 0, Integer.class, getParam(0, args) == null ? null : args[0].getClass()) ? (Integer) getParam(0, args) : null);
      }
      if (methods[4] == methodName) {
        // close reads a JSObject at index 0 and an Object at index 1. Only the first can be
        // replaced by null through checkType.
        navigationModule.close(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[4], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof Object)), value, methods[4], 1, Object.class, getParam(1, args) == null ? null : args[1].getClass()) ? (Object) getParam(1, args) : null);
        return null;
      }
      if (methods[5] == methodName) {
        // Indexes 5 to 8 take no arguments and return the module's result directly.
        return navigationModule.isSubScreen();
      }
      if (methods[6] == methodName) {
        return navigationModule.getUri();
      }
      if (methods[7] == methodName) {
        return navigationModule.getInstanceId();
      }
      if (methods[8] == methodName) {
        return navigationModule.getParams();
      }
      if (methods[9] == methodName) {
        // setPermissionSync takes no argument, and call yields null.
        navigationModule.setPermissionSync();
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new NavigationModule();
    }

  }

  /**
   * Two entries under base. Both branches return null.
   */
  public static class AppEventRegisterModuleModel extends ModuleModel {
    public AppEventRegisterModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "AppEventRegisterModule";
      this.path = "com.milelio.module.base.AppEventRegisterModule";
      this.packageName = "com.milelio.module.base";
      this.value = "base";
      this.methods = new String[]{"registerAppEvent", "unregisterAppEvent"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      AppEventRegisterModule appEventRegisterModule = (AppEventRegisterModule) module;

      if (methods[0] == methodName) {
        // The event name is a String at index 0 and the handler a JSFunction at index 1.
        appEventRegisterModule.registerAppEvent(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof JSFunction)), value, methods[0], 1, JSFunction.class, getParam(1, args) == null ? null : args[1].getClass()) ? (JSFunction) getParam(1, args) : null);
        return null;
      }
      if (methods[1] == methodName) {
        // Only the name at index 0 is read.
        appEventRegisterModule.unregisterAppEvent(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[1], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new AppEventRegisterModule();
    }

  }

  /**
   * Two entries under i18n, and both call and create use I18nModule. The script-facing name
   * onChange dispatches to changeLanguage. getCurrentLanguage does not touch the module at all.
   */
  public static class MaxUII18NModel extends ModuleModel {
    public MaxUII18NModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "MaxUII18N";
      this.path = "com.milelio.module.i18n.MaxUII18N";
      this.packageName = "com.milelio.module.i18n";
      this.value = "i18n";
      this.methods = new String[]{"onChange", "getCurrentLanguage"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      I18nModule i18nModule = (I18nModule) module;

      if (methods[0] == methodName) {
        // Index 0 is the language String and index 1 a Boolean. Both reach changeLanguage, with
        // null in place of any argument that checkType rejects.
        i18nModule.changeLanguage(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof Boolean)), value, methods[0], 1, Boolean.class, getParam(1, args) == null ? null : args[1].getClass()) ? (Boolean) getParam(1, args) : null);
        return null;
      }
      if (methods[1] == methodName) {
        // Reads the currentLanguage entry from ConfigContext. The module instance and args are not
        // used. If ConfigContext.get returns a non-String, the cast throws ClassCastException; a
        // null result is returned as null.
        return (String) ConfigContext.get("currentLanguage", String.class);
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new I18nModule();
    }

  }

  /**
   * Six entries under request. Four HTTP verbs and listen each read one JSObject; stopListen reads
   * nothing.
   */
  public static class RequestModuleModel extends ModuleModel {
    public RequestModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      // This is the only model in this file with lazy set to true.
      this.lazy = true;

      this.className = "RequestModule";
      this.path = "com.milelio.module.request.RequestModule";
      this.packageName = "com.milelio.module.request";
      this.value = "request";
      this.methods = new String[]{"get", "post", "put", "delete", "listen", "stopListen"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      RequestModule requestModule = (RequestModule) module;

      if (methods[0] == methodName) {
        // get, post, put and delete all read one JSObject at index 0 and return null. Responses
        // never come back through the return value of call.
        requestModule.get(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[0], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
        return null;
      }
      if (methods[1] == methodName) {
        requestModule.post(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[1], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
        return null;
      }
      if (methods[2] == methodName) {
        requestModule.put(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[2], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
        return null;
      }
      if (methods[3] == methodName) {
        requestModule.delete(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[3], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
        return null;
      }
      if (methods[4] == methodName) {
        // listen reads a JSObject like the verbs, and stopListen below takes no argument.
        requestModule.listen(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[4], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
        return null;
      }
      if (methods[5] == methodName) {
        requestModule.stopListen();
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      // Each RequestModule built here is constructed with its own new OkHttpImpl instance.
      return new RequestModule(new OkHttpImpl());
    }

  }

  /**
   * Four entries under the log key. Three read a JSObject; writeLocal reads a String. Every branch
   * returns null.
   */
  public static class ApmModuleModel extends ModuleModel {
    public ApmModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "ApmModule";
      this.path = "com.milelio.module.base.ApmModule";
      this.packageName = "com.milelio.module.base";
      this.value = "log";
      this.methods = new String[]{"recycle", "realTime", "persistence", "writeLocal"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      ApmModule apmModule = (ApmModule) module;

      if (methods[0] == methodName) {
        // recycle, realTime and persistence share one layout, and only the method name given to
        // checkType differs.
        apmModule.recycle(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[0], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
        return null;
      }
      if (methods[1] == methodName) {
        apmModule.realTime(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[1], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
        return null;
      }
      if (methods[2] == methodName) {
        apmModule.persistence(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[2], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
        return null;
      }
      if (methods[3] == methodName) {
        // Unlike the three JSObject entries above, writeLocal expects a String at index 0.
        apmModule.writeLocal(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[3], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new ApmModule();
    }

  }

  /**
   * Two entries under interact, a key StatusBarModuleModel also uses.
   */
  public static class InteractModuleModel extends ModuleModel {
    public InteractModuleModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "InteractModule";
      this.path = "com.milelio.module.interact.InteractModule";
      this.packageName = "com.milelio.module.interact";
      this.value = "interact";
      this.methods = new String[]{"createLoading", "showToast"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      InteractModule interactModule = (InteractModule) module;

      if (methods[0] == methodName) {
        // createLoading reads a JSObject and its result is returned to the caller.
        return interactModule.createLoading(checkType((getParam(0, args) == null || (args[0] instanceof JSObject)), value, methods[0], 0, JSObject.class, getParam(0, args) == null ? null : args[0].getClass()) ? (JSObject) getParam(0, args) : null);
      }
      if (methods[1] == methodName) {
        // showToast reads two Strings at indexes 0 and 1 and returns null.
        interactModule.showToast(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[1], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof String)), value, methods[1], 1, String.class, getParam(1, args) == null ? null : args[1].getClass()) ? (String) getParam(1, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      return new InteractModule();
    }

  }

  /**
   * Three entries under performance. Only beginSession returns a result.
   */
  public static class MaxPerformanceAPIModel extends ModuleModel {
    public MaxPerformanceAPIModel() {
      this.apiNameSpace = "MaxAPI";
      this.componentNameSpace = "";
      this.lazy = false;

      this.className = "MaxPerformanceAPI";
      this.path = "com.milelio.module.monitor.MaxPerformanceAPI";
      this.packageName = "com.milelio.module.monitor";
      this.value = "performance";
      this.methods = new String[]{"beginSession", "endSession", "tag"};
    }

    @Override
    public Object call(MaxUIModule module, String methodName, Object... args) {
      MaxPerformanceAPI maxPerformanceAPI = (MaxPerformanceAPI) module;

      if (methods[0] == methodName) {
        // Both arguments are Strings, checked at indexes 0 and 1.
        return maxPerformanceAPI.beginSession(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[0], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof String)), value, methods[0], 1, String.class, getParam(1, args) == null ? null : args[1].getClass()) ? (String) getParam(1, args) : null);
      }
      if (methods[1] == methodName) {
        // endSession expects a boxed Integer. A value such as 7 that arrives as Long or Double
        // fails instanceof, and endSession receives null when checkType returns false.
        maxPerformanceAPI.endSession(checkType((getParam(0, args) == null || (args[0] instanceof Integer)), value, methods[1], 0, Integer.class, getParam(0, args) == null ? null : args[0].getClass()) ? (Integer) getParam(0, args) : null);
        return null;
      }
      if (methods[2] == methodName) {
        // tag reads two Strings and returns null.
        maxPerformanceAPI.tag(checkType((getParam(0, args) == null || (args[0] instanceof String)), value, methods[2], 0, String.class, getParam(0, args) == null ? null : args[0].getClass()) ? (String) getParam(0, args) : null, checkType((getParam(1, args) == null || (args[1] instanceof String)), value, methods[2], 1, String.class, getParam(1, args) == null ? null : args[1].getClass()) ? (String) getParam(1, args) : null);
        return null;
      }


      return null;
    }

    @Override
    public MaxUIModule create() {
      // Like every create here, this builds a new instance whose type matches the cast in call.
      return new MaxPerformanceAPI();
    }

  }

}
