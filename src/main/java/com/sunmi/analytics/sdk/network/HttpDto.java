package com.sunmi.analytics.sdk.network;

import com.sunmi.analytics.sdk.network.model.rsp.RspCode;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request of the analytics SDK. execute() runs it on the calling thread and has called
 * the callback when it returns (ApiTool reads its results right after).
 */
class HttpDto {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private final String method;
    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final HttpCallback callback;
    private String json;
    private Map<String, File> files;
    private String fileType;
    private boolean multiForm = true;

    HttpDto(String method, String url, Map<String, String> params, Map<String, String> headers,
            HttpCallback callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
    }

    HttpDto(String method, String url, String json, Map<String, String> headers, HttpCallback callback) {
        this(method, url, (Map<String, String>) null, headers, callback);
        this.json = json;
    }

    HttpDto(String method, String url, Map<String, String> params, File file, String fileKey,
            String fileType, Map<String, String> headers, HttpCallback callback) {
        this(method, url, params, file, fileKey, fileType, headers, true, callback);
    }

    /**
     * Without multiForm the file is the whole body and the params go into the query.
     */
    HttpDto(String method, String url, Map<String, String> params, File file, String fileKey,
            String fileType, Map<String, String> headers, boolean multiForm, HttpCallback callback) {
        this(method, url, params, headers, callback);
        this.files = new java.util.LinkedHashMap<>();
        if (file != null) {
            files.put(fileKey, file);
        }
        this.fileType = fileType;
        this.multiForm = multiForm;
    }

    HttpDto(String method, String url, Map<String, String> params, List<File> fileList, String fileKey,
            String fileType, Map<String, String> headers, HttpCallback callback) {
        this(method, url, params, headers, callback);
        this.fileType = fileType;
        this.files = new java.util.LinkedHashMap<>();
        // Several files under one form key: the map keys only keep them apart here.
        for (int i = 0; fileList != null && i < fileList.size(); i++) {
            files.put(fileKey + "\u0000" + i, fileList.get(i));
        }
    }

    HttpDto(String method, String url, Map<String, String> params, Map<String, File> fileMap,
            String fileType, Map<String, String> headers, HttpCallback callback) {
        this(method, url, params, headers, callback);
        this.fileType = fileType;
        this.files = fileMap;
    }

    void execute() {
        Request request;
        try {
            request = build();
        } catch (IllegalArgumentException e) {
            callback.onFail(RspCode.CODE_ERROR_URL_PARSE_FAIL, RspCode.ERROR_URL_PARSE_FAIL);
            return;
        }
        Call call = HttpClient.i().client.newCall(request);
        try (Response response = call.execute()) {
            callback.onResponse(call, response);
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    private Request build() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        RequestBody body = null;
        boolean bodyless = HttpTool.METHOD_GET.equals(method) || HttpTool.METHOD_DELETE.equals(method);
        if (json != null) {
            body = RequestBody.create(json, JSON);
        } else if (files != null && multiForm) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                String key = e.getKey().split("\u0000")[0];
                multipart.addFormDataPart(key, e.getValue().getName(), RequestBody.create(e.getValue(), mediaType()));
            }
            body = multipart.build();
        } else if (files != null) {
            addQuery(urlBuilder);
            File file = files.isEmpty() ? null : files.values().iterator().next();
            body = file == null ? RequestBody.create(new byte[0], null) : RequestBody.create(file, mediaType());
        } else if (bodyless) {
            addQuery(urlBuilder);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            body = form.build();
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(method, body);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        return builder.build();
    }

    private void addQuery(HttpUrl.Builder urlBuilder) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
    }

    private MediaType mediaType() {
        MediaType type = fileType == null ? null : MediaType.parse(fileType);
        return type == null ? OCTET : type;
    }
}
