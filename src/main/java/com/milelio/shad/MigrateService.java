/*
 * Declares the service's calls, each throwing RemoteException as binder interfaces do. The Stub
 * handles no transactions and offers only a local binding: it registers itself under DESCRIPTOR,
 * and asInterface finds that same object by that descriptor.
 */
package com.milelio.shad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.milelio.shad.model.MigrateAppReq;
import com.milelio.shad.model.MigrateAppRes;
import com.milelio.shad.model.MigrateConfig;
import com.milelio.shad.model.MigrateUIConfig;
import com.milelio.shad.model.ShadCommandDTO;
import com.milelio.shad.model.UserInfo;

import java.util.List;

/**
 * The binder interface of ShadService. The service runs in the app's process, so a bound client
 * gets the service's own Stub back from asInterface and calls it directly.
 */
public interface MigrateService extends IInterface {

    List<MigrateAppRes> init(String env, List<MigrateAppReq> apps, UserInfo userInfo, MigrateConfig config) throws RemoteException;

    void setCurrentUser(UserInfo user) throws RemoteException;

    String getMode() throws RemoteException;

    void upgradeMode(MigrateAppReq app) throws RemoteException;

    void recovery(boolean needCheckMode) throws RemoteException;

    void executeShadCommand(ShadCommandDTO shadCommand) throws RemoteException;

    void setMigrateUIConfig(MigrateUIConfig migrateUIConfig) throws RemoteException;

    void startPerf() throws RemoteException;

    String endPerf() throws RemoteException;

    void networkError() throws RemoteException;

    /**
     * The service side: a Binder that carries the interface for local callers.
     */
    abstract class Stub extends Binder implements MigrateService {
        private static final String DESCRIPTOR = "com.milelio.shad.MigrateService";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static MigrateService asInterface(IBinder binder) {
            // queryLocalInterface returns null for a binder from another process, so asInterface
            // then gives null rather than a proxy; a null binder also gives null.
            return binder == null ? null : (MigrateService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
