/*
 * Lists the operations that print code uses on a printer connection: open and close, raw writes,
 * reads, and queries for status, model, key and uuid. EthernetPort is the TCP form of this
 * contract.
 */
package com.sunmi.iot.device.print.implement.io;

import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.device.print.implement.command.Command;
import com.sunmi.iot.device.print.implement.data.bean.PrinterDevice;

import java.io.IOException;
import java.util.List;

public interface IPort {

    /**
     * Gets the connection object device of the printer
     *
     * @return 连接打印机设备对象
     */
    PrinterDevice getPrinterDevices();

    /**
     * Connects asynchronously and reports success or failure through the consumer, which may be
     * null.
     */
    void openPort(PrinterDevice printerDevices, Consumer<Boolean> consumer);

    boolean writeDataImmediately(byte[] buffer) throws IOException;

    /**
     * The network form empties the list after writing, whether or not the write succeeds.
     */
    boolean writeDataImmediately(List<byte[]> buffer) throws IOException;

    int getPrinterStatus(Command command) throws IOException;

    String getPrinterModel(Command command) throws IOException;

    byte[] getKey() throws IOException;

    byte[] getUuid() throws IOException;

    Command getCommand();

    void setCommand(Command command);

    /**
     * Returns the bytes read, 0 if none are waiting, or -1 when not connected.
     */
    int readData(byte[] buffer) throws IOException;

    boolean closePort();

    /**
     * 获取当前连接状态
     *
     * @return 连接状态
     */
    boolean getConnectStatus();
}
