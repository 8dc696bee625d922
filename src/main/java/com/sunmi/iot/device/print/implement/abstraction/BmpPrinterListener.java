/*
 * Callback contract for bitmap printing: onCommand takes each item with retry, auto-close and
 * success-text values, onFail reports errors, and printBmp sends a Bitmap and returns a
 * CmdRspCode.
 */
package com.sunmi.iot.device.print.implement.abstraction;

import android.graphics.Bitmap;

import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe;

public interface BmpPrinterListener {

    void onCommand(ReqPrinterExe.PrinterItem printerItem, boolean retry, boolean autoClose, String goodResStr);

    void onFail(int code, String msg, String failItem);

    CmdRspCode printBmp(Bitmap bitmap);
}
