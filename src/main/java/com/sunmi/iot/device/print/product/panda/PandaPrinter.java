/*
 * ESC printer whose end of dispatch sends a trailer: a reset, a line feed, optional cash drawer
 * pulses, then an optional cut in a separate write. The one-shot flags on shared state,
 * openCashBox and cutPageMode, are cleared once sent, so each applies to a single job.
 */
package com.sunmi.iot.device.print.product.panda;

import android.content.Context;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.command.EscCommand;
import com.sunmi.iot.device.print.product.standard.EscPrinter;

public class PandaPrinter extends EscPrinter {

    @Override
    public DeviceInfo initPrinter(Context context, DeviceInfo info) {
        SMLog.i("PandaPrinter " + info);
        return super.initPrinter(context, info);
    }

    @Override
    protected boolean endDispatchCommand() {
        try {
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            // A negative feedLines falls back to 9. The byte cast keeps only the low eight bits of
            // larger values.
            if (property.feedLines >= 0) {
                esc.addPrintAndFeedLines((byte) property.feedLines);
            } else {
                esc.addPrintAndFeedLines((byte) 9);
            }

            if (property.openCashBox) {
                // Pulses both drawer outputs, 0 and 1.
                esc.openCashBox(0);
                esc.openCashBox(1);
                property.openCashBox = false;
            }

            port.writeDataImmediately(esc.getCommand());

            // A value of -1 means no cut, 1 gives a plain cut, and any other value cuts with a
            // feed of 1.
            if (cutPageMode != -1) {
                EscCommand cutESC = new EscCommand();
                cutESC.addInitializePrinter();
                if (cutPageMode == 1) {
                    cutESC.addCutPaper();
                } else {
                    cutESC.addCutAndFeedPaper((byte) 1);
                }
                cutPageMode = -1;
                port.writeDataImmediately(cutESC.getCommand());
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
