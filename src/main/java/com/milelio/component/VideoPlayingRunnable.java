/*
 * When run, sets "playing" as the status in the video's two-way binding first, and then notifies
 * the status listener if one is set.
 */
package com.milelio.component;

import com.milelio.component.video.MaxUIVideo;

public class VideoPlayingRunnable implements Runnable {

    public final MaxUIVideo video;

    public VideoPlayingRunnable(MaxUIVideo video) {
        this.video = video;
    }

    @Override
    public void run() {
        video.twoWayBindingDataChange("status", "playing", 0);
        if (video.statusListener != null) {
            video.statusListener.onStatusChanged("playing");
        }
    }
}
