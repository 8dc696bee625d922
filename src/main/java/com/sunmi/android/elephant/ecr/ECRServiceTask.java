/*
 * Holds one ECR request: the packed bytes to send, the caller callback, the reply, the timeout
 * runnable and flags recording whether the send and the reply happened.
 */
package com.sunmi.android.elephant.ecr;

import java.util.concurrent.atomic.AtomicBoolean;

public class ECRServiceTask {

  private final byte[] data;

  private final ECRServiceCallback ecrServiceFunction;

  private String requestData;

  private String result;

  private Runnable done;

  private Integer delayedCallResult;

  /**
   * Set by the reply and send-ack callbacks and read by the timeout runnable to log which step was
   * missing.
   */
  public final AtomicBoolean isResult = new AtomicBoolean(false);

  public final AtomicBoolean isSendSuccess = new AtomicBoolean(false);

  public void setDone(Runnable done) {
    this.done = done;
  }

  public Runnable getDone() {
    return done;
  }

  private Integer timeout;

  public ECRServiceTask(String data, ECRServiceCallback ecrServiceFunction, Integer timeout,Integer delayedCallResult) {
    // The input is framed by AssemblyPack.assemblyData and the hex result turned into bytes;
    // requestData keeps the unframed input for logs.
    this.data = ByteUtil.hexStr2Bytes(AssemblyPack.assemblyData(data));
    this.ecrServiceFunction = ecrServiceFunction;
    this.requestData = data;
    this.delayedCallResult = delayedCallResult;
    // A null reply delay becomes 0 ms, and a null or non-positive timeout becomes 1000 * 90 =
    // 90000 ms.
    if(delayedCallResult==null){
      this.delayedCallResult = 0;
    }
    if (timeout == null || timeout <= 0) {
      timeout = 1000 * 90;
    }
    this.timeout = timeout;
  }


  public byte[] getData() {
    return data;
  }

  public ECRServiceCallback getEcrServiceFunction() {
    return ecrServiceFunction;
  }

  public String getRequestData() {
    return requestData;
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public Integer getTimeout() {
    return timeout;
  }

  public Integer getDelayedCallResult() {
    return delayedCallResult;
  }
}
