/*
 * Wraps an OkHttp ResponseBody: type and length pass straight through, and a forwarding source
 * counts bytes as the caller reads and reports each step to the listener.
 */
package com.sunmi.android.elephant.upload.config;

import com.sunmi.android.elephant.upload.interfaces.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that tells its listener how many bytes have been read as the body is consumed.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and reused, so the running total carries across repeated calls to source.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // End of stream returns -1, which is not added. For example, reads of 4096 and
                    // 1000 followed by -1 report 4096, 5096 and 5096.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // The total passed is the body's contentLength, -1 when unknown. The done flag
                    // is true only on the read that reaches end of stream.
                    progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
