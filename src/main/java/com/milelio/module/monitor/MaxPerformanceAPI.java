/*
 * Exposes MaxPerformance session timing to script. beginSession returns an Integer id, endSession
 * takes that id to close the session, and tag attaches info to an id. The constructor turns off
 * log printing for this module and sets its performance statistics whitelist flag.
 */
package com.milelio.module.monitor;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.core.monitor.MaxPerformance;

public class MaxPerformanceAPI extends MaxUIModule {
    public MaxPerformanceAPI() {
        this.printLog = false;
        this.performanceStatisticsWhitelist = true;
    }

    @MaxUIMethodAnnotation
    public Integer beginSession(
            @MaxUIParamsAnnotation(name = "sessionName") String sessionName,
            @MaxUIParamsAnnotation(name = "tag") String info
    ) {
        // The script parameter named "tag" arrives here as info and is passed on with the session
        // name.
        return MaxPerformance.beginSession(sessionName, info);
    }

    @MaxUIMethodAnnotation
    public void endSession(
            @MaxUIParamsAnnotation(name = "id") Integer id
    ) {
        MaxPerformance.endSession(id);
    }

    @MaxUIMethodAnnotation
    public void tag(
            @MaxUIParamsAnnotation(name = "id") String id,
            @MaxUIParamsAnnotation(name = "id") String info) {
        MaxPerformance.tag(id, info);
    }
}
