// Stand-in for the QuickJS wrapper's array handle, handing the work to a GraalJS Value.
package com.whl.quickjs.wrapper;

import org.graalvm.polyglot.Value;

import java.util.ArrayList;
import java.util.HashMap;

public class JSArray extends JSObject {

    JSArray(QuickJSContext context, Value value) {
        super(context, value);
    }

    public int length() {
        return (int) value().getArraySize();
    }

    /** The element, or null past the end (undefined in JS). */
    public Object get(int index) {
        return index >= 0 && index < length() ? context.toJava(value.getArrayElement(index), value) : null;
    }

    public void set(Object element, int index) {
        value().setArrayElement(index, context.toJS(element));
    }

    /** Copies the array into Java as JSObject.toMap does: arrays, objects and functions alike. */
    @SuppressWarnings("unchecked")
    public ArrayList<Object> toArray() {
        return (ArrayList<Object>) copy(new HashMap<>());
    }
}
