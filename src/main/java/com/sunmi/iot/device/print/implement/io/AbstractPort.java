/*
 * Gives IPort implementations a base whose interface methods return fixed defaults (false, null,
 * 0, -1 or an empty string) until a subclass overrides them. It also owns one lazily created
 * HandlerThread per instance for connect and read work. postIoRunnable starts that thread on
 * demand and queues work on it, and exitIoThread drops queued work and stops it; the next post
 * then starts a fresh thread. Streams and the last status are shared with subclasses through
 * protected fields.
 */
package com.sunmi.iot.device.print.implement.io;

import android.os.Handler;
import android.os.HandlerThread;

import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.device.print.implement.command.Command;
import com.sunmi.iot.device.print.implement.data.bean.PrinterDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class AbstractPort implements IPort{

    /**
     * IO thread for reading and connecting
     */
    private HandlerThread ioThread;
    private Handler ioHandler;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    /**
     * -1 means no status has been read yet; BluetoothPort returns this value whenever a new status
     * query yields -1.
     */
    protected int lastStatus = -1;
    protected long lastWriteTime = -1L;
    protected boolean isPrinting = false;



    @Override
    public synchronized boolean closePort() {
        return false;
    }

    @Override
    public void openPort(PrinterDevice printerDevices, Consumer<Boolean> openPort) {

    }

    @Override
    public boolean getConnectStatus() {
        return false;
    }

    @Override
    public void setCommand(Command command) {

    }

    @Override
    public Command getCommand() {
        return null;
    }

    @Override
    public PrinterDevice getPrinterDevices() {
        return null;
    }

    @Override
    public boolean writeDataImmediately(byte[] data) throws IOException {
        return false;
    }

    @Override
    public boolean writeDataImmediately(List<byte[]> dataS) throws IOException {
        return false;
    }

    @Override
    public int readData(byte[] bytes) throws IOException {
        return 0;
    }

    @Override
    public int getPrinterStatus(Command command) throws IOException {
        return -1;
    }

    @Override
    public byte[] getKey() throws IOException {
        return null;
    }

    @Override
    public byte[] getUuid() throws IOException {
        return null;
    }

    @Override
    public String getPrinterModel(Command command) throws IOException {
        return "";
    }


    public synchronized InputStream getInputStream() {
        return inputStream;
    }

    public synchronized OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * The pair is rebuilt if either field is null, so a half-cleared state still yields a working
     * thread and handler; hashCode in the name tells the threads of different instances apart.
     */
    protected synchronized void initReadThread() {
        if (ioThread == null || ioHandler == null) {
            ioThread = new HandlerThread("IO-Thread " + hashCode());
            ioThread.start();
            ioHandler = new Handler(ioThread.getLooper());
        }
    }

    /**
     * Queued runnables are removed before quitting, but one that is already running is not
     * interrupted; any exception is printed and swallowed.
     */
    protected synchronized void exitIoThread() {
        try {
            if (ioHandler != null) {
                ioHandler.removeCallbacksAndMessages(null);
            }
            if (ioThread != null) {
                ioThread.quit();
            }
            ioHandler = null;
            ioThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runnables run one at a time in posting order, so a long loop posted here holds back
     * everything posted after it until it returns.
     */
    protected synchronized void postIoRunnable(Runnable runnable) {
        initReadThread();
        ioHandler.post(runnable);
    }


}
