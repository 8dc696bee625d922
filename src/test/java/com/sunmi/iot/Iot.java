/*
 * Wraps the device manager's callback API for tests. Each helper builds the request object, calls
 * IoTDms, waits for the callback and turns the answer into a JSONObject through ModelTool. dms()
 * runs init before every request, so the first helper call in a test starts the manager. await
 * keeps the main looper and the real clock moving while the device threads work.
 */
package com.sunmi.iot;

import android.app.Application;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.req.ReqAdd;
import com.sunmi.iot.core.data.req.ReqQuery;
import com.sunmi.iot.core.data.req.ReqUpdate;
import com.sunmi.iot.core.data.rsp.RspQuery;
import com.sunmi.iot.core.data.rsp.RspAdd;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.ModelTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/** Calls the device manager the way BIoTModule does and answers the JSON the page would get. */
final class Iot {
    /**
     * init is called on every request with the same arguments.
     */
    static IoTDms dms() {
        Application app = RuntimeEnvironment.getApplication();
        IoTDms.get().init(app, "HUB-1", true, null);
        return IoTDms.get();
    }

    /**
     * The Integer the request returns is ignored; only the callback completing the future gives
     * the answer.
     */
    static <T> JSONObject call(Function<Consumer<T>, Integer> request) throws Exception {
        CompletableFuture<T> rsp = new CompletableFuture<>();
        request.apply(rsp::complete);
        return new JSONObject(ModelTool.toJson(await(rsp)));
    }

    /** Waits for the device threads, keeping the main looper and the clock going as on a device. */
    static <T> T await(CompletableFuture<T> result) throws Exception {
        // The loop allows 600 rounds of 50 ms, about 30 s; if the future is still not done, get
        // with a zero timeout throws TimeoutException.
        for (int i = 0; i < 600 && !result.isDone(); i++) {
            pass(50);
        }
        return result.get(0, TimeUnit.SECONDS);
    }

    static void pass(long ms) throws InterruptedException {
        // This advances the looper's clock by ms and runs what falls due, then really sleeps so
        // background threads get the same time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        Thread.sleep(ms);
    }

    static JSONObject add(String type, String data) throws Exception {
        ReqAdd req = new ReqAdd(type, new JSONObject(data));
        return Iot.<RspAdd>call(c -> dms().addDevice(req, c));
    }

    static JSONObject query(String sn, String type) throws Exception {
        ReqQuery req = new ReqQuery(sn, type);
        return Iot.<RspQuery>call(c -> dms().queryDevice(req, c));
    }

    static JSONObject remove(String sn) throws Exception {
        BReq req = new BReq(sn, "");
        return Iot.<BRsp>call(c -> dms().removeDevice(req, c));
    }

    static JSONObject update(String sn, String data) throws Exception {
        ReqUpdate req = new ReqUpdate(sn, new JSONObject(data));
        // Update answers with the same RspAdd type as add.
        return Iot.<RspAdd>call(c -> dms().updateDevice(req, c));
    }

    static BReq req(String sn, String type, String items) throws Exception {
        return new BReq(sn, type, new JSONArray(items));
    }

    static JSONObject exe(String sn, String items) throws Exception {
        // Here the device is addressed by sn, with an empty type.
        BReq req = req(sn, "", items);
        return Iot.<BRsp>call(c -> dms().exeCommands(req, c));
    }

    static JSONObject property(boolean set, String sn, String items) throws Exception {
        BReq req = req(sn, "", items);
        // set chooses between setProperty and getProperty for the same request.
        return Iot.<BRsp>call(c -> set ? dms().setProperty(req, c) : dms().getProperty(req, c));
    }

    static String sn(JSONObject addRsp) {
        // optString gives an empty string when the add failed and carries no sn.
        return addRsp.optString("sn");
    }
}
