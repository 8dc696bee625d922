/*
 * A request is built in steps, starting from withUrl and adding optional headers, body and
 * timeout, and HttpImpl reads it through the package-level fields. Whether a body is present
 * decides the HTTP method. DTO mirrors the options object a script passes, including its success
 * and fail callbacks.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.request;

import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * An HTTP request of a model script: URL, headers, body and timeout, built fluently.
 */
public class Request {

    public final URL mURL;
    final Map<String, String> headers = new HashMap<>();
    /**
     * Null until addBody is called; a request without a body is sent as GET.
     */
    Body body;
    /**
     * In milliseconds and used for both connect and read; 10000 unless it is set.
     */
    int timeout = DTO.DEFAULT_TIMEOUT;

    private Request(URL url) {
        this.mURL = url;
    }

    public static Request withUrl(String url) {
        try {
            return new Request(new URL(url));
        } catch (MalformedURLException e) {
            // A malformed URL comes out as IllegalArgumentException, with the cause kept.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Merges into the existing headers, where a repeated name takes the later value; null adds
     * nothing.
     */
    public Request addHeader(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public Request addBody(Body body) {
        this.body = body;
        return this;
    }

    public Request setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * A body with its method: JSON text, or form fields sent url-encoded.
     */
    public static class Body {
        final String method;
        final String contentType;
        final String content;

        private Body(String method, String contentType, String content) {
            this.method = method;
            this.contentType = contentType;
            this.content = content;
        }

        public static Body json(String json, String method) {
            return new Body(method, "application/json;charset=utf-8", json);
        }

        /**
         * Each key and value is URL-encoded as UTF-8, and the pairs are joined by & in the map's
         * iteration order, e.g. {a="1 2", b="x&y"} gives a=1+2&b=x%26y. An empty map gives an
         * empty body, and a null key or value makes URLEncoder throw NullPointerException.
         */
        public static Body form(Map<String, String> form, String method) {
            StringBuilder builder = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    builder.append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(java.net.URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return new Body(method, "application/x-www-form-urlencoded", builder.toString());
        }
    }

    /**
     * The request config object a script passes: url, headers, params, timeout and callbacks.
     */
    @Data
    public static class DTO {
        /**
         * Also the starting timeout of Request itself, so both paths wait the same 10000 unless
         * they are changed.
         */
        static final int DEFAULT_TIMEOUT = 10000;
        private String url;
        private HashMap<String, String> headers;
        private JSObject params;
        private int timeout = DEFAULT_TIMEOUT;
        private JSFunction success;
        private JSFunction fail;
    }
}
