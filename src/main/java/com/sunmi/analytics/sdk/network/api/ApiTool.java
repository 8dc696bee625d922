/*
 * Talks to the log backend in three ways: it gets an auth token, fetches remote config, and
 * reports event batches. Every public call first goes through getToken. getToken reads the cached
 * token from memory, then from SpTool, and fetches a signed new one when none is left or less than
 * five minutes of validity remain. Each HTTP result is written by a callback into a one-element
 * array and read as soon as HttpTool returns. The three fields are shared across calls: a report
 * whose reply has autoReset set clears the config throttle, and a token-expired reply wipes the
 * stored token.
 */
package com.sunmi.analytics.sdk.network.api;

import android.content.Context;
import android.text.TextUtils;

import com.max.security.SecuritySDK;
import com.sunmi.analytics.EventLevel;
import com.sunmi.analytics.sdk.log.SMLog;
import com.sunmi.analytics.sdk.network.HttpCallback;
import com.sunmi.analytics.sdk.network.HttpTool;
import com.sunmi.analytics.sdk.network.model.Constant;
import com.sunmi.analytics.sdk.network.model.base.BaseReq;
import com.sunmi.analytics.sdk.network.model.base.ContextReq;
import com.sunmi.analytics.sdk.network.model.rep.ConfigReq;
import com.sunmi.analytics.sdk.network.model.rep.TokenReq;
import com.sunmi.analytics.sdk.network.model.rsp.RemoteConfigRsp;
import com.sunmi.analytics.sdk.network.model.rsp.ReportRsp;
import com.sunmi.analytics.sdk.network.model.rsp.TokenRsp;
import com.sunmi.analytics.sdk.util.CommonUtil;
import com.sunmi.analytics.sdk.util.GzipTool;
import com.sunmi.analytics.sdk.util.LZ4Tool;
import com.sunmi.iot.core.tools.ModelTool;
import com.sunmi.analytics.sdk.util.SpTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ApiTool {

    /**
     * Log tag used by most messages here; some callbacks log under "SA.Log" instead.
     */
    private final String TAG = "apm_api";

    public ApiTool() {
    }

    private static class Single {
        private final static ApiTool instance = new ApiTool();
    }

    public static ApiTool i() {
        return ApiTool.Single.instance;
    }

    /**
     * In-memory copy of the SpTool entry "Authorization-Token". An empty value means getToken must
     * reload it or fetch a new one.
     */
    private String token;// 缓存token
    /**
     * Absolute expiry time in epoch milliseconds, because saveToken adds the current time to the
     * duration. A value of 0 means there is no usable token.
     */
    private long expire; // 缓存token过期时间
    /**
     * A value of -1 means the next getRemoteConfig skips the interval check. The field is set to
     * the current time only when a config reply succeeds.
     */
    private long lastReqConfigTime = -1L;//上次请求远程配置的时间

    /**
     * Returns null when there is no token, when the last successful fetch was less than
     * remoteInterval ms ago, or when the reply failed or had not been delivered by the time
     * postJson returned. Example: last success at T and remoteInterval 60000; a call at T+30000
     * gives 30000 < 60000 and returns null. The token is fetched before the throttle check, so a
     * throttled call can still fetch a token over the network.
     */
    public RemoteConfigRsp getRemoteConfig(String apmHost, String tokenHost, String sdkVersion,long remoteInterval,boolean isNow) {
        final String token = getToken(tokenHost);
        if (TextUtils.isEmpty(token)) {
            SMLog.info(TAG, "getRemoteConfig , getToken null");
            return null;
        }
        if(isNow){
            //重置即立即请求
            lastReqConfigTime = -1L;
        }
        if(lastReqConfigTime != -1L){
            if((System.currentTimeMillis() - lastReqConfigTime) < remoteInterval){
                //距上次请求未超过请求间隔时，直接return
                return null;
            }
        }
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization-Token", token);
        // One-element array so the anonymous callback can store the response. It is read once,
        // right after postJson returns.
        final RemoteConfigRsp[] configRsp = {null};
        // The ConfigReq is wrapped in a BaseReq together with a ContextReq carrying the app id,
        // and then serialized with ModelTool.
        ConfigReq req = new ConfigReq(Constant.getSn(), Constant.packageName, Constant.getAppId(), sdkVersion);
        HttpTool.i().postJson(UrlConstant.getConfigUrl(apmHost)
                , ModelTool.toJson(new BaseReq<>(req, new ContextReq(Constant.getAppId()))), headerParams, new HttpCallback() {
                    @Override
                    protected void onSuccess(String content) {
                        RemoteConfigRsp rsp = new RemoteConfigRsp(content);
                        if (rsp.isSuccess()) {
                            configRsp[0] = rsp;
                            lastReqConfigTime = System.currentTimeMillis();
                        } else {
                            SMLog.i("getRemoteConfig fail " + content);
                        }
                    }

                    @Override
                    protected void onFail(int code, String errorMessage) {
                        SMLog.info("SA.Log", "getRemoteConfig onFail code " + code + " errorMessage " + errorMessage);
                    }
                });

        return configRsp[0];
    }

    /**
     * eventsData must hold at least four entries: event ids, events JSON, a flag, and attachment
     * paths. Returns the event ids only when the server accepted the batch, and "" otherwise, so
     * only accepted ids come back.
     */
    public String reportLogData(Context mContext, String apmHost, String tokenHost, String[] eventsData, int[] levels, String libVersion) {
        String eventIds = eventsData[0];
        String eventsJson = eventsData[1];
        String encryptFlag = eventsData[2];
        String attachmentPaths = eventsData[3];
        SMLog.info(TAG, "start reportData eventIds " + eventIds + " gzip " + encryptFlag + " levels " + Arrays.toString(levels)+" \n "+eventsJson);
        final String token = getToken(tokenHost);
        if (TextUtils.isEmpty(token)) {
            SMLog.info(TAG, "token is null, sendData error, return");
            return "";
        }
        // originalSize is the UTF-8 byte count before LZ4. For example, the JSON "{}" gives 2.
        byte[] contents = eventsJson.getBytes(StandardCharsets.UTF_8);
        int originalSize = contents.length;
        String eventDataStr = LZ4Tool.compressData(contents);
        // If compression gives nothing, no request is made and the batch counts as not sent.
        if (TextUtils.isEmpty(eventDataStr)) {
            return "";
        }
        final boolean[] isResult = {false};

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization-Token", token);
        Map<String, String> params = new HashMap<>();
        // dataCrc is Java's String.hashCode of the compressed text, written in decimal; it can be
        // negative.
        params.put("dataCrc", String.valueOf(eventDataStr.hashCode()));
        params.put("originalSize", String.valueOf(originalSize));
        params.put("data", eventDataStr);
        params.put("libVersion", libVersion);
        params.put("textCompressType", "LZ4");
        params.put("attachmentCompressType", "GZIP");
        File file = null;
        boolean needUploadFile = false;
        // An attachment is built only if some event level equals LEVEL_0. Null or empty levels
        // never add one.
        if(levels != null && levels.length > 0){
            //判断日志中是否有等级为0的
            for (int level:levels) {
                if (level == EventLevel.LEVEL_0.level) {
                    needUploadFile = true;
                    break;
                }
            }
        }
        if (needUploadFile) {
            // The name is the log directory plus serial number, "_", the current millis and ".gz",
            // so each report gets its own file.
            String filePath = CommonUtil.getLogPath(mContext) + File.separator
                    + Constant.getSn() + "_" + System.currentTimeMillis() + ".gz";
            List<String> pathList = GzipTool.arrayToList(mContext, attachmentPaths);
            // file is set only when there are attachment paths; otherwise the upload goes out with
            // a null file and only the params.
            if (pathList != null && pathList.size() > 0) {
                file = new File(filePath);
                GzipTool.compressFilesToGzip(pathList, filePath);
            }
        }

        // The multipart flag is true, and the attachment field name is "attachments".
        HttpTool.i().uploadFile(UrlConstant.getReportUrl(apmHost)
                , file, "attachments", "file", params, headerParams, true, new HttpCallback() {
                    @Override
                    protected void onSuccess(String content) {
                        ReportRsp rsp = new ReportRsp(content);
                        if (rsp.isSuccess()) {
                            // 流量控制
                            if (rsp.remainingFlow < 0L) {
                                Constant.flowResetTime = rsp.flowResetTime;
                                // 获取超出流量控制时的时间戳
                                Constant.startRecordTime = System.currentTimeMillis();
                                isResult[0] = false;
                                SMLog.e("reportData onFail: flow overflow flowResetTime:" + (rsp.flowResetTime) +
                                        " remainingFlow: " + rsp.remainingFlow);
                                return;
                            }
                            // autoReset makes the next getRemoteConfig request at once, whatever
                            // the interval.
                            if (rsp.autoReset) {
                                //自动重置时，重置下下次请求远程配置时间，即立即请求远程配置
                                lastReqConfigTime = -1L;
                            }
                            isResult[0] = true;
                        } else {
                            // Only the token-expired case clears the token (memory and SpTool), so
                            // the next getToken goes to the network. Other failed replies just
                            // leave isResult false.
                            if (rsp.isTokenExpired()) {
                                isResult[0] = false;
                                saveToken("", 0L);
                            }
                        }
                    }

                    @Override
                    protected void onFail(int code, String errorMessage) {
                        isResult[0] = false;
                        SMLog.info(TAG, "reportData onFail "+ UrlConstant.getReportUrl(apmHost)+" errorCode: " + code + " errorMsg: " + errorMessage);
                    }

                    @Override
                    public void onProgress(float progress, long networkSpeed) {

                    }


                });
        return isResult[0] ? eventIds : "";
    }

    /**
     * The token counts as valid only while more than 300000 ms (five minutes) remain. Example:
     * expire = now + 240000 gives 240000 < 300000, so the token is cleared and a new one is
     * fetched.
     */
    public String getToken(String host) {
        if (TextUtils.isEmpty(token)) {
            token = SpTool.getString("Authorization-Token");
        }
        if (expire <= 0L) {
            expire = SpTool.getLong("expire", 0L);
        }
        // Also true when the stored values are missing, so a first run always clears and then
        // fetches over the network.
        if (TextUtils.isEmpty(token) || expire <= 0L || expire - System.currentTimeMillis() < 5 * 60 * 1000) {
            // token为空或者过期时间小于5分钟
            //清空token
            saveToken("", 0L);
        }
        if (TextUtils.isEmpty(token)) {
            return getTokenByNet(host);
        }
        return token;
    }


    /**
     * 保存token到内存和本地，返回值是token和过期时间是否有效
     *
     * @param token  token串
     * @param expire 有效期时长
     * @return token和过期时间有效返回true，否则返回false
     */
    private boolean saveToken(String token, long expire) {
        this.token = token;
        // The duration becomes an absolute timestamp. Example: a duration of 7200000 at time N is
        // stored as N+7200000. A duration of 0 or less is stored as given, so saveToken("", 0)
        // writes a cleared state.
        if (expire > 0L) {
            expire += System.currentTimeMillis();
        }
        this.expire = expire;
        // 过期时间保存成当前时间戳加有效期，这样客户端直接与当前系统时间戳比较即可
        SpTool.saveLong("expire", expire);
        SpTool.saveString("Authorization-Token", token);
        // Uses the same five-minute margin as getToken. A token with five minutes or less left is
        // still saved, but getTokenByNet will not return it.
        return !TextUtils.isEmpty(token) && expire > 0L && expire - System.currentTimeMillis() > 5 * 60 * 1000;
    }



    /**
     * Returns null if the body is empty or the signature is empty. It returns the new token only
     * if saveToken accepted it and the callback had run by the time postJson returned.
     */
    private String getTokenByNet(String host) {
        final String[] token = new String[1];
        TokenReq req = new TokenReq(Constant.getSn(), Constant.packageName, Constant.getAppId());
        String body = ModelTool.toJson(new BaseReq<>(req, new ContextReq(Constant.getAppId())));
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        String signStr = getSign(body);
        if (TextUtils.isEmpty(signStr)) {
            return null;
        }
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("MAX-SIGN", signStr);
        // The body's signature goes in MAX-SIGN, and MAX-SIGN-TYPE is sent as "2".
        headerParams.put("MAX-SIGN-TYPE", "2");
        HttpTool.i().postJson(UrlConstant.getTokenUrl(host), body, headerParams
                , new HttpCallback() {
                    @Override
                    protected void onSuccess(String content) {
                        TokenRsp rsp = new TokenRsp(content);
                        if (rsp.isSuccess()) {
                            if (!TextUtils.isEmpty(rsp.token)) {
                                boolean saveResult = saveToken(rsp.token, rsp.expire);
                                //保存token成功，
                                if (saveResult) {
                                    token[0] = (rsp.token);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFail(int code, String errorMessage) {
                        SMLog.i("SA.Log", "getToken onFail " + code + " " + errorMessage+ " "+ UrlConstant.getTokenUrl(host));
                    }
                });
        return token[0];
    }

    /**
     * Blocks the calling thread until SecuritySDK calls onSuccess or onFailure. Each of them
     * counts the latch down once.
     */
    private String getSign(String body) {
        SMLog.i("SA.Log", body);
        final String[] signStr = new String[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        SecuritySDK.sign(body, new SecuritySDK.Callback() {
            @Override
            public void onFailure(String errorMessage) {
                SMLog.e("SA.Log", "signParam fail,msg " + errorMessage);
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(String s) {
                SMLog.i("SA.Log", "signInfo received");
                signStr[0] = s;
                countDownLatch.countDown();

            }
        });
        try {
            // This await has no timeout, so the thread waits until one callback fires. If the wait
            // is interrupted, the stack trace is printed and whatever signStr holds at that moment
            // is used.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String result = null;
        // An empty signature becomes null, so callers only need to check for empty.
        if (!TextUtils.isEmpty(signStr[0])) {
            result = signStr[0];
        }
        return result;
    }
}
