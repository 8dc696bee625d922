/*
 * Obtains one device position and delivers it to every callback queued while the lookup runs.
 * request queues a callback and, if no lookup is active, asks for fine and coarse location
 * permission. On grant, getLocation tries, in order, a recent last-known fix from an enabled
 * provider, a fresh fix from every enabled provider, and, after a delay, an IP-based lookup
 * through ApiLocator that may reuse a same-day stored answer. Both outcome methods post to the
 * handler, notify and clear the queue, and reset isRequesting so the next request starts a new
 * lookup.
 */
package com.sunmi.android.elephant.location;

import elephant.location.internal.ip.api.ApiLocationType;
import elephant.location.internal.ip.api.ApiLocator;
import elephant.location.internal.ip.api.LocationCallback;
import elephant.location.internal.ip.api.SignCallback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.location.LocationCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.core.os.ExecutorCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.max.security.SecuritySDK;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.permission.MaxPermission;
import com.milelio.manifest.Extras;
import com.sunmi.android.elephant.location.bean.ApiLocation;
import com.sunmi.android.elephant.location.bean.MaxLocationResult;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

@SuppressLint("MissingPermission")
public class MaxLocationManager {
    private static final String TAG = "MaxLocationManager";
    /**
     * Delay in milliseconds, 7000, between issuing the provider requests and starting the IP
     * lookup.
     */
    public static final int REQUEST_API_TIME = 7000;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; a last-known fix at least this old is ignored.
     */
    private static final long LOCATION_VALID_TIME = 24 * 60 * 60 * 1000;//定位有效时间
    /**
     * Error codes passed to callbacks: 9001 when permission is refused, 9002 when the IP lookup
     * gives no usable answer.
     */
    private static final int ERROR_PERMISSION = 9001;
    private static final int ERROR_TIMEOUT = 9002;
    /**
     * Built on the handler, so provider results are delivered on the same thread that runs the
     * outcome runnables.
     */
    private final Executor executor;
    private CancellationSignal cancellationSignal;
    private final Handler handler;
    private ApiLocator ipLocation;
    /**
     * Set when a lookup starts and reset only inside the posted outcome runnables; while true,
     * request just queues.
     */
    private boolean isRequesting = false;
    /**
     * Copy-on-write, so the loop in an outcome runnable iterates over a snapshot even if request
     * adds a callback meanwhile.
     */
    private final List<LocationCallback> callBackList = new CopyOnWriteArrayList<>();
    public MaxLocationManager(Handler handler) {
        this.handler = handler;
        this.executor = ExecutorCompat.create(handler);
    }

    private void getLocation() {
        LocationManager manager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        // With no system location service the IP lookup runs at once.
        if (manager == null) {
            log("location manager is null");
            getLocationFromApi();
            return;
        }
        // Only enabled providers are listed; an empty list also goes straight to the IP lookup.
        List<String> providers = manager.getProviders(true);
        if (providers == null || providers.isEmpty()) {
            log("providers is null or empty");
            getLocationFromApi();
            return;
        }
        log("Providers Enabled:" +providers);
        //优先使用上次定位信息
        for (String provider : providers) {
            // The first provider, in list order, whose last fix passes isLocationValid wins, and
            // no fresh fix is requested.
            Location lastLocation = manager.getLastKnownLocation(provider);
            if (isLocationValid(lastLocation)) {
                onLocationSuccess(new MaxLocationResult(lastLocation));
                return;
            }
        }
        //上次定位信息不可用，走系统定位
        if (cancellationSignal == null || cancellationSignal.isCanceled()) {
            cancellationSignal = new CancellationSignal();
        }
        for (String provider : providers) {
            // One request per provider, all sharing one signal; each non-null fix calls
            // onLocationSuccess, and after the first has cleared the queue, later ones find it
            // empty.
            LocationManagerCompat.getCurrentLocation(manager, provider, cancellationSignal, executor,
                    location -> {
                        if (location == null) {//定位失败，系统已经返回null
                            return;
                        }
                        onLocationSuccess(new MaxLocationResult(location));
                    });
        }
        // Fall back to the IP lookup if no provider answers in time
        handler.postDelayed(this::getLocationFromApi, REQUEST_API_TIME);
    }

