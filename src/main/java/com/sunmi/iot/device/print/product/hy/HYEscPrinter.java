/*
 * ESC printer variant that logs on init, answers QR code requests with no result, and reports that
 * printer status checks are not supported.
 */
package com.sunmi.iot.device.print.product.hy;

import android.content.Context;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe;
import com.sunmi.iot.device.print.implement.data.rsp.RspPrinterExe;
import com.sunmi.iot.device.print.product.standard.EscPrinter;

public class HYEscPrinter extends EscPrinter {

    @Override
    public DeviceInfo initPrinter(Context context, DeviceInfo info) {
        SMLog.i("HYEscPrinter " + info);
        return super.initPrinter(context, info);
    }

    @Override
    public RspPrinterExe.ItemResult printQRCode(ReqPrinterExe.PrinterItem params) {
        // Sends nothing to the port and gives callers null instead of an ItemResult.
        return null;
    }

    @Override
    public boolean isSupportCheckPrinterStatus() {
        return false;
    }
}
