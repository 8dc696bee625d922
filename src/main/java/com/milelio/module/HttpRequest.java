/*
 * Mutable holder for an outgoing request: URL, merged headers, an optional body with its method
 * and media type, and flags. toString renders these as ║-prefixed lines.
 */
package com.milelio.module;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {

    public URL url;
    public Map<String, String> headers;
    public RequestBody body;
    public int flags;

    public HttpRequest(String url) {
        // A malformed URL is only printed, and the request is still built with url left null.
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public HttpRequest addHeaders(Map<String, String> headers) {
        // The map is created even when the argument is null, so a call with null still leaves an
        // empty, non-null map.
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        if (headers != null) {
            // Because putAll is used, a repeated key keeps the newly passed value.
            this.headers.putAll(headers);
        }
        return this;
    }

    @Override
    public String toString() {
        return "url=" + url +
                "\n║header=" + headers +
                "\n║body=" + body;
    }

    public static class RequestBody {
        public String mediaType;
        public byte[] content;
        public String method;
        public BufferedInputStream contentStream;
        public long contentLength;

        /**
         * bytes must be non-null, since both the length and the stream read it; the stream wraps
         * the same array rather than a copy.
         */
        public RequestBody(String mediaType, byte[] bytes, String method) {
            this.mediaType = mediaType;
            this.method = method;
            this.content = bytes;
            this.contentStream = new BufferedInputStream(new ByteArrayInputStream(bytes));
            this.contentLength = bytes.length;
        }

        @Override
        public String toString() {
            String resp = "";
            if (content != null) {
                // Decoded with the platform default charset.
                resp = new String(content);
            }
            return "{method='" + method +
                    "'\n║  mediaType='" + mediaType +
                    "'\n║  params=" + resp + '}';
        }
    }
}
