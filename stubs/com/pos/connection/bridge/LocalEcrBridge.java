/*
 * Stand-in for the ECR bridge app (com.pos.ecr.service), the service that the device's ECR link goes
 * through: it accepts every link, acks every send and disconnect and answers with the reply frames set on it.
 */
package com.pos.connection.bridge;

import android.os.IBinder;
import android.os.RemoteException;

import com.pos.connection.bridge.binder.ECRErrorCode;
import com.pos.hardware.connection.library.PackageCmd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocalEcrBridge extends EcrEngine.Stub {
    public final List<String> commands = new ArrayList<>();
    public String reply;
    private EcrSyncCallback callback;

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
            } else if ("disconnect".equals(action)) {
                answer(new JSONObject().put("action", "connect").put("type", "disconnect")
                        .put("code", String.valueOf(ECRErrorCode.ERROR_DISCONNECT.code))
                        .put("message", ECRErrorCode.ERROR_DISCONNECT.message).toString());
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
