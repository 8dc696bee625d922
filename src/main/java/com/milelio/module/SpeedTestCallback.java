/*
 * Turns one timed image download into a weak or strong report on NetworkSpeedMonitor. A timeout,
 * seen either as a failure message or as HTTP 408, reports weak. Otherwise the body is read in
 * full, and its size divided by the elapsed milliseconds decides the label.
 */
package com.milelio.module;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SpeedTestCallback implements Callback {

    public final NetworkSpeedMonitor speedMonitor;
    public final long[] sizeHolder;
    public final long[] timeHolder;
    public final long startTime;

    public SpeedTestCallback(NetworkSpeedMonitor monitor, final long[] sizeHolder, final long[] timeHolder, long startTime) {
        this.speedMonitor = monitor;
        this.sizeHolder = sizeHolder;
        this.timeHolder = timeHolder;
        this.startTime = startTime;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure whose message does not contain timeout reports nothing for this probe.
        if (e.getMessage() != null && e.getMessage().contains("timeout")) {
            speedMonitor.dispatchResult("weak");
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Any other status, 404 included, is still read and measured.
        if (!response.isSuccessful() && response.code() == 408) {
            speedMonitor.dispatchResult("weak");
            return;
        }
        try (InputStream is = response.body().byteStream()) {
            int READ_BUFFER_SIZE = 1000;
            byte[] chunk = new byte[READ_BUFFER_SIZE];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int read;
            while ((read = is.read(chunk)) != -1) {
                byteArrayOutputStream.write(chunk, 0, read);
            }
            sizeHolder[0] = byteArrayOutputStream.size();
        }
        timeHolder[0] = System.currentTimeMillis();
        // Elapsed milliseconds since the request was enqueued; zero leaves the probe without a
        // report.
        double speedBps = Math.floor((timeHolder[0] - startTime));
        if (speedBps > 0) {
            // Bytes per millisecond, rounded half-up to two decimals. Example: 200000 bytes in 500
            // ms gives 400.00, and four times that is 1600, which exceeds a threshold of 1000, so
            // the result is strong.
            double speedKbps = new BigDecimal(Double.toString(sizeHolder[0] / speedBps)).setScale(2, RoundingMode.HALF_UP).doubleValue();
            if ((speedKbps * 4) > speedMonitor.threshold) {
                // good status
                speedMonitor.dispatchResult("strong");
            } else {
                // weak status
                speedMonitor.dispatchResult("weak");
            }
        }
    }
}
