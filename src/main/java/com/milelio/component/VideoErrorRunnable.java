/*
 * When run, sends a fixed invalid-URL message to the video's error listener, or does nothing if no
 * listener is set.
 */
package com.milelio.component;

import com.milelio.component.video.MaxUIVideo;

public class VideoErrorRunnable implements Runnable {

    public final MaxUIVideo video;

    public VideoErrorRunnable(MaxUIVideo video) {
        this.video = video;
    }

    @Override
    public void run() {
        if (video.errorListener != null) {
            video.errorListener.onError("Invalid URL, please check the URL");
        }
    }
}
