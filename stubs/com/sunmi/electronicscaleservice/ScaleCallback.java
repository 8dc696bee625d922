package com.sunmi.electronicscaleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the scale service's callback interface (an AIDL interface there), for callers in
 * the same process.
 */
public interface ScaleCallback extends IInterface {
    void getData(int netWeight, int tare, int status) throws RemoteException;

    void error(int error) throws RemoteException;

    void getPrice(int netWeight, int tare, int unitPriceType, String unitPriceString,
                  String totalPriceString, int status) throws RemoteException;

    /**
     * Unlike a generated AIDL Stub, this one has no onTransact or descriptor, so it works
     * in-process only.
     */
    abstract class Stub extends Binder implements ScaleCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
