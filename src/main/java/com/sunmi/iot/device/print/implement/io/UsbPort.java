/*
 * Drives a USB printer through Android's USB host API: openPort gets permission, opens the device,
 * claims its printer-class interface, finds the bulk IN and OUT endpoints, then starts the
 * IoReader loop. Writes are split into bulk transfers of at most 256 bytes, with retries, and the
 * port reopens itself after repeated failures. Query methods clear the shared
 * byteArrayOutputStream under lock and send a request. They then either wait on lock for IoReader
 * to fill the stream or, when there is no reader, read the IN endpoint themselves until a
 * deadline. mUsbReceiver resumes opening once permission is granted and reports offline on detach;
 * closePort(false) runs before each open, and closePort(true) tears everything down.
 */
package com.sunmi.iot.device.print.implement.io;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.HexTool;
import com.sunmi.iot.core.tools.SDKUtils;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.command.Command;
import com.sunmi.iot.device.print.implement.data.bean.PrinterDevice;
import com.sunmi.iot.device.print.implement.data.bean.PrinterState;
import com.sunmi.iot.device.print.implement.data.bean.PrinterStateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Connect USB Port
 *
 */
public class UsbPort extends AbstractPort {
    private static final String TAG = "UsbPort";
    /**
     * Action string for the permission PendingIntent; the receiver filters on the same string, so
     * the permission result comes back to mUsbReceiver.
     */
    public static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";

    private UsbDevice mUsbDevice;
    /**
     * Null means not opened; both write methods throw IOException("no connect") while it is null.
     */
    private UsbDeviceConnection mmConnection = null;
    /**
     * Printer-class interface found by requestUsbPermission; closePort releases it.
     */
    private UsbInterface mmIntf;
    /**
     * Bulk IN endpoint; IoReader, readData and the polling query paths read from it.
     */
    private UsbEndpoint mmEndIn;
    private UsbEndpoint mmEndOut;
    private UsbManager usbManager;
    private Context mContext;

    /**
     * Checked by the write loops before every chunk and retry, so clearing it (detach, read error,
     * close, write failure) stops a write in progress.
     */
    private boolean isConn = false;
    private PrinterStateListener callbackListener;
    private Command command = null;
    /**
     * Kept so the permission receiver and the write-failure path can call openPort again with the
     * same device settings.
     */
    private PrinterDevice mPrinterDevices = null;
    /**
     * Guards byteArrayOutputStream and is also the monitor that the query methods wait on and
     * IoReader notifies.
     */
    private final Object lock = new Object();
    /**
     * Collects every byte IoReader receives; the query methods reset it before sending so that
     * only the reply is seen.
     */
    private final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    /**
     * Read buffer reused by IoReader; each read is copied out before it is stored.
     */
    private final byte[] buffer = new byte[128];


