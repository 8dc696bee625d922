/*
 * A static publish-subscribe hub for Throwables: onException hands the throwable to every
 * subscribed ExceptionHandler, in subscription order, on the caller's thread. Handlers live in a
 * CopyOnWriteArrayList, so subscribing or unsubscribing during a dispatch does not disturb the
 * running loop, which walks a snapshot. Null handlers are ignored. A handler that throws ends the
 * loop, and the exception reaches onException's caller.
 */
package com.milelio.core.monitor;

import java.util.concurrent.CopyOnWriteArrayList;

public class MaxExceptionMonitor {

    private static final CopyOnWriteArrayList<ExceptionHandler> JavaScriptExceptionSubscribes = new CopyOnWriteArrayList<>();

    private static void notifyException(Throwable exception) {
        for (ExceptionHandler handler : JavaScriptExceptionSubscribes) {
            handler.handle(exception);
        }
    }

    public static void onException(Throwable throwable) {
        notifyException(throwable);
    }

    public static void subscribeJavaScriptException(ExceptionHandler subscribe) {
        if (subscribe != null) {
            JavaScriptExceptionSubscribes.add(subscribe);
        }
    }

    public static void unSubscribeJavaScriptException(ExceptionHandler subscribe) {
        if (subscribe != null) {
            JavaScriptExceptionSubscribes.remove(subscribe);
        }
    }

    public interface ExceptionHandler {
        void handle(Throwable e);
    }
}
