package com.sunmi.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.tools.ModelTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {UsbBluetoothAppTest.ShadowUsbLink.class, UsbBluetoothAppTest.ShadowRfcomm.class})
public class UsbBluetoothAppTest {

    /** A USB link whose OUT endpoints keep what the host sends and whose IN endpoints give what a test queued. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowUsbLink {
        static final Map<Integer, ByteArrayOutputStream> out = new ConcurrentHashMap<>();
        static final Map<Integer, ConcurrentLinkedQueue<byte[]>> in = new ConcurrentHashMap<>();

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return true;
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface intf) {
            return true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                ByteArrayOutputStream sent = out.computeIfAbsent(endpoint.getAddress(), a -> new ByteArrayOutputStream());
                synchronized (sent) {
                    sent.write(buffer, offset, length);
                }
                return length;
            }
            byte[] next = in.computeIfAbsent(endpoint.getAddress(), a -> new ConcurrentLinkedQueue<>()).poll();
            if (next == null) {
                try {
                    Thread.sleep(Math.min(timeout, 20));
                } catch (InterruptedException ignored) {
                }
                return -1;
            }
            System.arraycopy(next, 0, buffer, offset, next.length);
            return next.length;
        }

        @Implementation
        protected void close() {
        }
    }

    /** RFCOMM sockets without pairing security, as serial printers take them. */
    @Implements(BluetoothDevice.class)
    public static class ShadowRfcomm extends ShadowBluetoothDevice {
        static final List<BluetoothSocket> sockets = new CopyOnWriteArrayList<>();

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws java.io.IOException {
            BluetoothSocket socket = createRfcommSocketToServiceRecord(uuid);
            sockets.add(socket);
            return socket;
        }
    }

    static UsbDevice usb(String name, int vid, int pid, int interfaceClass, int in, int out) {
        UsbInterface intf = new UsbInterface(0, 0, "if0", interfaceClass, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(in | UsbConstants.USB_DIR_IN, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(out, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 50);
        config.setInterfaces(new UsbInterface[]{intf});
        try {
            return ReflectionHelpers.callConstructor(UsbDevice.class, ClassParameter.from(String.class, name),
                    ClassParameter.from(int.class, vid), ClassParameter.from(int.class, pid), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "maker"),
                    ClassParameter.from(String.class, name.substring(name.lastIndexOf('/') + 1)), ClassParameter.from(String.class, "1.0"),
                    ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{config}),
                    ClassParameter.from(Class.forName("android.hardware.usb.IUsbSerialReader"),
                            ReflectionHelpers.newInstance(Class.forName("android.hardware.usb.IUsbSerialReader$Default"))),
                    ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String sent(int endpoint) throws Exception {
        Iot.pass(300);
        ByteArrayOutputStream sent = ShadowUsbLink.out.get(endpoint);
        return sent == null ? "" : sent.toString(StandardCharsets.ISO_8859_1.name());
    }

    @Test
    public void printsOverUsbAndBluetoothAndFollowsUsbAttachDetachAndScaleWeights() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice printer = usb("/dev/bus/usb/001/002", 1208, 514, UsbConstants.USB_CLASS_PRINTER, 1, 2);
        shadowOf(usbManager).addOrUpdateUsbDevice(printer, true);

        // the printer that was plugged in before the start comes up by itself
        JSONArray printers = Iot.query("", "print").getJSONObject("body").getJSONArray("data");
        JSONObject found = printers.getJSONObject(0).getString("connMethod").equals("usb") ? printers.getJSONObject(0) : printers.getJSONObject(1);
        assertEquals(1, found.getInt("online"));
        String sn = found.getString("sn");
        assertEquals(200, Iot.property(true, sn, "[{type:'setPrintMode', params:{printMode:'cmd'}}]").getInt("code"));
        assertEquals(200, Iot.exe(sn, "[{type:'text', params:{value:'Over USB'}}]").getInt("code"));
        assertTrue(sent(2).contains("Over USB\n"));
        Iot.property(false, sn, "[{type:'getPrinterStatus'}]");
        assertTrue(sent(2).endsWith("\u0010\u0004\u0001")); // the status request, DLE EOT 1

        // Bluetooth
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        JSONObject bt = Iot.add("print", "{connMethod:'bluetooth', bluetoothMac:'00:11:22:33:44:55', deviceBrand:'standard', deviceAbility:'receipt'}");
        assertEquals(200, bt.getInt("code"));
        ByteArrayOutputStream btBytes = new ByteArrayOutputStream();
        InputStream sink = shadowOf(ShadowRfcomm.sockets.get(0)).getOutputStreamSink();
        new Thread(() -> {
            try {
                for (int b; (b = sink.read()) >= 0; ) {
                    btBytes.write(b);
                }
            } catch (Exception ignored) {
            }
        }).start();
        Iot.property(true, Iot.sn(bt), "[{type:'setPrintMode', params:{printMode:'cmd'}}]");
        assertEquals(200, Iot.exe(Iot.sn(bt), "[{type:'text', params:{value:'Over Bluetooth'}}]").getInt("code"));
        Iot.pass(300);
        assertTrue(btBytes.toString("ISO-8859-1").contains("Over Bluetooth\n"));
        Iot.property(false, Iot.sn(bt), "[{type:'getPrinterStatus'}]");
        Iot.pass(300);
        assertTrue(btBytes.toString("ISO-8859-1").endsWith("\u0010\u0004\u0001"));

        // a USB-serial scale plugged in later: its weight lines come as events, and its unplugging as a state event
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        int eventId = Iot.dms().registerEvent(new BReq("", "scale"), rsp -> events.add(json(rsp)));
        UsbDevice scale = usb("/dev/bus/usb/001/003", 1659, 8963, UsbConstants.USB_CLASS_VENDOR_SPEC, 3, 4);
        shadowOf(usbManager).addOrUpdateUsbDevice(scale, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, scale));
        ShadowUsbLink.in.computeIfAbsent(0x83, a -> new ConcurrentLinkedQueue<>()).add("ST,NT,+  1.250kg\r\n".getBytes());
        for (int i = 0; i < 100 && events.stream().noneMatch(e -> e.toString().contains("scaleResult")); i++) {
            Iot.pass(50);
        }
        JSONObject weight = events.stream().filter(e -> e.toString().contains("scaleResult")).findFirst().get();
        assertEquals(1250, weight.getJSONObject("body").getJSONObject("data").getInt("net"));

        events.clear();
        shadowOf(usbManager).removeUsbDevice(scale);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, scale));
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Iot.pass(50);
        }
        assertEquals(0, events.get(0).getJSONObject("body").getJSONObject("data").getInt("online"));

        JSONObject off = Iot.call(c -> Iot.dms().unregisterEvent(eventId, new BReq("", "scale"), (rsp, ids) -> c.accept(rsp)));
        assertEquals(200, off.getInt("code"));
    }

    static JSONObject json(BRsp rsp) {
        try {
            return new JSONObject(ModelTool.toJson(rsp));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
