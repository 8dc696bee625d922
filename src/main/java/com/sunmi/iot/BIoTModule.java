/*
 * Connects a QuickJS script layer to the IoTDms device service. Each script-callable method
 * follows the same path: it stringifies and then releases its JS argument, reads sn, type and data
 * from that JSON, builds a request, and passes it to IoTDms with a response lambda. It returns the
 * int that IoTDms gives back, or -1 on bad input. Responses reach the script through callFunction,
 * which posts to the engine handler and converts the payload to JS values. Event callbacks stay in
 * jsFunctionMap from registerEvent until unregisterEvent releases them, and all logging goes
 * through trackData.
 */
package com.sunmi.iot;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.permission.MaxPermission;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.MaxUIModule;
import com.milelio.core.apm.LogRecorder;
import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.data.req.ReqAdd;
import com.sunmi.iot.core.data.req.ReqQuery;
import com.sunmi.iot.core.data.req.ReqUpdate;
import com.sunmi.iot.core.data.rsp.RspAdd;
import com.sunmi.iot.core.tools.BluetoothTool;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.ModelTool;
import com.sunmi.iot.core.tools.SNTool;
import com.sunmi.iot.core.tools.log.SMLog;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BIoTModule extends MaxUIModule {

  /**
   * Shared by every module instance, it is set to true just before IoTDms.init, so later onCreate
   * calls skip both init and listener setup. On Android 9 it is set only inside the permission
   * callback, so an instance created before that callback runs still passes the check.
   */
  private static final AtomicBoolean init = new AtomicBoolean(false);

  private final String ACTION_MAX_IOT_ERROR = "B_IOT_ERROR";
  private final String ACTION_MAX_IOT_LOG = "B_IOT_LOG";
  private final String ACTION_EXE_COMMANDS = "B_IOT_EXE_COMMANDS";
  private final String ACTION_EVENT_CENTER = "EVENT_CENTER";

  /**
   * Maps each handler id returned by IoTDms.registerEvent to its script callback. It is read
   * inside IoTDms event lambdas and cleared in a task posted to the engine handler, so it is a
   * concurrent map.
   */
  private final Map<Integer, JSFunction> jsFunctionMap = new ConcurrentHashMap<>();

  @Override
  public void onCreate() {
    super.onCreate();
    // Returning here also skips setEventCenterListener, so only an instance that runs
    // initialization installs the event-center listener, and that instance's hashCode is the one
    // that appears in event logs.
    if (init.get()) {
      return;
    }

    // Only on API 28 is READ_PHONE_STATE requested before init. Init proceeds whether or not it is
    // granted; a denial is only recorded as an exception.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
      // 仅android 9 需要读取手机状态
      MaxPermission.requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE},
          (result, granted, denied) -> {
            if (!result) {
              LogRecorder.trackExc("MAX_IOT_ERROR", "not read_phone_state hasPermission");
            }
            init.set(true);
            IoTDms.get().init(getAndroidContext(), SNTool.getHubSN(),
                MaxAppTool.isAppDebug(), (succeed, msg) -> SMLog.i("IoTDms init " + succeed + " " + msg), BIoTModule::trackData);
          });
    } else {
      init.set(true);
      IoTDms.get().init(getAndroidContext(), SNTool.getHubSN(), MaxAppTool.isAppDebug(),
          (succeed, msg) -> SMLog.i("IoTDms init " + succeed + " " + msg), BIoTModule::trackData);
    }

    // Every event-center event except the scale type is written to both SMLog and LogRecorder,
    // tagged with this instance's hashCode.
    IoTDms.get().setEventCenterListener((deviceInfo, rsp) -> {
      if (TextUtils.equals(rsp.type, DeviceType.SCALE.type)) {
        // 称重动作不记录日志
        return;
      }
      String log = String.format("IoTModule onEventCenter %d , deviceInfo= %s rsp= %s", hashCode(),
          deviceInfo != null ? deviceInfo.toString() : "", ModelTool.toJson(rsp));
      SMLog.i(log);
      trackData(ACTION_EVENT_CENTER, log, 0);
    });
  }

  /**
   * Returns the handler from IoTDms.exeCommands; the same value comes back as rsp.handler and is
   * used to tag the log entries.
   */
  @MaxUIMethodAnnotation
  public Integer exeCommands(@MaxUIParamsAnnotation JSObject jsParams,
      @MaxUIParamsAnnotation final JSFunction callback) {

    if (jsParams == null || callback == null) {
      // 缺少jsParams或者callback
      trackData(ACTION_MAX_IOT_ERROR,
          "exeCommands params error ,callback is null or jsParams is null",
          1);
      return -1;
    }

    // jsParams.release();会让 isReleased=true， 所以需要在release前 jsParams.stringify();
    String reqJson = jsParams.stringify();
    // After release jsParams must not be touched again, so all later parsing and logging work from
    // the reqJson string.
    jsParams.release();
    BReq req;
    try {

      // Missing keys do not throw: optJSONArray yields null and optString yields an empty string.
      // Only text that is not a JSON object reaches the catch.
      JSONObject object = new JSONObject(reqJson);
      JSONArray dataArray = object.optJSONArray("data");
      String sn = object.optString("sn", "");
      String type = object.optString("type", "");
      req = new BReq(sn, type, dataArray);

    } catch (JSONException e) {
      String error =
          "exeCommands params error , JSONException " + Log.getStackTraceString(e) + " "
              + reqJson;
      trackData(ACTION_MAX_IOT_ERROR, error, 1);
      // The failure reply is a 400 BRsp whose handler is -1. Passing true releases the callback
      // after this single call, and the method also returns -1, so the script sees the same value
      // both ways.
      callFunction(callback,
          ModelTool.toJson(new BRsp<>(RspCode.CODE_400.getCode(), error, "", "", -1)), true);
      return -1;
    }
    // The response lambda replies once and then releases the callback. The request and response
    // are logged under the handler they carry.
    return IoTDms.get().exeCommands(req, rsp -> {
      String rspJson = ModelTool.toJson(rsp);
      callFunction(callback, rspJson, true);
      trackExeCmdData(ACTION_EXE_COMMANDS, rsp.handler, reqJson, rspJson);
    });
  }

  /**
   * Same flow as exeCommands, but the request and response are logged together as a single entry.
   */
  @MaxUIMethodAnnotation
  public Integer setProperty(@MaxUIParamsAnnotation JSObject jsParams,
      @MaxUIParamsAnnotation final JSFunction callback) {

    if (jsParams == null || callback == null) {
      // 缺少jsParams或者callback
      trackData(ACTION_MAX_IOT_ERROR,
          "setProperty params error ,callback is null or jsParams is null",
          1);
      return -1;
    }

    // jsParams.release();会让 isReleased=true， 所以需要在release前 jsParams.stringify();
    String reqJson = jsParams.stringify();
    jsParams.release();
    BReq req;
    try {

      JSONObject object = new JSONObject(reqJson);
      JSONArray payload = object.optJSONArray("data");
      String sn = object.optString("sn", "");
      String type = object.optString("type", "");
      req = new BReq(sn, type, payload);

    } catch (JSONException e) {
      String error =
          "setProperty params error , JSONException " + Log.getStackTraceString(e) + " " + reqJson;
      trackData(ACTION_MAX_IOT_ERROR, error, 1);
      callFunction(callback,
          ModelTool.toJson(new BRsp<>(RspCode.CODE_400.getCode(), error, "", "", -1)), true);
      return -1;
    }
    return IoTDms.get().setProperty(req, rsp -> {
      String rspJson = ModelTool.toJson(rsp);
      callFunction(callback, rspJson, true);
      trackData(ACTION_MAX_IOT_LOG,
          String.format("setProperty  req = %s \n rsp:%s", reqJson, rspJson),
          0);
    });
  }

  /**
   * Same flow as setProperty, sending sn, type and the data array to IoTDms.getProperty.
   */
  @MaxUIMethodAnnotation
  public Integer getProperty(@MaxUIParamsAnnotation JSObject jsParams,
      @MaxUIParamsAnnotation final JSFunction callback) {
    if (jsParams == null || callback == null) {
      // 缺少jsParams或者callback
      trackData(ACTION_MAX_IOT_ERROR,
          "getProperty params error ,callback is null or jsParams is null",
          1);
      return -1;
    }

    // jsParams.release();会让 isReleased=true， 所以需要在release前 jsParams.stringify();
    String reqJson = jsParams.stringify();
    jsParams.release();
    BReq req;
    try {

      JSONObject object = new JSONObject(reqJson);
      JSONArray payload = object.optJSONArray("data");
      String sn = object.optString("sn", "");
      String type = object.optString("type", "");
      req = new BReq(sn, type, payload);

    } catch (JSONException e) {
      String error =
          "getProperty params error , JSONException " + Log.getStackTraceString(e) + " " + reqJson;
      trackData(ACTION_MAX_IOT_ERROR, error, 1);
      callFunction(callback,
          ModelTool.toJson(new BRsp<>(RspCode.CODE_400.getCode(), error, "", "", -1)), true);

      return -1;
    }
    return IoTDms.get().getProperty(req, rsp -> {
      String rspJson = ModelTool.toJson(rsp);
      callFunction(callback, rspJson, true);
      trackData(ACTION_MAX_IOT_LOG,
          String.format("getProperty  req = %s \n rsp:%s", reqJson, rspJson),
          0);
    });
  }

  /**
   * Builds a ReqQuery from sn and type only; any data field in the script object is ignored.
   */
  @MaxUIMethodAnnotation
  public Integer queryDevice(@MaxUIParamsAnnotation JSObject jsParams,
      @MaxUIParamsAnnotation final JSFunction callback) {
    if (jsParams == null || callback == null) {
      // 缺少jsParams或者callback
      trackData(ACTION_MAX_IOT_ERROR,
          "queryDevice params error ,callback is null or jsParams is null",
          1);
      return -1;
    }

    // jsParams.release();会让 isReleased=true， 所以需要在release前 jsParams.stringify();
    String reqJson = jsParams.stringify();
    jsParams.release();
    ReqQuery req;
    try {

      JSONObject object = new JSONObject(reqJson);
      String sn = object.optString("sn", "");
      String type = object.optString("type", "");
      req = new ReqQuery(sn, type);

    } catch (JSONException e) {
      String error =
          "queryDevice params error , JSONException " + Log.getStackTraceString(e) + " "
              + reqJson;
      trackData(ACTION_MAX_IOT_ERROR, error, 1);
      callFunction(callback,
          ModelTool.toJson(new BRsp<>(RspCode.CODE_400.getCode(), error, "", "", -1)), true);

      return -1;
    }
    return IoTDms.get().queryDevice(req, rsp -> {
      String rspJson = ModelTool.toJson(rsp);
      callFunction(callback, rspJson, true);
      trackData(ACTION_MAX_IOT_LOG,
          String.format("queryDevice  req = %s \n rsp:%s", reqJson, rspJson),
          0);
    });
  }

  /**
   * Here data is read as a JSON object rather than an array, and type is not read at all. When
   * data is absent or not an object, ReqUpdate receives null.
   */
  @MaxUIMethodAnnotation
  public int updateDevice(@MaxUIParamsAnnotation JSObject jsParams,
      @MaxUIParamsAnnotation final JSFunction callback) {

    if (jsParams == null || callback == null) {
      // 缺少jsParams或者callback
      trackData(ACTION_MAX_IOT_ERROR,
          "updateDevice params error ,callback is null or jsParams is null",
          1);
      return -1;
    }

    // jsParams.release();会让 isReleased=true， 所以需要在release前 jsParams.stringify();
    String reqJson = jsParams.stringify();
    jsParams.release();
    ReqUpdate req;
    try {
      JSONObject object = new JSONObject(reqJson);
      JSONObject payload = object.optJSONObject("data");
      String sn = object.optString("sn", "");
      req = new ReqUpdate(sn, payload);
    } catch (JSONException e) {
      String error =
          "updateDevice params error , JSONException " + Log.getStackTraceString(e) + " "
              + reqJson;
      trackData(ACTION_MAX_IOT_ERROR, error, 1);
      callFunction(callback,
          ModelTool.toJson(new BRsp<>(RspCode.CODE_400.getCode(), error, "", "", -1)), true);
      return -1;
    }
    return IoTDms.get().updateDevice(req, rsp -> {
      String rspJson = ModelTool.toJson(rsp);
      callFunction(callback, rspJson, true);
      trackData(ACTION_MAX_IOT_LOG,
          String.format("updateDevice req: %s \n rsp: %s", reqJson, rspJson),
          0);
    });
  }

  /**
   * Builds a ReqAdd from type and a data object. A Bluetooth connection method first goes through
   * a runtime permission request; any other method goes straight to IoTDms.
   */
  @MaxUIMethodAnnotation
  public int addDevice(@MaxUIParamsAnnotation JSObject jsParams,
      @MaxUIParamsAnnotation final JSFunction callback) {

    if (jsParams == null || callback == null) {
      // 缺少jsParams或者callback
      trackData(ACTION_MAX_IOT_ERROR,
          "addDevice params error ,callback is null or jsParams is null",
          1);
      return -1;
    }
    // jsParams.release();会让 isReleased=true， 所以需要在release前 jsParams.stringify();
    String reqJson = jsParams.stringify();
    jsParams.release();
    ReqAdd req;
    try {
      JSONObject object = new JSONObject(reqJson);
      JSONObject payload = object.optJSONObject("data");
      String type = object.optString("type", "");
      // The connMethod checked below comes from the ReqAdd built here, not from a separate key
      // that this method reads.
      req = new ReqAdd(type, payload);
    } catch (JSONException e) {
      String error =
          "addDevice params error , JSONException " + Log.getStackTraceString(e) + " "
              + reqJson;
      trackData(ACTION_MAX_IOT_ERROR, error, 1);
      callFunction(callback,
          ModelTool.toJson(new BRsp<>(RspCode.CODE_400.getCode(), error, "", "", -1)), true);
      return -1;
    }

    Consumer<RspAdd> consumer = rsp -> {
      String rspJson = ModelTool.toJson(rsp);
      callFunction(callback, rspJson, true);
      trackData(ACTION_MAX_IOT_LOG,
          String.format("addDevice req: %s \n rsp: %s", reqJson, rspJson),
          0);
    };

    // The permission set depends on the API level. Below API 31 (S) it is the legacy BLUETOOTH
    // permission plus both location permissions. From S on, it is location plus the runtime scan,
    // admin, connect and advertise permissions.
    if (TextUtils.equals(req.connMethod, ConnMethod.BLUETOOTH.method)) {
      // 蓝牙配网权限 android 12
      @SuppressLint("InlinedApi")
      String[] permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ?
          new String[]{Manifest.permission.BLUETOOTH,
              Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.ACCESS_COARSE_LOCATION}
          :
          new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.ACCESS_COARSE_LOCATION,
              Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADMIN,
              Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};
      // When all permissions are granted, the request goes to IoTDms with the shared consumer.
      // Otherwise Bluetooth enabling is started with a 100 ms monitor, and the callback receives a
      // 510 RspAdd whose handler is consumer.hashCode().
      MaxPermission.requestPermission(permission, (result, granted, denied) -> {
        // Usability is checked before branching, so the failure message reports the Bluetooth and
        // location state at the moment the permission result arrived.
        final boolean bluetoothUsable = BluetoothTool.get().isUsable(getAndroidContext());
        if (result) {
          // 已授权，直接添加设备
          IoTDms.get().addDevice(req, consumer);
        } else {
          // 开启蓝牙，并监测是否开启成功
          BluetoothTool.get().enableMonitor(getAndroidContext(), 100L);
          String msg = "addDevice connMethod no permissions or bluetooth and location ,isUsable: "
              + bluetoothUsable;
          callFunction(callback,
              ModelTool.toJson(new RspAdd(RspCode.CODE_510.getCode(), msg, consumer.hashCode())),
              true);
          trackData(ACTION_MAX_IOT_ERROR, msg, 1);
        }
      });
    } else {
      // Non-Bluetooth adds return the handler from IoTDms directly, as the other methods do.
      return IoTDms.get().addDevice(req, consumer);
    }
    // The Bluetooth path returns at once, before the permission result, with consumer.hashCode()
    // as its id. The 510 reply carries that same value. On the granted path the return value of
    // IoTDms.addDevice is not used.
    return consumer.hashCode();
  }

  /**
   * Reads only type and sn, and replies once through the one-shot callback after
   * IoTDms.removeDevice answers.
   */
  @MaxUIMethodAnnotation
  public Integer removeDevice(@MaxUIParamsAnnotation JSObject jsParams,
      @MaxUIParamsAnnotation final JSFunction callback) {

    if (jsParams == null || callback == null) {
      // 缺少jsParams或者callback
      trackData(ACTION_MAX_IOT_ERROR,
          "removeDevice params error ,callback is null or jsParams is null",
          1);
      return -1;
    }

    // jsParams.release();会让 isReleased=true， 所以需要在release前 jsParams.stringify();
    String reqJson = jsParams.stringify();
    jsParams.release();
    BReq req;
    try {
      JSONObject object = new JSONObject(reqJson);
      String type = object.optString("type", "");
      String sn = object.optString("sn", "");
      req = new BReq(sn, type);
    } catch (JSONException e) {
      String error =
          "removeDevice params error , JSONException " + Log.getStackTraceString(e) + " "
              + reqJson;
      trackData(ACTION_MAX_IOT_ERROR, error, 1);
      callFunction(callback,
          ModelTool.toJson(new BRsp<>(RspCode.CODE_400.getCode(), error, "", "", -1)), true);
      return -1;
    }
    return IoTDms.get().removeDevice(req, rsp -> {
      String rspJson = ModelTool.toJson(rsp);
      callFunction(callback, rspJson, true);
      trackData(ACTION_MAX_IOT_LOG,
          String.format("removeDevice req: %s \n rsp: %s", reqJson, rspJson),
          0);
    });
  }

  /**
   * The callback serves every event for this registration, so it is called with isRelease false
   * and stored under the returned handler, where unregisterEvent can later find and release it.
   */
  @MaxUIMethodAnnotation
  public int registerEvent(@MaxUIParamsAnnotation JSObject jsParams,
      @MaxUIParamsAnnotation final JSFunction callback) {

    if (jsParams == null || callback == null) {
      // 缺少jsParams或者callback
      trackData(ACTION_MAX_IOT_ERROR,
          "registerEvent params error ,callback is null or jsParams is null",
          1);
      return -1;
    }

    // jsParams.release();会让 isReleased=true， 所以需要在release前 jsParams.stringify();
    String reqJson = jsParams.stringify();
    jsParams.release();
    BReq req;
    try {
      JSONObject object = new JSONObject(reqJson);
      String type = object.optString("type", "");
      String sn = object.optString("sn", "");
      req = new BReq(sn, type);
    } catch (JSONException e) {
      String error =
          "registerEvent params error , JSONException " + Log.getStackTraceString(e) + " "
              + reqJson;
      trackData(ACTION_MAX_IOT_ERROR, error, 1);
      callFunction(callback,
          ModelTool.toJson(new BRsp<>(RspCode.CODE_400.getCode(), error, "", "", -1)), true);
      return -1;
    }

    int rspEventHandler = IoTDms.get().registerEvent(req, rsp -> {
      // 可能此时已经 jsFunctionMap removed ，所以这里需要先check
      JSFunction jsCallback = jsFunctionMap.get(rsp.handler);
      if (jsCallback != null) {
        String rspJson = ModelTool.toJson(rsp);
        // The captured callback is invoked rather than jsCallback; both refer to the function
        // registered under this handler.
        callFunction(callback, rspJson, false);
        if (!TextUtils.equals(rsp.type,
            DeviceType.SCALE.type)) {
          // 称重动作不记录日志
          trackData(ACTION_MAX_IOT_LOG,
              String.format("onEvent  req=%s \n rsp: %s", reqJson, rspJson),
              0);
        }
      }
    });
    // Stored only after registerEvent returns, because the key is the handler that IoTDms assigns.
    jsFunctionMap.put(rspEventHandler, callback);
    return rspEventHandler;
  }

  /**
   * eventId defaults to 0 when absent. IoTDms answers with the set of handlers it dropped, and
   * each of those callbacks is released here, while this call's own callback is one-shot.
   */
  @MaxUIMethodAnnotation
  public Integer unregisterEvent(@MaxUIParamsAnnotation JSObject jsParams,
      @MaxUIParamsAnnotation final JSFunction callback) {
    if (jsParams == null || callback == null) {
      // 缺少jsParams或者callback
      trackData(ACTION_MAX_IOT_ERROR,
          "unregisterEvent params error,callback is null or jsParams is null",
          1);
      return -1;
    }

    // jsParams.release();会让 isReleased=true， 所以需要在release前 jsParams.stringify();
    String reqJson = jsParams.stringify();
    jsParams.release();
    BReq req;
    int eventId;
    try {
      JSONObject object = new JSONObject(reqJson);
      String type = object.optString("type", "");
      String sn = object.optString("sn", "");
      eventId = object.optInt("eventId", 0);
      req = new BReq(sn, type);
    } catch (JSONException e) {
      String error =
          "unregisterEvent params error , JSONException " + Log.getStackTraceString(e) + " "
              + reqJson;
      trackData(ACTION_MAX_IOT_ERROR, error, 1);
      callFunction(callback,
          ModelTool.toJson(new BRsp<>(RspCode.CODE_400.getCode(), error, "", "", -1)), true);
      return -1;
    }
    return IoTDms.get().unregisterEvent(eventId, req, (rsp, handlers) -> {
      String rspJson = ModelTool.toJson(rsp);
      callFunction(callback, rspJson, true);
      trackData(ACTION_MAX_IOT_LOG,
          String.format("unregisterEvent req: [eventId set] =%s ,reqJson=%s \n rsp: %s",
              handlers == null ? "" : handlers.toString(), reqJson, rspJson),
          0);
      // Cleanup is posted to the same engine handler that callFunction uses, so event deliveries
      // already queued there run before their function is released.
      getEngineHandler().post(() -> {
        if (handlers != null) {
          for (Integer handler : handlers) {
            JSFunction jsFunction = jsFunctionMap.get(handler);
            if (jsFunction != null) {
              jsFunction.release();
            }
            // The entry is removed even when no function is found, so a handler never stays mapped
            // after IoTDms reports it unregistered.
            jsFunctionMap.remove(handler);
          }
        }
      });
    });
  }

  /**
   * jsfunction callBack 之后是否要 release
   *
   * @param isRelease 注册事件需要反复调用，不release；其它callBack 只调用一次
   */
  private void callFunction(final JSFunction jsFunction, final Object msg,
      final boolean isRelease) {
    // All JS calls run on the engine handler. If the instance context is gone or released, or the
    // function is null, the message is only logged as an error and the function is neither called
    // nor released. A List becomes a new JSArray indexed by position, a String is parsed by the JS
    // context, and anything else is passed through unchanged.
    getEngineHandler().post(() -> {
      //Activity已经destroy了，不需要回调了
      if (getInstanceContext() == null || getInstanceContext().isReleased()
          || jsFunction == null) {
        trackData(ACTION_MAX_IOT_ERROR, String.format("callFunction error isReleased %s", msg),
            1);
      } else {
        if (msg instanceof List<?>) {
          JSArray jsParams = getJSContext().createNewJSArray();
          for (int i = 0; i < ((List<?>) msg).size(); i++) {
            jsParams.set(((List<?>) msg).get(i), i);
          }
          jsFunction.callVoid(jsParams);
          // The temporary array exists only for this call, so it is released right after the
          // function returns.
          jsParams.release();
        } else if (msg instanceof String) {
          // Responses arrive as JSON text from ModelTool.toJson. A text such as {"code":400}
          // parses to a JSObject, which is released after the call; a parsed primitive needs no
          // release.
          Object parse = getJSContext().parse((String) msg);
          jsFunction.callVoid(parse);
          if (parse instanceof JSObject) {
            ((JSObject) parse).release();
          }
        } else {
          jsFunction.callVoid(msg);
        }
        // One-shot replies pass true, so the function is released after its only call. Event
        // callbacks pass false and are released later by unregisterEvent.
        if (isRelease) {
          jsFunction.release();
        }

      }
    });
  }

  /**
   * A type of 0 writes an info log and LogRecorder.trackLog. Any other value, such as the 1 used
   * on error paths, writes an error log and LogRecorder.trackExc.
   */
  private static void trackData(String action, String actionMsg, int type) {
    if (type == 0) {
      SMLog.i("action: " + action + " actionMsg: " + actionMsg);
      LogRecorder.trackLog(action, actionMsg);
    } else {
      SMLog.e("action: " + action + " actionMsg: " + actionMsg);
      LogRecorder.trackExc(action, actionMsg);
    }
  }

  /**
   * Request and response go out as separate entries, each tagged with the same handler, to both
   * SMLog and LogRecorder.
   */
  private static void trackExeCmdData(String action, int handler, String req, String rsp) {
    SMLog.i("action: " + action + " handler " + handler + " req " + req);
    SMLog.i("action: " + action + " handler " + handler + " rsp " + rsp);
    LogRecorder.trackLog(action, "handler " + handler + " req " + req);
    LogRecorder.trackLog(action, "handler " + handler + " rsp " + rsp);
  }


}
