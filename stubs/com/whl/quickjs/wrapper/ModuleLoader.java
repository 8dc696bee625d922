// Stand-in for the QuickJS wrapper's module loader; QuickJSContext's file system asks it for every ES module import.
package com.whl.quickjs.wrapper;

public abstract class ModuleLoader {

    public abstract boolean isBytecodeMode();

    public abstract byte[] getModuleBytecode(String moduleName);

    public abstract String getModuleStringCode(String moduleName);

    public abstract String moduleNormalizeName(String baseModuleName, String moduleName);
}
