/*
 * Lets scripts read barcodes in two ways. scan launches an external scanner activity, passes the
 * options as intent extras and keeps callback; onResult then calls callback once for each returned
 * code. scanWithData scans silently: once camera and vibrate permission is granted, it attaches a
 * 1x1 ScanSurfaceView to the activity's decor view. The view's ServiceCallBack reports results to
 * the JS engine thread saved in threadId. If isOn is true the silent scan continues after each
 * result; otherwise it tears itself down after the first one. View changes run on the UI handler
 * and JS calls run on the engine handler; removeScanWithData, onResume and onDestroy release or
 * rebuild that state.
 */
package com.sunmi.android.elephant.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.AppUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.permission.MaxPermission;
import com.milelio.core.MaxUIModule;
import com.milelio.core.engine.MaxThreadGroup;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码模块
 */
public class ScanModule extends MaxUIModule {

  /**
   * Map key for the decoded text in silent-scan results.
   */
  public static final String SCAN_VALUE = "VALUE";

  /**
   * Map key for the code type in silent-scan results; the type becomes the property name on the JS
   * object.
   */
  public static final String SCAN_TYPE = "TYPE";

  public static final int PREVIEW_WIDTH = 320;

  public static final int PREVIEW_HEIGHT = 240;

  /**
   * Request code for the scanner activity; onResult ignores any other code.
   */
  private static final int SCAN_CODE = 1100;

  private static final String SUNMI_SCAN = "com.sunmi.scan";

  private static final String SUNMI_SCAN_CLASS_NAME =
    "com.sunmi.sunmiqrcodescanner.activity.ScanActivity";

  private static final String SUNMI_SCAN_PACKAGE_NAME =
    "com.sunmi.sunmiqrcodescanner";

  /**
   * Implicit action used when the package in SUNMI_SCAN_PACKAGE_NAME is not installed.
   */
  private static final String SUNMI_4_SCAN = "com.sunmi.scanner.qrscanner";

  /**
   * Set only when scan receives options that contain callback. It is released in onDestroy.
   */
  private JSFunction callback;