    /**
     * A fresh listener is set on every call, replacing the one from a previous lookup on the
     * reused locator.
     */
    private void getLocationFromApi() {
        if (ipLocation == null) {
            ipLocation = new ApiLocator();
        }
        log("get location from api");
        ipLocation.listener = new ApiLocator.Listener() {
            @Override
            public void onLoadSuccess(String data) {
                // A reply counts as usable only when it parses and carries a non-empty source IP;
                // otherwise it is reported as failure 9002.
                ApiLocation location = GsonUtils.fromJson(data, new ApiLocationType(ipLocation).getType());
                if (location == null || StringUtils.isEmpty(location.getSourceIp())) {
                    onLoadFailure();
                } else {
                    onLocationSuccess(new MaxLocationResult(location));
                }
            }

            @Override
            public void onLoadFailure() {
                onLocationFailed(ERROR_TIMEOUT, "location not found");
            }
        };
        SPUtils sp = SPUtils.getInstance();
        long time = sp.getLong("max_location_last_time", 0L);
        ApiLocation lastLocation = null;
        // A stored answer is reused only when its saved time falls on the same calendar year,
        // month and day as now in the default time zone; one saved at 23:50 is not reused at 00:10
        // the next day, though only twenty minutes have passed. A saved time of 0 skips the check.
        if (time > 0) {
            Calendar calendar = Calendar.getInstance();
            Calendar spValue = Calendar.getInstance();
            spValue.setTimeInMillis(time);
            if (calendar.get(Calendar.YEAR) == spValue.get(Calendar.YEAR) &&
                    calendar.get(Calendar.MONTH) == spValue.get(Calendar.MONTH) &&
                    calendar.get(Calendar.DATE) == spValue.get(Calendar.DATE)) {
                String str = sp.getString("max_location_last_data", "");
                if (!StringUtils.isEmpty(str)) {
                    lastLocation = GsonUtils.fromJson(str, new ApiLocationType(ipLocation).getType());
                    // Same usability rule as a live reply: a stored answer without a source IP is
                    // discarded.
                    if (lastLocation == null || StringUtils.isEmpty(lastLocation.getSourceIp())) {
                        lastLocation = null;
                    }
                }
            }
        }
        if (lastLocation != null) {
            log("get location from api success");
            onLocationSuccess(new MaxLocationResult(lastLocation));
        } else {
            // Host and app id from Extras feed both the endpoint URL and SecuritySDK.initialize.
            String host = Extras.getInstance().getPlatformHost();
            String appid = Extras.getInstance().getMaxAppId();
            if (TextUtils.isEmpty(host)) {
                host = "api-cn1.platform.example";
            }
            if (!TextUtils.isEmpty(host)) {
                ipLocation.apiBaseURL = String.format(host.startsWith("http") ? "%s/util/gis/ipToGeo" : "https://%s/util/gis/ipToGeo", host);
            }
            // The body is a JSON object whose single key "request" holds an empty object,
            // serialized as {"request":{}}.
            HashMap<String, Object> hashMap = new HashMap<>(1);
            JsonObject jsonObject = new JsonObject();
            hashMap.put("request", jsonObject);
            String body = GsonUtils.toJson(hashMap);
            ipLocation.requestBody = body;
            // URL and body are stored on the locator before signing starts, and the sign call
            // receives a callback that holds the locator.
            SecuritySDK.initialize(Utils.getApp(), host, appid);
            SecuritySDK.sign(body, new SignCallback(ipLocation));
        }
    }

    private boolean isLocationValid(Location location) {
        if (location == null) {
            return false;
        }
        long currentTime = SystemClock.elapsedRealtime();
        // Both times come from the elapsed-realtime clock, so wall-clock changes do not alter the
        // age; a fix taken 3 hours ago is 10,800,000 ms old, below 86,400,000, so it is used.
        long locationTime = LocationCompat.getElapsedRealtimeMillis(location);
        return (currentTime - locationTime) < LOCATION_VALID_TIME;
    }

    public final void log(String msg) {
        MaxUILogger.d(TAG, msg);
    }

    /**
     * Posted rather than run directly, so callbacks run on the handler's thread even when this is
     * reached from the permission or network callbacks.
     */
    public final void onLocationFailed(int code, String msg) {
        handler.post(() -> {
            for (LocationCallback callback : callBackList) {
                callback.onLocationResult(MaxLocationResult.getErrorResult(code, msg));
            }
            // Clearing the queue and the flag together ends the current lookup; the next request
            // starts over from the permission step.
            callBackList.clear();
            isRequesting = false;
        });
    }

    public final void onLocationSuccess(MaxLocationResult result) {
        handler.post(() -> {
            for (LocationCallback callback : callBackList) {
                callback.onLocationResult(result);
            }
            callBackList.clear();
            isRequesting = false;
        });
    }

    /**
     * Cancels the shared signal, stopping the provider requests made with it, and drops it so
     * getLocation makes a new one.
     */
    public void clear() {
        //cancel the request
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Every callback is queued, but only a call made while idle starts a lookup; callbacks added
     * during it share its result.
     */
    public void request(LocationCallback callback) {
        callBackList.add(callback);
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        MaxPermission.requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new MaxPermission.PermissionCallBack() {
            @Override
            public void isGrant(boolean grant, List<String> allGrantedPermission, List<String> allForbidPermission) {
                // When grant is false every queued callback receives error 9001.
                if (grant) {
                    getLocation();
                }else {
                    onLocationFailed(ERROR_PERMISSION, "permission denied");
                }
            }
        });
    }
}
