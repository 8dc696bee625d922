/*
 * Runs ECR requests one at a time on a single background looper thread. A request that arrives
 * while another is in flight is queued. Otherwise the helper service is bound, the ECR service is
 * connected in RS232 mode, and the packed bytes are sent while the engine waits for a reply or a
 * timeout. Binder callbacks post back to the same handler, and done clears the busy flag and
 * starts the next queued task.
 */
package com.sunmi.android.elephant.ecr;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.blankj.utilcode.util.ThrowableUtils;
import com.milelio.core.apm.LogRecorder;
import com.pos.connection.bridge.ECRRequestCallback;
import com.pos.hardware.connection.library.ECRServiceKernel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ECRServiceEngine {

  /**
   * Started in the static block; its looper backs the handler shared with both service managers,
   * so their posted work and this engine's run in order on one thread.
   */
  public static HandlerThread handlerThread = new HandlerThread("ECR-Thread");

  public static Handler handler;

  /**
   * Queued tasks; a task started from the queue stays at its head until done removes it.
   */
  public static List<ECRServiceTask> tasks = new CopyOnWriteArrayList<>();

  /**
   * True while a task is being initialized, sent or awaited; cleared only in done.
   */
  static AtomicBoolean atomicBoolean ;

  static  {
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    HelperServiceManager.initHandler(handler);
    ECRServiceManager.initHandler(handler);
    atomicBoolean = new AtomicBoolean();
  }

  public static void sendData(ECRServiceTask ecrServiceTask) {
    // Posting keeps the busy check and queueing on the ECR thread; the same instance submitted
    // twice while busy is queued once.
    handler.post(() -> {
      if (atomicBoolean.get()) {
        if (!tasks.contains(ecrServiceTask)) {
          tasks.add(ecrServiceTask);
        }
        return;
      }
      atomicBoolean.set(true);
      HelperServiceManager.init(new ECRServiceFunction() {
        @Override
        public void success() {
          initECR(ecrServiceTask);
        }

        @Override
        public void fail(int code, String msg) {
          LogRecorder.recycleLogWithError("ECR","init HelperService fail code:"+code+" msg:"+msg+" requestData:"+ecrServiceTask.getRequestData());
          tasks.remove(ecrServiceTask);
          ecrServiceTask.getEcrServiceFunction().fail(code, msg);
          done(ecrServiceTask);
        }
      });
    });
  }


  private static void initECR(ECRServiceTask task) {
    Bundle bundle = new Bundle();
    bundle.putString("mode", "RS232");
    ECRServiceManager.init(bundle, new ECRServiceFunction() {
      @Override
      public void success() {
        doSendData(task);
      }

      @Override
      public void fail(int code, String msg) {
        LogRecorder.recycleLogWithError("ECR","init ECRService fail code:"+code+" msg:"+msg+" requestData:"+task.getRequestData());
        task.getEcrServiceFunction().fail(code, msg);
        tasks.remove(task);
        done(task);
      }
    });
  }

  /**
   * The timeout runnable is stored on the task before the reply slot is claimed and the send
   * starts, because the reply and failure paths cancel it through task.getDone().
   */
  private static void doSendData(ECRServiceTask task) {
    final ECRServerReceive receive = new ECRServerReceive() {
      @Override
      public void onReceive(String data) {
        // Frees the single reply slot first so a later task can claim it, then cancels the
        // timeout; the result reaches the caller after delayedCallResult ms, followed by finish
        // and done.
        ECRServiceManager.releaseReceive(this);
        task.isResult.set(true);
        handler.removeCallbacks(task.getDone());
        task.setResult(data);
        handler.postDelayed(() -> {
          task.getEcrServiceFunction().result(task.getResult());
          task.getEcrServiceFunction().finish();
          done(task);
        },task.getDelayedCallResult());

      }
    };
    // Timeout path, run after getTimeout() ms unless a reply or send failure cancels it; it
    // finishes without a result and logs which step was missing.
    task.setDone(() -> {
      ECRServiceManager.releaseReceive(receive);
      task.getEcrServiceFunction().finish();
      done(task);

      if(!task.isSendSuccess.get()){
        LogRecorder.recycleLogWithError("ECR","send fail timeout"+task.getRequestData());
      }
      if(!task.isResult.get()){
        LogRecorder.recycleLogWithError("ECR","receive result fail wait timeout request data :"+task.getRequestData());
      }
    });
    ECRServiceManager.setReceive(receive);
    try {
      ECRServiceKernel.getInstance().ecrService.send(task.getData(), new ECRRequestCallback.Stub() {
        @Override
        public void onSuccess() throws RemoteException {
          // Runs on a binder thread, so only the atomic flag is set here and the caller callback
          // is posted to the ECR thread.
          task.isSendSuccess.set(true);
          handler.post(() -> {
            task.getEcrServiceFunction().sendDone();
            // Result already arrived before the send acknowledgement: the result path finishes the
            // task; only make sure the timeout stays cancelled.
            if(task.isResult.get()){
              handler.removeCallbacks(task.getDone());
            }
          });
        }

        @Override
        public void onFailure(int statusCode, String reason) throws RemoteException {
          ECRServiceManager.releaseReceive(receive);
          handler.post(() -> {
            handler.removeCallbacks(task.getDone());
            tasks.remove(task);
            task.getEcrServiceFunction().fail(statusCode, reason);
            done(task);
          });
          LogRecorder.recycleLogWithError("ECR","send fail,request data :"+task.getRequestData()+" code:"+statusCode+" message:"+reason);
        }
      });
      handler.postDelayed(task.getDone(), task.getTimeout());
    } catch (RemoteException e) {
      e.printStackTrace();
      tasks.remove(task);
      ECRServiceManager.releaseReceive(receive);
      task.getEcrServiceFunction().fail(-5, e.getMessage());
      done(task);
      LogRecorder.recycleLogWithError("ECR","send fail request data :"+task.getRequestData()+"Exception:"+ThrowableUtils.getFullStackTrace(e));
    }
  }

  /**
   * The busy flag is cleared before resubmitting so sendData starts the queue head instead of
   * re-queueing it.
   */
  private static void done(ECRServiceTask item) {
    tasks.remove(item);
    atomicBoolean.set(false);
    if (!tasks.isEmpty()) {
      sendData(tasks.get(0));
    }
  }
}
