/*
 * Drives an ESC/POS receipt printer on top of EscPrinter. initPrinter picks 58 mm or 80 mm paper
 * geometry and a command-language mode from the USB ids and the device model, then sends an
 * initialize-plus-language sequence if the device is online. Each job is framed by
 * startDispatchCommand, which resends the language command, and endDispatchCommand, which feeds,
 * may open the cash drawer, and may cut. The is58Printer flag set in initPrinter later decides
 * which language command setLanguage stores.
 */
package com.sunmi.iot.device.print.product.xp;

import android.content.Context;
import android.text.TextUtils;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.core.data.constant.DeviceModel;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.command.EscCommand;
import com.sunmi.iot.device.print.implement.data.constant.PrinterConstants;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe;
import com.sunmi.iot.device.print.implement.data.rsp.RspPrinterExe;
import com.sunmi.iot.device.print.product.standard.EscPrinter;

public class XPEscPrinter extends EscPrinter {
    /**
     * Set only from the USB vendor/product pair in initPrinter; setLanguage reads it to choose the
     * 58 mm variants of the language commands.
     */
    private boolean is58Printer = false;

    @Override
    public DeviceInfo initPrinter(Context ctx, DeviceInfo deviceInfo) {
        property.charSet = PrinterConstants.CHAR_SET_CHINESE_GB18030;
        SMLog.i("XPEscPrinter  printMode " + property.printMode + " " + deviceInfo);
        if (deviceInfo.usbDevice != null) {
            int vendorId = deviceInfo.usbDevice.getVendorId();
            int productId = deviceInfo.usbDevice.getProductId();
            // Vendor id 1155 with product id 1803 selects the 58 mm layout (32 characters, 384
            // dots); any other USB device gets the 80 mm layout (48 characters, 576 dots).
            if (productId == 1803 && vendorId == 1155) {
                is58Printer = true;
                property.charLineCount = 32;
                property.pageWidth = 384;
                property.cmdLanguage = PrinterConstants.CMD_58_CHINESE_MODE;
                property.pageWidthMM = 58;
            } else {
                property.charLineCount = 48;
                property.pageWidth = 576;
                property.cmdLanguage = PrinterConstants.CMD_CHINESE;
                property.pageWidthMM = 80;
            }
        }
        // A matching model name overrides the width settings chosen from the USB ids, but leaves
        // cmdLanguage and is58Printer as they were.
        if (deviceInfo.deviceModel != null && !TextUtils.isEmpty(deviceInfo.deviceModel.model)) {
            if (TextUtils.equals(deviceInfo.deviceModel.model, DeviceModel.XP_58IIA.model)) {
                property.charLineCount = 32;
                property.pageWidth = 384;
                property.pageWidthMM = 58;
            } else if (TextUtils.equals(deviceInfo.deviceModel.model, DeviceModel.XP_Q80A.model)) {
                property.charLineCount = 48;
                property.pageWidth = 576;
                property.pageWidthMM = 80;
            }
        }
        DeviceInfo dev = super.initPrinter(ctx, deviceInfo);
        // The init and language bytes are sent only when the base class left the device online; a
        // write failure is logged and the DeviceInfo is still returned.
        if (dev.deviceState != null && dev.deviceState.isOnline()) {
            EscCommand mEscCommand = new EscCommand();
            mEscCommand.addInitializePrinter();
            mEscCommand.addLanguage(property.getLanguageCmd());
            try {
                port.writeDataImmediately(mEscCommand.getCommand());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dev;
    }

    @Override
    protected boolean endDispatchCommand() {
        try {
            EscCommand mEscCommand = new EscCommand();
            mEscCommand.addInitializePrinter();
            // A negative feedLines falls back to feeding 5 lines.
            if (property.feedLines >= 0) {
                mEscCommand.addPrintAndFeedLines((byte) property.feedLines);
            } else {
                mEscCommand.addPrintAndFeedLines((byte)5);
            }
            // Pulses go to both drawer pins 0 and 1, and the flag is cleared so the drawer opens
            // once per request.
            if (property.openCashBox == true) {
                mEscCommand.openCashBox(0);
                mEscCommand.openCashBox(1);
                property.openCashBox = false;
            }
            port.writeDataImmediately(mEscCommand.getCommand());
            // -1 means no cut; 1 cuts directly, and any other value cuts with feed. The mode is
            // reset before the write, so a cut whose write fails is not repeated on the next job.
            if (cutPageMode != -1) {
                EscCommand mCutCommand = new EscCommand();
                mCutCommand.addInitializePrinter();
                if (cutPageMode == 1) {
                    mCutCommand.addCutPaper();
                } else {
                    mCutCommand.addCutAndFeedPaper((byte) 1);
                }
                cutPageMode = -1;
                port.writeDataImmediately(mCutCommand.getCommand());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public RspPrinterExe.ItemResult setLanguage(ReqPrinterExe.PrinterItem pi) {
        RspPrinterExe.ItemResult it = new RspPrinterExe.ItemResult(pi.type, CmdRspCode.CODE_SUCCESS.getCode());
        // Only "Chinese" and "Thai" are accepted; any other value leaves property untouched and
        // reports CODE_NOT_SUPPORT, and a null language throws NullPointerException from the
        // string switch.
        switch (pi.language) {
            case "Chinese":
                property.language = pi.language;
                property.charSet = PrinterConstants.CHAR_SET_CHINESE_GB18030;
                property.cmdLanguage = is58Printer ? PrinterConstants.CMD_58_CHINESE_MODE : PrinterConstants.CMD_CHINESE;
                break;
            case "Thai":
                property.language = pi.language;
                property.charSet = PrinterConstants.CHAR_SET_THAI;
                property.cmdLanguage = is58Printer ? PrinterConstants.CMD_58_THAI_MODE : PrinterConstants.CMD_THAI;
                break;
            default:
                it.code = CmdRspCode.CODE_NOT_SUPPORT.getCode();
                break;
        }
        return it;
    }

    @Override
    protected void startDispatchCommand() {
        try {
            // Sending the language command ahead of the base dispatch prints each job in the mode
            // last chosen by setLanguage or initPrinter.
            port.writeDataImmediately(property.getLanguageCmd());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.startDispatchCommand();
    }

    @Override
    public boolean isSupportCheckPrinterStatus() {
        return true;
    }
}
