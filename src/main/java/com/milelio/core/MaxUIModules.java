/*
 * Exposes every registered module descriptor to the JavaScript context as function properties on
 * the global object and routes JS calls to native module objects. register first builds the
 * namespace and API objects, then subscribes to lifecycle events. Each event is reposted on the
 * engine handler and fanned out to every module created so far. Modules live in instances, keyed
 * by their descriptor's hash code. They are created at registration, or on first call when the
 * descriptor is lazy, and are marked destroyed and dropped on the destroy event.
 */
package com.milelio.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.engine.JSCallFunctionCatch;
import com.milelio.core.engine.MaxHandler;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.core.monitor.MaxPerformance;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.List;

public class MaxUIModules {
  private final MaxUIContext                  tinyContext;
  /**
   * Holds the created modules, at most one per descriptor hash code. Lifecycle fan-out only
   * reaches modules held in this map.
   */
  private final ArrayMap<Integer, MaxUIModule> instances   = new ArrayMap<>();
  public        MaxHandler                    maxEngineHandler;
  public        MaxHandler                    maxUIHandler;

  public static final String MAX_API_NAME_SPACE = "MaxAPI";

  public MaxUIModules(MaxUIContext tinyContext) {
    this.tinyContext = tinyContext;
    this.maxEngineHandler = tinyContext.getInstanceContext().getEngineHandler();
    this.maxUIHandler = tinyContext.getInstanceContext().getUIHandler();
  }

  /**
   * 创建插件
   *
   * @param model 注册的插件描述
   * @return created module
   */
  private MaxUIModule createMaxUIModule(MaxUIModuleManager.ModuleModel model, int hashCode) {
    // The context and both handlers are wired in before onModuleCreate, so the module can use them
    // from that hook. Only afterwards is it stored and visible to lifecycle callbacks.
    MaxUIModule module = model.create();
    // 为组件赋值
    module.setMaxUIContext(tinyContext);
    module.setEngineHandler(maxEngineHandler);
    module.setUIHandler(maxUIHandler);
    module.onModuleCreate();
    //存入组件map
    instances.put(hashCode, module);
    return module;
  }

  private Object invoke(MaxUIModule module,
                        Object[] args, MaxUIModuleManager.ModuleModel model, String methodName) {
    // A destroyed module can still be reached from a JS function property, but it gets no call. No
    // module receives the JSObject arguments, so they are released here, and JS receives null.
    if (module.isDestroyed()) {
      MaxUILogger.e("call destroyed api! info:" + model.className + "." + methodName);
      if (args != null && args.length > 0) {
        for (Object arg : args) {
          //组件已销毁，手动释放传入的JS对象
          if (arg instanceof JSObject) {
            ((JSObject) arg).release();
          }
        }
      }
      return null;
    }
    Object ret;
    //接口性能任务埋点
    if (MaxPerformance.atomicInteger.get() && !module.performanceStatisticsWhitelist) {
      StringBuilder builder = new StringBuilder();
      builder.append(model.className).append(".").append(methodName);
      if (args.length > 0 && args[0] instanceof String) {
        builder.append("(");
        builder.append(args[0]);
        builder.append(")");
      }
      final int session = MaxPerformance.beginSession(builder.toString(), "api.call");
      // In both branches, parameters are logged before the call, and only when the module enables
      // printLog.
      if (module.printLog) {
        logParams(model.value, methodName, args);
      }
      ret = model.call(module, methodName, args);
      MaxPerformance.endSession(session);
    } else {
      if (module.printLog) {
        logParams(model.value, methodName, args);
      }
      ret = model.call(module, methodName, args);
    }

    return ret;
  }

