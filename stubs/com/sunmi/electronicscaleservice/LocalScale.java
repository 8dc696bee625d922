package com.sunmi.electronicscaleservice;

import android.os.RemoteException;

/**
 * Stand-in for the scale service app: a 15/30 kg scale with 5/10 g intervals whose pan load is set
 * with {@link #put}; it sends the net weight, tare and stability to the registered callback every
 * 250 ms. Weights are in grams.
 */
public class LocalScale extends ScaleService.Stub {
    private volatile int load;
    private volatile int zeroOffset;
    private volatile int tare;
    private volatile int unit;
    private volatile String unitPrice = "0";
    private volatile Thread sender;

    /** Puts a load of grams on the pan. */
    public void put(int grams) {
        load = grams;
    }

    @Override
    public synchronized void getData(ScaleCallback callback) {
        cancelGetData();
        Thread t = new Thread(() -> {
            try {
                while (sender == Thread.currentThread()) {
                    callback.getData(load - zeroOffset - tare, tare, 1);
                    Thread.sleep(250);
                }
            } catch (InterruptedException | RemoteException ignored) {
            }
        }, "LocalScale");
        sender = t;
        t.start();
    }

    @Override
    public synchronized void cancelGetData() {
        Thread t = sender;
        sender = null;
        if (t != null) {
            t.interrupt();
        }
    }

    @Override
    public int getFirmwareVersion() {
        return 1;
    }

    @Override
    public void zero() {
        zeroOffset = load;
        tare = 0;
    }

    @Override
    public void tare() {
        tare = load - zeroOffset;
    }

    @Override
    public void digitalTare(int weight) {
        tare = weight;
    }

    @Override
    public void restart() {
        zeroOffset = 0;
        tare = 0;
    }

    @Override
    public boolean setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
        return true;
    }

    @Override
    public boolean setUnit(int unit) {
        this.unit = unit;
        return true;
    }

    @Override
    public int getUnit() {
        return unit;
    }

    @Override
    public String getUnitPrice() {
        return unitPrice;
    }

    /** {?, ?, max capacity kg, second range kg, interval g, second interval g}, as the callers read it. */
    @Override
    public int[] getCalPara() {
        return new int[]{0, 0, 15, 30, 5, 10};
    }
}
