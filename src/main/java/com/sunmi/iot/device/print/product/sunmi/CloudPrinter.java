/*
 * Sets up a receipt printer that takes ESC commands. It picks the paper geometry from the USB
 * vendor and product IDs, then from the declared device model. It then hands connection setup to
 * the parent class and, if the device reports online, sends a command that selects the UTF-8 font
 * mode. When dispatch starts, it sends fixed density and speed settings after the parent's own
 * start step. Status checks are reported as supported for every connection type except Bluetooth.
 */
package com.sunmi.iot.device.print.product.sunmi;

import android.content.Context;
import android.text.TextUtils;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceModel;
import com.sunmi.iot.core.tools.ByteTool;
import com.sunmi.iot.core.tools.EscUtil;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.command.EscCommand;
import com.sunmi.iot.device.print.implement.data.bean.EncodeType;
import com.sunmi.iot.device.print.product.standard.EscPrinter;

/**
 * SM CloudPrinter
 */

public class CloudPrinter extends EscPrinter {

    @Override
    public DeviceInfo initPrinter(Context context, DeviceInfo deviceInfo) {
        SMLog.i("SMEscPrinter initPrinter " + deviceInfo);
        // The USB IDs are checked first. Geometry changes only for the two matching ID pairs;
        // otherwise the inherited values stay.
        if (deviceInfo.usbDevice != null) {
            int vendorId = deviceInfo.usbDevice.getVendorId();
            int productId = deviceInfo.usbDevice.getProductId();
            // This pair gives 48 characters across 576 dots on 80 mm paper, and the next pair
            // gives 32 across 384 dots on 58 mm paper; both work out to 12 dots per character.
            if (productId == 0xd2 && vendorId == 0x324f) {
                property.charLineCount = 48;
                property.pageWidth = 576;
                property.pageWidthMM = 80;
            } else if (productId == 0x02 && vendorId == 0x324f) {
                property.charLineCount = 32;
                property.pageWidth = 384;
                property.pageWidthMM = 58;
            }
        }
        // The model check runs after the USB check, so the model wins when both match. For
        // example, an 80 mm USB pair whose model equals Cloud_58 ends with 32 characters, 384 dots
        // and 58 mm.
        if (deviceInfo.deviceModel != null && !TextUtils.isEmpty(deviceInfo.deviceModel.model)) {
            if (TextUtils.equals(deviceInfo.deviceModel.model, DeviceModel.Cloud_58.model)) {
                property.charLineCount = 32;
                property.pageWidth = 384;
                property.pageWidthMM = 58;
            } else if (TextUtils.equals(deviceInfo.deviceModel.model, DeviceModel.Cloud_80.model)) {
                property.charLineCount = 48;
                property.pageWidth = 576;
                property.pageWidthMM = 80;
            }
        }
        // The geometry is written to property before this call. Whether the encode command is sent
        // depends on the returned info, not the argument.
        DeviceInfo initializedInfo = super.initPrinter(context, deviceInfo);
        // The encode command is sent only when the returned state exists and reports online. A
        // write failure is only printed, and the info is still returned.
        if (initializedInfo.deviceState != null && initializedInfo.deviceState.isOnline()) {
            try {
                port.writeDataImmediately(setEncodeMode(EncodeType.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return initializedInfo;
    }

    @Override
    protected void startDispatchCommand(){
        // The parent's start step runs first. Density 130 and speed 255 are then written with
        // writeDataImmediately, and a failed write is only printed.
        super.startDispatchCommand();
        EscCommand cmd = new EscCommand();
        cmd.addUserCommand(EscUtil.customDensity(130));
        cmd.addUserCommand(EscUtil.customSpeed(255));
        try {
            port.writeDataImmediately(cmd.getCommand());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupportCheckPrinterStatus() {
        // Only Bluetooth is excluded, so any other value, including a null connType, counts as
        // supported.
        return deviceInfo.connType != ConnMethod.BLUETOOTH;
    }

    /**
     * 设置打印语言模式
     */
    private byte[] setEncodeMode(EncodeType type) {
        // UTF-8 sends only the 0x03 setting with value 1. Every other type sends 0x03 with 0
        // followed by a 0x01 setting; for example, BIG5 gives 1 and KSC_5601 gives 21. Unmatched
        // types, including null, fall back to 0x01 with 0.
        if (type == EncodeType.UTF_8) {
            return EscUtil.customSetFont(0x03, 1);
        } else if (type == EncodeType.BIG5) {
            return ByteTool.byteMerger(EscUtil.customSetFont(0x03, 0), EscUtil.customSetFont(0x01, 1));
        } else if (type == EncodeType.SHIFT_JIS) {
            return ByteTool.byteMerger(EscUtil.customSetFont(0x03, 0), EscUtil.customSetFont(0x01, 11));
        } else if (type == EncodeType.JIS_0208) {
            return ByteTool.byteMerger(EscUtil.customSetFont(0x03, 0), EscUtil.customSetFont(0x01, 12));
        } else if (type == EncodeType.KSC_5601) {
            return ByteTool.byteMerger(EscUtil.customSetFont(0x03, 0), EscUtil.customSetFont(0x01, 21));
        } else if (type == EncodeType.ASCII) {
            return ByteTool.byteMerger(EscUtil.customSetFont(0x03, 0), EscUtil.customSetFont(0x01, 0x80));
        } else {
            return ByteTool.byteMerger(EscUtil.customSetFont(0x03, 0), EscUtil.customSetFont(0x01, 0));
        }
    }
}
