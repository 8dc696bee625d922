/*
 * Wraps a QuickJS callback so any Throwable from catchCall goes to MaxExceptionMonitor and the
 * call returns null instead of propagating into the JS engine.
 */
package com.milelio.core.engine;

import com.milelio.core.monitor.MaxExceptionMonitor;
import com.whl.quickjs.wrapper.JSCallFunction;

public abstract class JSCallFunctionCatch implements JSCallFunction {
    @Override
    public Object call(Object... args) {
        try {
            return catchCall(args);
        } catch (Throwable throwable) {
            MaxExceptionMonitor.onException(throwable);
        }
        return null;
    }

    public abstract Object catchCall(Object... args);
}
