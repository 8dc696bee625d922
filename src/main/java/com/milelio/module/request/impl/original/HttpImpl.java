/*
 * Runs HTTP requests on a shared executor with java.net connections and reports each outcome to a
 * ConnectionListener. execute wraps the request in a RequestTask on the executor; the task calls
 * openConnection, which configures the connection and writes any body, then sends a 200 response
 * to onConnected and anything else to onError before disconnecting. Every request reads the one
 * static config, so a change to its executor, handler, SSL settings or default timeouts affects
 * all later calls. is2String turns response streams into text.
 */
package com.milelio.module.request.impl.original;

import android.os.Handler;

import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.module.ConnectionListener;
import com.milelio.module.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;

public final class HttpImpl {

    ///////////////////////////////////////////////////////////////////////////
    //configs
    ///////////////////////////////////////////////////////////////////////////

    public static class HttpConfig {

        /**
         * The cached pool runs each request on a worker thread; the main handler is only passed to
         * listeners and is never posted to in this class.
         */
        public Executor executor = ThreadUtils.getCachedPool();
        public Handler handler = ThreadUtils.getMainHandler();
        public SSLConfig sslConfig = SSLConfig.DEFAULT_SSL_CONFIG;

        /**
         * Defaults in milliseconds, used only when a request's flags is 0 or less.
         */
        public int connectTimeout = 15 * 1000;
        public int readTimeout = 20 * 1000;

        public HttpConfig() {
            Charset.defaultCharset();
        }

    }


    /**
     * One mutable instance read by every task and connection; nothing here lets a caller supply a
     * different config per request.
     */
    public static final HttpConfig config = new HttpConfig();


    ///////////////////////////////////////////////////////////////////////////
    //http method entries
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 代理用户请求，使用默认配置
     *
     * @param httpParams 用户请求参数
     * @param listener  请求结果监听
     */
    public static void execute(HttpRequest httpParams, ConnectionListener listener) {
        // Returns at once; the network work and the listener callback both happen on the executor
        // thread.
        config.executor.execute(() -> new RequestTask(httpParams, listener).run());
    }



    ///////////////////////////////////////////////////////////////////////////
    //http methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 真正执行请求任务
     */
    public static class RequestTask implements Runnable {

        public HttpRequest request;
        public ConnectionListener callback;

        public RequestTask(HttpRequest request, ConnectionListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = openConnection(request);
                // getResponseCode sends the request if it hasn't been sent and blocks until the
                // status arrives; only exactly 200 counts as success, so 201 or 204 go to onError.
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    callback.onConnected(config.handler, conn);
                } else {
                    // getErrorStream can return null, so the message passed on may be null; the
                    // second getResponseCode call returns the status already read.
                    InputStream inputStream = conn.getErrorStream();
                    callback.onError(config.handler, conn.getResponseCode(), inputStream != null ? is2String(inputStream, "utf-8") : null);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (Exception e) {
                // Connection failures and timeouts are reported with status -1 and the exception
                // message, which can itself be null.
                callback.onError(config.handler, -1, e.getMessage());
            } finally {
                // This runs after the listener returns, which is why listeners must read the
                // response inside their callback.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

    }


    /**
     * 打开连接
     *
     * @param request 用户参数
     */
    public static HttpURLConnection openConnection(HttpRequest request) throws IOException {
        HttpURLConnection conn = null;
        conn = (HttpURLConnection) request.url.openConnection();
        // Only HTTPS connections get the configured socket factory and hostname verifier; plain
        // HTTP skips this step.
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(config.sslConfig.mSSLSocketFactory);
            httpsConn.setHostnameVerifier(config.sslConfig.mHostnameVerifier);
        }
        //超时
        // Set before the body is written, since getOutputStream connects.
        conn.setConnectTimeout(request.flags <= 0 ? config.connectTimeout : request.flags);
        // A positive flags value is used for both timeouts: flags 5000 sets connect and read to
        // 5000 ms, while 0 gives 15000 and 20000.
        conn.setReadTimeout(request.flags <= 0 ? config.readTimeout : request.flags);
        Map<String, String> headers = request.headers;
        // A null body is the only test for the method, so no body always means GET.
        boolean isRequestBodyEmpty = (request.body == null);
        //请求体不为空，设置允许输出流
        if (!isRequestBodyEmpty) {
            conn.setDoOutput(true);
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }

        //请求方法
        if (isRequestBodyEmpty) {
            conn.setRequestMethod("GET");
        } else {
            HttpRequest.RequestBody requestBody = request.body;
            String method = requestBody.method;
            conn.setRequestMethod(method.toUpperCase());
            //内容
            String mediaType = requestBody.mediaType;
            long length = requestBody.contentLength;
            conn.setUseCaches(false);
            conn.setRequestProperty("content-type", mediaType);
            if (length > 0) {
                conn.setRequestProperty("content-length", String.valueOf(length));
            }
            //发送内容
            BufferedOutputStream bwt = new BufferedOutputStream(conn.getOutputStream(), 10 * 1024);
            if (requestBody.contentStream != null) {
                byte[] buffer = new byte[10 * 1024];
                int readLength;
                // Copies in 10 KB chunks until the end of the stream; the buffered output and the
                // source are closed only after the copy ends.
                while ((readLength = requestBody.contentStream.read(buffer)) != -1) {
                    bwt.write(buffer, 0, readLength);
                }
                bwt.close();
                requestBody.contentStream.close();
            }
        }
        return conn;
    }

    /**
     * Reads the whole stream into a string and closes it; a read failure or an unknown charset
     * name is thrown, so a cut-off body never passes for a whole one.
     */
    public static String is2String(InputStream is, String charsetName) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // If the charset name is rejected here, reader stays null and the finally block closes
            // nothing.
            reader = new BufferedReader(new InputStreamReader(is, charsetName));
            int len;
            char[] chars = new char[1024];
            // Reads in 1024-char blocks, so a body of any length is gathered without knowing its
            // size in advance.
            while ((len = reader.read(chars)) != -1) {
                sb.append(chars, 0, len);
            }
            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (reader != null) {
                try {
                    // Close failures are printed and swallowed, so they never replace the returned
                    // string or the rethrown read error.
                    is.close();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
