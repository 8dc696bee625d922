package com.sunmi.electronicscaleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the scale service's interface (an AIDL interface there), for a service bound in the
 * same process; {@link LocalScale} implements it.
 */
public interface ScaleService extends IInterface {
    String DESCRIPTOR = "com.sunmi.electronicscaleservice.ScaleService";

    void getData(ScaleCallback callback) throws RemoteException;

    void cancelGetData() throws RemoteException;

    int getFirmwareVersion() throws RemoteException;

    void zero() throws RemoteException;

    void tare() throws RemoteException;

    void digitalTare(int weight) throws RemoteException;

    void restart() throws RemoteException;

    boolean setUnitPrice(String unitPrice) throws RemoteException;

    boolean setUnit(int unit) throws RemoteException;

    int getUnit() throws RemoteException;

    String getUnitPrice() throws RemoteException;

    int[] getCalPara() throws RemoteException;

    abstract class Stub extends Binder implements ScaleService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ScaleService asInterface(IBinder binder) {
            // A binder from another process gives null here, where a generated AIDL Stub would
            // wrap it in a Proxy instead.
            return binder == null ? null : (ScaleService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
