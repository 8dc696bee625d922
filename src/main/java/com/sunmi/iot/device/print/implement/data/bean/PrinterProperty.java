/*
 * Holds the print layout and mode settings of a printer, starting from 58 mm paper, 32 characters
 * per line and a 384-dot page width. setDefaultValue adjusts these from the device model and
 * command language. getLanguageCmd supplies the charset command and falls back to the Chinese one
 * when none was set.
 */
package com.sunmi.iot.device.print.implement.data.bean;

import android.text.TextUtils;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceModel;
import com.sunmi.iot.core.data.constant.OSModelConst;
import com.sunmi.iot.device.print.implement.command.Command;
import com.sunmi.iot.device.print.implement.data.constant.PrinterConstants;

public class PrinterProperty {
    public int feedLines = -1;
    public int checkPrinter = -1;

    public int pageWidthMM = 58;
    public int charLineCount = 32;

    public int pageWidth = 384;
    public int pageHeight = 320;

    public String charSet = PrinterConstants.CHAR_SET_CHINESE;
    public String language = "Chinese";
    public String printMode = "bmp";

    /**
     * Marked transient, so serializers that honor the modifier skip it; while it is null,
     * getLanguageCmd returns PrinterConstants.CMD_CHINESE.
     */
    public transient byte[] cmdLanguage = null;

    public byte[] getLanguageCmd() {
        return cmdLanguage != null ? cmdLanguage : PrinterConstants.CMD_CHINESE;
    }

    public boolean priceLabelPositive = true;
    public boolean isLabel = false;
    public int rotate = 0;
    public boolean measure = false;
    public boolean openCashBox = false;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;

    /**
     * info must not be null, since its fields are read directly. For ESC, a STANDARD_80 model
     * gives 48 characters, 576 dots and 80 mm, and a STANDARD_58 model restores the 58 mm values.
     * Any other or missing model keeps the current values, and pageHeight is not changed. Any
     * other command gets fixed 58 mm values with a 448-dot width and a 320-dot height.
     */
    public void setDefaultValue(DeviceInfo info, Command command) {
        if (command == Command.ESC) {
            if (info.deviceModel != null && !TextUtils.isEmpty(info.deviceModel.model)) {
                if (TextUtils.equals(info.deviceModel.model, DeviceModel.STANDARD_58.model)) {
                    charLineCount = 32;
                    pageWidth = 384;
                    pageWidthMM = 58;
                } else if (TextUtils.equals(info.deviceModel.model, DeviceModel.STANDARD_80.model)) {
                    charLineCount = 48;
                    pageWidth = 576;
                    pageWidthMM = 80;
                }
            }
            // printMode becomes "cmd" only on these OS models over WIFI or LAN; otherwise it keeps
            // its current value.
            if ((OSModelConst.isD2s() || OSModelConst.isD2Lite() || OSModelConst.isQBao()) && (info.connType == ConnMethod.WIFI || info.connType == ConnMethod.LAN)) {
                printMode = "cmd";
            }
        } else {
            charLineCount = 32;
            pageWidthMM = 58;
            pageWidth = 448;
            pageHeight = 320;
        }
    }
}
