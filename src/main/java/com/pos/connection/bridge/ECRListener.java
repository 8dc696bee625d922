/*
 * Binder interface with one one-way callback, onReceive, that carries a byte array to another
 * process. Stub unpacks transaction code 1 by reading the array and calling onReceive. Proxy,
 * returned by asInterface for a remote binder, writes the descriptor token and the array, then
 * sends code 1. A process-wide default impl set once through setDefaultImpl receives the bytes
 * when transact returns false; Default ignores the data.
 */
package com.pos.connection.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ECRListener extends IInterface {

    void onReceive(byte[] bytes) throws RemoteException;

    abstract class Stub extends Binder implements ECRListener {

        private static final String DESCRIPTOR = "com.pos.connection.bridge.ECRListener";

        static final int TRANSACTION_onReceive = 1;

        public Stub() {
            this.attachInterface(this, "com.pos.connection.bridge.ECRListener");
        }

        /**
         * Same-process callers get the Stub itself, so onReceive then runs directly without
         * parcelling; remote binders are wrapped in a Proxy, and null stays null.
         */
        public static ECRListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.pos.connection.bridge.ECRListener");
                return (ECRListener)(iin instanceof ECRListener ? (ECRListener)iin : new Stub.Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.pos.connection.bridge.ECRListener");
                    // createByteArray reads back the array written by writeByteArray, including a
                    // null array.
                    this.onReceive(data.createByteArray());
                    return true;
                case 1598968902:
                    // Answers this code with the descriptor string instead of calling onReceive.
                    reply.writeString("com.pos.connection.bridge.ECRListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * After one successful set every later call throws; passing null while unset returns
         * false.
         */
        public static boolean setDefaultImpl(ECRListener impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ECRListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ECRListener {
            private IBinder mRemote;

            /**
             * Static, so one fallback serves every Proxy of this interface in the process.
             */
            public static ECRListener sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.pos.connection.bridge.ECRListener";
            }

            public void onReceive(byte[] bytes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.pos.connection.bridge.ECRListener");
                    _data.writeByteArray(bytes);
                    // One-way send; when transact reports false and a default impl exists, the
                    // same bytes are delivered to it locally.
                    if (!this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onReceive(bytes);
                        return;
                    }
                } finally {
                    // Recycled on every exit path, including the fallback return.
                    _data.recycle();
                }
            }
        }
    }

    class Default implements ECRListener {
        public void onReceive(byte[] bytes) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
