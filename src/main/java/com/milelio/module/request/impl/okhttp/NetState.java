/*
 * Statistics for one NetMonitorInterceptor window; speeds are in bytes per second, durations in
 * milliseconds.
 */
package com.milelio.module.request.impl.okhttp;

public class NetState {
    public int successTotal;
    public int failTotal;
    public long maxSpeed;
    public long minSpeed;
    public long maxDuration;
    public long minDuration;
    public long avgDuration;
    public transient long totalDuration;
    public long startTimestamp;
    public long endTimestamp;
}
