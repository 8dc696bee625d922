/*
 * Acts as a client-side proxy over a remote engine binder: commands go out as JSON strings built
 * by PackageCmd, and results come back as JSON strings through one callback stub. On the way out,
 * connect uses syncCommand and passes the stub, while disconnect, send and stop use asyncCommand
 * without it. On the way in, the stub reads the action field and posts the handling to the main
 * thread, where each event goes to whichever ECRConnection, ECRRequestCallback or ECRListener is
 * stored at that moment. init must run before commands reach the engine. release drops the engine
 * and every stored callback and reports the loss to the kernel's callback.
 */
package com.pos.hardware.connection.library;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.pos.connection.bridge.ECRConnection;
import com.pos.connection.bridge.ECRListener;
import com.pos.connection.bridge.ECRRequestCallback;
import com.pos.connection.bridge.EcrEngine;
import com.pos.connection.bridge.EcrSyncCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ECRService {
    private static final String TAG = "ECRService";
    private ECRConnection connection;
    private ECRListener listener;
    private EcrEngine ecrEngine;

    private ECRRequestCallback requestCallback;
    private ECRServiceKernel.ConnectionCallback proxy;
    private Handler mHandler;
    private EcrSyncCallback ecrAsyncCallback;


    /**
     * Receives the engine's replies. The binder thread only parses the action, then hands the work
     * to the main looper so user callbacks run on the main thread. Unknown actions and unparsable
     * JSON are dropped after a stack trace.
     */
    private final EcrSyncCallback asyncCallbackStub = new EcrSyncCallback.Stub() {

        @Override
        public void onCallback(String resp) throws RemoteException {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(resp);
                String action = jsonObject.getString("action");
                switch (action) {
                    case "connect":
                        mHandler.post(() -> {
                            try {
                                onConnectProcess(jsonObject);
                            } catch (JSONException | RemoteException e) {
                                e.printStackTrace();
                            }
                        });
                        break;
                    case "send":
                        mHandler.post(() -> {
                            try {
                                onSendProcess(jsonObject);
                            } catch (JSONException | RemoteException e) {
                                e.printStackTrace();
                            }
                        });
                        break;
                    case "receiver":
                        mHandler.post(() -> {
                            try {
                                onReceiver(jsonObject);
                            } catch (JSONException | RemoteException e) {
                                e.printStackTrace();
                            }
                        });
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    public ECRService() {
        // The handler is bound to the main looper, so engine events and the service-connected
        // notice reach callers on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Order matters here: the stub is armed and the engine proxy built before setBinder. Only a
     * successful setBinder leads to the connected notice. On failure, release runs instead, and
     * the caller gets onServiceDisconnected with no onServiceConnected.
     */
    void init(IBinder iBinder) {
        ecrAsyncCallback = asyncCallbackStub;
        ecrEngine = EcrEngine.Stub.asInterface(iBinder);
        boolean setOk = setBinder();
        if (!setOk) {
            release();
            return;
        }
        callConnectServices();
    }

    void setConnection(ECRServiceKernel.ConnectionCallback proxy) {
        this.proxy = proxy;
    }

    /**
     * Maps the engine's waiting, connect and disconnect types onto ECRConnection. For disconnect,
     * the code arrives as a string and is parsed to an int, so "-1003" becomes -1003.
     */
    private void onConnectProcess(JSONObject jsonObject) throws JSONException, RemoteException {
        String type = jsonObject.getString("type");
        switch (type) {
            case "waiting":
                if (connection != null) {
                    connection.onWaitingConnect();
                }
                break;
            case "connect":
                if (connection != null) {
                    connection.onConnected();
                }
                break;
            case "disconnect":
                if (connection != null) {
                    String ret = jsonObject.getString("code");
                    String error = jsonObject.getString("message");
                    connection.onDisconnected(Integer.parseInt(ret), error);
                }
                break;
        }
    }

    /**
     * Results go to whichever request callback is stored now. Because send replaces it on each
     * call, overlapping sends all report to the newest callback.
     */
    private void onSendProcess(JSONObject jsonObject) throws RemoteException, JSONException {
        String type = jsonObject.getString("type");
        switch (type) {
            case "send_success":
                if (requestCallback != null) {
                    requestCallback.onSuccess();
                }
                break;
            case "send_fail":
                String ret = jsonObject.getString("code");
                String error = jsonObject.getString("message");
                if (requestCallback != null) {
                    requestCallback.onFailure(Integer.parseInt(ret), error);
                }
                break;
        }
    }

    /**
     * Payloads arrive as hex text and are turned back into bytes, so "0A1B" yields the two bytes
     * 0x0A and 0x1B.
     */
    private void onReceiver(JSONObject jsonObject) throws RemoteException, JSONException {
        String type = jsonObject.getString("type");
        switch (type) {
            case "receiver":
                String data = jsonObject.getString("data");
                if (listener != null) {
                    listener.onReceive(PackageCmd.hexString2Bytes(data));
                }
                break;
        }
    }

    /**
     * The connection callback is stored before the engine check. Only this command hands the reply
     * stub to the engine; the others pass none.
     */
    public void connect(Bundle bundle, ECRConnection connection) throws RemoteException {
        this.connection = connection;
        if (ecrEngine != null) {
            ecrEngine.syncCommand(PackageCmd.packConnect(bundle), ecrAsyncCallback);
        } else {
            release();
        }
    }

    /**
     * With no engine present this does nothing, whereas send and stop call release.
     */
    public void disconnect() throws RemoteException {
        if (ecrEngine != null) {
            ecrEngine.asyncCommand(PackageCmd.packDisConnect());
        }
    }

    public void register(ECRListener listener) throws RemoteException {
        this.listener = listener;
    }

    public void unregister(ECRListener listener) throws RemoteException {
        this.listener = null;
    }

    public void send(byte[] data, ECRRequestCallback callback) throws RemoteException {
        requestCallback = callback;
        if (ecrEngine != null) {
            ecrEngine.asyncCommand(PackageCmd.packSend(data));
        } else {
            release();
        }
    }

    public void stop() throws RemoteException {
        if (ecrEngine != null) {
            ecrEngine.asyncCommand(PackageCmd.packSop());
        } else {
            release();
        }
    }

    @SuppressWarnings("unused")
    @Deprecated
    public void extensionMethod(Bundle bundle) throws RemoteException {
        //No method
    }

    /**
     * The callback is copied into a local first, because proxy is nulled below before the posted
     * task runs.
     */
    void release() {
        //回调状态给用户
        final ECRServiceKernel.ConnectionCallback callback = proxy;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onServiceDisconnected();
            }
        });
        // Once ecrEngine is null, later connect, send or stop calls go to release instead of
        // reaching the engine.
        proxy = null;
        requestCallback = null;
        listener = null;
        connection = null;
        ecrAsyncCallback = null;
        ecrEngine = null;
    }

    private void callConnectServices() {
        // The notice is posted, so it runs after init returns and reads proxy at that later
        // moment.
        mHandler.post(() -> {
            if (proxy != null) {
                proxy.onServiceConnected();
            }
        });
    }

    /**
     * Hands the engine a new local Binder token. A negative return or any thrown exception,
     * including a remote failure, counts as refusal.
     */
    private boolean setBinder() {
        try {
            Binder binder = new Binder();
            int valid = ecrEngine.setBinder(binder);
            return valid >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
