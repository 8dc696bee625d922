// Stand-in for the QuickJS wrapper's function handle, handing the call to GraalJS.
package com.whl.quickjs.wrapper;

import org.graalvm.polyglot.Value;

/**
 * A JS function. One read from an object's property is called with that object as this, as
 * QuickJS does.
 */
public class JSFunction extends JSObject {

    private final Value thisValue;

    JSFunction(QuickJSContext context, Value value, Value thisValue) {
        super(context, value);
        this.thisValue = thisValue;
    }

    public Object call(Object... args) {
        return context.call(value(), thisValue, args);
    }

    /** Calls and drops the result. */
    public void callVoid(Object... args) {
        Object result = call(args);
        if (result instanceof JSObject) {
            ((JSObject) result).release();
        }
    }
}
