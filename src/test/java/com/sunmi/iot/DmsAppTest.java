/*
 * Checks the device manager's start-up and its answer codes. A device list saved in SpTool before
 * the first call is loaded and brought online next to the built-in printer. Add, update, query and
 * remove then answer 200 or a specific error code. Three local NetworkPrinter servers serve as a
 * saved, a newly added and an unreachable LAN printer. The first Iot call starts the manager, so
 * the saved list must be written before it; a broadcast finally toggles SMLog's logging.
 */
package com.sunmi.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sunmi.iot.core.factory.hardware.LocalStorageCenter;
import com.sunmi.iot.core.tools.SpTool;
import com.sunmi.iot.core.tools.log.SMLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import localserver.NetworkPrinter;

/** The device manager is a process-wide singleton: its tests are AppTests, each class in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DmsAppTest {

    /**
     * Builds the device data for a LAN device on loopback at this printer's port; org.json accepts
     * the single quotes.
     */
    static String lan(NetworkPrinter printer, String ability) {
        return "{connMethod:'lan', ip:'127.0.0.1', port:'" + printer.getPort() + "', deviceBrand:'standard', deviceAbility:'" + ability + "'}";
    }

    @Test
    public void startLoadsSavedDevicesAndAddRemoveUpdateQueryAnswerTheirCodesAndLogSwitches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (NetworkPrinter saved = new NetworkPrinter(); NetworkPrinter added = new NetworkPrinter(); NetworkPrinter gone = new NetworkPrinter()) {
            // what an earlier run saved
            SpTool.init(app);
            // This is written before any Iot call, since dms() starts the manager, which is
            // expected to load this list.
            SpTool.saveString(LocalStorageCenter.KEY_LOCAL_DEVICE_LIST, "{'x':{deviceType:'print', deviceBrand:'standard',"
                    + " deviceAbility:'receipt', connMethod:'lan', ip:'127.0.0.1', port:'" + saved.getPort() + "'}}");
            JSONArray devices = Iot.query("", "").getJSONObject("body").getJSONArray("data");
            assertEquals(2, devices.length()); // the saved printer and the built-in one, both online
            for (int i = 0; i < 2; i++) {
                assertEquals(1, devices.getJSONObject(i).getInt("online"));
            }

            // Adding the saved printer's address again answers 210 rather than 200.
            assertEquals(210, Iot.add("print", lan(saved, "receipt")).getInt("code"));
            // An unknown connMethod and a non-numeric ip both answer 400.
            assertEquals(400, Iot.add("print", "{connMethod:'fax', deviceBrand:'standard', deviceAbility:'receipt'}").getInt("code"));
            assertEquals(400, Iot.add("print", "{connMethod:'lan', ip:'printer', deviceBrand:'standard', deviceAbility:'receipt'}").getInt("code"));
            assertEquals(503, Iot.add("keyboard", lan(added, "receipt")).getInt("code"));
            // No USB device with these ids is attached, so the add answers 506.
            assertEquals(506, Iot.add("print", "{connMethod:'usb', vid:1, pid:2, deviceBrand:'standard', deviceAbility:'receipt'}").getInt("code"));
            // The port is read before closing, and the replace puts it back in case getPort
            // answers differently once closed. Nothing listens there any more, so the add answers
            // 504.
            int port = gone.getPort();
            gone.close();
            assertEquals(504, Iot.add("print", lan(gone, "receipt").replace(":'" + gone.getPort(), ":'" + port)).getInt("code"));

            JSONObject add = Iot.add("print", lan(added, "receipt"));
            assertEquals(200, add.getInt("code"));
            String sn = Iot.sn(add);
            // A successful add is persisted under the same key that start-up reads.
            assertTrue(SpTool.getString(LocalStorageCenter.KEY_LOCAL_DEVICE_LIST, "").contains(sn));

            assertEquals(200, Iot.update(sn, "{deviceAbility:'label'}").getInt("code"));
            // Repeating the same update answers 400 the second time.
            assertEquals(400, Iot.update(sn, "{deviceAbility:'label'}").getInt("code"));
            assertEquals("label", Iot.query(sn, "").getJSONObject("body").getJSONArray("data").getJSONObject(0).getString("deviceAbility"));
            assertEquals(508, Iot.query("nothing", "").getInt("code"));

            assertEquals(200, Iot.remove(sn).getInt("code"));
            // Removing an sn that is already gone answers 508, the same code as querying an
            // unknown sn.
            assertEquals(508, Iot.remove(sn).getInt("code"));
            assertFalse(SpTool.getString(LocalStorageCenter.KEY_LOCAL_DEVICE_LIST, "").contains(sn));
        }
        // the log switch
        app.sendBroadcast(new Intent("max://com.sunmi.iot.log").putExtra("enable", "false"));
        // The receiver runs on the main looper, so the looper must be idled before the switch is
        // read.
        Iot.pass(10);
        assertFalse(SMLog.isEnableLog());
        app.sendBroadcast(new Intent("max://com.sunmi.iot.log").putExtra("enable", "true"));
        Iot.pass(10);
        assertTrue(SMLog.isEnableLog());
    }
}
