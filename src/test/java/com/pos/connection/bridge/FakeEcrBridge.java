package com.pos.connection.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.hardware.connection.library.PackageCmd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The ECR bridge app for tests: accepts every link, acks every send and answers with {@link #reply} frames. */
public class FakeEcrBridge extends EcrEngine.Stub {
    public final List<String> commands = new ArrayList<>();
    public String reply;
    private EcrSyncCallback callback;

    public static FakeEcrBridge install(Application app) throws Exception {
        Intent intent = new Intent("com.pos.ecr.service.ACTION_ECR_BRIDGE").setPackage("com.pos.ecr.service");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.pos.ecr.service";
        pkg.versionCode = 205;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName service = new ComponentName("com.pos.ecr.service", "EcrBridgeService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(intent.getAction()));
        FakeEcrBridge bridge = new FakeEcrBridge();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, service, bridge);
        return bridge;
    }

    @Override
    public int setBinder(IBinder binder) {
        return 0;
    }

    @Override
    public void syncCommand(String command, EcrSyncCallback callback) throws RemoteException {
        this.callback = callback;
        asyncCommand(command);
    }

    @Override
    public void asyncCommand(String command) throws RemoteException {
        commands.add(command);
        try {
            String action = new JSONObject(command).getString("action");
            if ("connect".equals(action)) {
                answer("{\"action\":\"connect\",\"type\":\"connect\"}");
            } else if ("send".equals(action)) {
                answer("{\"action\":\"send\",\"type\":\"send_success\"}");
                if (reply != null) {
                    answer("{\"action\":\"receiver\",\"type\":\"receiver\",\"data\":\"" + reply + "\"}");
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Bytes arriving on the link, as the bridge reports them. */
    public void receive(byte[] bytes) throws RemoteException {
        answer("{\"action\":\"receiver\",\"type\":\"receiver\",\"data\":\"" + PackageCmd.bytes2HexString(bytes) + "\"}");
    }

    private void answer(String json) throws RemoteException {
        callback.onCallback(json);
    }
}
