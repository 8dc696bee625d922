/*
 * Receives barcode results from the scanner service, hands them to registered device callbacks,
 * and sends setup broadcasts to that service. One shared instance is set up by init, which starts
 * ScannerManager and registers a receiver for scan-data broadcasts. Devices then add a callback
 * per sub serial number, and the receiver passes each cleaned result to one of them. unInit tears
 * both down only after every callback has been removed. Setup broadcasts are skipped for the
 * packages that notSendBroadcast matches.
 */
package com.sunmi.iot.device.scan.implement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.scanner.sdk.ScannerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScannerCenter {
    /**
     * Keyed by sub serial number and shared by every caller. Adding a second callback under the
     * same key replaces the first, and a null key or callback throws.
     */
    private static final Map<String, Consumer<String>> scannerMap = new ConcurrentHashMap<>();
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String DATA = "data";

    private static final String ACTION_SET_QUERY_CMD = "com.sunmi.scanner.action.SET_QUERY_CMD";
    private static final String ACTION_SET_DEVICE = "com.sunmi.scanner.ACTION_BAR_DEVICES_SETTING";

    private ScannerBroadcast receiver = new ScannerBroadcast();
    private String packageName;
    private final String PN_KWY_DEBUG = "com.sunmidebug.PRJ240709wj01dutptccsy481h09wczdb4";      //内测环境
    private final String PN_KWY_RELEASE = "com.sunmi.smk9kb9f.kwy_syt_pos_cash";        //线上环境
    private boolean isInit;

    private static class Single {
        private static final ScannerCenter instance = new ScannerCenter();
    }

    public static ScannerCenter getInstance() {
        return Single.instance;
    }

    /**
     * Both the SDK and the receiver get the application context, which unRegisterReceiver must
     * later be given too. Calls after the first do nothing until unInit.
     */
    public synchronized void init(Context context) {
        if (!isInit) {
            ScannerManager.getInstance().init(context.getApplicationContext());
            registerReceiver(context.getApplicationContext());
        }
        isInit = true;
    }

    public synchronized void unInit(Context context) {
        // Teardown is skipped while any callback remains, so one device shutting down cannot stop
        // scans for the others.
        if (isInit && scannerMap.size() == 0) {
            SMLog.iLink("ScannerTool release");
            unRegisterReceiver(context.getApplicationContext());
            ScannerManager.getInstance().release();
            isInit = false;
        }
    }

    public void addScannerListener(String subSN, Consumer<String> scanEvent) {
        scannerMap.put(subSN, scanEvent);
    }

    public void removeScannerListener(String subSN) {
        scannerMap.remove(subSN);
    }

    private void registerReceiver(Context context) {
        try {
            // the receiver is cleared on unInit, so a later init needs a new one
            if (receiver == null) {
                receiver = new ScannerBroadcast();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DATA_CODE_RECEIVED);
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
            SMLog.iLink("ScannerCenter registerReceiver error");
        }
    }

    private void unRegisterReceiver(Context context) {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true without sending when notSendBroadcast holds. Otherwise only the first interface
     * with class code 3 triggers one broadcast, carrying the product name and -1 for pid and vid.
     * A device with no such interface returns false.
     */
    public boolean sendOpenBroadcast(Context context, UsbDevice usbDevice) {
        if (notSendBroadcast(context)) {
            SMLog.i("ScannerCenter notSendBroadcast");
            return true;
        }
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            if (usbDevice.getInterface(i).getInterfaceClass() == 3) {
                Intent intent = new Intent(ACTION_SET_DEVICE);
                intent.setPackage("com.sunmi.scanner");
                intent.putExtra("name", usbDevice.getProductName());
                intent.putExtra("pid", -1);
                intent.putExtra("vid", -1);
                intent.putExtra("type", 2);
                //是否广播标签值
                intent.putExtra("isBroadcast", 1);
                context.sendBroadcast(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the same settings intent with an empty name, then a query-command intent whose extras
     * are strings and whose cmd text reaches the scanner app as written.
     */
    protected void onSubscribeEvent(Context context) {
        //创建intent对象
        Intent intent = new Intent(ACTION_SET_DEVICE);
        //指定需要处理的应用的包名
        intent.setPackage("com.sunmi.scanner");
        intent.putExtra("name", "");
        intent.putExtra("pid", -1);
        intent.putExtra("vid", -1);
        intent.putExtra("type", 2);
        //是否广播标签值
        intent.putExtra("isBroadcast", 1);
        //发送广播
        context.sendBroadcast(intent);
        //创建并设置指令的intent
        Intent queryCmdIntent = new Intent(ACTION_SET_QUERY_CMD);
        queryCmdIntent.setPackage("com.sunmi.scanner");
        queryCmdIntent.putExtra("toast", "1");
        queryCmdIntent.putExtra("is_set", "1");
        queryCmdIntent.putExtra("cmd", "sunmi003002=3;sunmi003001=1;");
        //发送广播
        context.sendBroadcast(queryCmdIntent);
    }

    /**
     * The package name is cached on the first call, so later context arguments are not consulted.
     */
    public boolean notSendBroadcast(Context context) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        return TextUtils.equals(packageName, PN_KWY_RELEASE) || TextUtils.equals(packageName, PN_KWY_DEBUG);
    }

    private static class ScannerBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_DATA_CODE_RECEIVED)) {
                String param = intent.getStringExtra(DATA);
                if (!TextUtils.isEmpty(param)) {
                    // Removes every newline, not only the last, and only when the text ends with
                    // one: A, newline, B, newline becomes AB, while A, newline, B stays unchanged.
                    if (param.endsWith("\n")) {
                        param = param.replace("\n", "");
                    }
                    // Also removes every occurrence of that prefix text. A null or empty value
                    // skips both steps and is still passed to a listener.
                    if (param.startsWith("\\000026")) {
                        param = param.replace("\\000026", "");
                    }
                }
                SMLog.iLink(String.format("ScannerCenter onReceive  scannerMap.size %d result= %s )", scannerMap.size(), param));
                // only the first non-null listener receives the scan result
                for (Consumer<String> stringConsumer : scannerMap.values()) {
                    if (null == stringConsumer) {
                        SMLog.iLink("scannerMap consumer == null " + param);
                        continue;
                    }
                    stringConsumer.accept(param);
                    break;
                }
            }
        }
    }


}
