package com.milelio.module.request;

import java.util.HashMap;

/**
 * Contract for the HTTP transport. Every method delivers its outcome through the given callback
 * rather than a return value; callers in this module pass a timeout of 3000 when none was
 * supplied.
 */
public interface IRequest {

    /**
     * Log tag; the same literal is also used directly by the signing code.
     */
    String TAG = "tiny-logger.NET";

    /**
     * post方式请求网络
     *
     * @param url      请求的url
     * @param headers  请求的头部
     * @param bodyJson 请求的body
     * @param timeout  超时时间
     * @param callback 请求回调函数
     */
    void post(String url, HashMap<String, String> headers, byte[] bodyJson, int timeout, String mediaType,
              RequestModule.RequestImplResult callback);

    /**
     * delete方式请求网络
     *
     * @param url      请求的url
     * @param timeout  超时时间
     * @param callback 请求回调函数
     */
    void delete(String url, HashMap<String, String> headers, byte[] paramJson, int timeout, String mediaType,
                RequestModule.RequestImplResult callback);

    /**
     * get方式请求网络
     *
     * @param url      请求的url
     * @param headers  请求的头部
     * @param timeout  超时时间
     * @param callback 请求回调函数
     */
    void get(String url, HashMap<String, String> headers, int timeout, RequestModule.RequestImplResult callback);

    /**
     * put方式请求网络
     *
     * @param url      请求的url
     * @param bodyJson 请求的body
     * @param timeout  超时时间
     * @param callback 请求回调函数
     */
    void put(String url, HashMap<String, String> headers, byte[] bodyJson, int timeout, String mediaType,
             RequestModule.RequestImplResult callback);

}
