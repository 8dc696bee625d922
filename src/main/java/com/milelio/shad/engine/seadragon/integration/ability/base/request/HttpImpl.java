/*
 * Opens the connection, applies the timeout, method and headers, and writes any body as UTF-8. The
 * outcome is then reported through exactly one callback method.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a script's request with HttpURLConnection on the calling thread, which is the engine's
 * own thread, so the callback runs there too (DefaultHandler).
 */
public class HttpImpl {

    private static final Handler HANDLER = new DefaultHandler();

    public static void call(Request request, ResponseCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.mURL.openConnection();
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            // With no body the request is a GET; otherwise the body's method is upper-cased, so
            // post is sent as POST.
            connection.setRequestMethod(request.body == null ? "GET" : request.body.method.toUpperCase());
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                // A Content-Type given in the headers wins; the key must match exactly, case
                // included.
                if (!request.headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", request.body.contentType);
                }
                connection.setDoOutput(true);
                // Closing the stream here completes the body before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.content.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Status 400 and above goes to onFailed with the code and status text and no body;
            // lower codes go to onResponse.
            if (code >= 400) {
                callback.onFailed(HANDLER, code, connection.getResponseMessage());
                return;
            }
            // The callback must read what it needs during this call, because the connection is
            // disconnected in finally right after.
            callback.onResponse(HANDLER, connection);
        } catch (IOException e) {
            // A network failure reports -1 as the code and the exception text as the message.
            callback.onFailed(HANDLER, -1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to the end of the stream without closing it, so the caller still owns it; an unknown
     * charset name fails with UnsupportedEncodingException.
     */
    public static String is2String(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }
}
