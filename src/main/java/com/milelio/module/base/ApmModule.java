/*
 * Exposes three script-callable logging entry points that read tag, msg, error and params from a
 * script object and forward them to LogRecorder's persistence, real-time or recycle channel at
 * error or info level, plus one that writes a raw string through LogcatUtils. The three object
 * methods share one shape: read the fields, drop the call when there is neither a message nor
 * params, pick the level from the error flag, build the text from whichever of msg and params is
 * present, then release the script handles they touched.
 */
package com.milelio.module.base;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.LogcatUtils;
import com.milelio.core.MaxUIModule;
import com.milelio.core.apm.LogRecorder;
import com.whl.quickjs.wrapper.JSObject;

public class ApmModule extends MaxUIModule {

    /**
     * Sends to the persistence channel. Every path past the null check releases object, and each
     * branch that received params also releases params, once the log text has been built from it.
     */
    @MaxUIMethodAnnotation
    public void persistence(@MaxUIParamsAnnotation JSObject object) {
        if (object == null) {
            return;
        }
        // All four fields are read up front, while object is still live; object is released only
        // at the early return or at the end.
        String tag = object.getString("tag");
        String msg = object.getString("msg");
        Boolean isError = object.getBoolean("error");
        JSObject params = object.getJSObject("params");
        // StringUtils.isEmpty treats null and "" alike, so an object such as {msg: ""} with no
        // params logs nothing and returns here after releasing object.
        if (StringUtils.isEmpty(msg) && params == null) {
            object.release();
            return;
        }
        // A missing or false error flag selects info level; only an explicit true selects error.
        if (isError != null && isError) {
            if (StringUtils.isEmpty(msg) && params != null) {//只有 params
                LogRecorder.persistenceLogWithError(tag, params.stringify());
                params.release();
            } else if (params == null && !StringUtils.isEmpty(msg)) {//只有 msg
                LogRecorder.persistenceLogWithError(tag, msg);
            } else {//params 和 msg 都存在
                // Both present: params is joined by string concatenation, not stringify(), and is
                // released after logging.
                LogRecorder.persistenceLogWithError(tag, "msg = " + msg + ", params = " + params);
                params.release();
            }
        } else {
            if (StringUtils.isEmpty(msg) && params != null) {//info 只有 params
                LogRecorder.persistenceLogWithInfo(tag, params.stringify());
                params.release();
            } else if (params == null && !StringUtils.isEmpty(msg)) {//info 只有 msg
                LogRecorder.persistenceLogWithInfo(tag, msg);
            } else {//info params 和 msg 都存在
                LogRecorder.persistenceLogWithInfo(tag, "msg = " + msg + ", params = " + params);
                params.release();
            }
        }
        object.release();
    }

    /**
     * Same field handling, branch order and release rules as persistence, routed to LogRecorder's
     * real-time error and info calls.
     */
    @MaxUIMethodAnnotation
    public void realTime(@MaxUIParamsAnnotation JSObject object) {
        if (object == null) {
            return;
        }
        String tag = object.getString("tag");
        String msg = object.getString("msg");
        Boolean isError = object.getBoolean("error");
        JSObject params = object.getJSObject("params");
        if (StringUtils.isEmpty(msg) && params == null) {
            object.release();
            return;
        }
        if (isError != null && isError) {
            if (StringUtils.isEmpty(msg) && params != null) {//只有 params
                LogRecorder.realTimeLogWithError(tag, params.stringify());
                params.release();
            } else if (params == null && !StringUtils.isEmpty(msg)) {//只有 msg
                LogRecorder.realTimeLogWithError(tag, msg);
            } else {//params 和 msg 都存在
                LogRecorder.realTimeLogWithError(tag, "msg = " + msg + ", params = " + params);
                params.release();
            }
        } else {
            if (StringUtils.isEmpty(msg) && params != null) {//只有 params
                LogRecorder.realTimeLogWithInfo(tag, params.stringify());
                params.release();
            } else if (params == null && !StringUtils.isEmpty(msg)) {//只有 msg
                LogRecorder.realTimeLogWithInfo(tag, msg);
            } else {//params 和 msg 都存在
                LogRecorder.realTimeLogWithInfo(tag, "msg = " + msg + ", params = " + params);
                params.release();
            }
        }
        object.release();
    }

    /**
     * Same field handling, branch order and release rules as persistence, routed to LogRecorder's
     * recycle error and info calls.
     */
    @MaxUIMethodAnnotation
    public void recycle(@MaxUIParamsAnnotation JSObject object) {
        if (object == null) {
            return;
        }
        String tag = object.getString("tag");
        String msg = object.getString("msg");
        Boolean isError = object.getBoolean("error");
        JSObject params = object.getJSObject("params");
        if (StringUtils.isEmpty(msg) && params == null) {
            object.release();
            return;
        }
        if (isError != null && isError) {
            if (StringUtils.isEmpty(msg) && params != null) {//只有 params
                LogRecorder.recycleLogWithError(tag, params.stringify());
                params.release();
            } else if (params == null && !StringUtils.isEmpty(msg)) {//只有 msg
                LogRecorder.recycleLogWithError(tag, msg);
            } else {//params 和 msg 都存在
                LogRecorder.recycleLogWithError(tag, "msg = " + msg + ", params = " + params);
                params.release();
            }
        } else {
            if (StringUtils.isEmpty(msg) && params != null) {// 只有 params
                LogRecorder.recycleLogWithInfo(tag, params.stringify());
                params.release();
            } else if (params == null && !StringUtils.isEmpty(msg)) {// 只有 msg
                LogRecorder.recycleLogWithInfo(tag, msg);
            } else {// params 和 msg 都存在
                LogRecorder.recycleLogWithInfo(tag, "msg = " + msg + ", params = " + params);
                params.release();
            }
        }
        object.release();
    }

    /**
     * Takes a plain string rather than a script object, so there is no handle to release here.
     */
    @MaxUIMethodAnnotation
    public void writeLocal(@MaxUIParamsAnnotation String message) {
        LogcatUtils.writeLogcat(message);
    }

}