  @MaxUIMethodAnnotation
  public void scan(@MaxUIParamsAnnotation JSObject maxUICodeScannerOptions) {

    Intent intent;
    // Uses an explicit component when that scanner package is installed, and otherwise relies on
    // the action resolving to an activity. startActivityForResult below casts the context to
    // Activity.
    if (AppUtils.isAppInstalled(SUNMI_SCAN_PACKAGE_NAME)) {
      intent = new Intent(SUNMI_SCAN);
      intent.setClassName(SUNMI_SCAN_PACKAGE_NAME, SUNMI_SCAN_CLASS_NAME);
    } else {
      intent = new Intent(SUNMI_4_SCAN);
    }

    // With null options the intent carries no extras and callback keeps whatever it held before.
    if (maxUICodeScannerOptions != null) {
      Integer ppi = maxUICodeScannerOptions.getInteger("ppi");
      Boolean isPlaySound = maxUICodeScannerOptions.getBoolean("sound");
      Boolean isPlayVibrate = maxUICodeScannerOptions.getBoolean("vibrate");
      Boolean isIdentifyMoreCode = maxUICodeScannerOptions.getBoolean("moreCode");
      Boolean isShowSetting = maxUICodeScannerOptions.getBoolean("setting");
      Boolean isShowAlbum = maxUICodeScannerOptions.getBoolean("album");
      Boolean isIdentifyInverse = maxUICodeScannerOptions.getBoolean("inverse");
      Boolean EAN_8ENABLE = maxUICodeScannerOptions.getBoolean("ean8");
      Boolean UPC_EENABLE = maxUICodeScannerOptions.getBoolean("upce");
      Boolean ISBN_10ENABLE = maxUICodeScannerOptions.getBoolean("isbn10");
      Boolean CODE_11ENABLE = maxUICodeScannerOptions.getBoolean("code11");
      Boolean UPC_AENABLE = maxUICodeScannerOptions.getBoolean("upca");
      Boolean EAN_13ENABLE = maxUICodeScannerOptions.getBoolean("ean13");
      Boolean ISBN_13ENABLE = maxUICodeScannerOptions.getBoolean("isbn13");
      Boolean INTERLEAVED_2OF5ENABLE = maxUICodeScannerOptions.getBoolean("interleaved");
      Boolean CODE_128ENABLE = maxUICodeScannerOptions.getBoolean("code128");
      Boolean CODABAR_ENABLE = maxUICodeScannerOptions.getBoolean("codabar");
      Boolean CODE_39_ENABLE = maxUICodeScannerOptions.getBoolean("code39");
      Boolean CODE_93_ENABLE = maxUICodeScannerOptions.getBoolean("code93");
      Boolean DATABAR_ENABLE = maxUICodeScannerOptions.getBoolean("databar");
      Boolean DATABAR_EXP_ENABLE = maxUICodeScannerOptions.getBoolean("exp");
      Boolean PDF417_MICRO_ENABLE = maxUICodeScannerOptions.getBoolean("microPDF417");
      Boolean QR_MICRO_ENABLE = maxUICodeScannerOptions.getBoolean("microQR");
      Boolean HANXIN_ENABLE = maxUICodeScannerOptions.getBoolean("hanxin");
      Boolean isOpenLight = maxUICodeScannerOptions.getBoolean("light");
      Boolean scanMode = maxUICodeScannerOptions.getBoolean("mode");
      Boolean QR_CODE_ENABLE = maxUICodeScannerOptions.getBoolean("qrCode");
      Boolean PDF417_ENABLE = maxUICodeScannerOptions.getBoolean("isPDF417");
      Boolean DATA_MATRIX_ENABLE = maxUICodeScannerOptions.getBoolean("matrix");
      Boolean AZTEC_ENABLE = maxUICodeScannerOptions.getBoolean("aztec");
      callback = maxUICodeScannerOptions.getJSFunction("callback");

      // Each extra is added only when its key is present, so any option left out keeps the
      // scanner's own default.
      if (ppi != null) {
        intent.putExtra("CURRENT_PPI", ppi);
      }
      if (isPlaySound != null) {
        intent.putExtra("PLAY_SOUND", isPlaySound);
      }
      if (isPlayVibrate != null) {
        intent.putExtra("PLAY_VIBRATE", isPlayVibrate);
      }
      if (isIdentifyMoreCode != null) {
        intent.putExtra("IDENTIFY_MORE_CODE", isIdentifyMoreCode);
      }
      if (isShowSetting != null) {
        intent.putExtra("IS_SHOW_SETTING", isShowSetting);
      }

      if (isShowAlbum != null) {
        intent.putExtra("IS_SHOW_ALBUM", isShowAlbum);
      }

      if (isIdentifyInverse != null) {
        intent.putExtra("IDENTIFY_INVERSE", isIdentifyInverse);
      }

      if (EAN_8ENABLE != null) {
        intent.putExtra("IS_EAN_8_ENABLE", EAN_8ENABLE);
      }
      if (UPC_EENABLE != null) {
        intent.putExtra("IS_UPC_E_ENABLE", UPC_EENABLE);
      }
      if (ISBN_10ENABLE != null) {
        intent.putExtra("IS_ISBN_10_ENABLE", ISBN_10ENABLE);
      }
      if (CODE_11ENABLE != null) {
        intent.putExtra("IS_CODE_11_ENABLE", CODE_11ENABLE);
      }
      if (UPC_AENABLE != null) {
        intent.putExtra("IS_UPC_A_ENABLE", UPC_AENABLE);
      }
      if (EAN_13ENABLE != null) {
        intent.putExtra("IS_EAN_13_ENABLE", EAN_13ENABLE);
      }
      if (ISBN_13ENABLE != null) {
        intent.putExtra("IS_ISBN_13_ENABLE", ISBN_13ENABLE);
      }
      if (INTERLEAVED_2OF5ENABLE != null) {
        intent.putExtra("IS_INTERLEAVED_2_OF_5_ENABLE", INTERLEAVED_2OF5ENABLE);
      }
      if (CODE_128ENABLE != null) {
        intent.putExtra("IS_CODE_128_ENABLE", CODE_128ENABLE);
      }
      if (CODABAR_ENABLE != null) {
        intent.putExtra("IS_CODABAR_ENABLE", CODABAR_ENABLE);
      }
      if (CODE_39_ENABLE != null) {
        intent.putExtra("IS_CODE_39_ENABLE", CODE_39_ENABLE);
      }
      if (CODE_93_ENABLE != null) {
        intent.putExtra("IS_CODE_93_ENABLE", CODE_93_ENABLE);
      }
      if (DATABAR_ENABLE != null) {
        intent.putExtra("IS_DATABAR_ENABLE", DATABAR_ENABLE);
      }
      if (DATABAR_EXP_ENABLE != null) {
        intent.putExtra("IS_DATABAR_EXP_ENABLE", DATABAR_EXP_ENABLE);
      }
      if (PDF417_MICRO_ENABLE != null) {
        intent.putExtra("IS_Micro_PDF417_ENABLE", PDF417_MICRO_ENABLE);
      }
      if (QR_MICRO_ENABLE != null) {
        intent.putExtra("IS_MicroQR_ENABLE", QR_MICRO_ENABLE);
      }
      if (HANXIN_ENABLE != null) {
        intent.putExtra("IS_Hanxin_ENABLE", HANXIN_ENABLE);
      }
      if (isOpenLight != null) {
        intent.putExtra("IS_OPEN_LIGHT", isOpenLight);
      }
      if (scanMode != null) {
        intent.putExtra("SCAN_MODE", scanMode);
      }
      if (QR_CODE_ENABLE != null) {
        intent.putExtra("IS_QR_CODE_ENABLE", QR_CODE_ENABLE);
      }
      if (PDF417_ENABLE != null) {
        intent.putExtra("IS_PDF417_ENABLE", PDF417_ENABLE);
      }
      if (DATA_MATRIX_ENABLE != null) {
        intent.putExtra("IS_DATA_MATRIX_ENABLE", DATA_MATRIX_ENABLE);
      }
      if (AZTEC_ENABLE != null) {
        intent.putExtra("IS_AZTEC_ENABLE", AZTEC_ENABLE);
      }
    }
    ((Activity) this.getAndroidContext()).startActivityForResult(intent, SCAN_CODE);
  }

