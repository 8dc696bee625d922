/*
 * Receives every report LogRecorder forwards: error and info messages, their ISV variants, and
 * keyed event maps.
 */
package com.milelio.core.apm;

import java.util.Map;

public interface LogTransfer {
    void trackExc(String msg, String detail);
    void trackExcISV(String msg, String detail);
    void trackLog(String msg, String detail);
    void trackLogISV(String msg, String detail);
    void trackMap(String eventKey, Map<String, Object> map);
}
