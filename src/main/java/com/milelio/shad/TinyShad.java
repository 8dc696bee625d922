/*
 * Bridges script calls to a bound Android service that runs migration and online/offline mode
 * logic, and exposes that service through annotated module methods. Creating the module binds to
 * the service once per process. The connect callback runs on a dedicated handler thread: it wraps
 * the binder, asks the service to recover, subscribes to platform push commands, marks the
 * connection live and opens an access gate that init and getMode block on. While connected, a
 * broadcast receiver turns mode-change broadcasts into a network status event. On disconnect that
 * state is torn down, the gate closes and the service is bound again with the reboot flag cleared.
 */
package com.milelio.shad;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.blankj.utilcode.util.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.interaction.MaxKeyEventHook;
import com.milelio.mqtt.core.message.MaxPlatformMsgManager;
import com.milelio.mqtt.core.message.MessageActionListener;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.common.constant.AppStatusEnum;
import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.model.MigrateAppReq;
import com.milelio.shad.model.MigrateAppRes;
import com.milelio.shad.model.MigrateConfig;
import com.milelio.shad.model.MigrateUIConfig;
import com.milelio.shad.model.ShadCommandDTO;
import com.milelio.shad.model.UserInfo;
import com.sunmi.android.elephant.event.EventManager;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class TinyShad extends MaxUIModule implements MaxKeyEventHook {


    /**
     * Action key under which platform push messages are routed to the command listener; add and
     * remove both use it so their registrations match.
     */
    private static final String ACTION_SHAD_ANDROID = "SHAD_ANDROID_COMMAND";

    /**
     * Remote interface built from the binder on connect and set to null on disconnect, both on the
     * handler thread; other callers copy it to a local before the null check.
     */
    private static MigrateService migrateService;
    /**
     * Cached bind intent, built from the application context so every bind and rebind targets the
     * same service component.
     */
    private static Intent intent;
    /**
     * Started in the static block below before the handler is created; connect and disconnect work
     * is posted here, so those steps run one at a time in arrival order.
     */
    static HandlerThread handlerThread = new HandlerThread("shad-handler");
    private static Handler handler;

    /**
     * Gate shared by every module instance: closed at class load and on disconnect, opened once
     * connection setup has run.
     */
    private static final AccessManager accessManager = new AccessManager();
    /**
     * Receiver registered on connect and kept so that disconnect can unregister it and clear the
     * reference.
     */
    private static BroadcastReceiver receiver;

    private static TinyShadService tinyShadService;

    /**
     * Set true at the end of connection setup and false on disconnect; the fire-and-forget methods
     * check it and return with a warning when it is false.
     */
    private static boolean serviceConnected = false;

    /**
     * Passed to recovery on each connect: true for the first bind after the class loads, false
     * when the connect follows a disconnect and rebind; reset to true after each use.
     */
    private static boolean reboot = true;

    static {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Lazily creates the single connection callback, so the first bind and every rebind pass the
     * same object.
     */
    public static TinyShadService getTinyShadService() {
        if (tinyShadService == null) {
            synchronized (TinyShadService.class) {
                if (tinyShadService == null) {
                    tinyShadService = new TinyShadService();
                }
            }
        }
        return tinyShadService;
    }

    /**
     * Same lazy pattern for the intent; only the application context is kept, not the caller's
     * context.
     */
    public static Intent getIntent(Context context) {
        if (intent == null) {
            synchronized (TinyShad.class) {
                if (intent == null) {
                    intent = new Intent(context.getApplicationContext(), ShadService.class);
                }
            }
        }
        return intent;
    }

    @Override
    public void onModuleCreate() {
        MaxUILogger.d(TinyShad.class.getName(), "TinyShad module create");
        super.onModuleCreate();
        getInstanceContext().addKeyEventHook(this);
        Context applicationContext = Utils.getApp().getApplicationContext();
        if (!serviceConnected) {
            MaxUILogger.d(TinyShad.class.getName(), "TinyShad module create:get application " + applicationContext.getPackageName() + "@" + Utils.getApp());
            boolean res = applicationContext.bindService(getIntent(applicationContext), getTinyShadService(), Context.BIND_AUTO_CREATE);
            MaxUILogger.d(TinyShad.class.getName(), "TinyShad module create finished " + res);
        }
    }

    /**
     * Each script value is turned into JSON text and read into a bean, ignoring unknown fields; a
     * null argument stays null. If any parse fails, null goes back to the script and the service
     * is never called. A remote failure is rethrown unchecked, and if the result cannot be written
     * as JSON an empty array is returned.
     */
    @MaxUIMethodAnnotation
    public JSArray init(@MaxUIParamsAnnotation String env, @MaxUIParamsAnnotation JSArray apps, @MaxUIParamsAnnotation JSObject user, @MaxUIParamsAnnotation JSObject config) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        List<MigrateAppReq> migrateAppReqList = null;
        UserInfo userInfo = null;
        MigrateConfig migrateConfig = null;
        try {
            if (apps != null) {
                migrateAppReqList = objectMapper.readValue(apps.stringify(), new TypeReference<List<MigrateAppReq>>() {
                });
            }

            if (user != null) {
                userInfo = objectMapper.readValue(user.stringify(), new TypeReference<UserInfo>() {
                });
            }

            if (config != null) {
                migrateConfig = objectMapper.readValue(config.stringify(), new TypeReference<MigrateConfig>() {
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
            return null;
        }

        try {
            // Blocks the calling thread until connection setup has opened the gate; if the service
            // never connects, the call waits.
            accessManager.waitForAccess();
        } catch (InterruptedException e) {
            e.printStackTrace();
            MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
        }

        List<MigrateAppRes> migrateAppResList = null;
        try {
            migrateAppResList = migrateService.init(env, migrateAppReqList, userInfo, migrateConfig);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        String res;
        try {
            res = objectMapper.writeValueAsString(migrateAppResList);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            res = "[]";
        }

        // The JSON text is parsed in this module's script context, so the returned array belongs
        // to that context.
        return (JSArray) getMaxUIContext().getJSContext().parse(res);
    }

    /**
     * A script passes plain objects; they become the bean the service takes (null stays null).
     */
    static <T> T toBean(Object value, Class<T> type) {
        // A script object round-trips through its JSON text; any other value, including null, goes
        // through Class.cast, so null comes back as null and a value of another type throws
        // ClassCastException.
        try {
            return value instanceof JSObject ? new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(((JSObject) value).stringify(), type) : type.cast(value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @MaxUIMethodAnnotation
    public void setCurrentUser(@MaxUIParamsAnnotation UserInfo user) {
        if (!serviceConnected) {
            Log.w(TinyShad.class.getName(), "service unconnected");
            return;
        }
        try {
            migrateService.setCurrentUser(user);
        } catch (RemoteException e) {
            e.printStackTrace();
            MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
        }
    }

    @MaxUIMethodAnnotation
    public void networkError() {
        if (!serviceConnected) {
            Log.w(TinyShad.class.getName(), "service unconnected");
            return;
        }
        try {
            migrateService.networkError();
        } catch (RemoteException e) {
            e.printStackTrace();
            MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
        }
    }

    @MaxUIMethodAnnotation
    public String getMode() {
        try {
            accessManager.waitForAccess();
        } catch (InterruptedException e) {
            Log.e(TinyShad.class.getName(), "InterruptedException in waitForAccess", e);
            e.printStackTrace();
        }
        try {
            return migrateService.getMode();
        } catch (Exception e) {
            e.printStackTrace();
            MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
            return AppStatusEnum.ONLINE.getCode();
        }
    }

    @MaxUIMethodAnnotation
    public void upgradeMode(@MaxUIParamsAnnotation JSObject appInfo) {
        if (!serviceConnected) {
            Log.w(TinyShad.class.getName(), "service unconnected");
            return;
        }
        if (appInfo == null) {
            if (appInfo != null) {
                appInfo.release();
            }
            return;
        }
        MigrateAppReq migrateAppReq;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            migrateAppReq = objectMapper.readValue(appInfo.stringify(), new TypeReference<MigrateAppReq>() {
            });
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
            return;
        } finally {
            if (appInfo != null) {
                appInfo.release();
            }
        }

        try {
            // The field is copied and null-checked because the handler thread can clear it after
            // the flag check above.
            MigrateService service = migrateService;
            if (service == null) {
                Log.w(TinyShad.class.getName(), "service unconnected, because migrateService is empty");
                return;
            }
            service.upgradeMode(migrateAppReq);
        } catch (RemoteException e) {
            e.printStackTrace();
            MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
        }

    }

    @MaxUIMethodAnnotation
    public void setMigrateUIConfig(@MaxUIParamsAnnotation MigrateUIConfig config) {
        if (!serviceConnected) {
            Log.w(TinyShad.class.getName(), "service unconnected");
            return;
        }
        MigrateService service = migrateService;
        if (service == null) {
            Log.w(TinyShad.class.getName(), "service unconnected, because migrateService is empty");
            return;
        }
        try {
            service.setMigrateUIConfig(config);
        } catch (RemoteException e) {
            e.printStackTrace();
            MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
        }
    }


    /**
     * Static so the key hook can call it; does nothing while no interface is set, and a remote
     * failure is rethrown unchecked.
     */
    public static void startPerf() {
        MigrateService service = migrateService;
        if (service != null) {
            try {
                service.startPerf();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Counterpart of startPerf with the same null handling and the same unchecked rethrow.
     */
    public static void endPerf() {
        MigrateService service = migrateService;
        if (service != null) {
            try {
                service.endPerf();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }

    }

    @Override
    public boolean onDispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ZOOM_IN) {
                startPerf();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ZOOM_OUT) {
                endPerf();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getInstanceContext().removeKeyEventHook(this);
    }

    /**
     * Runs for each push message on the command action. The params are written to JSON and read
     * back as a command object, so any map-like payload whose fields match is accepted and unknown
     * fields are ignored; failures are logged. JsonProcessingException must be caught before
     * IOException because it is a subclass.
     */
    private static final MessageActionListener mqttListener = new MessageActionListener() {
            @Override
            public void onActionArrived(Object params) {
                Log.i("MaxMqttLog", "TinyShad::onActionArrived::" + params);
                // A null payload is skipped before any parsing.
                if (params == null) {
                    return;
                }
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                    String paramsString = objectMapper.writeValueAsString(params);
                    byte[] payload = paramsString.getBytes();
                    ShadCommandDTO shadCommandDTO = objectMapper.readValue(payload, ShadCommandDTO.class);
                    migrateService.executeShadCommand(shadCommandDTO);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    MaxUILogger.e(TinyShad.class.getName(), e.getMessage());
                }
            }
        };

    private static void addMqttListener() {
        // Removing first means a reconnect re-adds the same listener instead of holding two
        // registrations.
        removeMqttListener();
        MaxPlatformMsgManager.addListener(ACTION_SHAD_ANDROID, mqttListener);
    }

    private static void removeMqttListener() {
        // The removal is also written to the real-time log tagged with the store value, so
        // disconnects can be traced there.
        MaxPlatformMsgManager.removeListener(ACTION_SHAD_ANDROID, mqttListener);
        MaxUILogger.d(TinyShad.class.getName(), "shad::execute remove mqtt listener " + ACTION_SHAD_ANDROID);
        LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), "shad::execute remove mqtt listener " + ACTION_SHAD_ANDROID));
    }

    /**
     * Monitor gate: waitForAccess loops on wait() until grantAccess sets the flag and wakes all
     * waiters, and the loop re-checks the flag after every wakeup. revertAccess only clears the
     * flag, so callers that arrive afterwards block until the next grant.
     */
    private static class AccessManager {
        private boolean access;

        public AccessManager() {
            this.access = false;
        }

        public synchronized void grantAccess() {
            this.access = true;
            notifyAll();
        }

        public synchronized void revertAccess() {
            this.access = false;
        }

        public synchronized void waitForAccess() throws InterruptedException {
            while (!this.access) {
                wait();
            }
        }
    }

    /**
     * Android delivers both callbacks on the main thread; each posts its work to the handler
     * thread, so setup and teardown never overlap and the main thread is not blocked by remote
     * calls.
     */
    static class TinyShadService implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MaxUILogger.d(TinyShad.class.getName(), " service connecting on " + componentName);
                    // Wraps the raw binder in the interface proxy; every other method reaches the
                    // service through this field.
                    migrateService = MigrateService.Stub.asInterface(iBinder);
                    try {
                        // If recovery throws, the listener is not added, but the steps below still
                        // mark the connection live and open the gate.
                        migrateService.recovery(reboot);
                        addMqttListener();
                    } catch (RemoteException e) {
                        MaxUILogger.e(TinyShad.class.getName(), " service connected failed " + componentName);
                    }
                    reboot = true;
                    MaxUILogger.d(TinyShad.class.getName(), " service connected on " + componentName);
                    serviceConnected = true;
                    // Opening the gate wakes any init or getMode calls that are blocked on it.
                    accessManager.grantAccess();

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.milelio.shad.MIGRATE_STATUS_CHANGED");
                    Context context = Utils.getApp().getApplicationContext();
                    // For each status broadcast the receiver asks the service for its mode. Only
                    // the online or offline code produces an event, for example {"networkStatus":
                    // mode, "eventTime": current millis}; any other mode sends nothing, and errors
                    // go to the real-time error log.
                    receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            MaxUILogger.d(TinyShad.class.getName(), "receive msg " + Objects.requireNonNull(intent.getAction()));
                            try {
                                String mode = migrateService.getMode();
                                MaxUILogger.d(TinyShad.class.getName(), "get mode: " + mode);
                                if (StringUtils.equals(AppStatusEnum.ONLINE.getCode(), mode) || StringUtils.equals(AppStatusEnum.OFFLINE.getCode(), mode)) {
                                    MaxUILogger.d(TinyShad.class.getName(), "send status change event: " + mode);
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    Map map = new HashMap<String, Object>();
                                    map.put("networkStatus", mode);
                                    map.put("eventTime", System.currentTimeMillis());
                                    String jsonString;
                                    try {
                                        jsonString = objectMapper.writeValueAsString(map);
                                        EventManager.getInstance().send("__MAX_NETWORK_STATUS_CHANGED", jsonString);
                                    } catch (Exception e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            } catch (Exception e) {
                                LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;%s;", ShadContext.getShardingStore(), "Tiny shad receiver msg error:", e));
                            }
                        }
                    };
                    // On API 34 and later a context-registered receiver must declare whether it is
                    // exported; exported lets broadcasts from other apps or processes reach it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
                    } else {
                        context.registerReceiver(receiver, intentFilter);
                    }
                    LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), "Tiny shad connected."));
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Teardown runs on the handler thread in the reverse order of setup, then rebinds.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MaxUILogger.d(TinyShad.class.getName(), "service disconnecting on " + componentName);
                    migrateService = null;
                    serviceConnected = false;
                    // Unregistering and then clearing the reference keeps a later disconnect from
                    // unregistering the same receiver again.
                    if (receiver != null) {
                        Utils.getApp().getApplicationContext().unregisterReceiver(receiver);
                        receiver = null;
                    }
                    removeMqttListener();
                    // Closing the gate makes new init and getMode calls wait for the next connect.
                    accessManager.revertAccess();
                    MaxUILogger.d(TinyShad.class.getName(), "service disconnected on " + componentName);
                    LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), "Tiny shad disconnected."));
                    Context context = Utils.getApp().getApplicationContext();
                    MaxUILogger.d(TinyShad.class.getName(), "TinyShad re-init " + context.getPackageName());
                    // Cleared so the next connect passes false to recovery, telling it this is a
                    // rebind rather than a fresh start.
                    reboot = false;
                    // Rebinds with the same cached intent and callback; BIND_AUTO_CREATE restarts
                    // the service if needed.
                    boolean res = context.bindService(getIntent(context), getTinyShadService(), Context.BIND_AUTO_CREATE);
                    MaxUILogger.d(TinyShad.class.getName(), "TinyShad re-init finished " + res);
                }
            });
        }
    }

}
