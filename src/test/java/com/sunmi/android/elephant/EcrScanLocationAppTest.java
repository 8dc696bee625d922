/*
 * Runs one page against fakes for the ECR serial link, the scanner and location, checking what
 * reaches the page's callbacks. Permissions are granted and a bonded Bluetooth device named "till"
 * is set up before launch, and MaxTestApp.ecrBridge gives a LocalEcrBridge that records each
 * command it gets in commands and can be fed received bytes or given a reply. The scanner part
 * first answers the scanner app's intent, then feeds a synthetic preview frame from qrFrame to the
 * camera of the ScanSurfaceView the page adds. Location is tried with a recent GPS fix, then with
 * every provider off, where it falls back to an IP table file named by a system property.
 */
package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pos.connection.bridge.LocalEcrBridge;
import com.sunmi.android.elephant.ecr.AssemblyPack;
import com.sunmi.android.elephant.scan.ScanSurfaceView;
import com.sunmi.max.app.MaxTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/** The ECR link (both parts), the scanner (app and background camera) and the location from a page's script. */
@RunWith(RobolectricTestRunner.class)
public class EcrScanLocationAppTest {

    @Test
    public void ecrLinkScanAndLocationAnswerThePage() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Grants before launch what the ECR, scanning, vibration and location calls below use.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocalEcrBridge bridge = MaxTestApp.ecrBridge();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(device).setName("till");
        // The bonded set is what getBlueToothAddress reports, as a list of name-to-address objects
        // (see the expected JSON below).
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        MaxTestApp app = MaxTestApp.launch();

        // ECR link: connect, receive text merged, send, the Bluetooth list, unregister and disconnect
        app.eval("globalThis.ecr = []; MaxAPI.ecr.connect({mode: 'RS232', rate: 9600, bits: 8, callback: s => ecr.push(s)});"
                + "globalThis.code = MaxAPI.ecr.register({callback: m => ecr.push('got ' + m)})");
        // The connect callback answers "connect"; register returns a code, kept in globalThis.code
        // for the later unregister.
        assertEquals("connect", app.evalUntil("ecr[0]", 10000));
        bridge.receive("HEL".getBytes());
        bridge.receive("LO".getBytes());
        // fragments are merged for 200 ms of wall time (the looper's clock runs apart from it here)
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep outlasts the merge window by 100 ms, so the two fragments reach the registered
        // callback together as HELLO.
        Thread.sleep(300);
        assertEquals("got HELLO", app.evalUntil("ecr[1]", 10000));
        app.eval("MaxAPI.ecr.send({msg: 'PAY', callback: r => ecr.push(r)}); MaxAPI.ecr.getBlueToothAddress(l => ecr.push(JSON.stringify(l)))");
        // one text for the merged fragments, with no empty text after it
        app.evalUntil("ecr.length > 3 || null", 10000);
        assertEquals("[\"connect\",\"got HELLO\",\"success\",\"[{\\\"till\\\":\\\"AA:BB:CC:DD:EE:01\\\"}]\"]", app.eval("JSON.stringify(ecr)"));
        // Unregistering first means later received text is no longer pushed; the list is emptied
        // so disconnect's answer lands at index 0.
        app.eval("MaxAPI.ecr.unregister(code); ecr.length = 0; MaxAPI.ecr.disconnect()");
        assertEquals("disconnect", app.evalUntil("ecr[0]", 10000));
        // Commands are recorded in order: connect carrying the baud rate, then send, then
        // disconnect.
        assertTrue(bridge.commands.get(0).contains("\"baudRate\":9600"));
        // Sent text goes out as the hex of its bytes: "PAY" becomes 504159.
        assertEquals("{\"action\":\"send\",\"data\":\"504159\"}", bridge.commands.get(1));
        assertTrue(bridge.commands.get(2).contains("disconnect"));
        // and connects again with other settings
        app.eval("MaxAPI.ecr.connect({mode: 'RS232', rate: 115200, bits: 8, callback: s => ecr.push(s)})");
        assertEquals("connect", app.evalUntil("ecr[1]", 10000));
        // The reconnect is the fourth recorded command and carries the new rate, so a disconnected
        // link takes fresh settings.
        assertTrue(bridge.commands.get(3).contains("\"baudRate\":115200"));
        // ECR request/response: the framed answer comes back unframed
        bridge.reply = AssemblyPack.assemblyData("PAID");
        app.eval("ecr.length = 0; MaxAPI.ecr.sendData({data: 'PAY 100', timeout: 5000, sendSuccess: () => ecr.push('sent'),"
                + " result: r => ecr.push(r), done: () => ecr.push('done'), fail: (c, m) => ecr.push(c + ' ' + m)})");
        assertEquals("[\"sent\",\"PAID\",\"done\"]", app.evalUntil("ecr.length > 2 ? JSON.stringify(ecr) : null", 10000));

