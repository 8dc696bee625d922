/*
 * Wraps a bound Android scale service behind a process-wide singleton. init stores the application
 * context, the price mode and a consumer, then binds. Once connected, the service pushes readings
 * into scaleCallback, which forwards plain or priced readings (chosen by hasPrice) through a 200
 * ms throttle to the consumer. Each command method obtains the service through getScaleService,
 * which rebinds and blocks up to 5 seconds when no connection exists. On a missing service or a
 * RemoteException, each returns a default: false, -1, an empty string or null. init must run
 * first, since binding needs the stored context.
 */
package com.sunmi.iot.device.scale.implement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.sunmi.electronicscaleservice.ScaleCallback;
import com.sunmi.electronicscaleservice.ScaleService;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.scale.implement.data.rsp.RspScaleEvent;
import com.sunmi.scalelibrary.ScaleManager;

public class SMScaleManager {

    private static final String SCALE_PACKAGE = "com.sunmi.electronicscaleservice";
    private static final String SCALE_ACTION = "com.sunmi.scaleservice";

    private Consumer<RspScaleEvent.Result> consumer;
    private Context context;
    private ScaleService scaleService;
    private boolean hasPrice = false;
    /**
     * hasPrice decides which of getData or getPrice reaches the consumer, so only one reading
     * stream is delivered.
     */
    private final ScaleCallback.Stub scaleCallback = new ScaleCallback.Stub() {

        @Override
        public void getData(int netWeight, int tare, int status) {
            if (!hasPrice) {
                postEvent(netWeight, tare, 0, "", "", status, 0);
            }
        }

        @Override
        public void error(int error) {
            // A zero error code is ignored; a non-zero code becomes an error result.
            if (error != 0) {
                postEvent(0, 0, 0, "", "", -1, error);
            }
        }

        @Override
        public void getPrice(int netWeight, int tare, int unitPriceType, String unitPriceString,
                             String totalPriceString, int status) {
            if (hasPrice) {
                postEvent(netWeight, tare, unitPriceType, unitPriceString, totalPriceString, status, 0);
            }
        }
    };

    private final ServiceConnection scaleConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Registers the callback for continuous data as soon as the binder arrives, then wakes
            // any thread waiting in getScaleService; the notify runs even if the remote calls
            // failed.
            scaleService = ScaleService.Stub.asInterface(iBinder);
            try {
                scaleService.getData(scaleCallback);
                SMLog.i("sm scale firmwareVersion " + scaleService.getFirmwareVersion());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            synchronized (scaleConnection) {
                scaleConnection.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes later commands go through a fresh connection, and the
            // immediate rebind lets onServiceConnected register the callback again.
            scaleService = null;
            if (scaleCallback != null) {
                bindScaleService();
            }
        }
    };

    /**
     * The instance is created by class initialization on the first getInstance call.
     */
    private static class Single {
        private static final SMScaleManager instance = new SMScaleManager();
    }

    public static SMScaleManager getInstance() {
        return Single.instance;
    }

    /**
     * Stores the application context instead of the caller's, and returns whether bindService
     * accepted the request, not whether the service has connected yet.
     */
    public boolean init(Context context, boolean hasPrice, Consumer<RspScaleEvent.Result> consumer) {
        this.context = context.getApplicationContext();
        this.hasPrice = hasPrice;
        this.consumer = consumer;
        return bindScaleService();
    }