  private void lifecycleObserver() {
    // Each observer only reposts onto the engine handler, so every module lifecycle callback runs
    // on the engine thread, not on the thread that raised the event.
    tinyContext.getInstanceContext().lifecycleContext.addObserver(LifecycleContext.Event.ON_RESUME,
        (key, values) -> maxEngineHandler.post(this::onResume));
    tinyContext.getInstanceContext().lifecycleContext.addObserver(LifecycleContext.Event.ON_PAUSE,
        (key, values) -> maxEngineHandler.post(this::onPause));
    tinyContext.getInstanceContext().lifecycleContext
        .addObserver(LifecycleContext.Event.ON_DESTROY,
            (key, values) -> maxEngineHandler.post(this::onDestroy));
    tinyContext.getInstanceContext().lifecycleContext.addObserver(LifecycleContext.Event.ON_CREATE,
        (key, values) -> maxEngineHandler.post(this::onCreate));
    tinyContext.getInstanceContext().lifecycleContext.addObserver(LifecycleContext.Event.ON_START,
        (key, values) -> maxEngineHandler.post(this::onStart));
    tinyContext.getInstanceContext().lifecycleContext.addObserver(LifecycleContext.Event.ON_STOP,
        (key, values) -> maxEngineHandler.post(this::onStop));
    tinyContext.getInstanceContext().lifecycleContext
        .addObserver(LifecycleContext.Event.ON_BACK_PRESSED,
            (key, values) -> maxEngineHandler.post(this::onBackPressed));
    // Event values arrive as an untyped array and are cast by position. Here it is the new
    // Configuration; below it is request code, permissions and grant results, or request code,
    // result code and Intent.
    tinyContext.getInstanceContext().lifecycleContext
        .addObserver(LifecycleContext.Event.ON_CONFIGURATION_CHANGED,
            (key, values) -> maxEngineHandler
                .post(() -> onConfigurationChanged((Configuration) values[0])));
    tinyContext.getInstanceContext().lifecycleContext
        .addObserver(LifecycleContext.Event.ON_REQUEST_PERMISSIONS_RESULT,
            (key, values) -> maxEngineHandler.post(() -> onRequestPermissionsResult((Integer) values[0],
                (String[]) values[1], (int[]) values[2])));
    tinyContext.getInstanceContext().lifecycleContext
        .addObserver(LifecycleContext.Event.ON_RESULT,
            (key, values) -> maxEngineHandler.post(() -> onResult((Integer) values[0],
                (Integer) values[1], (Intent) values[2])));
  }

  private void logParams(String model, String api, Object[] params) {
    // With no parameters, only the module and method are logged.
    if (params == null || params.length == 0) {
      MaxUILogger.d("MAX.API", "API: module = " + model + " method = " + api);
      return;
    }
    try {
      StringBuilder paramStr = new StringBuilder("API: module = " + model
          + " method = " + api + " params = ");

      // Appends each value followed by '&', e.g. args ("id", 3, a JS function) give 'params =
      // id&3&function&'. Nulls and other types are skipped without a marker.
      for (Object o :
              params) {
        if (o instanceof JSFunction) {
          paramStr.append("function&");
        } else if (o instanceof JSArray) {
          paramStr.append("array{");
          paramStr.append(((JSArray) o).stringify()).append("}&");
        } else if (o instanceof JSObject) {
          paramStr.append(((JSObject) o).stringify()).append("&");
        } else if (o instanceof String) {
          paramStr.append(o).append("&");
        } else if (o instanceof Integer || o instanceof Float || o instanceof Long
                || o instanceof Double || o instanceof  Boolean) {
          paramStr.append(o).append("&");
        }
      }
      MaxUILogger.d("MAX.API", paramStr.toString());
    } catch (Exception e) {
      MaxUILogger.d("MAX.API", "API logger error");
    }
  }

  private void onBackPressed() {
    // Lifecycle fan-outs only visit modules in instances, so a lazy module that JS has not yet
    // called receives no events.
    for (MaxUIModule module : instances.values()) {
      module.onBackPressed();
    }
  }

  private void onConfigurationChanged(Configuration newConfig) {
    for (MaxUIModule module : instances.values()) {
      module.onConfigurationChanged(newConfig);
    }
  }

  private void onCreate() {
    for (MaxUIModule module : instances.values()) {
      module.onCreate();
    }
  }

  /**
   * Two passes make sure every opted-in module gets onBeforeDestroy before any module runs
   * onDestroy.
   */
  private void onDestroy() {
    for (MaxUIModule module : instances.values()) {
      if (module.useOnBeforeDestroy) {
        module.onBeforeDestroy();
      }
    }

    for (MaxUIModule module : instances.values()) {
      module.onDestroy();
      // The function properties of eager modules still hold the module after clear. invoke checks
      // this flag and rejects later calls.
      module.setDestroyed(true);
    }

    // After clearing, later lifecycle events reach no module.
    clear();
  }