    /**
     * Connect USB receiver Broadcast receiver for USB permission verification
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Both the permission result and the detach broadcast carry the device extra; without
            // it the intent cannot be matched to mUsbDevice.
            if (action == null || usbDevice == null) {
                return;
            }
            SMLog.i("Usb onReceive UsbPort " + action);
            switch (action) {
                case ACTION_USB_PERMISSION:
                    // Only the device this port is opening is handled; permission results for
                    // other devices are ignored.
                    if (usbDevice.equals(mUsbDevice)) {
                        synchronized (lock) {
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                Log.e("", "UsbPort has permission ");
                                SMLog.i("Usb onReceive UsbPort " + action);
                                // Passing null keeps the fields stored by the first openPort call,
                                // so this repeats the open now that hasPermission is true.
                                openPort(mPrinterDevices, null);
                            } else {
                                Log.e("", "permission denied for accessory ");
                                setFailureListen();
                            }
                        }
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    if (usbDevice.equals(mUsbDevice)) {
                        setFailureListen();
                        // Clearing isConn makes any running write loop stop at its next check.
                        isConn = false;
                    }
                    break;
            }
        }
    };

    /**
     * Register USB broadcast receivers
     *
     * @param context Context
     */
    private void registerReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // Failures are only logged and openPort carries on; without the receiver a permission
            // grant cannot resume the open.
            context.registerReceiver(mUsbReceiver, filter);
        } catch (Exception e) {
            SMLog.i(e.getMessage());
        }
    }

    /**
     * Get the USB device and connect the USB device
     *
     * @param printerDevice {@link PrinterDevice}
     */
    @Override
    public void openPort(final PrinterDevice printerDevice, final Consumer<Boolean> confusion) {
        // Stops the reader and releases any previous interface and connection, but keeps the
        // device, receiver and reader object for reuse.
        closePort(false);
        // The rest runs in the runnable passed to postIoRunnable; confusion receives true only
        // when both endpoints were found.
        postIoRunnable(() -> {
            // With a null device the fields from an earlier call are kept; this is how the
            // permission receiver and the write-failure path reopen.
            if (printerDevice != null) {
                mPrinterDevices = printerDevice;
                mContext = mPrinterDevices.getContext();
                mUsbDevice = mPrinterDevices.getUsbDevice();
                callbackListener = mPrinterDevices.getCallbackListener();
                command = printerDevice.getCommand();
                registerReceiver(mContext);
            }
            // The manager is fetched once and kept until closePort(true) clears it.
            if (usbManager == null) {
                usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            }
            if (usbManager == null || mUsbDevice == null) {
                Log.e("", "USB devices is null");
                setFailureListen();
                if (confusion != null) confusion.accept(false);
                return;
            }
            try {
                if (callbackListener != null) callbackListener.onConnecting();
                // Without permission the runnable only asks for it and reports false through
                // confusion; the answer arrives later at mUsbReceiver.
                if (!usbManager.hasPermission(mUsbDevice)) {
                    SMLog.i("USB is not permission");
                    // setPackage makes the broadcast explicit to this app, and FLAG_MUTABLE lets
                    // the system add the device and permission-granted extras that onReceive
                    // reads.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    usbManager.requestPermission(mUsbDevice, pendingIntent);
                } else {
                    // Try up to five times to open the device
                    int index = 0;
                    // Calls openDevice up to five times with no delay between attempts.
                    while (index < 5 && (mmConnection = usbManager.openDevice(mUsbDevice)) == null) {
                        index++;
                    }
                    // Claims the printer interface and fills mmEndIn and mmEndOut on the
                    // connection just opened.
                    requestUsbPermission();
                    if (mmEndOut != null && mmEndIn != null) {
                        setSuccessListen(command);
                        // closePort(false) cancelled the reader, so its flag is set back before
                        // the same IoReader instance is posted again.
                        if (ioRunnable != null) ioRunnable.isRun = true;
                        postIoRunnable(ioRunnable);
                        isConn = true;
                        if (confusion != null) confusion.accept(true);
                        return;
                    }
                    if (mmEndOut == null) {
                        SMLog.i("输出断点为空 " + mUsbDevice.getDeviceName() + " " + mUsbDevice.getManufacturerName());
                    }
                    if (mmEndIn == null) {
                        SMLog.i("输入断点为空 " + mUsbDevice.getDeviceName() + " " + mUsbDevice.getManufacturerName());
                    }
                    // Reached when no printer-class interface yielded both bulk endpoints, for
                    // example because claiming failed.
                    setFailureListen();
                }
            } catch (Exception e) {
                // Exceptions are only printed; control falls through to report false.
                e.printStackTrace();
            }
            if (confusion != null) confusion.accept(false);
        });
    }

    @Override
    public void setCommand(Command command) {
        this.command = command;
    }

    @Override
    public PrinterDevice getPrinterDevices() {
        return mPrinterDevices;
    }

    @Override
    public Command getCommand() {
        return command;
    }

    /**
     * Set the connection successful listener
     */
    private void setSuccessListen(Command mCommand) {
        // Copies the command back onto the PrinterDevice so that getPrinterDevices shows the
        // command in use, then passes the device to the listener.
        command = mCommand;
        if (mPrinterDevices != null)
            mPrinterDevices.setCommand(command);
        if (callbackListener != null)
            callbackListener.onSuccess(mPrinterDevices);
    }

    /**
     * Set connection failure listener
     */
    private void setFailureListen() {
        // Every failure path in this class reports this same offline code.
        if (callbackListener != null)
            callbackListener.onOffline(-5);
    }

    /**
     * Get the device currently connected
     *
     * @return USB device
     */
    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    /**
     * get UsbDevice manufacturer & product name
     */
    public String getDeviceInfo() throws IOException {
        if (mmConnection == null) throw new IOException("no connect");
        byte[] response = new byte[256];
        // The interface id goes in the high byte of the index argument; interface 1 gives 256, and
        // interface 0 gives 0.
        int cmd = mmIntf.getId() << 8;
        // Class-specific IN control request with a 2000 ms timeout; len is the byte count
        // returned, or negative on failure.
        int len = mmConnection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_CLASS | 0x01, 0, 0, cmd, response, 256, 2000);
        if (len > 0) {
            SMLog.i("hex " + HexTool.byte2HexStr(response));
            // Skips the first two bytes and decodes the rest with the default charset; a len of 40
            // decodes 38 bytes starting at offset 2.
            String info = new String(response, 2, len - 2);
            SMLog.i("" + len + " " + info);
            return info;
        }
        // A failed or empty transfer returns "" instead of throwing.
        return "";
    }

    /**
     * Query the model of the USB printer
     */
    @Override
    public String getPrinterModel(Command command) throws IOException {
        // Without a command nothing is sent and "" is returned.
        if (command == null) return "";
        // Discard stale data before sending the query
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
                SMLog.i("byteArrayOutputStream getPrinterModel reset size:" + byteArrayOutputStream.size());
            }
        }
        switch (command) {
            case ESC:
                // Commands other than these three skip the send and go straight to waiting.
                writeDataImmediately(new byte[]{});
                break;
            case TSC:
                writeDataImmediately(new byte[]{});
                break;
            case CPCL:
                writeDataImmediately(new byte[]{});
                break;
            default:
                break;
        }
        // Both read paths share a reply window of 2000 ms from this point.
        long deadline = SystemClock.elapsedRealtime() + 2000;
        byte[] resp = new byte[32];
        int size = -1;
        // The reader is null after closePort(true); this thread then reads the IN endpoint itself,
        // and otherwise the bytes arrive through byteArrayOutputStream.
        if (ioRunnable == null) {
            do {
                if (mmEndIn == null) {
                    throw new IOException("Please connect Printer first...");
                }
                // Each read blocks for up to 2000 ms and is followed by a 100 ms pause; if the
                // first read times out, the deadline has passed, so a silent printer holds the
                // caller about 2.1 s.
                size = mmConnection.bulkTransfer(mmEndIn, resp, resp.length, 2000);
                if (size > 0) break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            } while (deadline > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                // Waits in 500 ms slices; IoReader's notifyAll wakes it early, and the wait ends
                // at the first byte, so only the bytes collected by then are returned.
                while (byteArrayOutputStream.size() == 0 &&
                        deadline > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException ignored) {
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    size = byteArrayOutputStream.size();
                    // Replaces the 32-byte buffer with the whole accumulated reply, which may be
                    // longer than 32 bytes.
                    resp = byteArrayOutputStream.toByteArray();
                }
            }
            if (resp != null)
                SMLog.i("model length" + size + "\thex:\t" + HexTool.byte2HexStr(resp));
        }
        // Decodes with the default charset; no reply gives "".
        return size > 0 ? new String(SDKUtils.subBytes(resp, 0, size)) : "";
    }

    @Override
    public byte[] getUuid() throws IOException {
        // Clears earlier data so that only the reply to this request is read.
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
                SMLog.i("byteArrayOutputStream getUuid reset size:" + byteArrayOutputStream.size());
            }
        }
        //send cmd
        writeDataImmediately(new byte[]{});

        // Same 2000 ms window and the same two read paths as getPrinterModel.
        long deadline = SystemClock.elapsedRealtime() + 2000;
        byte[] resp = new byte[32];
        int size = -1;
        if (ioRunnable == null) {
            do {
                if (mmEndIn == null) {
                    throw new IOException("Please connect Printer first...");
                }
                size = mmConnection.bulkTransfer(mmEndIn, resp, resp.length, 2000);
                if (size > 0) break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            } while (deadline > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                while (byteArrayOutputStream.size() == 0 &&
                        deadline > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException ignored) {
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    size = byteArrayOutputStream.size();
                    resp = byteArrayOutputStream.toByteArray();
                }
            }
            if (resp != null)
                SMLog.i("model length" + size + "\thex:\t" + HexTool.byte2HexStr(resp));
        }
        //parse data
        if (size > 0) {
            Log.e("", "" + HexTool.byte2HexStr(resp));
            // Returns only the received bytes; null means no reply arrived in the window.
            return SDKUtils.subBytes(resp, 0, size);
        }
        return null;
    }

    @Override
    public byte[] getKey() throws IOException {
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
                SMLog.i("byteArrayOutputStream getKey reset size:" + byteArrayOutputStream.size());
            }
        }
        //send cmd
        writeDataImmediately("READ_INFO ID\r\n".getBytes());

        // A 5000 ms window; in the polling path, timed-out reads start at about 0, 2.1 and 4.2 s,
        // and the loop gives up near 6.3 s.
        long deadline = SystemClock.elapsedRealtime() + 5000;
        byte[] resp = new byte[32];
        int size = -1;
        if (ioRunnable == null) {
            do {
                if (mmEndIn == null) {
                    throw new IOException("Please connect Printer first...");
                }
                size = mmConnection.bulkTransfer(mmEndIn, resp, resp.length, 2000);
                if (size > 0) break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            } while (deadline > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                while (byteArrayOutputStream.size() == 0 &&
                        deadline > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException ignored) {
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    size = byteArrayOutputStream.size();
                    resp = byteArrayOutputStream.toByteArray();
                }
            }
            if (resp != null)
                SMLog.i("model length" + size + "\thex:\t" + HexTool.byte2HexStr(resp));
        }
        // parse data
        if (size > 0) {
            Log.e("", "" + HexTool.byte2HexStr(resp));
            return SDKUtils.subBytes(resp, 0, size);
        }
        // Null when nothing arrived within the window.
        return null;
    }

    /**
     * Get printer status
     */
    @Override
    public int getPrinterStatus(Command command) throws IOException {
        // Returns -1 without sending anything when there is no command or the port is not fully
        // open.
        if (command == null || mmEndOut == null || mmEndIn == null || mmConnection == null)
            return -1;
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        // ESC, TSC and CPCL send their request with a single 1000 ms bulkTransfer, bypassing
        // writeDataImmediately's chunking and retries; ZPL goes through writeDataImmediately, and
        // other commands send nothing.
        switch (command) {
            case ESC:
                mmConnection.bulkTransfer(mmEndOut, new byte[]{0x10, 0x04, 0x01},
                        0x03, 1000);
                break;
            case TSC:
                SMLog.i(" getPrinterStatus TSC bulkTransfer:" + mmEndIn);
                mmConnection.bulkTransfer(mmEndOut, new byte[]{0x1B, 0x21, 0x3F, 0x0D, 0x0A},
                        0x05, 1000);
                break;
            case CPCL:
                mmConnection.bulkTransfer(mmEndOut, new byte[]{0x1B, 0x68},
                        0x02, 1000);
                break;
            case ZPL:
                writeDataImmediately("~HS".getBytes());
                break;
        }
        long deadline = SystemClock.elapsedRealtime() + 1000;
        // One byte is enough for the polling path; the reader path swaps in the whole accumulated
        // reply.
        byte[] resp = new byte[1];
        int size = -1;
        if (ioRunnable == null) {
            do {
                if (mmEndIn == null) {
                    throw new IOException("Please connect Printer first...");
                }
                SMLog.i(" getPrinterStatus bulkTransfer:" + mmEndIn);
                size = mmConnection.bulkTransfer(mmEndIn, resp, resp.length, 1000);
                if (size > 0) break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            } while (deadline > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                // For ZPL the loop ignores incoming bytes and waits out the whole 1000 ms window,
                // so everything received in that time is collected.
                if (command == Command.ZPL) {
                    // zpl skip 1 second
                    while (deadline > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(1000);
                        } catch (InterruptedException ignored) {
                        }
                    }
                } else {
                    // Other commands stop at the first byte, checking in 200 ms slices within the
                    // 1000 ms window.
                    while (byteArrayOutputStream.size() == 0 &&
                            deadline > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(200);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    size = byteArrayOutputStream.size();
                    resp = byteArrayOutputStream.toByteArray();
                }
            }
        }
        // PrinterState.resolveData decodes the reply for the given command; no reply gives -1.
        int currentStatus = (size > 0) ? PrinterState.resolveData(resp, command) : -1;
        SMLog.d("UsbPort getPrinterStatus currentStatus " + currentStatus + " lastStatus: " + lastStatus + " " + this.hashCode());
        // A -1 returns the previous value in lastStatus, so a missed poll does not change the
        // reported state; any other value becomes the new lastStatus.
        if (currentStatus == -1) currentStatus = lastStatus;
        else lastStatus = currentStatus;
        return currentStatus;
    }


    @Override
    public boolean getConnectStatus() {
        // True only from a successful open until the next close, detach, read error or failed
        // write.
        return isConn;
    }

    /**
     * USB write data
     *
     * @param data Data to be sent
     * @throws IOException Send failure exception
     */
    @Override
    public boolean writeDataImmediately(List<byte[]> data) throws IOException {
        // A null list raises a RuntimeException, while a missing connection raises an IOException.
        if (data == null) throw new RuntimeException("data is empty");
        if (mmConnection == null)
            throw new IOException("no connect");
        int writeSize = 0, totalSize = 0;
        final int timeout = 1000;
        int errorCount = 0;
        int maxErrorCount = 10;
        // Items are sent in order; null items are skipped, and the list stops once disconnected or
        // once the error limit is reached.
        for (byte[] item : data) {
            if (item == null) continue;
            if (!isConn || errorCount >= maxErrorCount) break;
            int resNum = item.length;
            totalSize += resNum;
            int offset = 0;
            while (offset < resNum && isConn && errorCount < maxErrorCount) {
                int needWriteNum = resNum - offset;
                // Chunk size limit; a 600-byte item goes out as 256, 256 and 88 bytes.
                final int MAX_LEN = 256;
                //USB does not support a single transmission of too much data
                if (needWriteNum > MAX_LEN) {
                    needWriteNum = MAX_LEN;
                }
                boolean success = false;
                while (errorCount < maxErrorCount && isConn) {
                    // errorCount resets after each successful transfer, so the limit means ten
                    // failures in a row.
                    int num = mmConnection.bulkTransfer(mmEndOut, item, offset, needWriteNum, timeout);
                    if (num > 0) {
                        success = true;
                        errorCount = 0;
                        writeSize += num;
                        break;
                    } else {
                        SMLog.e("usb send error " + errorCount);
                        errorCount++;
                        // After each failed transfer the interface is claimed again and the
                        // endpoints looked up, then the retry follows after 10 ms.
                        requestUsbPermission();
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (success) {
                    // offset moves by the requested length, while writeSize adds what bulkTransfer
                    // reported, so a short transfer shows up as writeSize != totalSize.
                    offset += needWriteNum;
                }
            }
        }
        // The caller's list is emptied after every attempt, whether or not everything was sent.
        data.clear();
        if (errorCount >= maxErrorCount) {
            SMLog.e("usb disconnect ,write errorCount>" + maxErrorCount + " , try open port");
            setFailureListen();
            isConn = false;
            // Reopens with the stored device settings; the outcome reaches the listener, not this
            // return value.
            openPort(mPrinterDevices, null);
            return false;
        }
        // totalSize counts only the items reached; items of 300 and 100 bytes that are fully sent
        // give 400 == 400, so true.
        boolean isSuccess = writeSize == totalSize;
        SMLog.i("USB writeDataImmediately send end isSuccess " + isSuccess);
        return isSuccess;
    }

    @Override
    public boolean writeDataImmediately(byte[] data) throws IOException {
        if (data == null) throw new RuntimeException("data is empty");
        if (mmConnection == null)
            throw new IOException("no connect");
        int resNum = data.length;
        final int timeout = 1000;
        int errorCount = 0;
        int maxErrorCount = 10;
        int offset = 0;
        int writeSize = 0;
        while (offset < resNum && isConn && errorCount < maxErrorCount) {
            int needWriteNum = resNum - offset;
            final int MAX_LEN = 256;
            //USB does not support a single transmission of too much data
            if (needWriteNum > MAX_LEN) {
                needWriteNum = MAX_LEN;
            }
            boolean success = false;
            while (errorCount < maxErrorCount && isConn) {
                int num = mmConnection.bulkTransfer(mmEndOut, data, offset, needWriteNum, timeout);
                if (num > 0) {
                    writeSize += num;
                    errorCount = 0;
                    success = true;
                    break;
                } else {
                    SMLog.e("usb send error " + errorCount);
                    errorCount++;
                    requestUsbPermission();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (success) {
                offset += needWriteNum;
            }
        }
        if (errorCount >= maxErrorCount) {
            SMLog.e("usb disconnect ,write errorCount>" + maxErrorCount + " , try open port");
            setFailureListen();
            isConn = false;
            openPort(mPrinterDevices, null);
            return false;
        }
        // Compared with the whole array length, so a write stopped by a disconnect returns false.
        boolean isSuccess = writeSize == data.length;
        SMLog.i("send end isSuccess " + isSuccess);
        return isSuccess;
    }

    /**
     * Claim the printer interface and look up its bulk endpoints
     */
    private void requestUsbPermission() {
        if (mUsbDevice == null) return;
        boolean hasClaimInterface;
        // Scans the interfaces in order; each printer-class interface reached is stored in mmIntf.
        int count = mUsbDevice.getInterfaceCount();
        for (int i = 0; i < count; i++) {
            UsbInterface uIntf = mUsbDevice.getInterface(i);
            if (uIntf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                mmIntf = uIntf;
                if (mmConnection != null) {
                    hasClaimInterface = false;
                    // Claims with force set to true, up to five attempts.
                    for (int j = 0; j < 5; j++) {
                        if (mmConnection.claimInterface(uIntf, true)) {
                            hasClaimInterface = true;
                            break;
                        }
                    }
                    SMLog.i("hasClaimInterface " + hasClaimInterface + " " + mUsbDevice.getDeviceName() + " - " + mUsbDevice.getManufacturerName());
                    if (hasClaimInterface) {
                        for (int k = 0, n = uIntf.getEndpointCount(); k < n; k++) {
                            UsbEndpoint ep = uIntf.getEndpoint(k);
                            SMLog.i("ep.getType() " + ep.getType() + " " + ep.getDirection() + " " + mUsbDevice.getDeviceName() + " - " + mUsbDevice.getManufacturerName());
                            // Only bulk endpoints count; a later endpoint with the same direction
                            // overwrites an earlier one.
                            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                    mmEndOut = ep;
                                } else {
                                    mmEndIn = ep;
                                }
                            }
                        }
                    }
                }
            }
            // Stops scanning once both endpoints are known, including endpoints kept from an
            // earlier call.
            if (mmEndIn != null && mmEndOut != null) return;
        }
    }

    /**
     * Background loop that feeds both the listener and byteArrayOutputStream; one instance is
     * reused across opens and restarted by openPort setting isRun.
     */
    private class IoReader implements Runnable {

        public IoReader() {
        }

        /**
         * Cleared by cancel() from closePort; the loop checks it once per pass.
         */
        private boolean isRun = true;

        public void cancel() {
            isRun = false;
        }

        @Override
        public void run() {
            while (isRun) {
                try {
                    // With no connection, the loop keeps passing without reading until it is
                    // cancelled.
                    if (mmConnection == null) continue;
                    // The 200 ms timeout keeps each pass short, so cancel() takes effect soon
                    // after it is called.
                    int size = mmConnection.bulkTransfer(mmEndIn,
                            buffer, buffer.length, 200);
                    if (size <= 0) continue;
                    synchronized (lock) {
                        // Copies the bytes because buffer is overwritten by the next read.
                        byte[] response = SDKUtils.subBytes(buffer, 0, size);
                        if (callbackListener != null) callbackListener.onReceive(response);
                        byteArrayOutputStream.write(response);
                        // Wakes the query methods waiting in lock.wait.
                        lock.notifyAll();
                    }
                } catch (Exception e) {
                    SMLog.i("UsbPort onOffline  " + e.getMessage());
                    // A failure reports offline and clears isConn, but the loop keeps running
                    // until it is cancelled.
                    setFailureListen();
                    isConn = false;
                }
            }
        }
    }

    /**
     * Set to null by closePort(true); the query methods then use their polling path.
     */
    private IoReader ioRunnable = new IoReader();

    @Override
    public int readData(byte[] data) throws IOException {
        // Direct read into the caller's array with a 1000 ms timeout; returns the bytes read, or
        // -1 when there is no connection.
        return mmConnection != null
                ? mmConnection.bulkTransfer(mmEndIn, data, data.length, 1000)
                : -1;
    }

    @Override
    public synchronized boolean closePort() {
        return closePort(true);
    }

    /**
     * With isDestroy false, only stops the reader and releases the connection, as openPort does
     * before reopening; with true it also drops the command, manager, device, receiver and reader,
     * and calls exitIoThread.
     */
    private synchronized boolean closePort(boolean isDestroy) {
        isConn = false;
        if (ioRunnable != null) ioRunnable.cancel();
        if (isDestroy) {
            command = null;
            if (usbManager != null) usbManager = null;
            if (mUsbDevice != null) mUsbDevice = null;
            try {
                if (mUsbReceiver != null) {
                    mContext.unregisterReceiver(mUsbReceiver);
                    // Set to null so that a second closePort(true) skips unregistering.
                    mUsbReceiver = null;
                }
            } catch (Exception ex) {
                Log.e("", "close" + ex.getMessage());
            }
            exitIoThread();
            ioRunnable = null;
        }
        try {
            if (mmIntf != null && mmConnection != null) {
                // The interface is released before the connection closes, and the endpoints are
                // cleared so that the next open must find them again.
                mmConnection.releaseInterface(mmIntf);
                mmConnection.close();
                mmConnection = null;
                mmIntf = null;
                mmEndIn = null;
                mmEndOut = null;
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // False when no interface and connection were open to release.
        return false;
    }
}
