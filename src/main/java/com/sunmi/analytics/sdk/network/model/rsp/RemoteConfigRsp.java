/*
 * Parses the remote configuration response. After BaseRsp fills data, the constructor reads each
 * setting with a default, and from then on the values are exposed only through getters.
 * autoTrackMode is kept raw and also reduced to the bitmask mAutoTrackEventType, which
 * isAutoTrackEventTypeIgnored tests against.
 */
package com.sunmi.analytics.sdk.network.model.rsp;

import com.sunmi.analytics.sdk.encrypt.SecreteKey;
import com.sunmi.analytics.sdk.network.model.base.BaseRsp;
import com.sunmi.iot.core.tools.ModelTool;

public class RemoteConfigRsp extends BaseRsp{
    /*
     * 禁用debugMode 默认true
     */
    private boolean disableDebugMode;
    /*
     * 禁用sdk
     */
    private boolean disableSDK;
    private SecreteKey mSecretKey;
    public static final int REMOTE_EVENT_TYPE_NO_USE = -1;

    private int autoTrackMode;
    private int mAutoTrackEventType;
    private String[] eventBlacklist;
    private int effectMode;
    private String version;
    /*
     * 本地缓存最大性能影响阀值 默认1000
     */
    private int bulkThreshold;
    /*
     * 网络请求失败重试次数 默认次数3
     */
    private int retry;
    /*
     * 上报事件阀值(大小单位为字节)默认-1(不限制)
     */
    private long flowThreshold;
    /*
     * 上报事件范围阀值(默认4M)
     */
    private long attachmentsThreshold;
    private long cacheThreshold;
    private long textThreshold;
    /*
     * interval:上传间隔
     * onlyWifi:是否仅在wifi下进行上传, 默认false
     */
    private long interval;
    private boolean onlyWifi;

    public RemoteConfigRsp(String content) {
        super(content);
        disableDebugMode = ModelTool.getBoolean(data, "disableDebugMode",true);
        disableSDK = ModelTool.getBoolean(data, "disableSDK",false);
        autoTrackMode = ModelTool.getInt(data, "autoTrackMode",REMOTE_EVENT_TYPE_NO_USE);
        // Must run after autoTrackMode is read, since it derives mAutoTrackEventType from it; the
        // reassignment inside is to the same value.
        setAutoTrackMode(autoTrackMode);

        onlyWifi = ModelTool.getBoolean(data, "onlyWifi", false);
        // 1000L * 15 = 15000, i.e. 15 seconds in milliseconds.
        interval = ModelTool.getLong(data, "interval", 1000L * 15);//default 15 seconds
        textThreshold = ModelTool.getLong(data, "textThreshold", 1024 * 1024);//default 1 M
        // 1024 * 4 * 1024 = 4194304 bytes; the int product is widened to long.
        attachmentsThreshold = ModelTool.getLong(data, "attachmentsThreshold", 1024 * 4 * 1024);//default 4M
        bulkThreshold = ModelTool.getInt(data, "bulkThreshold", 1000);//default 1000
        // -1 is the default meaning no limit.
        flowThreshold = ModelTool.getLong(data, "flowThreshold", -1);//default not limit
        // 128 * 1024 * 1024 = 134217728 bytes, which still fits in an int before widening.
        cacheThreshold = ModelTool.getLong(data, "cacheThreshold", 128 * 1024 * 1024);//default 128M
        retry = ModelTool.getInt(data, "retry", 3);//default 3 times
        effectMode = ModelTool.getInt(data, "effectMode", 0);
        eventBlacklist = ModelTool.getStringArray(data, "eventBlacklist");
        version = ModelTool.getString(data, "version", "");

        mSecretKey = ModelTool.create(data, "mSecretKey", SecreteKey.class);
    }

    public boolean isDisableDebugMode() {
        return disableDebugMode;
    }

    public boolean isDisableSDK() {
        return disableSDK;
    }

    public SecreteKey getSecretKey() {
        return mSecretKey;
    }

    public int getAutoTrackMode() {
        return autoTrackMode;
    }

    /**
     * Keeps only bits 1, 2, 4 and 8 of the mode, ORed into a mask that starts at 0 because this
     * runs once from the constructor. -1 and 0 are special-cased to a mask of 0. Example: mode 13
     * (1101b) gives mask 13, while mode 21 (10101b) gives 5, because bit 16 is dropped.
     */
    private void setAutoTrackMode(int autoTrackMode) {
        this.autoTrackMode = autoTrackMode;
        if (autoTrackMode == REMOTE_EVENT_TYPE_NO_USE || autoTrackMode == 0) {
            mAutoTrackEventType = 0;
        } else {
            if ((autoTrackMode & 1) == 1) {
                mAutoTrackEventType |= 1;
            }
            if ((autoTrackMode & 2) == 2) {
                mAutoTrackEventType |= 2;
            }
            if ((autoTrackMode & 4) == 4) {
                mAutoTrackEventType |= 4;
            }
            if ((autoTrackMode & 8) == 8) {
                mAutoTrackEventType |= 8;
            }
        }
    }

    public int getAutoTrackEventType() {
        return mAutoTrackEventType;
    }

    /**
     * -1 means the server sets no filter, so nothing is ignored, and 0 ignores every type.
     * Otherwise a type is ignored when it has any bit outside the mask. Example: with mask 5, type
     * 4 gives 5 | 4 = 5, which is kept, while type 2 gives 7 != 5, which is ignored.
     */
    public boolean isAutoTrackEventTypeIgnored(int eventType) {
        if (autoTrackMode == REMOTE_EVENT_TYPE_NO_USE) {
            return false;
        }
        if (autoTrackMode == 0) {
            return true;
        }
        return ((eventType | mAutoTrackEventType) != mAutoTrackEventType);
    }

    public String[] getEventBlacklist() {
        return eventBlacklist;
    }

    public int getEffectMode() {
        return effectMode;
    }

    public String getVersion() {
        return version;
    }

    public int getBulkThreshold() {
        return bulkThreshold;
    }

    public int getRetry() {
        return retry;
    }

    public long getAttachmentsThreshold() {
        return attachmentsThreshold;
    }

    public long getCacheThreshold() {
        return cacheThreshold;
    }

    public long getFlowThreshold() {
        return flowThreshold;
    }

    public long getTextThreshold() {
        return textThreshold;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }
}
