// Stand-in for the QuickJS native loader, handing the work to GraalJS (pure Java, nothing to load).
package com.whl.quickjs.android;

public class QuickJSLoader {

    public static void init() {
    }
}
