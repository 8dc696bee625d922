/*
 * Runnable that writes "stopped" to the video's two-way bound status, then tells the status
 * listener, if one is set.
 */
package com.milelio.component;

import com.milelio.component.video.MaxUIVideo;

public class VideoStopNotifier implements Runnable {

    public final MaxUIVideo video;

    public VideoStopNotifier(MaxUIVideo video) {
        this.video = video;
    }

    @Override
    public void run() {
        video.twoWayBindingDataChange("status", "stopped", 0);
        MaxUIVideo.StatusListener statusListener = video.statusListener;
        if (statusListener != null) {
            statusListener.onStatusChanged("stopped");
        }
    }
}