        // scanner app: its result reaches the callback
        app.eval("globalThis.scans = []; MaxAPI.device.scan({sound: false, callback: (t, v) => scans.push(t + ' ' + v)})");
        // The scan call starts the scanner app for a result; only its action is checked.
        Intent asked = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.sunmi.scanner.qrscanner", asked.getAction());
        HashMap<String, String> code = new HashMap<>();
        code.put("TYPE", "QR_CODE");
        code.put("VALUE", "A-1");
        // The scanner's answer is a list of TYPE/VALUE maps under "data"; the callback receives
        // the single entry's type and value.
        shadowOf(app.activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("data", new ArrayList<>(Collections.singletonList(code))));
        assertEquals("QR_CODE A-1", app.evalUntil("scans[0]", 5000));
        // background scan: a camera frame holding a QR code is decoded
        app.eval("MaxAPI.device.scanWithData({isOn: true, callback: l => scans.push(JSON.stringify(l)), fail: e => scans.push(e)})");
        ViewGroup decor = (ViewGroup) app.activity.getWindow().getDecorView();
        // The scan view is added as the decor view's last child, so the test waits up to 5 s for
        // it to appear there.
        MaxTestApp.pump(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof ScanSurfaceView, 5000);
        ScanSurfaceView view = (ScanSurfaceView) decor.getChildAt(decor.getChildCount() - 1);
        Surface surface = new Surface(new SurfaceTexture(0));
        // A proxy stands in for SurfaceHolder: getSurface returns a real Surface, and every other
        // method returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        view.surfaceCreated(holder);
        // The 320x240 size given here matches the frame that qrFrame builds.
        view.surfaceChanged(holder, 0, 320, 240);
        // The camera is a private field, read by reflection so a preview frame can be pushed
        // through its shadow.
        Field camera = ScanSurfaceView.class.getDeclaredField("camera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(view)).invokePreviewCallback(qrFrame("B-2"));
        assertEquals("[{\"QR_CODE\":\"B-2\"}]", app.evalUntil("scans[1]", 5000));
        assertEquals(true, app.eval("MaxAPI.device.removeScanWithData()"));

        // location: a recent fix; then, with no provider, the IP lookup (none known, then known)
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // Stamping the fix with the current elapsed-realtime clock makes it count as recent.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        String locate = "globalThis.where = null; MaxAPI.device.location(p => where = p.latitude + ',' + p.longitude, (c, m) => where = c + ' ' + m)";
        app.eval(locate);
        assertEquals("31.2,121.5", app.evalUntil("where", 10000));
        // With every provider off only the IP lookup is left, and with no table yet it fails with
        // code 9002.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        app.eval(locate);
        assertEquals("9002 location not found", app.evalUntil("where", 20000));
        File table = File.createTempFile("ipgeo", ".json");
        Files.write(table.toPath(), "{\"127.0.0.1\": {\"latitude\": 22.5, \"longitude\": 113.9}}".getBytes());
        System.setProperty("max.ipgeo.file", table.getPath());
        app.eval(locate);
        assertEquals("22.5,113.9", app.evalUntil("where", 20000));
    }

    /** The luminance plane of a 320x240 preview frame showing a QR code (NV21 size). */
    private static byte[] qrFrame(String text) throws Exception {
        // The code is encoded at 200x200 and placed at offset (60, 20), centred in the frame:
        // 60+200+60 = 320 and 20+200+20 = 240.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 holds the 320*240 luminance bytes followed by half as many chroma bytes, 115 200 in
        // all; the chroma part stays zero.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                boolean dark = x >= 60 && x < 260 && y >= 20 && y < 220 && matrix.get(x - 60, y - 20);
                // Dark modules are 0 and everything else 255, including the border around the
                // code, which gives a light quiet zone.
                frame[y * 320 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