    /**
     * Stops data delivery and unbinds, so a later call binds again and gets a fresh connection.
     */
    public void unInit() {
        // unbindService throws IllegalArgumentException when nothing is bound; catching it lets
        // unInit be called more than once.
        if (scaleService != null) {
            try {
                scaleService.cancelGetData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        scaleService = null;
        if (context != null) {
            try {
                context.unbindService(scaleConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Elapsed-realtime time of the last event delivered to the consumer, used by the throttle in
     * postEvent.
     */
    private long lastTime = -1;

    private void postEvent(int netWeight, int tare, int unitPriceType, String unitPriceString, String totalPriceString, int status, int error) {
        if (consumer == null) {
            return;
        }
        // Events within 200 ms of the last delivered one are dropped, errors included; with
        // lastTime at 1000, an event at 1150 is discarded and one at 1210 is delivered and becomes
        // the new reference.
        if (SystemClock.elapsedRealtime() - lastTime < 200) {
            return;
        }
        lastTime = SystemClock.elapsedRealtime();
        RspScaleEvent.Result result;
        if (error != 0) {
            result = new RspScaleEvent.Result(error);
        } else {
            result = new RspScaleEvent.Result(netWeight, tare, unitPriceType, unitPriceString, totalPriceString, status);
        }
        consumer.accept(result);
    }

    private ScaleService getScaleService() {
        // When not connected, the caller blocks on the connection monitor until onServiceConnected
        // notifies or the wait ends; after a timeout or a failed bind the result is still null.
        if (scaleService == null) {
            if (bindScaleService()) {
                synchronized (scaleConnection) {
                    try {
                        // Wait for the service to connect (but timeout after 5 seconds)
                        scaleConnection.wait(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                SMLog.i("bindScaleService error false");
            }
        }
        return scaleService;
    }

    /**
     * Binds by explicit action and package; BIND_AUTO_CREATE starts the service if it is not
     * running. context must already be set by init.
     */
    private boolean bindScaleService() {
        Intent scaleIntent = new Intent(SCALE_ACTION);
        scaleIntent.setPackage(SCALE_PACKAGE);
        return context.bindService(scaleIntent, scaleConnection, Context.BIND_AUTO_CREATE);
    }

    public int getFirmwareVersion() {
        int result = -1;
        ScaleService service = getScaleService();
        if (service != null) {
            try {
                result = service.getFirmwareVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * For zero, tare, digitalTare and restart, true only means the remote call returned without
     * RemoteException.
     */
    public boolean zero() {
        boolean result = false;
        ScaleService service = getScaleService();
        if (service != null) {
            try {
                service.zero();
                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean tare() {
        boolean result = false;
        ScaleService service = getScaleService();
        if (service != null) {
            try {
                service.tare();
                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean digitalTare(int weight) {
        // Non-positive weights are sent as 0.
        if (weight <= 0) {
            weight = 0;
        }
        boolean result = false;
        ScaleService service = getScaleService();
        if (service != null) {
            try {
                service.digitalTare(weight);
                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean restart() {
        boolean result = false;
        ScaleService service = getScaleService();
        if (service != null) {
            try {
                service.restart();
                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean setUnitPrice(String s) {
        boolean result = false;
        ScaleService service = getScaleService();
        if (service != null) {
            try {
                // Unlike zero, the result here is the service's own answer.
                result = service.setUnitPrice(s);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean setUnit(int type) {
        // Unit types outside 0..3 are replaced by 3; for example, 7 and -1 both become 3.
        if (type < 0 || type > 3) {
            type = 3;
        }
        boolean result = false;
        ScaleService service = getScaleService();
        if (service != null) {
            try {
                result = service.setUnit(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int getUnit() {
        int result = -1;
        ScaleService service = getScaleService();
        if (service != null) {
            try {
                result = service.getUnit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getUnitPrice() {
        String result = "";
        ScaleService service = getScaleService();
        if (service != null) {
            try {
                result = service.getUnitPrice();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Asks ScaleManager with the given context and does not use the binding set up by init.
     */
    public String getServiceVersion(Context ctx) {
        return ScaleManager.getInstance(ctx).getServiceVersion();
    }

    /**
     * Each known name costs one remote getCalPara call; unknown names, a null name or a null array
     * give null.
     */
    public String getValue(String name) {
        String value = null;
        if (name == null) {
            return value;
        }
        switch (name) {
            case "getMaxCapacity":
                int[] maxCapacityPara = getCalPara();
                if (maxCapacityPara != null) {
                    // Index 3 of zero gives a single range such as "15kg"; otherwise both ranges
                    // are shown, so 15 and 30 give "15/30kg".
                    if (maxCapacityPara[3] == 0) {
                        value = maxCapacityPara[2] + "kg";
                    } else {
                        value = maxCapacityPara[2] + "/" + maxCapacityPara[3] + "kg";
                    }
                }
                break;
            case "getMinCapacity":
                int[] minCapacityPara = getCalPara();

                if (minCapacityPara != null) {
                    // Twenty times the index-4 value in grams; for example, 5 gives "100g".
                    value = (minCapacityPara[4] * 20) + "g";
                }
                break;
            case "getInterval":
                int[] intervalPara = getCalPara();
                if (intervalPara != null) {
                    // Same pattern as the max capacity with indexes 4 and 5; for example, 2 and 5
                    // give "2/5g".
                    if (intervalPara[5] == 0) {
                        value = intervalPara[4] + "g";
                    } else {
                        value = intervalPara[4] + "/" + intervalPara[5] + "g";
                    }
                }
                break;
            case "getMaxTare":
                int[] maxTarePara = getCalPara();
                if (maxTarePara != null) {
                    // The index-2 value converted to grams, minus the index-4 value, shown as
                    // negative kilograms. For example, 15 and 5 give (15000 - 5) / 1000 = 14.995,
                    // so "-14.995kg".
                    value = "-" + (maxTarePara[2] * 1000.0 - maxTarePara[4]) / 1000d + "kg";
                }
                break;
        }
        return value;
    }

    public int[] getCalPara() {
        // null when no service is available or the call fails; getValue relies on that null.
        int[] result = null;
        ScaleService service = getScaleService();
        if (service != null) {
            try {
                result = service.getCalPara();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
