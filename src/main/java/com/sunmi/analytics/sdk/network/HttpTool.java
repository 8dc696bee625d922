/*
 * Gives one shared entry point for HTTP calls. Each verb has overloads that fill any omitted
 * parameter or header map with null and then delegate to the fullest form. That form builds a new
 * HttpDto with the method string and calls execute on it. HttpTool keeps no per-request state, so
 * the singleton only routes calls and concurrent callers never share request data through it.
 */
package com.sunmi.analytics.sdk.network;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HttpTool {

    /**
     * These method strings are passed to HttpDto as the HTTP verb. Every upload method and
     * postJson use METHOD_POST.
     */
    public final static String METHOD_GET = "GET";
    public final static String METHOD_POST = "POST";
    public final static String METHOD_PUT = "PUT";
    public final static String METHOD_DELETE = "DELETE";

    /**
     * Holder class: the JVM initializes it on the first call to i(), so the single instance is
     * created lazily, exactly once, under class-initialization locking.
     */
    private static class Single {
        private final static HttpTool instance = new HttpTool();
    }

    public static HttpTool i() {
        return Single.instance;
    }

    /**
     * The shorter get overloads add null for the missing maps, one level at a time, until they
     * reach the four-argument form.
     */
    public void get(String url, HttpCallback callBack) {
        get(url, null, null, callBack);
    }

    public void get(String url, Map<String, String> paramsMap, HttpCallback callBack) {
        get(url, paramsMap, null, callBack);
    }

    public void get(String url, Map<String, String> paramsMap,
                    Map<String, String> headerMap, HttpCallback callBack) {
        // A fresh HttpDto is made per call. Whether the callback runs before execute returns is up
        // to HttpDto, not this class.
        new HttpDto(METHOD_GET, url, paramsMap, headerMap, callBack).execute();
    }

    /**
     * The post overloads chain exactly like get: first the params map and then the header map
     * default to null.
     */
    public void post(String url, HttpCallback callBack) {
        post(url, null, callBack);
    }

    public void post(String url, Map<String, String> paramsMap, HttpCallback callBack) {
        post(url, paramsMap, null, callBack);
    }

    public void post(String url, Map<String, String> paramsMap,
                     Map<String, String> headerMap, HttpCallback callBack) {
        new HttpDto(METHOD_POST, url, paramsMap, headerMap, callBack).execute();
    }

    /**
     * The put overloads follow the same null-filling chain and end in a METHOD_PUT HttpDto.
     */
    public void put(String url, HttpCallback callBack) {
        put(url, null, callBack);
    }

    public void put(String url, Map<String, String> paramsMap, HttpCallback callBack) {
        put(url, paramsMap, null, callBack);
    }

    public void put(String url, Map<String, String> paramsMap,
                    Map<String, String> headerMap, HttpCallback callBack) {
        new HttpDto(METHOD_PUT, url, paramsMap, headerMap, callBack).execute();
    }

    /**
     * The delete overloads follow the same chain and end in a METHOD_DELETE HttpDto.
     */
    public void delete(String url, HttpCallback callBack) {
        delete(url, null, callBack);
    }

    public void delete(String url, Map<String, String> paramsMap, HttpCallback callBack) {
        delete(url, paramsMap, null, callBack);
    }

    public void delete(String url, Map<String, String> paramsMap,
                       Map<String, String> headerMap, HttpCallback callBack) {
        new HttpDto(METHOD_DELETE, url, paramsMap, headerMap, callBack).execute();
    }

    /**
     * Sends a raw string body instead of a parameter map. It uses the HttpDto constructor that
     * takes a String in that position.
     */
    public void postJson(String url, String jsonStr, HttpCallback callBack) {
        postJson(url, jsonStr, null, callBack);
    }

    public void postJson(String url, String jsonStr,
                         Map<String, String> headerMap, HttpCallback callBack) {
        // There is no params map here, so the JSON string is the whole body, and the headers may
        // be null.
        new HttpDto(METHOD_POST, url, jsonStr, headerMap, callBack).execute();
    }

    /**
     * Single-file uploads chain down, filling null for params and then headers.
     */
    public void uploadFile(String url, File file, String fileKey, String fileType,
                           HttpCallback callBack) {
        uploadFile(url, file, fileKey, fileType, null, callBack);
    }

    public void uploadFile(String url, File file, String fileKey, String fileType,
                           Map<String, String> paramsMap, HttpCallback callBack) {
        uploadFile(url, file, fileKey, fileType, paramsMap, null, callBack);
    }

    public void uploadFile(String url, File file, String fileKey, String fileType,
                           Map<String, String> paramsMap,
                           Map<String, String> headerMap, HttpCallback callBack) {
        // fileKey and fileType are passed through unchanged, and the request is always POST.
        new HttpDto(METHOD_POST, url, paramsMap, file, fileKey, fileType, headerMap,
                callBack).execute();
    }

    /**
     * Like the previous overload, but it forwards the isMultiFrom flag to HttpDto.
     * ApiTool.reportLogData calls this form with true.
     */
    public void uploadFile(String url, File file, String fileKey, String fileType,
                           Map<String, String> paramsMap,
                           Map<String, String> headerMap, boolean isMultiFrom,
                           HttpCallback callBack) {
        new HttpDto(METHOD_POST, url, paramsMap, file, fileKey, fileType, headerMap,
                isMultiFrom, callBack).execute();
    }


    /**
     * List uploads send every file in fileList under the same fileKey and fileType.
     */
    public void uploadListFile(String url, List<File> fileList, String fileKey, String fileType,
                               HttpCallback callBack) {
        uploadListFile(url, null, fileList, fileKey, fileType, callBack);
    }

    public void uploadListFile(String url, Map<String, String> paramsMap, List<File> fileList,
                               String fileKey, String fileType,
                               HttpCallback callBack) {
        uploadListFile(url, paramsMap, fileList, fileKey, fileType, null, callBack);
    }

    public void uploadListFile(String url, Map<String, String> paramsMap, List<File> fileList,
                               String fileKey, String fileType,
                               Map<String, String> headerMap, HttpCallback callBack) {
        // The List-based HttpDto constructor is used here, so the whole list goes in one request.
        new HttpDto(METHOD_POST, url, paramsMap, fileList, fileKey, fileType, headerMap,
                callBack).execute();
    }


    /**
     * Map uploads take no separate fileKey; the map's keys are passed to HttpDto along with the
     * files.
     */
    public void uploadMapFile(String url, Map<String, File> fileMap, String fileType,
                              HttpCallback callBack) {
        uploadMapFile(url, fileMap, fileType, null, callBack);
    }

    public void uploadMapFile(String url, Map<String, File> fileMap, String fileType,
                              Map<String, String> paramsMap, HttpCallback callBack) {
        uploadMapFile(url, fileMap, fileType, paramsMap, null, callBack);
    }

    public void uploadMapFile(String url, Map<String, File> fileMap, String fileType,
                              Map<String, String> paramsMap,
                              Map<String, String> headerMap, HttpCallback callBack) {
        // All map uploads end here with METHOD_POST and optional params and headers.
        new HttpDto(METHOD_POST, url, paramsMap, fileMap, fileType, headerMap, callBack).execute();
    }


}