  /**
   * Non-null from the moment the UI task creates the view until removeSurfaceView's UI task
   * detaches it.
   */
  private ScanSurfaceView scanSurfaceView;
  /**
   * Kept so that onResume can rebuild the view. It is cleared when a single-shot scan delivers its
   * result or when removeScanWithData runs.
   */
  private ServiceCallBack onServiceCallBack;

  /**
   * Continuous-scan flag. While it is true, later scanWithData calls are ignored.
   */
  private boolean isOn = false;

  private JSFunction silentCallback;
  private JSFunction silentFail;
  /**
   * Engine thread of the latest scanWithData call. Every JS callback is posted back to this
   * thread.
   */
  private long threadId;
  @MaxUIMethodAnnotation
  public void scanWithData(@MaxUIParamsAnnotation JSObject scanModuleOption) {
    if (scanModuleOption == null) {
      return;
    }
    // Recorded before the isOn check, so even an ignored call updates the thread that callbacks
    // post to.
    threadId = this.getJSContext().getCurrentThreadId();
    if (!isOn) {

      Boolean onOrOff = scanModuleOption.getBoolean("isOn");
      isOn = onOrOff != null && onOrOff;
      silentCallback = scanModuleOption.getJSFunction("callback");
      silentFail = scanModuleOption.getJSFunction("fail");
      // The options object is released once its values are read; only the two functions are kept.
      scanModuleOption.release();
      MaxPermission.requestPermission(new String[]{Manifest.permission.CAMERA
        , Manifest.permission.VIBRATE}, new MaxPermission.PermissionCallBack() {
        @Override
        public void isGrant(boolean isGrant, List<String> noGrantPermissionList, List<String> alwaysDeniedPermissionList) {
          // If the module is destroyed before the permission answer arrives, nothing happens.
          if (isDestroyed()) {
            return;
          }
          if (!isGrant) {
            // On denial, fail runs once on the engine thread and both functions are then released,
            // which ends the session.
            MaxThreadGroup.getEngineHandler(threadId).post(new Runnable() {
              @Override
              public void run() {
                if (silentFail == null) {
                  return;
                }
                silentFail.callVoid("get camera permission is fail");
                silentFail.release();
                silentFail = null;
                if (null != silentCallback) {
                  silentCallback.release();
                  silentCallback = null;
                }
              }
            });
          } else {
            // Scanning starts only when the context is an Activity, because the view is added to
            // an Activity window.
            if (getAndroidContext() instanceof Activity) {
              scanInBackGround();
            }
          }
        }
      });
    } else {
      scanModuleOption.release();
      return;
    }

  }

  /**
   * Returns false without releasing anything when there is no JS context or no view. Otherwise it
   * drops both functions and the service callback, resets isOn, schedules removal of the view and
   * returns true.
   */
  @MaxUIMethodAnnotation
  public Boolean removeScanWithData() {
    if (getJSContext() == null || scanSurfaceView == null) {
      return false;
    }
    if (silentCallback != null) {
      silentCallback.release();
      silentCallback = null;
    }
    if (silentFail != null) {
      silentFail.release();
      silentFail = null;
    }
    if (onServiceCallBack != null) {
      onServiceCallBack = null;
    }
    isOn = false;
    removeSurfaceView();
    return true;
  }

  @Override
  public void onResume() {
    // If a session is still active, the view is re-added. addSurfaceView skips this when the old
    // view still exists, so a new one is created only after removal, for example through
    // onViewDestroy.
    super.onResume();
    if (getAndroidContext() instanceof Activity && onServiceCallBack != null) {
      addSurfaceView(onServiceCallBack);
    }
  }

