/*
 * Keeps a process-wide registry of module descriptors keyed by class name. Entries are filled
 * through register and read back whole through getRegisterModuleMap. Each ModuleModel carries its
 * namespaces and method names, plus helpers that check and fetch call arguments.
 */
package com.milelio.core;

import com.whl.quickjs.wrapper.QuickJSException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 模块管理工具类，注册的模块描述按名称存入map
 */
final public class MaxUIModuleManager {
  /**
   * Each key can map to several descriptors, kept in the order they were registered.
   */
  private static final Map<String, List<ModuleModel>> REGISTER_MODULE_MAP = new ConcurrentHashMap<>();

  public static Map<String, List<ModuleModel>> getRegisterModuleMap() {
    return REGISTER_MODULE_MAP;
  }

  /**
   * Null models are ignored. Otherwise the model is appended to the list for className, creating
   * the list on first use, so registering the same model twice stores it twice.
   */
  public static void register(String className, ModuleModel model) {
    if (null == model) {
      return;
    }
    List<ModuleModel> list = REGISTER_MODULE_MAP.containsKey(className)
        ? REGISTER_MODULE_MAP.get(className) : new ArrayList<>();
    list.add(model);
    REGISTER_MODULE_MAP.put(className, list);
  }


  public static class ModuleModel {
    public boolean lazy;
    public String  className;
    public String  value;
    public String  apiNameSpace;
    public String  componentNameSpace;
    public String  packageName;
    public String  path;
    public String[] methods;

    /**
     * 创建当前api的监操作类
     */
    public MaxUIModule create() {
      return null;
    }

    /**
     * 模块中api名称和api的映射关系
     */
    public Object call(MaxUIModule module, String function, Object... args) {
      return null;
    }

    /**
     * 校验参数
     */
    public boolean checkType(boolean flag,
                             String module,
                             String finalAction,
                             int position,
                             Class clz,
                             Class parameterClz) {
      // On a mismatch this builds a message naming the function, module, position, expected class
      // and actual class (or "null"), then throws, so a caller only ever sees true returned.
      if (!flag) {
        StringBuilder sb = new StringBuilder();
        sb.append("The ").append(finalAction).append(" function in the ").append(module)
            .append(" module failed to be called. The reason for the failure is: mismatched input parameter types. The ")
            .append(position).append(" parameter needs to be of type ")
            .append(clz.getName()).append(" for the ").append(position)
            .append("-th parameter, but ")
            .append( parameterClz != null? parameterClz.getName():"null")
            .append(" type was actually passed in.");
        throw new QuickJSException(sb.toString());
      }
      return true;
    }

    /**
     * 参数获取
     */
    public Object getParam(int index, Object... parameter) {
      // Returns null for a null array or an index past the end, e.g. two arguments and index 2, so
      // optional trailing arguments read as null.
      if (null == parameter) {
        return null;
      }
      if (parameter.length <= index) {
        return null;
      }
      return parameter[index];
    }
  }

}
