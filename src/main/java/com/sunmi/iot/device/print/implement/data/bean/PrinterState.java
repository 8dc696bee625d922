/*
 * Turns a status reply read from a printer into one int code, parsed according to the command
 * language. ESC, TSC and CPCL look only at the first byte, while ZPL treats the reply as
 * comma-separated text lines. 0 means the reply was read as normal in every language. -1 comes
 * back for null input, a null or unmatched command, or a reply that fails to parse, and the other
 * negative values depend on the branch; only CPCL can also give 1.
 */
package com.sunmi.iot.device.print.implement.data.bean;

import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.command.Command;

public class PrinterState {

    /* 解析打印机返回的状态数据 */
    public static int resolveData(byte[] recv, Command command) {
        // A null reply returns -1 without parsing. An empty array throws on the recv[0] read
        // below, and that exception is not caught.
        if (recv != null) {
            int resolve = -1;
            // Masking with 0xff gives a value from 0 to 255, so ESC compares unsigned values,
            // while the TSC and CPCL branches test the signed recv[0] directly.
            int code = recv[0] & 0xff;
            if (command != null) {
                switch (command) {
                    case ESC:
                        // ESC compares whole byte values, not bits: for example, 0x12 gives 0,
                        // 0x20 gives -2, 0x04 gives -3, 0x40 gives -4, and an unlisted value such
                        // as 0x01 gives -1.
                        if (code == 0x12 || code == 0x10 || code == 0x02 || code == 0x5f) {
                            resolve = 0;
                        } else if (code == 0x32 || code == 0x20 || code == 0x52) {
                            resolve = -2;
                        } else if (code == 0x56 || code == 0x04 || code == 0x36) {
                            resolve = -3;
                        } else if (code == 0x40 || code == 0x64) {
                            resolve = -4;
                        } else {
                            resolve = -1;
                        }
                        break;
                    case TSC:
                        // TSC tests bit masks in this order and the first match wins, so a zero
                        // byte, or any byte with 0x20 set, gives 0. For example, 0x24 gives 0,
                        // while 0x06 gives -2 because 0x04 is checked before 0x02.
                        if (recv[0] == 0x00) {
                            resolve = 0;
                        } else if ((recv[0] & 0x20) > 0) {
                            resolve = 0;
                        } else if ((recv[0] & 0x04) > 0) {
                            resolve = -2;
                        } else if ((recv[0] & 0x01) > 0) {
                            resolve = -3;
                        } else if ((recv[0] & 0x80) > 0) {
                            resolve = -4;
                        } else if ((recv[0] & 0x02) > 0) {
                            resolve = -5;
                        } else if ((recv[0] & 0x03) > 0) {
                            resolve = -6;
                        } else if ((recv[0] & 0x05) > 0) {
                            resolve = -7;
                        } else if ((recv[0] & 0x08) > 0) {
                            resolve = -8;
                        } else if ((recv[0] & 0x09) > 0) {
                            resolve = -9;
                        } else if ((recv[0] & 0x0a) > 0) {
                            resolve = -10;
                        } else if ((recv[0] & 0x0b) > 0) {
                            resolve = -11;
                        } else if ((recv[0] & 0x0c) > 0) {
                            resolve = -12;
                        } else if ((recv[0] & 0x0d) > 0) {
                            resolve = -13;
                        } else if ((recv[0] & 0x10) > 0) {
                            resolve = -14;
                        } else {
                            resolve = -1;
                        }
                        break;
                    case ZPL:
                        try {
                            // Decodes with the platform default charset and splits on CRLF. The
                            // reply needs at least three lines, with at least twelve fields in the
                            // first and eleven in the second; otherwise an index exception is
                            // caught below and gives -1.
                            String statusStr = new String(recv);
                            SMLog.e("zpl status:\n" + statusStr);
                            String[] status = statusStr.split("\r\n");
                            // 各字段都需存在, 缺少时按解析失败处理
                            String[] state1 = status[0].split(",");
                            String commSettings = state1[0];
                            String paperOut = state1[1];
                            String pause = state1[2];
                            String labelLength = state1[3];
                            String formatCount = state1[4];
                            String bufferFull = state1[5];
                            String diagnosticMode = state1[6];
                            String partialFormat = state1[7];
                            String unused1 = state1[8];
                            String corruptRam = state1[9];
                            String underTemp = state1[10];
                            String overTemp = state1[11];
                            String[] state2 = status[1].split(",");
                            String functionSettings = state2[0];
                            String unused2 = state2[1];
                            String headUp = state2[2];
                            String ribbonOut = state2[3];
                            String thermalTransfer = state2[4];
                            String printMode = state2[5];
                            String printWidthMode = state2[6];
                            String labelWaiting = state2[7];
                            String labelsRemaining = state2[8];
                            String formatWhilePrinting = state2[9];
                            String graphicImages = state2[10];
                            status[2].split(",");

                            // Only headUp, paperOut, pause, overTemp and ribbonOut decide the
                            // result, checked in that order. The first field containing "1"
                            // returns its code (-3, -2, -14, -4 or -8), so head up outranks paper
                            // out, and if none match the result is 0. Because the test uses
                            // contains, a field such as "10" also counts.
                            if (headUp.contains("1")) {
                                resolve = -3;
                            } else {
                                if (paperOut.contains("1")) {
                                    resolve = -2;
                                } else {
                                    if (pause.contains("1")) {
                                        resolve = -14;
                                    } else {
                                        if (overTemp.contains("1")) {
                                            resolve = -4;
                                        } else {
                                            if (ribbonOut.contains("1")) {
                                                resolve = -8;
                                            } else {
                                                resolve = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            // Any parse failure, including a missing line or field, is logged and
                            // mapped to -1.
                            SMLog.e("ZPL状态解析失败" + exception.getMessage());
                            resolve = -1;
                        }

                        break;
                    case CPCL:
                        // CPCL checks for an exact zero first, then the low bit, then exact
                        // values: 0x03 gives 1 because its low bit is set, 0x02 gives -2, 0x06
                        // gives -4, and 0x08 gives -1.
                        if (recv[0] == 0x00) {
                            resolve = 0;
                        } else if ((recv[0] & 0x01) > 0) {
                            resolve = 1;
                        } else if (recv[0] == 0x02) {
                            resolve = -2;
                        } else if (recv[0] == 0x04) {
                            resolve = -3;
                        } else if (recv[0] == 0x06) {
                            resolve = -4;
                        } else {
                            resolve = -1;
                        }
                        break;
                    default:
                        resolve = -1;
                        break;
                }
            }
            // Still -1 when command is null, because the switch is skipped.
            return resolve;
        }
        return -1;
    }
}
