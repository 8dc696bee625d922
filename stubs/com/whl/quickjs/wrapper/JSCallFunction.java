// Stand-in for the QuickJS wrapper's Java callback type; QuickJSContext hands it to GraalJS as a JS function.
package com.whl.quickjs.wrapper;

public interface JSCallFunction {

    Object call(Object... args);
}
