/*
 * Reports a paused video. It writes "paused" into the two-way bound "status" value, then notifies
 * the status listener if one is set.
 */
package com.milelio.component;

import com.milelio.component.video.MaxUIVideo;

public class PauseVideoTask implements Runnable {

    public final MaxUIVideo video;

    public PauseVideoTask(MaxUIVideo video) {
        this.video = video;
    }

    @Override
    public void run() {
        video.twoWayBindingDataChange("status", "paused", 0);
        MaxUIVideo.StatusListener listener = video.statusListener;
        if (listener != null) {
            listener.onStatusChanged("paused");
        }
    }
}
