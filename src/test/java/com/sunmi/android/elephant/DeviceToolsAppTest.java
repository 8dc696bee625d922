/*
 * Launches the test app and drives its script bridge, checking each device feature against values
 * computed in Java or read back from Robolectric shadows. Permission prompts are answered by hand
 * through the shadow activity, and generated QR images are decoded back to text with ZXing. Hashes
 * are checked against a fixed hex string and an HMAC-SHA256 built locally. The serial is read once
 * from ANDROID_ID and once from an overridden system property. Restart and exit are caught by a
 * temporary security manager that counts and blocks each System.exit; it is removed in finally.
 */
package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Base64;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sunmi.max.app.MaxTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Pages ask for permissions, draw QR codes, hash and encrypt, call a static method, read the serial, restart and exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceToolsAppTest {

    @Test
    public void pagesUsePermissionsQrCodesCryptoSerialAndExit() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set here so the first serial lookup below has a value to return when no
        // serial property exists.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MaxTestApp app = MaxTestApp.launch();

        // permission: a group not granted is asked for through the system dialog
        assertEquals(false, app.eval("MaxAPI.permission.isGranted('location')"));
        // The second request is made from inside the first one's callback, so it is issued while
        // the first is still being answered.
        app.eval("MaxAPI.permission.request({permissions: ['location'], callback: r => { globalThis.perm = r;"
                + " MaxAPI.permission.request({permissions: ['android.permission.CAMERA'], callback: r2 => globalThis.perm2 = r2}); }})");
        ShadowActivity activity = shadowOf(app.activity);
        // Waits up to 10 s for the page's request to reach the system dialog.
        MaxTestApp.pump(() -> activity.getLastRequestedPermission() != null, 10000);
        ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
        // Permissions are granted on the shadow application before the result is delivered, so the
        // later isGranted calls see them.
        shadowOf(context).grantPermissions(asked.requestedPermissions);
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("{\"isAllGranted\":true}", app.evalUntil("globalThis.perm", 10000));
        // the request chained from its callback: the system answers it with no entries (interrupted: this
        // answer left the first request current), which is no grant
        assertEquals("{\"isAllGranted\":false}", app.evalUntil("globalThis.perm2", 10000));
        // Group names match regardless of case ('Location'). The mixed check is false because
        // CAMERA was never granted.
        assertEquals("[true,false]", app.eval("JSON.stringify([MaxAPI.permission.isGranted(['Location']),"
                + " MaxAPI.permission.isGranted(['location', 'android.permission.CAMERA'])])"));

        // QR codes: plain, and with size, error level and colours
        assertEquals("hello", decode(app.eval("MaxAPI.base.generateQRCodeBase64('hello')")));
        // Width 240 and a white corner pixel are checked below. The corner pixel lies in the quiet
        // zone, which takes the background colour.
        app.eval("MaxAPI.base.generateQRCode({msg: 'sized', codeSize: 240, error: 3, codeColor: 'black',"
                + " backgroundColor: 'white', callback: v => globalThis.qr = v})");
        Bitmap qr = bitmap(app.evalUntil("globalThis.qr", 10000));
        assertEquals(240, qr.getWidth());
        assertEquals(Color.WHITE, qr.getPixel(0, 0));
        assertEquals("sized", decode(app.eval("globalThis.qr")));

        // reflect part: hashes, DES both ways, a static call by reflection
        Mac mac = Mac.getInstance("HmacSHA256");
        // Builds the expected d.sha256('abc', 'key') locally as uppercase hex, two digits per
        // byte.
        mac.init(new SecretKeySpec("key".getBytes(), "HmacSHA256"));
        StringBuilder hmac = new StringBuilder();
        for (byte b : mac.doFinal("abc".getBytes())) {
            hmac.append(String.format("%02X", b));
        }
        // Array order is md5, HMAC, a DES round trip, a DES-with-IV round trip,
        // TextUtils.isEmpty('') through reflection (true), the package name, then the IPv4
        // address.
        assertEquals("[\"900150983CD24FB0D6963F7D28E17F72\",\"" + hmac + "\",\"secret\",\"secret\",true,\"" + context.getPackageName() + "\",\"" + NetworkUtils.getIPAddress(true) + "\"]",
                app.eval("const d = MaxAPI.device; JSON.stringify([d.md5('abc'), d.sha256('abc', 'key'),"
                        + " d.decryptDES(d.des('secret', '12345678'), '12345678'),"
                        + " d.decryptDESIV(d.desIV('secret', '12345678', 'abcdefgh'), '12345678', 'abcdefgh'),"
                        + " d.reflect('android.text.TextUtils', 'isEmpty', ['']),"
                        + " d.reflect('com.blankj.utilcode.util.AppUtils', 'getAppPackageName', []), d.ip()])"));

        // serial number: ANDROID_ID when the device has none, else the device's
        app.eval("MaxAPI.sunmi.getSerialNumber({result: r => globalThis.sn = r})");
        assertEquals("{\"sunmi-sn\":\"a1b2c3\",\"success\":true}", app.evalUntil("globalThis.sn", 5000));
        // With the property set, the device serial replaces ANDROID_ID. The next check uses plain
        // eval, so the answer must already be set when eval returns.
        ShadowSystemProperties.override("ro.sunmi.serial", "SN0042");
        app.eval("MaxAPI.sunmi.getSerialNumber({result: r => globalThis.sn = r})");
        assertEquals("{\"sunmi-sn\":\"SN0042\",\"success\":true}", app.eval("globalThis.sn"));

        // restart relaunches the launcher, exit finishes the activities; both end the process
        int[] exits = {0};
        // checkPermission allows everything else. checkExit counts the call and throws, so
        // System.exit cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                throw new SecurityException("exit");
            }
        });
        try {
            app.eval("MaxAPI.device.restart('again')");
            assertEquals("again", ShadowToast.getTextOfLatestToast());
            pumpUntilExit(exits, 1);
            // Restart must start this activity's own component again.
            assertEquals(app.activity.getComponentName(), shadowOf(context).getNextStartedActivity().getComponent());
            app.eval("MaxAPI.device.exit('bye')");
            assertEquals("bye", ShadowToast.getTextOfLatestToast());
            pumpUntilExit(exits, 2);
            assertTrue(app.activity.isFinishing());
        } finally {
            // Removed in finally so later code in the JVM can exit normally.
            System.setSecurityManager(null);
        }
    }

    /**
     * Pumps up to 3 s until the given number of exits is reached. The SecurityException thrown by
     * checkExit may surface through pump; it is caught, and the count must then be exact, for
     * example 1 after restart and 2 after exit.
     */
    private static void pumpUntilExit(int[] exits, int count) {
        try {
            MaxTestApp.pump(() -> exits[0] >= count, 3000);
        } catch (SecurityException expected) {
            assertEquals(count, exits[0]);
        }
    }

    private static Bitmap bitmap(Object dataUrl) {
        // Strips the PNG data-URL prefix before Base64 decoding. A string shorter than the prefix
        // makes substring throw.
        byte[] bytes = Base64.decode(((String) dataUrl).substring("data:image/png;base64,".length()), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String decode(Object dataUrl) throws Exception {
        Bitmap bitmap = bitmap(dataUrl);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // ARGB pixels become luminance, then HybridBinarizer turns them into black and white for
        // the reader. If no QR code is found, decode throws instead of returning.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
