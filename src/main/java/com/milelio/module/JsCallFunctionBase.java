/*
 * Abstract JSCallFunctionCatch subclass whose constructor takes a DialogController and calls the
 * no-argument super constructor.
 */
package com.milelio.module;

import com.milelio.core.engine.JSCallFunctionCatch;

public abstract class JsCallFunctionBase extends JSCallFunctionCatch {
    public JsCallFunctionBase(DialogController object) {
         super();
    }
}
