/*
 * Adds a startup log and narrower language handling to the standard ESC printer. setLanguage
 * accepts only Chinese or Thai. For either one it writes the language name, character set and
 * command language together into the shared property object held by the base printer.
 */
package com.sunmi.iot.device.print.product.gp;

import android.content.Context;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.data.constant.PrinterConstants;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe;
import com.sunmi.iot.device.print.implement.data.rsp.RspPrinterExe;
import com.sunmi.iot.device.print.product.standard.EscPrinter;

public class GPEscPrinter extends EscPrinter {

    @Override
    public DeviceInfo initPrinter(Context context, DeviceInfo info) {
        SMLog.i("GPEscPrinter " + info);
        return super.initPrinter(context, info);
    }

    @Override
    public RspPrinterExe.ItemResult setLanguage(ReqPrinterExe.PrinterItem params) {
        // The result starts as success, and only the unsupported branch below replaces the code.
        RspPrinterExe.ItemResult result = new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_SUCCESS.getCode());

        // Matching is exact and case-sensitive, so "chinese" falls to default. A null language
        // makes the String switch throw NullPointerException.
        switch (params.language) {
            case "Chinese":
                property.language = params.language;
                property.charSet = PrinterConstants.CHAR_SET_CHINESE_GBK;
                property.cmdLanguage = PrinterConstants.CMD_CHINESE;
                break;
            case "Thai":
                property.language = params.language;
                property.charSet = PrinterConstants.CHAR_SET_THAI;
                property.cmdLanguage = PrinterConstants.CMD_THAI;
                break;
            // Property is left untouched here, so the previous language stays in effect.
            default:
                result.code = CmdRspCode.CODE_NOT_SUPPORT.getCode();
                break;
        }

        return result;
    }


}
