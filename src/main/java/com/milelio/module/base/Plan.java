/*
 * Counts calls per id on the UI thread. When a count reaches the interval, it resets the count to
 * zero. If the module is hosted in an Activity, it also reloads the current page bundle on the
 * same display and closes the current instance.
 */
package com.milelio.module.base;

import android.app.Activity;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.MaxPageService;

import java.util.HashMap;

public class Plan extends MaxUIModule {

    /**
     * Per-id call counts; this class reads and writes them only inside UI-handler posts, so every
     * update runs on that one thread.
     */
    public HashMap<String, Integer> hashMap = new HashMap<>();

    @MaxUIMethodAnnotation
    public void reset(@MaxUIParamsAnnotation String id, @MaxUIParamsAnnotation Integer interval) {
        getUIHandler().post(()->{
            Integer currentCount = hashMap.get(id);
            if (currentCount == null) {
                currentCount = 1;
            } else {
                currentCount++;
            }
            hashMap.put(id, currentCount);
            // A null interval means 100. With interval 3 the calls give 1, 2, and then 3, which
            // triggers and stores 0. The next trigger therefore needs three more calls (1, 2, 3).
            if (currentCount >= (interval == null ?  100 : interval)) {
                hashMap.put(id, 0);
                if(getAndroidContext() instanceof Activity){
                    MaxPageBundle maxPageBundle = getInstanceContext().getMaxPageBundle();
                    // The bundle of the current instance is loaded on this display first, and only
                    // then is the current instance closed.
                    MaxPageService.load(getDisplay().getDisplayId(), maxPageBundle);
                    MaxPageService.close(getDisplay().getDisplayId(), getInstanceContext().getId(), null);
                }
                MaxUILogger.e("计数触发:" + currentCount);
            } else {
                MaxUILogger.e("计数:" + currentCount);
            }
        });
   }
}
