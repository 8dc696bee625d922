/*
 * TSP label printer that logs both the incoming device info and its current property before the
 * parent initializes it.
 */
package com.sunmi.iot.device.print.product.hy;

import android.content.Context;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.product.standard.TspPrinter;

public class HYLabelPrinter extends TspPrinter {

    @Override
    public DeviceInfo initPrinter(Context context, DeviceInfo info) {
        SMLog.i("HYLabelPrinter " + info + " property " + property);
        return super.initPrinter(context, info);
    }

}