  private void onPause() {
    for (MaxUIModule module : instances.values()) {
      module.onPause();
    }
  }

  private void onRequestPermissionsResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
    for (MaxUIModule module : instances.values()) {
      module.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  private void onResult(int requestCode, int resultCode, Intent data) {
    for (MaxUIModule module : instances.values()) {
      module.onResult(requestCode, resultCode, data);
    }
  }

  private void onResume() {
    for (MaxUIModule module : instances.values()) {
      module.onResume();
    }
  }

  private void onStart() {
    for (MaxUIModule module : instances.values()) {
      module.onStart();
    }
  }

  /**
   * 注册引擎插件
   */
  private void registerModules() {
    // 获取全局对象，用来暴露native接口
    JSObject global = this.tinyContext.getJSContext().getGlobalObject();
    // 扫描当前所有模块
    for (String key : MaxUIModuleManager.getRegisterModuleMap().keySet()) {
      List<MaxUIModuleManager.ModuleModel> moduleModels =
          MaxUIModuleManager.getRegisterModuleMap().get(key);
      // A name whose list is null or empty is logged and skipped.
      if (null == moduleModels || moduleModels.size() == 0) {
        MaxUILogger.e("register module class with null"
                + " and moduleName was " + key);
        continue;
      }
      for (MaxUIModuleManager.ModuleModel item : moduleModels) {
        JSObject nameSpaceObj;
        // A custom namespace is created on the global object on first use and shared by later
        // descriptors that name it. The MaxAPI namespace is only looked up, so it must already
        // exist on the global object.
        if (!MAX_API_NAME_SPACE.equals(item.apiNameSpace)) {
          nameSpaceObj = (JSObject) global.getProperty(item.apiNameSpace);
          if (nameSpaceObj == null) {
            nameSpaceObj = global.getContext().createNewJSObject();
            global.setProperty(item.apiNameSpace, nameSpaceObj);
          }
        } else {
          nameSpaceObj = (JSObject) global.getProperty(MAX_API_NAME_SPACE);
        }
        // Descriptors with the same value in one namespace share one API object, so their methods
        // land on the same object.
        JSObject apiObj = (JSObject) nameSpaceObj.getProperty(item.value);
        if (apiObj == null) {
          apiObj = global.getContext().createNewJSObject();
          nameSpaceObj.setProperty(item.value, apiObj);
        }
        // The descriptor's hash code is the instances key for both the eager and lazy paths.
        int hashCode = item.hashCode();
        // 创建组件
        if (item.lazy) {
          for (final String m : item.methods) {
            apiObj.setProperty(m, args -> {
              MaxUIModule module = instances.get(hashCode);
              if (null == module) {
                module = createMaxUIModule(item, hashCode);
              }
              try {
                return invoke(module, args, item, m);
              } catch (Throwable t) {
                // Throwables from the module are reported to the exception monitor, and JS gets
                // null instead of an exception.
                MaxExceptionMonitor.onException(t);
                return null;
              }
            });
          }
        } else {
          // Eager modules are created now, so they receive lifecycle events even before JS calls
          // them.
          MaxUIModule maxUIModule = createMaxUIModule(item, hashCode);
          for (final String m : item.methods) {
            apiObj.setProperty(m, new JSCallFunctionCatch() {
              @Override
              public Object catchCall(Object... args) {
                try {
                  return MaxUIModules.this.invoke(maxUIModule, args, item, m);
                } catch (Throwable t) {
                  MaxExceptionMonitor.onException(t);
                  return null;
                }
              }
            });
          }
        }

        // Only the Java-side references are released here. The objects stay reachable from the
        // global object through the properties just set.
        apiObj.release();
        nameSpaceObj.release();
      }
    }
  }

  public void clear() {
    instances.clear();
  }

  public void onStop() {
    for (MaxUIModule module : instances.values()) {
      module.onStop();
    }
  }

  /*
   *注册所有组件
   */
  public void register() {
    // Modules are registered before observers are added, so eager modules already exist when the
    // first forwarded lifecycle event arrives.
    registerModules();
    lifecycleObserver();
  }

}
