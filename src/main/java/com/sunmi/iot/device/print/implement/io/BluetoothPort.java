/*
 * Connects to a printer over an RFCOMM Bluetooth socket and exchanges bytes with it. openPort
 * queues a connect job on the IO thread and then queues IoRunnable, which runs after that job and
 * loops reading the input stream into byteArrayOutputStream, notifying waiters on lock and
 * forwarding data to the listener. The query methods clear that buffer, send a request, then wait
 * on lock until a deadline for the reply; if ioRunnable is null they poll the input stream
 * themselves. When the read loop loses the connection, it waits one second and calls openPort
 * again with the last device. closePort(true) stops the loop and the IO thread, while
 * closePort(false) only releases the socket and streams.
 */
package com.sunmi.iot.device.print.implement.io;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.sunmi.iot.core.tools.BluetoothTool;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.SDKUtils;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.command.Command;
import com.sunmi.iot.device.print.implement.data.bean.PrinterDevice;
import com.sunmi.iot.device.print.implement.data.bean.PrinterState;
import com.sunmi.iot.device.print.implement.data.bean.PrinterStateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BluetoothPort extends AbstractPort{
    private static final String TAG = "BluetoothPort";
    private BluetoothAdapter mAdapter = null;
    private BluetoothDevice device = null;
    private BluetoothSocket mSocket;
    private String macAddress;
    /**
     * Used for both the secure and the insecure RFCOMM socket chosen in openPort.
     */
    private static final UUID SERIAL_PORT_SERVICE_CLASS_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Byte count of the last read, shared by readData and the IoRunnable loop; -1 when nothing was
     * read.
     */
    private int len = -1;
    private Command command = null;
    /**
     * Read chunk for IoRunnable: each read takes at most 128 bytes, which are copied out before
     * the next read.
     */
    private byte[] buffer = new byte[128];
    private PrinterStateListener callbackListener;
    private boolean isConn = false;
    /**
     * When true, openPort uses createRfcommSocketToServiceRecord; when false, it uses the insecure
     * variant.
     */
    private boolean isSafety = false;
    private Context mContext;
    /**
     * Connect attempts per openPort call; clamped to at least 1, so the loop runs once even for a
     * setting of 0 or less.
     */
    private int retryCount = 1;
    /**
     * The reader loop; it is null only after closePort(true), and while it is null the query
     * methods poll the input stream directly.
     */
    private IoRunnable ioRunnable = new IoRunnable();
    /**
     * Guards byteArrayOutputStream and is the monitor on which query methods wait and the reader
     * loop notifies.
     */
    private final Object lock = new Object();
    private PrinterDevice mPrinterDevices = null;

    /**
     * Accumulates bytes received by the reader loop; each query method resets it before sending
     * its request, so that only the reply is collected.
     */
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    @Override
    public boolean getConnectStatus() {
        return isConn;
    }

    @Override
    public void openPort(PrinterDevice printerDevices, Consumer<Boolean> openPort) {
        // Releases any previous socket and streams but keeps the IO thread and reader loop for
        // reuse; it also clears isConn, so the retry loop below runs at least once.
        closePort(false);
        postIoRunnable(() -> {
            // With a null argument, the fields from an earlier call are kept.
            if (printerDevices != null) {
                mPrinterDevices = printerDevices;
                // Upper-cased because BluetoothAdapter.checkBluetoothAddress accepts only
                // upper-case hex letters.
                macAddress = printerDevices.getMacAddress().toUpperCase(Locale.ROOT);
                callbackListener = printerDevices.getCallbackListener();
                command = printerDevices.getCommand();
                isSafety = printerDevices.isSafety();
                mContext = printerDevices.getContext();
                retryCount = Math.max(1, printerDevices.getRetryCount());
            }
            SMLog.i("Try to open connect printer start, " + macAddress);
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            // Each early exit below reports offline through the listener and false through the
            // optional callback.
            if (mAdapter == null) {
                SMLog.iLink("The device does not support Bluetooth！");
                setFailureListen();
                if (openPort != null) {
                    openPort.accept(false);
                }
                return;
            }
            // From API level 31 the connect permission replaces the legacy Bluetooth permission.
            String bluetoothPermission = Build.VERSION.SDK_INT >= 31 ?
                    Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
            if (ActivityCompat.checkSelfPermission(mContext, bluetoothPermission)
                    != PackageManager.PERMISSION_GRANTED) {
                setFailureListen();
                SMLog.iLink("no bluetooth_scan permission");
                if (openPort != null) {
                    openPort.accept(false);
                }
                return;
            }

            if (mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }
            if (!mAdapter.isEnabled()) {
                SMLog.iLink("Bluetooth is not turned on... " + BluetoothTool.get().isUsable(mContext));
                setFailureListen();
                if (openPort != null) {
                    openPort.accept(false);
                }
                return;
            }
            if (callbackListener != null) {
                callbackListener.onConnecting();
            }
            if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                setFailureListen();
                SMLog.iLink("Bluetooth checkBluetoothAddress error " + macAddress);
                if (openPort != null) {
                    openPort.accept(false);
                }
                return;
            }

            // Tries up to retryCount times and stops at the first success; with retryCount 3 and
            // the second connect succeeding, counter ends at 2 and the third attempt is skipped.
            int counter = 0;
            while (counter < retryCount && !isConn) {
                counter++;
                try {
                    device = mAdapter.getRemoteDevice(macAddress);
                    mPrinterDevices.setBlueName(device.getName());
                    if (isSafety) {
                        mSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_SERVICE_CLASS_UUID);
                     } else {
                        mSocket = device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_SERVICE_CLASS_UUID);
                     }
                    mSocket.connect();
                    // The streams go into the shared AbstractPort fields, which the write methods
                    // and the reader loop use.
                    inputStream = mSocket.getInputStream();
                    outputStream = mSocket.getOutputStream();
                    isConn = true;
                } catch (Exception e) {
                    SMLog.e("Bluetooth connect error, " + e.getMessage());
                    isConn = false;
                }
            }
            SMLog.i("Bluetooth connect printer end, counter " + counter + " isConn " + isConn);
            if (isConn) {
                setSuccessListen(command);
            } else {
                setFailureListen();
            }
            if (openPort != null) {
                openPort.accept(isConn);
            }
        });

        // Recreated when closePort(true) has nulled it, and isRun is set again so a cancelled loop
        // runs anew. Because it is posted after the connect job on the same thread, it starts
        // reading only once that job has finished.
        if (ioRunnable == null) {
            ioRunnable = new IoRunnable();
        }
        ioRunnable.isRun = true;
        postIoRunnable(ioRunnable);
    }

    /**
     * Records the working command on the port and on the device before calling onSuccess with that
     * device.
     */
    private void setSuccessListen(final Command command) {
        this.command = command;
        if (null != mPrinterDevices) {
            mPrinterDevices.setCommand(command);
        }
        if (null != callbackListener) {
            callbackListener.onSuccess(mPrinterDevices);
        }
    }

    /**
     * -4 is the only offline code this class reports, and every connect and IO failure uses it.
     */
    private void setFailureListen() {
        if (null != callbackListener) {
            callbackListener.onOffline(-4);
        }
    }

    @Override
    public PrinterDevice getPrinterDevices() {
        return mPrinterDevices;
    }

    /**
     * Sends data under 128 bytes in one write; longer data goes out in 128-byte slices with a
     * single flush at the end, so 300 bytes go out as 128, 128 and 44. Null data or no connection
     * returns false. A write error marks the port disconnected, reports offline and returns false
     * instead of throwing.
     */
    @Override
    public boolean writeDataImmediately(byte[] data) {
        if (mSocket == null || outputStream == null) {
            return false;
        }
        if (data != null) {
            try {
                int dataLength = data.length;
                if (dataLength < 128) {
                    outputStream.write(data, 0, data.length);
                    outputStream.flush();
                } else {
                    long startTime = System.currentTimeMillis();
                    SMLog.e("BluetoothPort start writeData " + startTime);
                    int offset = 0;
                    int remainingBytes;
                    while (offset < dataLength) {
                        remainingBytes = Math.min(dataLength - offset, 128);
                        outputStream.write(data, offset, remainingBytes);
                        offset += remainingBytes;
                    }
                    outputStream.flush();
                    long endTime = System.currentTimeMillis();
                    SMLog.e("BluetoothPort writeDataList time " + (endTime - startTime) + " totalLen " + dataLength);
                }
                return true;
            } catch (Exception e) {
                SMLog.i("Exception occur while sending data immediately: " + e.getMessage());
                isConn = false;
                setFailureListen();
            }
        }
        return false;
    }

    /**
     * Writes each non-null array like the single-array version, but flushes after each one. Null
     * or empty input returns false before the try, so such a list is not cleared; once the try is
     * entered, the caller's list is emptied on success and on failure.
     */
    @Override
    public boolean writeDataImmediately(List<byte[]> dataList) throws IOException {
        if (mSocket == null || outputStream == null) {
            return false;
        }
        if (dataList == null || dataList.isEmpty()) {
            return false;
        }
        try {
            int bufferSize = 128;
            int totalLen = 0;
            long startTime = System.currentTimeMillis();
            for (byte[] data : dataList) {
                if (data == null) {
                    continue;
                }
                int dataLength = data.length;
                totalLen += dataLength;
                if (dataLength < bufferSize) {
                    outputStream.write(data, 0, data.length);
                    outputStream.flush();
                } else {
                    int offset = 0;
                    int remainingBytes;
                    while (offset < dataLength) {
                        remainingBytes = Math.min(dataLength - offset, bufferSize);
                        outputStream.write(data, offset, remainingBytes);
                        offset += remainingBytes;
                    }
                    outputStream.flush();
                }
            }
            long endTime = System.currentTimeMillis();
            SMLog.e("BluetoothPort writeDataList time " + (endTime - startTime) + " totalLen " + totalLen);
            return true;
        } catch (IOException e) {
            SMLog.e("Exception occur while sending data to printer: " + e.getMessage());
            isConn = false;
            setFailureListen();
            return false;
        } finally {
            dataList.clear();
        }
    }

    /**
     * Sends a status request in the command's language, waits up to 2 seconds for a reply and
     * decodes it with PrinterState.resolveData. A missing or undecodable reply (-1) returns
     * lastStatus instead, so the first failed query returns -1 and later ones repeat the last good
     * status.
     */
    @Override
    public int getPrinterStatus(Command command) throws IOException {
        if (command == null) {
            return -1;
        }
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        // A command outside these four cases sends nothing, but the method still waits for a
        // reply.
        switch (command) {
            case ESC:
                writeDataImmediately(new byte[]{0x10, 0x04, 0x01});
                break;
            case TSC:
                writeDataImmediately(new byte[]{0x1B, 0x21, 0x3F, 0x0D, 0x0A});
                break;
            case CPCL:
                writeDataImmediately(new byte[]{0x1B, 0x68});
                break;
            case ZPL:
                writeDataImmediately("~HS".getBytes());
                break;
        }
        long endTime = SystemClock.elapsedRealtime() + 2000;
        int size = 0;
        byte[] readData = null;
        // Without the reader loop, the stream is polled every 100 ms; the array is sized by the
        // first available count, and polling stops once any bytes are read.
        if (ioRunnable == null) {
            do {
                if (inputStream != null && inputStream.available() > 0) {
                    if (readData == null) {
                        readData = new byte[inputStream.available()];
                    }
                    size = inputStream.read(readData);
                }
                if (size > 0) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            } while (endTime > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                // ZPL always waits the whole 2 seconds and keeps every byte the loop receives in
                // that time; other commands stop as soon as any byte arrives.
                if (command == Command.ZPL) {
                    while (endTime > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(1000);
                        } catch (InterruptedException ignored) {
                        }
                    }
                } else {
                    while (byteArrayOutputStream.size() == 0 && endTime > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(500);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    size = byteArrayOutputStream.size();
                    readData = byteArrayOutputStream.toByteArray();
                }
            }
        }

        int currentStatus;
        if (size > 0) {
            currentStatus = PrinterState.resolveData(readData, command);
        } else {
            currentStatus = -1;
        }
        SMLog.d("BluetoothPort getPrinterStatus currentStatus " + currentStatus
                + " lastStatus: " + lastStatus + " " + hashCode());
        if (currentStatus == -1) {
            currentStatus = lastStatus;
        } else {
            lastStatus = currentStatus;
        }
        return currentStatus;
    }

    /**
     * Sends the text command READ_INFO ID and allows 3 seconds for the reply.
     */
    @Override
    public byte[] getKey() throws IOException {
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        writeDataImmediately("READ_INFO ID\r\n".getBytes());
        long endTime = SystemClock.elapsedRealtime() + 3000;
        if (ioRunnable == null) {
            int size = 0;
            byte[] readData;
            do {
                if (inputStream != null && inputStream.available() > 0) {
                    readData = new byte[inputStream.available()];
                    size = inputStream.read(readData);
                }
                if (size > 0) {
                    return null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            } while (endTime > SystemClock.elapsedRealtime());
            return null;
        } else {
            // With the reader loop running, returns whatever bytes arrived before the deadline, or
            // null if none did.
            synchronized (lock) {
                while (byteArrayOutputStream.size() == 0
                        && endTime > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException ignored) {
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    return byteArrayOutputStream.toByteArray();
                }
            }
            return null;
        }
    }

    /**
     * Follows the same reset, send and wait steps as getKey, but with a 2-second deadline.
     */
    @Override
    public byte[] getUuid() throws IOException {
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        writeDataImmediately(new byte[]{});
        long endTime = SystemClock.elapsedRealtime() + 2000;
        if (ioRunnable == null) {
            int size = 0;
            byte[] readData;
            do {
                if (inputStream != null && inputStream.available() > 0) {
                    readData = new byte[inputStream.available()];
                    size = inputStream.read(readData);
                }
                if (size > 0) {
                    return null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            } while (endTime > SystemClock.elapsedRealtime());
            return null;
        } else {
            // Returns the buffered reply bytes, or null when nothing arrived within 2 seconds.
            synchronized (lock) {
                while (byteArrayOutputStream.size() == 0
                        && endTime > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException ignored) {
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    return byteArrayOutputStream.toByteArray();
                }
            }
            return null;
        }
    }

    /**
     * A null command returns an empty string, while a reply that never arrives returns null.
     */
    @Override
    public String getPrinterModel(Command command) throws IOException {
        if (command == null) {
            return "";
        }
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        switch (command) {
            case ESC:
                writeDataImmediately(new byte[]{});
                break;
            case TSC:
                writeDataImmediately(new byte[]{});
                break;
            case CPCL:
                writeDataImmediately(new byte[]{});
                break;
        }

        long endTime = SystemClock.elapsedRealtime() + 2000;
        // With the reader loop, this waits the full 2 seconds while the loop fills the buffer;
        // without it, the method polls the stream itself and appends to the same buffer.
        if (ioRunnable != null) {
            synchronized (lock) {
                while (endTime > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        } else {
            byte[] readData = null;
            do {
                if (inputStream != null && inputStream.available() > 0) {
                    if (readData == null) {
                        readData = new byte[inputStream.available()];
                    }
                    int read = inputStream.read(readData);
                    if (read > 0) {
                        byteArrayOutputStream.write(readData, 0, read);
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            } while (endTime > SystemClock.elapsedRealtime());
        }
        if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
            SMLog.e("model length" + byteArrayOutputStream.size());
            // ByteArrayOutputStream.toString decodes with the platform default charset.
            return byteArrayOutputStream.toString();
        }
        return null;
    }

    @Override
    public void setCommand(Command command) {
        this.command = command;
    }

    @Override
    public Command getCommand() {
        return command;
    }

    /**
     * Returns -1 without blocking when no bytes are available. It throws when there is no socket
     * or stream, and a read error marks the port disconnected before it is rethrown.
     */
    @Override
    public int readData(final byte[] bytes) throws IOException {
        len = -1;
        if (mSocket == null || inputStream == null) {
            throw new IOException();
        }
        try {
            if (inputStream.available() > 0) {
                len = inputStream.read(bytes);
                SMLog.e("printer data return : \t" + SDKUtils.bytesToHexString(bytes));
            }
        } catch (IOException e) {
            Log.e("", "BlueDevice connection device is lost");
            isConn = false;
            throw e;
        }
        return len;
    }

    @Override
    public synchronized boolean closePort() {
        return closePort(true);
    }

    /**
     * With cancelRunnable false, as openPort uses it, only the adapter, device, streams and socket
     * are released. True also stops the reader loop and the IO thread and forgets the command and
     * address. Closing a ByteArrayOutputStream has no effect, so the reply buffer stays usable.
     */
    public synchronized boolean closePort(boolean cancelRunnable) {
        isConn = false;
        if (cancelRunnable) {
            if (ioRunnable != null) {
                ioRunnable.cancel();
            }
            exitIoThread();
            command = null;
            ioRunnable = null;
            macAddress = null;
        }
        try {
            if (mAdapter != null) {
                mAdapter = null;
            }
            if (device != null) {
                device = null;
            }
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
                outputStream = null;
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                inputStream = null;
                byteArrayOutputStream = null;
            }
            // Once the socket is null, both write methods return false until openPort connects
            // again.
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            SMLog.e("Close port error!" + e.getMessage());
        }
        return false;
    }

    /**
     * Reader loop posted on the IO thread; it keeps reading while connected and, when the
     * connection is lost, schedules a reconnect to the last device.
     */
    class IoRunnable implements Runnable {
        private boolean isRun = true;

        public void cancel() {
            isRun = false;
        }

        @Override
        public void run() {
            while (isRun) {
                try {
                    if (inputStream != null) {
                        SMLog.i("BluetoothPort readData...");
                        // Blocks until the printer sends data or the socket fails; closing the
                        // socket ends the read with an exception.
                        len = inputStream.read(buffer);
                        SMLog.e("BluetoothPort len..." + len);
                        if (len > 0) {
                            // Under lock, the chunk goes to the listener, is appended to the
                            // buffer, and wakes any query method waiting on lock.
                            synchronized (lock) {
                                byte[] data = SDKUtils.subBytes(buffer, 0, len);
                                if (callbackListener != null) {
                                    callbackListener.onReceive(data);
                                }
                                byteArrayOutputStream.write(data);
                                lock.notifyAll();
                                Thread.sleep(10);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Offline is reported only while the loop is active, so a failure caused by
                    // closePort(true), which cancels first, stays silent.
                    isConn = false;
                    if (isRun) {
                        setFailureListen();
                    }
                }

                // While connected, the loop goes straight back to the next read.
                if (isConn) {
                    continue;
                }
                if (!isRun) {
                    break;
                }
                // Connection lost: wait, then reconnect with the last device
                try {
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                }
                if (isRun) {
                    // isRun is cleared before openPort because openPort sets it back to true and
                    // reposts this same object behind a new connect job; break then ends this run,
                    // so only the reposted one continues. The cycle repeats after each failed
                    // connect until one succeeds or closePort(true) cancels it.
                    isRun = false;
                    openPort(mPrinterDevices, null);
                    break;
                }
            }
        }
    }
}
