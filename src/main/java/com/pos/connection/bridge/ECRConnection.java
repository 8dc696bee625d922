/*
 * Binder interface carrying three connection-state callbacks across processes: onConnected,
 * onDisconnected with a status code and reason, and onWaitingConnect. A receiving side extends
 * Stub, whose onTransact unpacks each call by its transaction code. A sending side gets a Proxy
 * from asInterface, which writes the same codes and arguments and sends them one-way. Stub and
 * Proxy must agree on codes 1 to 3, the descriptor string and argument order; Default implements
 * every callback as a no-op.
 */
package com.pos.connection.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ECRConnection extends IInterface {

    void onConnected() throws RemoteException;

    void onDisconnected(int statusCode, String reason) throws RemoteException;

    void onWaitingConnect() throws RemoteException;

    /**
     * Base for the receiving side: subclasses supply the three callbacks, and the Binder framework
     * delivers incoming transactions to onTransact.
     */
    abstract class Stub extends Binder implements ECRConnection {

        private static final String DESCRIPTOR = "com.pos.connection.bridge.ECRConnection";

        static final int TRANSACTION_onConnected = 1;

        static final int TRANSACTION_onDisconnected = 2;

        static final int TRANSACTION_onWaitingConnect = 3;

        /**
         * Attaching this object under the descriptor lets queryLocalInterface in asInterface find
         * it for callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.pos.connection.bridge.ECRConnection");
        }

        /**
         * Returns the object itself when it lives in this process, otherwise wraps the remote
         * binder in a Proxy; a null binder gives null.
         */
        public static ECRConnection asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.pos.connection.bridge.ECRConnection");
                return (ECRConnection)(iin instanceof ECRConnection ? (ECRConnection)iin : new Stub.Proxy(obj));
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // enforceInterface checks the token written by writeInterfaceToken before any
                    // argument is read.
                    data.enforceInterface("com.pos.connection.bridge.ECRConnection");
                    this.onConnected();
                    return true;
                case 2:
                    data.enforceInterface("com.pos.connection.bridge.ECRConnection");
                    // Arguments are read in the order Proxy wrote them: the int status first, then
                    // the string reason.
                    this.onDisconnected(data.readInt(), data.readString());
                    return true;
                case 3:
                    data.enforceInterface("com.pos.connection.bridge.ECRConnection");
                    this.onWaitingConnect();
                    return true;
                // Answered by writing the descriptor into reply, so the binder can be asked which
                // interface it serves.
                case 1598968902:
                    reply.writeString("com.pos.connection.bridge.ECRConnection");
                    return true;
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sets a process-wide fallback. After one successful set, every later call throws, even
         * with null; passing null while the slot is empty returns false.
         */
        public static boolean setDefaultImpl(ECRConnection impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ECRConnection getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ECRConnection {
            private IBinder mRemote;

            /**
             * Shared by all Proxy instances of this interface and used only when transact returns
             * false.
             */
            public static ECRConnection sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.pos.connection.bridge.ECRConnection";
            }

            public void onConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.pos.connection.bridge.ECRConnection");
                    // FLAG_ONEWAY means the call does not wait for the other side and passes no
                    // reply Parcel. If transact reports false and a default impl is set, the
                    // callback runs locally on that impl instead.
                    if (!this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onConnected();
                        return;
                    }
                } finally {
                    // Recycled in finally, so the Parcel is released after the fallback's early
                    // return or an exception too.
                    _data.recycle();
                }
            }

            public void onDisconnected(int statusCode, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.pos.connection.bridge.ECRConnection");
                    // Written in the order Stub.onTransact reads them, so both sides must change
                    // together.
                    _data.writeInt(statusCode);
                    _data.writeString(reason);
                    if (!this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDisconnected(statusCode, reason);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            public void onWaitingConnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.pos.connection.bridge.ECRConnection");
                    if (!this.mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onWaitingConnect();
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

    }

    /**
     * No-op implementation with no binder behind it; asBinder returns null.
     */
    class Default implements ECRConnection {

        public void onConnected() throws RemoteException {

        }

        public void onDisconnected(int statusCode, String reason) throws RemoteException {

        }

        public void onWaitingConnect() throws RemoteException {

        }

        public IBinder asBinder() {
            return null;
        }
    }
}
