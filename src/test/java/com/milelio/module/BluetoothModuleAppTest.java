/*
 * Drives bluetooth discovery through a page script against Robolectric's shadow adapter. The
 * bonded printer is reported first, a device announced by an ACTION_FOUND broadcast is added to
 * the list, and after cancelDiscovery a further broadcast reaches no callback. Scan, connect and
 * fine location permissions are granted before the page starts.
 */
package com.milelio.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothModuleAppTest {

    @Test
    public void discoveryReportsBondedAndFoundDevicesUntilCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        PageScript page = new PageScript("pages/index");

        page.eval("globalThis.h = MaxAPI.bluetooth.startDiscovery(r => globalThis.found = r)");
        String bonded = page.await("globalThis.found", 5000);
        // Only the text before the first "type" field is compared, so the type value and
        // everything after it go unchecked.
        assertEquals("{\"success\":true,\"data\":[{\"name\":\"Printer\",\"address\":\"00:11:22:33:44:55\"", bonded.substring(0, bonded.indexOf(",\"type\"")));

        BluetoothDevice scale = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scale));
        page.eval("1");
        // 2 counts the bonded printer and the scale, so a found device is added to the earlier
        // list instead of replacing it.
        assertEquals("2", page.eval("globalThis.found.data.length"));

        page.eval("MaxAPI.bluetooth.cancelDiscovery(globalThis.h); globalThis.found = undefined");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
                ShadowBluetoothDevice.newInstance("CC:CC:CC:CC:CC:CC")));
        // found was cleared to undefined before the broadcast and is still unset, read back as
        // null, so the cancelled handle no longer calls back.
        assertEquals("null", page.eval("globalThis.found"));
    }
}
