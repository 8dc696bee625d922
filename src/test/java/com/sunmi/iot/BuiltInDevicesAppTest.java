/*
 * Drives the device manager through Iot on a D3 MINI with the device apps installed. It checks the
 * built-in printer, customer display, cash drawer, scale and scanner. Commands go in as BReq items
 * and answers come back as JSON, while output() reads back what the printer SDK recorded. Scale
 * and scanner answers arrive as events collected in a thread-safe list that awaitEvent polls. The
 * order matters: the model is set before the first query, and each device is added before it is
 * used.
 */
package com.sunmi.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sunmi.electronicscaleservice.LocalScale;
import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.max.app.MaxTestApp;
import com.sunmi.printerx.PrinterSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuiltInDevicesAppTest {

    /**
     * With an empty sn the request names only the device type.
     */
    static JSONObject exe(String type, String items) throws Exception {
        BReq req = Iot.req("", type, items);
        return Iot.<BRsp>call(c -> Iot.dms().exeCommands(req, c));
    }

    /**
     * The list is returned right after getPrinter, so it only holds lines if onDefPrinter is
     * called before getPrinter returns; otherwise it comes back empty.
     */
    static List<String> output() {
        List<String> out = new ArrayList<>();
        PrinterSdk.getInstance().getPrinter(null, new PrinterSdk.PrinterListen() {
            @Override
            public void onDefPrinter(PrinterSdk.Printer printer) {
                out.addAll(printer.output);
            }

            @Override
            public void onPrinters(List<PrinterSdk.Printer> printers) {
            }
        });
        return out;
    }

    /**
     * Polls up to 100 times at 50 ms each, about 5 s, matching on the event's JSON text. The
     * caller's list must allow iteration while listener threads add to it.
     */
    static JSONObject awaitEvent(List<JSONObject> events, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (JSONObject e : events) {
                if (e.toString().contains(text)) {
                    return e;
                }
            }
            Iot.pass(50);
        }
        // The message lists every event seen, so a failure shows what did arrive.
        throw new AssertionError("no event with " + text + " in " + events);
    }

    @Test
    public void builtInPrinterDisplayDrawerScaleAndScanner() throws Exception {
        // This is set before the device apps and the first query, so the display is found at
        // start.
        ShadowBuild.setModel("D3 MINI"); // a model with a customer display
        Application app = RuntimeEnvironment.getApplication();
        MaxTestApp.installDeviceApps(app);
        LocalScale scale = MaxTestApp.scale();

        // Empty sn and empty type query every device.
        JSONArray found = Iot.query("", "").getJSONObject("body").getJSONArray("data");
        assertEquals(2, found.length()); // the printer and the display, listed at start
        BReq mode = Iot.req("", "print", "[{type:'setPrintMode', params:{printMode:'cmd'}}]");
        assertEquals(200, Iot.<BRsp>call(c -> Iot.dms().setProperty(mode, c)).getInt("code"));
        assertEquals(200, exe("print", "[{type:'text', params:{value:'Hello'}}, {type:'barcode', params:{value:'12345678', format:'CODE128'}},"
                + "{type:'qrcode', params:{value:'QR1'}}, {type:'cutPaper'}]").getInt("code"));
        assertTrue(output().containsAll(List.of("text Hello", "barcode CODE128 12345678", "qrcode QR1", "cut")));

        assertEquals(200, exe("lcd", "[{type:'wake'}, {type:'showDigital', params:{digit:'12.50'}}]").getInt("code"));
        assertTrue(output().containsAll(List.of("lcd WAKE", "lcd digital 12.50")));

        assertEquals(200, Iot.add("cashbox", "{connMethod:'integrated', deviceBrand:'sunmi', deviceAbility:'cashbox'}").getInt("code"));
        // The answers come per item in order, so index 1 is the isOpen answer given after open.
        JSONArray drawer = exe("cashbox", "[{type:'open'}, {type:'isOpen'}]").getJSONObject("body").getJSONArray("data");
        assertTrue(drawer.getJSONObject(1).getBoolean("result"));
        assertTrue(output().contains("cashDrawer open"));

        // the built-in scale: its weights stream as events, tare answers per item
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        // The listener is registered before the scale is added, so no weight sent after the add is
        // missed.
        Iot.dms().registerEvent(new BReq("", "scale"), rsp -> events.add(UsbBluetoothAppTest.json(rsp)));
        assertEquals(200, Iot.add("scale", "{connMethod:'integrated', deviceBrand:'sunmi', deviceAbility:'scale'}").getInt("code"));
        scale.put(1500);
        awaitEvent(events, "\"net\":1500");
        // After tare, the weight of 1500 becomes the tare, which a later event reports.
        JSONArray tare = exe("scale", "[{type:'tare'}, {type:'getMaxCapacity'}]").getJSONObject("body").getJSONArray("data");
        assertEquals(200, tare.getJSONObject(0).getInt("code"));
        assertEquals("15/30kg", tare.getJSONObject(1).getString("maxCapacity"));
        assertEquals(1500, awaitEvent(events, "\"tare\":1500").getJSONObject("body").getJSONObject("data").getInt("tare"));

        // the scanner service app's broadcast
        events.clear();
        // The scale listener is still registered and can keep adding to the same list, so
        // awaitEvent matches on the scanResult text rather than taking the first event.
        Iot.dms().registerEvent(new BReq("", "scan"), rsp -> events.add(UsbBluetoothAppTest.json(rsp)));
        assertEquals(200, Iot.add("scan", "{connMethod:'integrated', deviceBrand:'sunmi', deviceAbility:'scan'}").getInt("code"));
        // The trailing newline in the broadcast data is absent from the expected result.
        app.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "6901234567892\n"));
        assertEquals("6901234567892", awaitEvent(events, "scanResult").getJSONObject("body").getJSONObject("data").getString("result"));
    }
}
