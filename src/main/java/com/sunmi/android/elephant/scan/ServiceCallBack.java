/*
 * Receives scan errors, decoded symbols as maps, and view teardown notice.
 */
package com.sunmi.android.elephant.scan;

import java.util.List;
import java.util.Map;

public interface ServiceCallBack {

    void failCall(String msg);
    void successCall(List<Map<String, String>> list);
    void onViewDestroy();
}
