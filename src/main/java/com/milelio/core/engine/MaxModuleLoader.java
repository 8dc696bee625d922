/*
 * Resolves QuickJS module imports against bundled assets: names are normalized relative to the
 * importing module, then loaded as bytecode or source by the isByteCode config flag, which is read
 * once at class load.
 */
package com.milelio.core.engine;

import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.core.config.ConfigContext;
import com.whl.quickjs.wrapper.QuickJSContext;

public class MaxModuleLoader extends QuickJSContext.DefaultModuleLoader {

    private static boolean isByteCode = ConfigContext.get("isByteCode", Boolean.class);

    @Override
    public byte[] getModuleBytecode(String baseModuleName) {
        byte[] bytes = MaxAssetsManager.getBytes(baseModuleName);
        if (bytes == null) {
            // A missing asset throws rather than returning null, so the import fails with a
            // file-not-found message.
            throw new IllegalArgumentException("file not found :" + baseModuleName);
        }
        return bytes;
    }

    @Override
    public String getModuleStringCode(String baseModuleName) {
        String script = MaxAssetsManager.getString(baseModuleName);
        if (script == null) {
            throw new IllegalArgumentException("file not found :" + baseModuleName);
        }
        return script;
    }

    @Override
    public boolean isBytecodeMode() {
        return isByteCode;
    }


    @Override
    public String moduleNormalizeName(String baseModuleName, String moduleName) {
        String relatedPath = baseModuleName;
        // A base ending in .mjs is a file, so its directory is used; any other base is taken as
        // the directory itself. A base without a slash gives an empty directory.
        if (baseModuleName.endsWith(".mjs")) {
            int slash = baseModuleName.lastIndexOf("/");
            relatedPath = slash == -1 ? "" : baseModuleName.substring(0, slash);
        }
        if (moduleName != null) {
            //如果以./开头 则相对路径
            if (moduleName.startsWith("./")) {
                // Example: base pages/home/index.mjs with ./a.mjs gives directory pages/home and
                // result pages/home/a.mjs.
                return relatedPath.isEmpty() ? moduleName.substring(2) : relatedPath + moduleName.substring(1);
            } else if (moduleName.startsWith("../")) {
                // Each ../ strips one directory level: ../lib/b.mjs from directory pages/home
                // gives pages/lib/b.mjs.
                while (moduleName.startsWith("../")) {
                    moduleName = moduleName.substring(3);
                    int last = relatedPath.lastIndexOf("/");
                    if (last != -1) {
                        relatedPath = relatedPath.substring(0, last);
                    }
                }
                return relatedPath.isEmpty() ? moduleName : relatedPath + "/" + moduleName;
            } else {
                //返回绝对路径
                return moduleName;
            }
        }
        return moduleName;
    }

}
