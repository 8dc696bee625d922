/*
 * Label printer on the standard TSP path that only logs the device info before passing
 * initialization unchanged to its parent.
 */
package com.sunmi.iot.device.print.product.gp;

import android.content.Context;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.product.standard.TspPrinter;

public class GPLabelPrinter extends TspPrinter {

    @Override
    public DeviceInfo initPrinter(Context context, DeviceInfo info) {
        SMLog.i("GPLabelPrinter " + info);
        return super.initPrinter(context, info);
    }

}