  /**
   * The "data" extra is read as a list of maps. callback is called once per map with (TYPE,
   * VALUE), so two decoded codes give two calls. callback is not released here.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {
    super.onResult(requestCode, resultCode, data);
    if (requestCode == SCAN_CODE) {
      if (data != null) {
        Bundle extras = data.getExtras();
        ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) extras.getSerializable("data");
        if (list != null && list.size() > 0) {
          for (HashMap<String, String> item : list) {
            if (callback != null) {
              callback.callVoid(item.get("TYPE"), item.get("VALUE"));
            }
          }
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // callback is released first. removeScanWithData then clears the silent-scan state, but only
    // when a view exists.
    if (null != callback) {
      callback.release();
    }
    removeScanWithData();
  }

  /**
   * Builds the ServiceCallBack for this silent session and attaches the 1x1 view that drives it.
   */
  private void scanInBackGround() {
    onServiceCallBack = new ServiceCallBack() {
      @Override
      public void successCall(List<Map<String, String>> result) {
        // A result map {TYPE: t, VALUE: v} becomes the JS object {t: v}, and all of them go to
        // callback as one array. In single-shot mode both functions are released after the call.
        MaxThreadGroup.getEngineHandler(threadId).post(() -> {
          if (getJSContext() == null || silentCallback == null) {
            return;
          }
          JSArray jsArray = getJSContext().createNewJSArray();
          for (int i = 0; i < result.size(); i++) {
            Map<String, String> map = result.get(i);
            JSObject jsObject = getJSContext().createNewJSObject();
            jsObject.setProperty(map.get(SCAN_TYPE), map.get(SCAN_VALUE));
            jsArray.set(jsObject, i);
            jsObject.release();
          }
          silentCallback.callVoid(jsArray);
          jsArray.release();
          if (!isOn) {
            silentCallback.release();
            silentCallback = null;
            if (silentFail != null) {
              silentFail.release();
              silentFail = null;
            }
          }
        });
        // These lines run right away on the calling thread, before the posted task. In single-shot
        // mode they drop the session callback and detach the view.
        if (!isOn) {
          onServiceCallBack = null;
        }
        if (getAndroidContext() == null || scanSurfaceView == null) {
          return;
        }
        if (!isOn) {
          removeSurfaceView();
        }
      }

      @Override
      public void failCall(String msg) {
        // fail is called once and both functions are released. The view and onServiceCallBack are
        // left in place.
        MaxThreadGroup.getEngineHandler(threadId).post(() -> {
          if (getJSContext() == null || silentFail == null) {
            return;
          }
          silentFail.callVoid(msg);
          silentFail.release();
          silentFail = null;
          if (silentCallback != null) {
            silentCallback.release();
            silentCallback = null;
          }
        });
      }

      @Override
      public void onViewDestroy() {
        removeSurfaceView();
      }
    };
    addSurfaceView(onServiceCallBack);
  }

  /**
   * A null callback means there is no session: fail is sent "create view fail" but is not
   * released. Otherwise the view is created on the UI thread, unless the JS context is gone or a
   * view already exists.
   */
  private void addSurfaceView(ServiceCallBack serviceCallBack) {
    if (serviceCallBack == null) {
      if (silentFail == null) {
        return;
      }
      MaxThreadGroup.getEngineHandler(threadId).post(() -> {
        if (getJSContext() == null) {
          return;
        }
        silentFail.callVoid("create view fail");
      });
      return;
    }
    MaxThreadGroup.getUIHandler().post(() -> {
      if (getJSContext() == null) {
        return;
      }
      if (scanSurfaceView != null) {
        return;
      }
      ViewGroup viewGroup = (ViewGroup) ((Activity) getAndroidContext()).getWindow().getDecorView();
      scanSurfaceView = new ScanSurfaceView(getAndroidContext(), serviceCallBack);
      SurfaceHolder holder = scanSurfaceView.getHolder();
      // Setting the surface type has been deprecated since API 11 and is ignored there.
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      // The view is registered as its own holder callback, so it learns about surface creation and
      // destruction.
      holder.addCallback(scanSurfaceView);
      // 1x1 的预览视图，用于后台扫码
      viewGroup.addView(scanSurfaceView, new FrameLayout.LayoutParams(1, 1));
    });
  }

  /**
   * The null check runs on the caller's thread, but the removal runs on the UI thread. The field
   * is cleared only when removal succeeds; a failure is logged and the reference kept.
   */
  private void removeSurfaceView() {
    if (scanSurfaceView == null) {
      return;
    }
    MaxThreadGroup.getUIHandler().post(new Runnable() {
      @Override
      public void run() {

        try {
          ViewGroup viewGroup = (ViewGroup) ((Activity) getAndroidContext()).getWindow().getDecorView();
          viewGroup.removeView(scanSurfaceView);
          scanSurfaceView = null;
        } catch (Exception e) {
          MaxUILogger.d("remove view fail = " + e.getMessage());
        }
      }
    });

  }

}
