/*
 * Connects to a network printer over TCP and keeps the link alive. openPort runs on the IO thread,
 * creates and connects the socket, and then starts one PingReader thread that pings the host and
 * sends heartbeats, reopening the port when the link drops. Writes and the buffer resets before
 * queries share the `lock` monitor, so a heartbeat cannot interleave with a print job's chunks.
 * Status, model, key and uuid queries each poll `inputStream` for up to 2 s. isConn, isPrinting
 * and lastWriteTime are read and changed by both the IO path and the ping thread.
 */
package com.sunmi.iot.device.print.implement.io;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.ModelTool;
import com.sunmi.iot.core.tools.SDKUtils;
import com.sunmi.iot.core.tools.SpTool;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.command.Command;
import com.sunmi.iot.device.print.implement.data.bean.PrinterDevice;
import com.sunmi.iot.device.print.implement.data.bean.PrinterState;
import com.sunmi.iot.device.print.implement.data.bean.PrinterStateListener;
import com.milelio.common.utils.ShellUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;

/**
 * Socket transport for one printer; isServerClose doubles as the liveness probe and the heartbeat
 * sender.
 */
public class EthernetPort extends AbstractPort {

    private static final String TAG = "EthernetPort";

    private String mIp;
    private int mPort;
    /**
     * Kept so the ping thread can call openPort again with the same settings.
     */
    private PrinterDevice mPrinterDevices;

    private Command command = null;
    /**
     * Written by openPort, closePort, readData, setOffLine and the ping thread; getConnectStatus
     * reports it.
     */
    private boolean isConn;

    private PrinterStateListener callbackListener = null;
    private PingReader pingReader = null;
    /**
     * Heartbeat bytes, chosen on first use by isServerClose and then reused for the life of the
     * port.
     */
    private byte[] heartCmd;

    private Socket mSocket;
    /**
     * Guards the socket writes and the reply-buffer resets, not the socket fields themselves.
     */
    private final Object lock = new Object();
    // Reply buffer, cleared before each query and read back as the printer model
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    /**
     * The port number bound locally
     */
    private int mLocalPort = 0;
    /**
     * SpTool key "ip:port" under which the bound local port is persisted; computed only on the
     * first createSocket.
     */
    private String localPortKey;
    /**
     * Failed openPort attempts since the last success; at 2, createSocket drops the saved local
     * port.
     */
    private int connectErrorCount = 0;

