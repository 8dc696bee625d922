/*
 * The box client is made once per process under the class lock. Each call then reads the two ids
 * from the JS object, releases it and passes the ids on. The mode is read after setStoreId, so it
 * reflects the config that this call loaded.
 */
package com.milelio.module.box;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.module.BoxClient;
import com.milelio.mqtt.core.box.BoxManager;
import com.whl.quickjs.wrapper.JSObject;

/**
 * Binds the app to a store: the first call creates the process's box client and hands it to
 * BoxManager; each call sets the store ids ({isvStoreId, maxStoreId}), which loads the store's
 * config, and returns the mode now in force, "edge" or "cloud".
 */
public class BoxModule extends MaxUIModule {

    /**
     * Shared by every module instance and written only inside the lock.
     */
    private static BoxClient boxClient;

    @MaxUIMethodAnnotation
    public Object setStore(@MaxUIParamsAnnotation JSObject store) {
        synchronized (BoxModule.class) {
            if (boxClient == null) {
                boxClient = new BoxClient();
                BoxManager.initBoxClient(boxClient);
            }
        }
        // A null store gives null for both ids, which are still passed to setStoreId.
        String isvStoreId = store == null ? null : store.getString("isvStoreId");
        String maxStoreId = store == null ? null : store.getString("maxStoreId");
        if (store != null) {
            // Released once both ids are read; the object is not used after this.
            store.release();
        }
        boxClient.setStoreId(isvStoreId, maxStoreId);
        return BoxManager.isEdgeMode() ? BoxManager.BOX_MODE_EDGE : BoxManager.BOX_MODE_CLOUD;
    }
}
