/*
 * Logs the device and defers initialization to TspPrinter, but replaces the job start with a fixed
 * label header (speed, density, size, origin, gap) written straight to the port.
 */
package com.sunmi.iot.device.print.product.xp;

import android.content.Context;
import android.text.TextUtils;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.command.LabelCommand;
import com.sunmi.iot.device.print.product.standard.TspPrinter;

public class XPLabelPrinter extends TspPrinter {

    @Override
    public DeviceInfo initPrinter(Context ctx, DeviceInfo deviceInfo) {
        SMLog.i("XPLabelPrinter " + deviceInfo);
        return super.initPrinter(ctx, deviceInfo);
    }

    @Override
    protected void startDispatchCommand() {
        // In "cmd" print mode the inherited y is set to 8 before the header is built.
        if (TextUtils.equals(property.printMode, "cmd")) {
            y = 8;
        }
        // super.startDispatchCommand is not called, so this header fully replaces the base class
        // setup.
        mLabelCommand = new LabelCommand();
        mLabelCommand.addSpeed(LabelCommand.SPEED.SPEED6);// 设置速度
        mLabelCommand.addDensity(LabelCommand.DENSITY.DNESITY10);// 设置浓度值
        // Both page dimensions go through integer division by 8; for example, a width of 384 gives
        // 48.
        mLabelCommand.addSize(property.pageWidth / 8, property.pageHeight / 8);
        mLabelCommand.addReference(0, 0); // 设置原点坐标
        mLabelCommand.addGap(2);// 设置间隔
        try {
            port.writeDataImmediately(mLabelCommand.getCommand());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
