/*
 * Keeps one connection to the remote ECR service and one reply listener slot. Callers arriving
 * while connecting wait in waitList; connect, disconnect, bind error or a 3000 ms timeout then
 * gives the whole list success or fail and clears it. Once connected, a byte listener reassembles
 * packets and forwards each decoded reply to the ECRServerReceive holding the slot.
 */
package com.sunmi.android.elephant.ecr;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.pos.connection.bridge.ECRConnection;
import com.pos.connection.bridge.ECRListener;
import com.pos.hardware.connection.library.ECRServiceKernel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ECRServiceManager {

  protected static final AtomicInteger connectState = new AtomicInteger(Constants.DISCONNECT);

  private static Handler handler;

  private static ECRServerReceive receive;

  /**
   * Accepts a listener only when the slot is empty, so a second task cannot replace one still
   * awaiting a reply; a rejected call is only logged.
   */
  public static void setReceive(ECRServerReceive receive) {
    if (receive != null && ECRServiceManager.receive == null) {
      ECRServiceManager.receive = receive;

    } else {
      MaxUILogger.e("set receive fail : receive == null :" + (ECRServiceManager.receive == null) + " receive != null:" + (receive != null));
    }
  }


  /**
   * Clears the slot only if it still holds this same instance, so a late release from an earlier
   * task cannot drop a newer task's listener.
   */
  public static void releaseReceive(ECRServerReceive receive) {
    if (receive == ECRServiceManager.receive) {
      ECRServiceManager.receive = null;
      MaxUILogger.e("unLock receive success ");
    } else {
      MaxUILogger.e("unLock receive fail ");
    }
  }

  public static void initHandler(Handler handler) {
    ECRServiceManager.handler = handler;
  }


  public static void init(Bundle bundle, ECRServiceFunction function) {
    handler.post(() -> connect(bundle, function));
  }


  public static Runnable BIND_ECR_SERVER_TIMEOUT = () -> {
    timeout();
  };

  public static List<ECRServiceFunction> waitList = new CopyOnWriteArrayList<>();

  /**
   * Each branch adds the callback to waitList first; only the idle branch starts a connection, the
   * connecting branch waits and the connected branch flushes the list at once.
   */
  private static void connect(Bundle bundle, ECRServiceFunction callback) {
    if (connectState.get() == Constants.CONNECT_ING) {
      waitList.add(callback);
    } else if (connectState.get() == Constants.CONNECTED) {
      waitList.add(callback);
      doWaitList();
    } else {
      waitList.add(callback);
      connectState.set(Constants.CONNECT_ING);
      try {
        ECRServiceKernel.getInstance().ecrService.connect(bundle, new ECRConnection.Stub() {
          @Override
          public void onConnected() throws RemoteException {
            handler.post(() -> {
              handler.removeCallbacks(BIND_ECR_SERVER_TIMEOUT);
              connectState.set(Constants.CONNECTED);
              // register returns true on failure, having already failed the waiters, so state goes
              // back to DISCONNECT; on success the waiters get success.
              if (register()) {
                connectState.set(Constants.DISCONNECT);
              } else {
                doWaitList();
              }
            });

          }

          @Override
          public void onWaitingConnect() throws RemoteException {

          }

          @Override
          public void onDisconnected(int statusCode, String reason) throws RemoteException {
            connectState.set(Constants.DISCONNECT);
            handler.post(() -> {
              handler.removeCallbacks(BIND_ECR_SERVER_TIMEOUT);
              connectFail(statusCode, reason);
            });
          }
        });
        // If no connect or disconnect callback cancels it within 3000 ms, timeout fails every
        // waiter and resets the state.
        handler.postDelayed(BIND_ECR_SERVER_TIMEOUT, 3000);
      } catch (RemoteException e) {
        connectState.set(Constants.DISCONNECT);
        connectFail(Constants.ERROR_CONNECT_ECR_SERVER_FAIL, e.getMessage());
        e.printStackTrace();
      }
    }
  }

  private static boolean register() {
    try {
      ECRServiceKernel.getInstance().ecrService.register(new ECRListener.Stub() {
        @Override
        public void onReceive(byte[] bytes) throws RemoteException {
          // Runs on a binder thread; checkDataComplete buffers partial chunks and yields the hex
          // data field only when a full, checked packet is present.
          String result = UnAssemblyPack.getInstance().checkDataComplete(bytes);
          if (!TextUtils.isEmpty(result)) {
            String s = ByteUtil.hexStr2Str(result);
            MaxUILogger.e("receive:" + s);
            // The slot is copied to a local so a release between the null check and the posted
            // call does not lose this delivery.
            final ECRServerReceive currentReceive = receive;
            if (currentReceive != null) {
              handler.post(() -> {
                currentReceive.onReceive(s);
              });
            } else {
              MaxUILogger.e("receive == null");
              LogRecorder.recycleLogWithError("ECR","receive fail ECRServiceManager.receive == null");
            }
          }
        }
      });
    } catch (RemoteException e) {
      e.printStackTrace();
      connectFail(Constants.ERROR_ECR_SERVER_SET_RECEIVE_FAIL, "set receive fail:" + e.getMessage());
      return true;
    }
    return false;
  }

  private static void connectFail(int code, String msg) {
    for (ECRServiceFunction function : waitList) {
      function.fail(code, msg);
    }
    waitList.clear();
  }


  private static void doWaitList() {
    for (ECRServiceFunction function : waitList) {
      function.success();
    }
    waitList.clear();
  }


  private static void timeout() {
    connectState.set(Constants.DISCONNECT);
    for (ECRServiceFunction function : waitList) {
      function.fail(Constants.ERROR_CONNECT_ECR_SERVER_TIMEOUT, "bind ecr server timeout");
    }
    waitList.clear();
  }


}
