// Stand-in for the QuickJS wrapper's exception; GraalJS errors are turned into it by QuickJSContext.
package com.whl.quickjs.wrapper;

public class QuickJSException extends RuntimeException {

    public QuickJSException(String message) {
        super(message);
    }
}
