/*
 * Events for one ECR send: failure with a code, finish, a result message and send completion.
 */
package com.sunmi.android.elephant.ecr;

public interface ECRServiceCallback {

    void fail(int code,String message);

    void finish();

    void result(String message);

    void sendDone();
}
