package com.sunmi.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milelio.core.assets.MaxAssetsManager;
import com.sunmi.max.app.MaxTestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import localserver.NetworkPrinter;

/** A page's script drives the device manager (started by the launcher page) through MaxAPI.bIot. */
@RunWith(RobolectricTestRunner.class)
public class BIoTPageAppTest {

    static JSONObject call(MaxTestApp app, String method, String params) throws Exception {
        app.eval("globalThis.rsp = null; MaxAPI.bIot." + method + "(" + params + ", r => globalThis.rsp = r)");
        return new JSONObject((String) app.evalUntil("globalThis.rsp", 20000));
    }

    @Test
    public void pageAddsPrintsSetsQueriesAndRemovesANetworkPrinterAndGetsItsStateEventsAndTheScalesWeights() throws Exception {
        // the launcher page asks for its devices from onReady: the page's modules are created before its script runs
        MaxTestApp.boot();
        MaxAssetsManager.preload("dist/pages/index.mjs", ("//@qjs module dist/pages/index.mjs\n"
                + "Platform.renderPlugin.create({id: 'root', type: 'column', name: 'root', condition: true, props: {}, style: {},"
                + " eventMap: {}, onReady: () => globalThis.ready = MaxAPI.bIot.queryDevice({}, r => globalThis.readyRsp = r)});")
                .getBytes(StandardCharsets.UTF_8));
        MaxTestApp app = MaxTestApp.start(null);
        app.waitPage();
        assertEquals(200, new JSONObject((String) app.evalUntil("globalThis.readyRsp", 20000)).getInt("code"));
        try (NetworkPrinter printer = new NetworkPrinter()) {
            app.eval("globalThis.events = []; globalThis.eventId = MaxAPI.bIot.registerEvent({type: 'print'}, e => events.push(e))");
            JSONObject add = call(app, "addDevice", "{type: 'print', data: {connMethod: 'lan', ip: '127.0.0.1', port: '"
                    + printer.getPort() + "', deviceBrand: 'standard', deviceAbility: 'receipt'}}");
            assertEquals(200, add.getInt("code"));
            String sn = "'" + add.getString("sn") + "'";
            JSONArray devices = call(app, "queryDevice", "{}").getJSONObject("body").getJSONArray("data");
            assertTrue(devices.toString().contains(add.getString("sn")) && devices.length() == 2); // and the built-in printer

            assertEquals(200, call(app, "setProperty", "{sn: " + sn + ", data: [{type: 'setPrintMode', params: {printMode: 'cmd'}}]}").getInt("code"));
            assertEquals("cmd", call(app, "getProperty", "{sn: " + sn + ", data: [{type: 'getPrintMode'}]}")
                    .getJSONObject("body").getJSONArray("data").getJSONObject(0).getString("printerMode"));
            JSONObject print = call(app, "exeCommands", "{sn: " + sn + ", data: [{type: 'text', params: {value: 'Hello'}},"
                    + " {type: 'cutPaper', params: {mode: 1}}]}");
            assertEquals(2, print.getJSONObject("body").getInt("successTotal"));
            MaxTestApp.pump(() -> new String(printer.received(), StandardCharsets.ISO_8859_1).endsWith("\u001dV\u0000"), 5000);
            assertTrue(new String(printer.received(), StandardCharsets.ISO_8859_1).contains("Hello\n"));
            // its real-time status, as the printer answers DLE EOT 1
            assertEquals("printer_0001", call(app, "getProperty", "{sn: " + sn + ", data: [{type: 'getPrinterStatus'}]}")
                    .getJSONObject("body").getJSONArray("data").getJSONObject(0).getString("stateCode"));
            printer.paperOut = true;
            assertEquals("printer_0003", call(app, "getProperty", "{sn: " + sn + ", data: [{type: 'getPrinterStatus'}]}")
                    .getJSONObject("body").getJSONArray("data").getJSONObject(0).getString("stateCode"));

            JSONObject event = new JSONObject((String) app.evalUntil("events[0]", 5000));
            assertEquals("deviceState", event.getJSONObject("body").getString("eventType"));
            assertEquals(200, call(app, "unregisterEvent", "{type: 'print', eventId: eventId}").getInt("code"));
            assertEquals(200, call(app, "removeDevice", "{sn: " + sn + "}").getInt("code"));
            assertEquals(508, call(app, "queryDevice", "{sn: " + sn + "}").getInt("code"));
        }

        // the device's scale service app, bound at the start: a scale that the page adds sends its weights
        app.eval("globalThis.weights = []; MaxAPI.bIot.registerEvent({type: 'scale'}, e => weights.push(e.body.data.net))");
        assertEquals(200, call(app, "addDevice", "{type: 'scale', data: {connMethod: 'integrated', deviceBrand: 'sunmi', deviceAbility: 'scale'}}").getInt("code"));
        MaxTestApp.scale().put(1500);
        assertEquals(true, app.evalUntil("weights.includes(1500) || null", 10000));
    }
}
