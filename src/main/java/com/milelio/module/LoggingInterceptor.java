/*
 * OkHttp interceptor that builds a boxed text record of each request: time, URL, headers, and
 * either the POST body or the GET URL, followed by the elapsed time. If building the record
 * throws, the record is closed and logged at once and the request still proceeds. Otherwise it is
 * logged after the response arrives, and only when the body's content subtype is json.
 */
package com.milelio.module;

import com.milelio.common.log.MaxUILogger;
import com.milelio.module.request.RequestModule;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Start time for the elapsed milliseconds, which cover building the record and
        // chain.proceed.
        Date netTime = new Date();
        boolean isError = false;
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\r\n");
            sb.append("║" + RequestModule.timeFormat.format(netTime) + "\r\n");
            sb.append("║url=" + request.url() + "\r\n");
            sb.append("║header=" + request.headers() + "\r\n");
            // Only the exact spellings post and POST match. The body is written into a separate
            // Buffer and read back as UTF-8 text. A null body throws here and takes the error
            // path.
            if ("post".equals(request.method()) || "POST".equals(request.method())) {
                final Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                sb.append("║post body=" + buffer.readUtf8() + "\r\n");
            } else {
                sb.append("║get url =" + request.url().toString() + "\r\n");
            }
        }catch (Exception e){
            // Marks the record as already logged, so the response branch skips it.
            isError = true;
            Date nowTime = new Date();
            sb.append("║" + RequestModule.timeFormat.format(nowTime) + " (耗时" + (nowTime.getTime() - netTime.getTime()) + "ms)\r\n");
            sb.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\r\n");
            e.printStackTrace();
            MaxUILogger.d(sb.toString());
        }


        Response response = chain.proceed(request);

        // A non-JSON response, or a missing body or content type, leaves the record unlogged.
        if(!isError && response.body() != null && response.body().contentType() != null && "json".equals(response.body().contentType().subtype())){
            Date nowTime = new Date();
            sb.append("║" + RequestModule.timeFormat.format(nowTime) + " (耗时" + (nowTime.getTime() - netTime.getTime()) + "ms)\r\n");
            MaxUILogger.d("tiny-logger.NET", sb.toString());
        }
        return response;
    }
}
