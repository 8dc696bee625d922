/*
 * Detects and holds the SDK handles for the printer, customer display, label canvas and cash
 * drawer built into the host terminal, and reports them as integrated DeviceInfo entries. init and
 * addCashBox both ask PrinterSdk for the default printer, wait up to 5 seconds for the callback,
 * and retry after a 1 second pause while the SDK reports "Not initialized". They write the API
 * handles into static fields. The getters and loadDevices read those fields, so loadDevices only
 * reports printer or display devices after init (or addCashBox for the drawer) has run. Every
 * member is static, so all callers share the same state.
 */
package com.sunmi.iot.core.factory.hardware;

import android.content.Context;
import android.text.TextUtils;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceAbility;
import com.sunmi.iot.core.data.constant.DeviceBrand;
import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.data.constant.OSModelConst;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.CanvasApi;
import com.sunmi.printerx.api.CashDrawerApi;
import com.sunmi.printerx.api.LcdApi;
import com.sunmi.printerx.api.LineApi;
import com.sunmi.printerx.api.QueryApi;
import com.sunmi.printerx.enums.PrinterInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class IntegratedManager {

    /**
     * Static handles stay null until init (or addCashBox for cashApi) gets them from the SDK, and
     * they keep the last value got across retries.
     */
    private static LineApi lineApi;
    private static QueryApi queryApi;
    private static LcdApi lcdApi;
    private static CashDrawerApi cashApi;
    private static CanvasApi canvasApi;
    private static PrinterSdk.Printer integratedPrinter;
    /**
     * Printer type string read from QueryApi during init; null if the query failed or was never
     * reached.
     */
    private static String printType;
    /**
     * Compared with printType to decide whether to fetch the canvas API.
     */
    private static final String TYPE_LABEL = "label printer";

    /**
     * Blocks the calling thread, so it should not run on a thread that must stay responsive. In
     * the worst case it makes 12 attempts (counter 0 through 11, breaking once counter > 10), each
     * waiting up to 5 s on the latch, with 1 s sleeps between them. That is roughly 71 seconds.
     */
    public static void init(Context context) {
        // On these models init returns at once, so every API getter stays null and loadDevices can
        // only add the model-based scale or scanner entries.
        if (OSModelConst.isQBao() ||
                OSModelConst.isD2Lite() ||
                OSModelConst.isD3Pro() ||
                OSModelConst.isT3Pro()) {
            SMLog.i("IntegratedManager not isInit "+OSModelConst.getOSModel());
            return;
        }
        SMLog.i("IntegratedManager start isInit "+OSModelConst.getOSModel());
        try {
            int counter = 0;
            while (true) {
                // Reset on each attempt; any step below that hits a "Not initialized" SdkException
                // clears it to force another round.
                boolean isInit = true;

                // A fresh latch per attempt lets this thread wait for the asynchronous
                // onDefPrinter callback.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                PrinterSdk.getInstance().getPrinter(context, new PrinterSdk.PrinterListen() {
                    @Override
                    public void onDefPrinter(PrinterSdk.Printer printer) {
                        integratedPrinter = printer;
                        SMLog.i("IntegratedManager onDefPrinter "+OSModelConst.getOSModel());
                        countDownLatch.countDown();

                    }

                    @Override
                    public void onPrinters(List<PrinterSdk.Printer> printers) {
                        SMLog.iLink( "IntegratedManager onPrinters ");
                    }
                });
                // The await result is ignored; success is judged by whether integratedPrinter is
                // non-null. Because that field is static, a printer found in an earlier attempt
                // also counts.
                countDownLatch.await(5000, TimeUnit.MILLISECONDS);
                if (integratedPrinter != null) {
                    try {
                        queryApi = integratedPrinter.queryApi();
                    } catch (SdkException e) {
                        e.printStackTrace();
                        String errorMessage = e.getMessage();
                        // Only an SdkException whose message contains "Not initialized" triggers a
                        // retry; any other SdkException is logged and the attempt can still count
                        // as done, with the handle left null or at its earlier value.
                        if (!TextUtils.isEmpty(errorMessage) &&
                                errorMessage.contains("Not initialized")) {
                            // 还没有初始化完，让它重试。
                            isInit = false;
                        }
                    }
                    // 查询打印机类型，用于判断是小票机还是标签机，给小票标签标志位。
                    try {
                        // A failed queryApi call leaves queryApi null (or as before), and this
                        // guard skips the type query rather than throwing.
                        if (queryApi != null) {
                            printType = queryApi.getInfo(PrinterInfo.TYPE);
                        }
                    } catch (SdkException e) {
                        // A failure to read the printer type never causes a retry; printType
                        // simply stays unset, and the canvas step then depends on the model check
                        // alone.
                        e.printStackTrace();
                    }
                    try {
                        // 获取内置打印机能力
                        lineApi = integratedPrinter.lineApi();
                    } catch (SdkException e) {
                        e.printStackTrace();
                        String errorMessage = e.getMessage();
                        if (!TextUtils.isEmpty(errorMessage) &&
                                errorMessage.contains("Not initialized")) {
                            // 还没有初始化完，让它重试。
                            isInit = false;
                        }
                    }

                    // The display API is only requested on D3 MINI models, so getLcdApi stays null
                    // everywhere else.
                    if (OSModelConst.isD3MINI()) {
                        try {
                            // 获取内置屏幕能力
                            lcdApi = integratedPrinter.lcdApi();
                        } catch (SdkException e) {
                            e.printStackTrace();
                            String errorMessage = e.getMessage();
                            if (!TextUtils.isEmpty(errorMessage) &&
                                    errorMessage.contains("Not initialized")) {
                                // 还没有初始化完，让它重试。
                                isInit = false;
                            }
                        }
                    }
                    // S2L_CC标签纸打印机，获取canvasApi能力
                    if(OSModelConst.isS2L_CC() || TextUtils.equals(printType, TYPE_LABEL)) {
                        try {
                            canvasApi = integratedPrinter.canvasApi();
                        } catch (SdkException e) {
                            e.printStackTrace();
                            String errorMessage = e.getMessage();
                            if (!TextUtils.isEmpty(errorMessage) &&
                                    errorMessage.contains("Not initialized")) {
                                // 还没有初始化完，让它重试。
                                isInit = false;
                            }
                        }
                    }
                }else {
                    // No default printer was delivered within 5 seconds, so the attempt is treated
                    // as not initialized.
                    isInit = false;
                }
                SMLog.iLink("IntegratedManager onDefPrinter " + integratedPrinter+" printType "+printType);

                // Stops on success, or once counter exceeds 10; reaching the limit exits without
                // error, leaving whichever handles were obtained.
                if (isInit || counter > 10) break;
                counter++;
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SMLog.i("IntegratedManager  isInit end  counter: "+counter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LineApi getLineApi() {
        return lineApi;
    }

    public static QueryApi getQueryApi() {
        return queryApi;
    }

    public static LcdApi getLcdApi() {
        return lcdApi;
    }

    public static CashDrawerApi getCashApi() {
        return cashApi;
    }

    public static CanvasApi getCanvasApi() {
        return canvasApi;
    }

    /**
     * Builds a new list on every call from the current static handles plus the OS model. For
     * example, an S2 whose init got LineApi and QueryApi but no CanvasApi yields a RECEIPT printer
     * followed by a SCALE entry.
     */
    public static List<DeviceInfo> loadDevices() {
        List<DeviceInfo> devices = new ArrayList<>();
        // A printer is reported only when both the line and query APIs exist; canvas presence then
        // picks LABEL over RECEIPT.
        if (getLineApi() != null && getQueryApi() != null) {
            if (getCanvasApi() != null) {
                devices.add(new DeviceInfo(
                        DeviceType.PRINTER,
                        DeviceBrand.SUNMI,
                        DeviceAbility.LABEL,
                        ConnMethod.INTEGRATED)
                );
            } else {
                devices.add(new DeviceInfo(
                        DeviceType.PRINTER,
                        DeviceBrand.SUNMI,
                        DeviceAbility.RECEIPT,
                        ConnMethod.INTEGRATED)
                );
            }
        }

        if (getLcdApi() != null) {
            devices.add(new DeviceInfo(
                    DeviceType.LCD,
                    DeviceBrand.SUNMI,
                    DeviceAbility.LCD,
                    ConnMethod.INTEGRATED)
            );
        }

        // Scale and scanner entries depend only on the model check, not on any SDK handle.
        if (OSModelConst.isS2()) {
            devices.add(new DeviceInfo(
                    DeviceType.SCALE,
                    DeviceBrand.SUNMI,
                    DeviceAbility.SCALE,
                    ConnMethod.INTEGRATED)
            );
        }

        if (OSModelConst.isV2S()) {
            devices.add(new DeviceInfo(
                    DeviceType.SCAN,
                    DeviceBrand.SUNMI,
                    DeviceAbility.SCAN,
                    ConnMethod.INTEGRATED)
            );
        }

        return devices;
    }

    /**
     * Uses the same retry pattern as init to obtain the cash drawer API, with at most 12 attempts.
     * Returns true when cashApi ended up non-null, even if the loop stopped at the attempt limit.
     */
    public static boolean addCashBox(Context context) {
        try {
            int counter = 0;
            while (true) {
                // AtomicBoolean gives the anonymous callback a mutable flag it can set on the
                // SDK's thread and this thread can read after the latch.
                AtomicBoolean isOver = new AtomicBoolean(true);
                CountDownLatch countDownLatch = new CountDownLatch(1);
                PrinterSdk.getInstance().getPrinter(context, new PrinterSdk.PrinterListen() {
                    @Override
                    public void onDefPrinter(PrinterSdk.Printer printer) {
                        integratedPrinter = printer;
                        try {
                            // 获取内置钱箱能力
                            cashApi = integratedPrinter.cashDrawerApi();
                            // isOpen is called as a probe, so an SDK that is not ready reports
                            // "Not initialized" here and the attempt is retried.
                            cashApi.isOpen();
                        } catch (SdkException e) {
                            e.printStackTrace();
                            String errorMessage = e.getMessage();
                            if (!TextUtils.isEmpty(errorMessage) &&
                                    errorMessage.contains("Not initialized")) {
                                // 还没有初始化完，让它重试。
                                isOver.set(false);
                                // The latch is released before returning so the waiting thread
                                // wakes at once instead of running out the 5 second timeout.
                                countDownLatch.countDown();
                                return;
                            }
                        }
                        countDownLatch.countDown();
                        SMLog.iLink("addCashBox onDefPrinter " + integratedPrinter+" printType "+printType);
                    }

                    @Override
                    public void onPrinters(List<PrinterSdk.Printer> printers) {
                        SMLog.iLink( "addCashBox onPrinters ");
                    }
                });
                // If no callback arrives within 5 seconds, the attempt counts as failed and is
                // retried.
                if (!countDownLatch.await(5000, TimeUnit.MILLISECONDS)) {
                    isOver.set(false);
                }

                if (isOver.get() || counter > 10) break;
                counter++;
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SMLog.i("IntegratedManager  isInit end  counter: "+counter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cashApi != null;
    }

    /**
     * Calls PrinterSdk destroy when an instance of this class is finalized; the static API fields
     * are left untouched.
     */
    @Override
    protected void finalize() {
        PrinterSdk.getInstance().destroy();
    }
}
