/*
 * A singleton entry point that locates, starts and binds the remote engine service, then wraps the
 * returned binder in an ECRService. bindService checks that the service is installed and recent
 * enough, and reports failures through ConnectionCallback.onError. When binding succeeds, the
 * ServiceConnection creates or reuses ecrService, passes it the same callback and lets init finish
 * the handshake. When the service is lost, that ECRService is released and dropped, which in turn
 * reports onServiceDisconnected. ecrService stays null until a connection arrives, so bindService
 * must come before any use of it.
 */
package com.pos.hardware.connection.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.pos.connection.bridge.binder.AppContext;
import com.pos.connection.bridge.binder.ECRErrorCode;

import java.util.List;

/**
 * ECR Service Kernel core
 * Will initialize the binding service, interact with services Aidl
 */
public class ECRServiceKernel {
    private static final String TAG = "ECR-Lib";

    private Context context;
    private ConnectionCallback proxy;
    /**
     * True only after a bindService call returned true, and until unbindService runs. It keeps
     * unbindService from unbinding twice.
     */
    private boolean bind;
    /**
     * Null until the service connects and again after it disconnects, so callers must check it
     * before use.
     */
    public ECRService ecrService;
    private static final ECRServiceKernel instance = new ECRServiceKernel();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "onServiceConnected name: " + name);
            if (ecrService == null) {
                ecrService = new ECRService();
            }
            // The callback is handed over before init, because init may release at once and needs
            // the callback to report that failure.
            ecrService.setConnection(proxy);
            ecrService.init(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "onServiceDisconnected name: " + name);
            if (ecrService != null) {
                ecrService.release();
            }
            // Cleared so the next connection builds a fresh ECRService instead of reusing one
            // whose engine is gone.
            ecrService = null;
        }
    };

    public interface ConnectionCallback {

        void onServiceConnected();

        void onServiceDisconnected();

        void onError(int code, String error);
    }

    private ECRServiceKernel() {
    }


    public static ECRServiceKernel getInstance() {
        return instance;
    }

    /**
     * Get lib version code
     *
     * @return lib's version code
     */
    public int getLibVersionCode() {
        return Integer.parseInt("205");
    }

    /**
     * Get lib matching the version code of sdk
     *
     * @return lib's version code
     */
    public int getMatchSdkVersionCode() {
        return Integer.parseInt("205");
    }

    /**
     * Get lib version
     *
     * @return lib's version name
     */
    public String getLibVersion() {
        return "2.0.5";
    }

    /**
     * Get lib matching the version name of sdk
     *
     * @return lib's version name
     */
    public String getMatchSdkVersion() {
        return "2.0.5";
    }

    /**
     * bind service
     *
     * @param context application context
     */
    public void bindService(Context context, ConnectionCallback callback) {
        // Reset first, so a failed check below leaves unbindService nothing to undo.
        bind = false;
        this.proxy = callback;
        this.context = context.getApplicationContext();
        // This must happen before any error is reported: ECRErrorCode loads its messages through
        // AppContext when the enum is first used, and throws if no context is set.
        AppContext.getInstance().setContext(this.context);
        Intent intent = new Intent("com.pos.ecr.service.ACTION_ECR_BRIDGE");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage("com.pos.ecr.service");
        intent.putExtra("version", getLibVersionCode());
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
        // When no matching service resolves, the error is reported and nothing is started or
        // bound.
        if (list == null || list.size() <= 0) {
            callError(ECRErrorCode.ERROR_NO_ECR_SERVICES);
            return;
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.pos.ecr.service", 0);
            // An installed version code of 199 or lower stops here, before any start or bind.
            if (packageInfo.versionCode < 200) {
                callError(ECRErrorCode.ERROR_LOW_ECR_SERVICES_VERSION);
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            callError(ECRErrorCode.ERROR_NO_ECR_SERVICES);
            return;
        }

        try {
            // From Android 8.0 on, this start must use startForegroundService. A failed start is
            // only logged, and binding is still attempted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.context.startForegroundService(intent);
            } else {
                this.context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "The bind ECRService failed: service not found");
        }
        try {
            // BIND_NOT_FOREGROUND keeps the binding from raising the service's priority. The
            // result is stored so unbindService knows whether there is anything to unbind.
            bind = this.context.bindService(intent, serviceConnection, Context.BIND_NOT_FOREGROUND);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "The bind ECRService failed: bind service failure");
        }
    }

    /**
     * Unbind service
     */
    public void unbindService() {
        if (this.bind) {
            this.context.unbindService(serviceConnection);
            this.bind = false;
        }
    }

    public void callError(ECRErrorCode errorCode) {
        // Posted to the main looper, so onError arrives on the main thread. proxy is read when the
        // task runs, not when the error happened.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (proxy != null) {
                proxy.onError(errorCode.getCode(), errorCode.getMessage());
            }
        });
    }
}