    @Override
    public void openPort(PrinterDevice printerDevices, Consumer<Boolean> consumer) {
        // Everything below runs on the IO thread, so the caller only learns the outcome through
        // the consumer or the listener.
        postIoRunnable(() -> {
            // A null device keeps the settings from the previous open.
            if (printerDevices != null) {
                mPrinterDevices = printerDevices;
                mIp = printerDevices.getIp();
                mPort = printerDevices.getPort();
                callbackListener = printerDevices.getCallbackListener();
                command = printerDevices.getCommand();
            }
            try {
                if (callbackListener != null) {
                    callbackListener.onConnecting();
                }
                // A non-zero result means there is no open socket or the heartbeat write failed;
                // the old streams are then torn down without stopping the ping thread before a new
                // socket is built.
                if (isServerClose() != 0) {
                    closePort(false);
                    createSocket();
                } else {
                    if (outputStream != null) {
                        // Connection still alive, just flush the output
                        outputStream.flush();
                    }
                }
                isConn = true;
            } catch (Exception e) {
                SMLog.e("Ethernet OpenSocket  fail:" + mIp + " " + e.getMessage());
                isConn = false;
                connectErrorCount++;
                closePort(false);
            }
            SMLog.iLink("Ethernet connect printer end, isConn " + isConn + "" + mIp + " " + mLocalPort);
            if (isConn) {
                // Only a success resets the counter, so two failures in a row make the next
                // createSocket bind an ephemeral port.
                connectErrorCount = 0;
                setSuccessListen(command);
            } else {
                setOffLine(-3);
            }

            if (consumer != null) {
                consumer.accept(isConn);
            }
            try {
                // Started once; closePort(false) leaves it running, so reconnects reuse the same
                // thread.
                if (pingReader == null) {
                    pingReader = new PingReader();
                    pingReader.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void createSocket() throws IOException {
        // An existing socket is kept as is; closePort nulls it, which is what lets a fresh one be
        // made.
        if (mSocket == null) {
            mSocket = new Socket();
        } else {
            return;
        }
        if (TextUtils.isEmpty(localPortKey)) {
            localPortKey = mIp + ":" + mPort;
            mLocalPort = SpTool.getInt(localPortKey, 0);
        }
        if (connectErrorCount >= 2) {
            connectErrorCount = 0;
            mLocalPort = 0;
        }
        SMLog.i("createSocket bind mLocalPort " + mLocalPort + " mSocket.hashCode " + mSocket.hashCode());
        try {
            // Rebinds the previously saved local port; if that bind throws, it falls back to port
            // 0 so the OS picks one.
            mSocket.bind(new InetSocketAddress(mLocalPort));
        } catch (Exception e) {
            e.printStackTrace();
            mLocalPort = 0;
            mSocket.bind(new InetSocketAddress(mLocalPort));
        }
        // Example: on first use the saved value is 0, the OS assigns something like 40123, and
        // that number is stored under "ip:port" for the next connect.
        if (mLocalPort == 0) {
            mLocalPort = mSocket.getLocalPort();
            SpTool.saveInt(localPortKey, mLocalPort);
            SMLog.i("Socket  getLocalPort " + mLocalPort);
        }
        // Waits at most 1000 ms for the TCP handshake; a timeout throws into openPort's catch.
        mSocket.connect(new InetSocketAddress(mIp, mPort), 1000);
        // Init Stream
        inputStream = mSocket.getInputStream();
        outputStream = mSocket.getOutputStream();
    }

    private void setSuccessListen(Command command) {
        isConn = true;
        this.command = command;
        if (mPrinterDevices != null) {
            mPrinterDevices.setCommand(command);
        }
        if (callbackListener != null) {
            callbackListener.onSuccess(mPrinterDevices);
        }
    }

    /**
     * Marks the port offline and reports the code to the listener.
     */
    private void setOffLine(int code) {
        isConn = false;
        // Flags an interrupted job if a data write happened recently: a write 12 s ago gives 12000
        // < 30000, so isPrinting becomes true.
        if (!isPrinting) {
            isPrinting = (System.currentTimeMillis() - lastWriteTime < 30000);
        }
        if (callbackListener != null) {
            callbackListener.onOffline(code);
        }
    }

    /**
     * Fires onInterruptPrinting at most once per flag, because the flag is cleared before
     * notifying.
     */
    private void setInterruptPrinting() {
        SMLog.i("setInterruptPrinting " + isPrinting);
        if (isPrinting && callbackListener != null) {
            isPrinting = false;
            callbackListener.onInterruptPrinting();
        }
    }

    /**
     * Data of this many bytes or more is sent in pieces of at most this size, each flushed
     * separately.
     */
    private final static int PACKAGE_PAYLOAD_SIZE = 128;

    @Override
    public boolean writeDataImmediately(List<byte[]> buffers) throws IOException {
        // One writer at a time: the ping thread's heartbeat never lands inside a job.
        synchronized (lock) {
            try {
                // A missing socket or stream, or a null or empty list, returns false without
                // writing.
                if (mSocket != null && outputStream != null && buffers != null && !buffers.isEmpty()) {
                    long time = System.currentTimeMillis();
                    int totalLen = 0;
                    for (byte[] data : buffers) {
                        if (null == data) {
                            continue;
                        }
                        int len = data.length;
                        totalLen += len;
                        // Only arrays over 128 bytes count as print data: they stamp lastWriteTime
                        // and clear the interrupted-job flag.
                        if (len > 128) {
                            lastWriteTime = System.currentTimeMillis();
                            isPrinting = false;
                        }
                        if (len < PACKAGE_PAYLOAD_SIZE) {
                            outputStream.write(data, 0, data.length);
                            outputStream.flush();
                        } else {
                            // Write one package for 128 bytes
                            int offset = 0;
                            // Example: a 300-byte array goes out as 128, 128 and 44 bytes; a
                            // 128-byte array takes this loop once.
                            while (offset < len) {
                                int packageSize = Math.min(len - offset, PACKAGE_PAYLOAD_SIZE);
                                outputStream.write(data, offset, packageSize);
                                outputStream.flush();
                                offset += packageSize;
                            }
                        }
                    }
                    SMLog.e("EthernetPort writeDataList time " + (System.currentTimeMillis() - time) + " totalLen " + totalLen);
                } else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                SMLog.iLink("EthernetPort Vector writeDataImmediately IOException " + Log.getStackTraceString(e));
                // A failed write marks the port offline with code -3 and returns false, not
                // throwing to the caller.
                setOffLine(-3);
                return false;
            } finally {
                if (buffers != null) {
                    // The caller's list is emptied on every path, including failures and early
                    // returns.
                    buffers.clear();
                }
            }
        }
        return true;
    }

    @Override
    public boolean writeDataImmediately(byte[] buffer) {
        // One writer at a time: the ping thread's heartbeat never lands inside a job.
        synchronized (lock) {
            try {
                // Same checks and chunking as the list form, but the buffer is left untouched.
                if (mSocket != null && outputStream != null && buffer != null && buffer.length != 0) {
                    int len = buffer.length;
                    if (len > 128) {
                        lastWriteTime = System.currentTimeMillis();
                        isPrinting = false;
                    }
                    if (len < PACKAGE_PAYLOAD_SIZE) {
                        outputStream.write(buffer, 0, buffer.length);
                        outputStream.flush();
                    } else {
                        // 每次写128字节以内的包
                        long time = System.currentTimeMillis();
                        SMLog.e("EthernetPort start writeData " + time);
                        int offset = 0;
                        while (offset < len) {
                            int packageSize = Math.min(len - offset, PACKAGE_PAYLOAD_SIZE);
                            outputStream.write(buffer, offset, packageSize);
                            outputStream.flush();
                            offset += packageSize;
                        }
                        SMLog.e("EthernetPort end writeData time " + (System.currentTimeMillis() - time) + " totalLen " + len);
                    }
                } else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                SMLog.iLink("EthernetPort byte writeDataImmediately IOException : " + Log.getStackTraceString(e));
                setOffLine(-3);
                return false;
            }
        }
        return true;
    }

    @Override
    public int getPrinterStatus(Command command) throws IOException {
        if (command == null) {
            return -1;
        }
        if (inputStream == null) {
            throw new IOException("Please connect Printer first...");
        }
        // Clear the old burst if it exists, and the unread answers to earlier heartbeats
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
            // Drains bytes already waiting, such as heartbeat answers, so they are not parsed as
            // this reply.
            inputStream.skip(inputStream.available());
        }
        // A Command value with no case here sends nothing, so the wait below only sees whatever
        // arrives unprompted.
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
        // Milliseconds; with the 100 ms sleep this gives about 20 polls.
        int waitReadCount = 2 * 1000, result = 0;
        byte[] reply = null;
        long waitTime = SystemClock.elapsedRealtime() + waitReadCount;
        do {
            if (inputStream.available() > 0) {
                if (reply == null) {
                    // Sized once to the bytes first seen available; the loop exits on the first
                    // positive read.
                    reply = new byte[inputStream.available()];
                }
                result = inputStream.read(reply);
            }
            if (result > 0) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        } while (waitTime > SystemClock.elapsedRealtime());

        int currentStatus = -1;
        if (result > 0) {
            currentStatus = PrinterState.resolveData(reply, command);
        }
        SMLog.d("EthernetPort getPrinterStatus currentStatus " + currentStatus + " lastStatus: " + lastStatus + " " + hashCode());
        // An unreadable or missing reply returns the last known status instead of -1, unless no
        // status was ever recorded.
        if (currentStatus == -1) {
            currentStatus = lastStatus;
        } else {
            lastStatus = currentStatus;
        }
        return currentStatus;
    }

    @Override
    public String getPrinterModel(Command command) throws IOException {
        if (command == null) {
            return "";
        }
        // Clear the old burst if it exists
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
        int waitReadCount = 2 * 1000, result = 0;
        byte[] reply = null;
        long waitTime = SystemClock.elapsedRealtime() + waitReadCount;
        // Unlike the status query, this loop does not stop on the first read; it keeps appending
        // to byteArrayOutputStream until the full 2 s pass.
        do {
            if (inputStream.available() > 0) {
                if (reply == null) {
                    reply = new byte[inputStream.available()];
                }
                result = inputStream.read(reply);
                if (result > 0) {
                    byteArrayOutputStream.write(reply, 0, result);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        } while (waitTime > SystemClock.elapsedRealtime());
        if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
            SMLog.e("model length" + byteArrayOutputStream.size());
            // Decoded with the platform default charset.
            return byteArrayOutputStream.toString();
        }
        return null;
    }

    @Override
    public byte[] getKey() throws IOException {
        if (inputStream == null) {
            throw new IOException("Please connect Printer first...");
        }
        // Clear the old burst if it exists
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        writeDataImmediately("READ_INFO ID\r\n".getBytes());
        int waitReadCount = 2 * 1000, result = 0;
        byte[] reply = null;
        long waitTime = SystemClock.elapsedRealtime() + waitReadCount;
        do {
            if (inputStream.available() > 0) {
                if (reply == null) {
                    reply = new byte[inputStream.available()];
                }
                result = inputStream.read(reply);
            }
            if (result > 0) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        } while (waitTime > SystemClock.elapsedRealtime());
        return reply;
    }

    @Override
    public byte[] getUuid() throws IOException {
        // Clear the old burst if it exists
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        writeDataImmediately(new byte[]{});
        int waitReadCount = 2 * 1000, result = 0;
        byte[] reply = null;
        long waitTime = SystemClock.elapsedRealtime() + waitReadCount;
        do {
            if (inputStream.available() > 0) {
                // Here the buffer is reallocated on every pass that finds bytes, unlike the other
                // queries.
                reply = new byte[inputStream.available()];
                result = inputStream.read(reply);
            }
            if (result > 0) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        } while (waitTime > SystemClock.elapsedRealtime());
        return reply;
    }

    @Override
    public Command getCommand() {
        return command;
    }

    @Override
    public boolean getConnectStatus() {
        return isConn;
    }

    @Override
    public PrinterDevice getPrinterDevices() {
        return this.mPrinterDevices;
    }

    @Override
    public void setCommand(Command command) {
        this.command = command;
    }

    @Override
    public int readData(byte[] buffer) throws IOException {
        if (mSocket == null || inputStream == null) {
            return -1;
        }
        int r = 0;
        try {
            if (inputStream.available() > 0) {
                r = inputStream.read(buffer);
            }
            SMLog.e("printer data return : \t" + SDKUtils.bytesToHexString(buffer));
        } catch (IOException e) {
            SMLog.iLink("Device connection device is lost!" + e.getMessage());
            isConn = false;
            r = -1;
            setOffLine(-3);
        }
        return r;
    }

    @Override
    public synchronized boolean closePort() {
        return closePort(true);
    }

    /**
     * With stopReader true this is a full shutdown: the IO thread, the command and the ping thread
     * are stopped. With false it only resets the link for a reconnect and reports any interrupted
     * job. Both paths close the streams and null the socket.
     */
    public synchronized boolean closePort(boolean stopReader) {
        isConn = false;
        if (stopReader) {
            exitIoThread();
            command = null;
            try {
                if (pingReader != null) {
                    // cancel ends the loop at its next check, and interrupt cuts short a sleep in
                    // progress.
                    pingReader.cancel();
                    if (!pingReader.isInterrupted()) {
                        pingReader.interrupt();
                    }
                    pingReader = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setInterruptPrinting();
        }
        try {
            if (null != outputStream) {
                outputStream.flush();
                outputStream.close();
            }
            if (null != inputStream) {
                inputStream.close();
            }
            if (null != byteArrayOutputStream) {
                byteArrayOutputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            SMLog.e("Close port error!" + e.getMessage());
            return false;
        }
    }

    /**
     * Checks that the socket is still open and sends a heartbeat packet over it.
     *
     * @return 0 if the heartbeat was written,
     * -2 if the socket is closed or shut down or the heartbeat could not be written
     */
    private int isServerClose() {
        if (mSocket == null || mSocket.isClosed() || mSocket.isInputShutdown() || mSocket.isOutputShutdown()) {
            return -2;
        }
        // The TSC choice is made only when the bytes are first built, so a later command change
        // does not alter them.
        if (heartCmd == null) {
            heartCmd = new byte[]{0x10, 0x04, 0x01};
            if (command == Command.TSC) {
                heartCmd = new byte[]{0x1B, 0x21, 0x3F};
            }
        }
        // The heartbeat goes through writeDataImmediately, so a write failure also fires
        // setOffLine(-3).
        return writeDataImmediately(heartCmd) ? 0 : -2;
    }

    /**
     * Resolves the printer host to a numeric address for the ping command.
     *
     * @return the numeric address, or null if the host cannot be resolved
     */
    private static String resolvePingTarget(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            // The ping command line only carries the address form that InetAddress returns, not
            // the raw host text.
            return InetAddress.getByName(host.trim()).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each cycle sleeps 1 s, pings the host, and from the third cycle on also sends a heartbeat.
     * When the link is judged down it reports offline and, if the host still answers pings,
     * reopens the port and then pauses 5 s.
     */
    class PingReader extends Thread {

        private boolean isRun = true;
        // Consecutive ping failure counter
        private int errorCount = 0;
        /**
         * Only counts up, so after the first two cycles a heartbeat is sent every cycle.
         */
        private int pollCount = 0;

        public PingReader() {
        }

        public void cancel() {
            isRun = false;
        }

        @Override
        public void run() {
            while (isRun) {
                try {
                    sleep(1000);
                } catch (Exception ignore) {
                }
                if (!isRun) {
                    return;
                }
                pollCount++;
                boolean pingOk = true;
                ShellUtils.CommandResult pingRet = null;
                String pingTarget = resolvePingTarget(mIp);
                if (pingTarget != null) {
                    // Two echo requests with a 2 s deadline; a host that cannot be resolved skips
                    // the ping and counts as a failure.
                    pingRet = ShellUtils.execCmd("ping -c 2 -w 2 " + pingTarget, false);
                }
                if (pingRet == null || pingRet.result != 0) {
                    errorCount++;
                    // Too many failures in a row, or all packets lost
                    if (errorCount > 5 || (pingRet != null && !TextUtils.isEmpty(pingRet.successMsg) && pingRet.successMsg.contains("100%"))) {
                        isConn = false;
                    }
                    pingOk = false;
                } else {
                    errorCount = 0;
                }
                // -100 marks "no heartbeat sent this cycle", and it is passed to setOffLine when
                // the ping succeeds in the first two cycles.
                int heart = -100;
                if (pollCount >= 3) {
                    heart = isServerClose();
                    if (heart != 0) {
                        isConn = false;
                        SMLog.i("EthernetPort PingReader: ping " + pingOk + " send heart error " + mIp);
                    }
                }

                if (!pingOk || !isConn) {
                    SMLog.i("EthernetPort PingReader: ping " + pingOk
                            + " sent heart ret " + heart
                            + " " + (pingRet == null ? "" : ModelTool.toJson(pingRet)));
                }

                if (!isConn && isRun) {
                    // The code is the heartbeat result when ping worked, otherwise -1; a reconnect
                    // is tried only when the host answers pings.
                    setOffLine(pingOk ? heart : -1);
                    if (pingOk) {
                        openPort(mPrinterDevices, null);
                        try {
                            sleep(5000);
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }
    }
}
