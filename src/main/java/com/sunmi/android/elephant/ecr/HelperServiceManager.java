/*
 * Binds the helper service through ECRServiceKernel and lets callers wait for the outcome. init
 * adds the callback to helperWaitList; if already connected it flushes the list with success, if
 * idle it starts a bind with a 3000 ms timeout. Connect, disconnect or timeout then drains the
 * list with success or fail.
 */
package com.sunmi.android.elephant.ecr;

import android.os.Handler;

import com.blankj.utilcode.util.Utils;
import com.milelio.common.log.MaxUILogger;
import com.pos.hardware.connection.library.ECRServiceKernel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class HelperServiceManager {

  /**
   * Starts at 0; init treats any value other than CONNECT_ING or CONNECTED as needing a new bind.
   */
  protected static final AtomicInteger serverConnectState = new AtomicInteger();

  private static Handler handler;

  public static void initHandler(Handler handler) {
    HelperServiceManager.handler = handler;
  }

  /**
   * Fails all waiting callers when neither bind callback cancels it within 3000 ms of
   * connectService.
   */
  public static Runnable BIND_SERVER_TIMEOUT = () -> {
    serverConnectState.set(Constants.DISCONNECT);
    callFail(Constants.ERROR_CONNECT_HELPER_SERVER_TIMEOUT, "bind helper server timeout");
  };

  private static void callFail(int code, String msg) {
    for (ECRServiceFunction f : helperWaitList) {
      f.fail(code, msg);
    }
    helperWaitList.clear();
  }

  public static List<ECRServiceFunction> helperWaitList = new CopyOnWriteArrayList<>();

  public static void init(ECRServiceFunction function) {
    if (serverConnectState.get() == Constants.CONNECT_ING) {
      helperWaitList.add(function);
    } else if (serverConnectState.get() == Constants.CONNECTED) {
      helperWaitList.add(function);
      doWaitList();
    } else {
      helperWaitList.add(function);
      connectService();
    }
  }

  private static void doWaitList() {
    for (ECRServiceFunction f : helperWaitList) {
      f.success();
    }
    helperWaitList.clear();
  }


  private static void connectService() {
    ECRServiceKernel instance = ECRServiceKernel.getInstance();
    HelperServiceManager.serverConnectState.set(Constants.CONNECT_ING);
    // Bind callbacks post to the shared handler so the timeout cancel and list drain run on the
    // ECR thread in order with init.
    instance.bindService(Utils.getApp(), new ECRServiceKernel.ConnectionCallback() {
      @Override
      public void onServiceConnected() {
        MaxUILogger.e("bind success !");
        handler.post(() -> {
          handler.removeCallbacks(BIND_SERVER_TIMEOUT);
          serverConnectState.set(Constants.CONNECTED);
          doWaitList();
        });
      }

      @Override
      public void onServiceDisconnected() {
        serverConnectState.set(Constants.DISCONNECT);
        handler.post(() -> {
          handler.removeCallbacks(BIND_SERVER_TIMEOUT);
          callFail(Constants.ERROR_CONNECT_HELPER_SERVER_DISCONNECT, "service disconnected");
        });

      }

      @Override
      public void onError(int code, String error) {

      }
    });
    handler.postDelayed(BIND_SERVER_TIMEOUT,3000);
  }

}
