/*
 * Wraps a VideoView in a ConstraintLayout and drives it from props. setVideoURL loads a source,
 * setPlayStatus records the wanted state, and the player's prepared callback completes whatever
 * was deferred. playStatus and loadStatus are shared between the setters and the callbacks, so a
 * 'playing' request made before preparation is honoured once the source is ready. updateVideoSize
 * keeps the video at its own aspect ratio inside the container; it runs on prepare and after each
 * width or height change. Errors, buffering and completion go out through the listener fields, the
 * log recorder and the two-way binding.
 */
package com.milelio.component.video;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milelio.common.log.MaxUILogger;
import com.milelio.component.PauseVideoTask;
import com.milelio.component.ValueConverter;
import com.milelio.component.VideoErrorRunnable;
import com.milelio.component.VideoPlayingRunnable;
import com.milelio.component.VideoPropsParser;
import com.milelio.component.VideoStopNotifier;
import com.milelio.core.Component;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.HashMap;
import java.util.Objects;

public class MaxUIVideo extends Component<ConstraintLayout> {

    /**
     * This component holds it from onCreateView until onDestroy sets it to null, so any setter
     * that touches it must run in between.
     */
    public VideoView videoView;
    /**
     * It is read only when a source is prepared, so a change made later takes effect on the next
     * preparation.
     */
    public Boolean loop;
    public String url;
    public StatusListener statusListener;
    public ErrorListener errorListener;
    public BufferingListener bufferingListener;

    /**
     * It holds whatever text setPlayStatus last received; only 'playing' is acted on when the
     * source becomes ready.
     */
    public String playStatus = "idling";
    /**
     * It is 'idling' for each new source until the prepared callback sets 'prepared';
     * setPlayStatus starts playback at once only in that state.
     */
    public String loadStatus = "idling";
    /**
     * Integer.MIN_VALUE marks the size as unknown until the first prepare, and updateVideoSize
     * does nothing while either value still holds it.
     */
    public int videoWidth = Integer.MIN_VALUE;
    public int videoHeight = Integer.MIN_VALUE;

    @Override
    public ConstraintLayout onCreateView() {
        ConstraintLayout container = new ConstraintLayout(this.getAndroidContext());
        videoView = new VideoView(this.getAndroidContext());

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // 0 is ConstraintLayout's parent id, so pinning all four sides centres the video in the
        // container.
        params.topToTop = 0;
        params.leftToLeft = 0;
        params.bottomToBottom = 0;
        params.rightToRight = 0;
        videoView.setLayoutParams(params);
        container.addView(videoView);

        // White covers the view until the first frame; the info listener below clears it to
        // transparent.
        videoView.setBackgroundColor(Color.WHITE);

        // It runs once the source is ready: it reads the size, mutes, applies loop, and then plays
        // if a 'playing' request came in while loading.
        videoView.setOnPreparedListener(it -> {
            videoWidth = it.getVideoWidth();
            videoHeight = it.getVideoHeight();
            updateVideoSize(videoWidth, videoHeight);
            // Volume is always set to zero here, so every video plays muted.
            it.setVolume(0, 0);
            // loop is null until setLoop is called, which is treated as not looping.
            it.setLooping(Boolean.TRUE.equals(loop));
            // It is registered here because the MediaPlayer is only reachable inside this
            // callback; the percent is passed on unchanged.
            it.setOnBufferingUpdateListener((mp, percent) -> {
                if (this.bufferingListener != null) {
                    this.bufferingListener.onBufferingUpdate(percent);
                }
            });

            loadStatus = "prepared";
            if (Objects.equals(playStatus, "playing")) {
                videoView.start();
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            StringBuilder builder = new StringBuilder();
            // what and extra are mapped separately and joined by '-'. An unmatched code leaves its
            // side empty, so what 1 with extra -999 gives 'MEDIA_ERROR_UNKNOWN-'.
            if (what == 100) {
                builder.append("MEDIA_ERROR_SERVER_DIED");
            } else if (what == 1) {
                builder.append("MEDIA_ERROR_UNKNOWN");
            }
            builder.append("-");
            if (extra == -1004) {
                builder.append("MEDIA_ERROR_IO");
            } else if (extra == -1007) {
                builder.append("MEDIA_ERROR_MALFORMED");
            } else if (extra == -1010) {
                builder.append("MEDIA_ERROR_UNSUPPORTED");
            } else if (extra == -110) {
                builder.append("MEDIA_ERROR_TIMED_OUT");
            }
            String msg = builder.toString();
            HashMap<String, Object> map = new HashMap<>();
            map.put("url", url);
            map.put("error_info", builder.toString());
            LogRecorder.trackMap("component_video_error", map);
            MaxUILogger.e("MaxUIVideo", msg);
            if (this.errorListener != null) {
                this.errorListener.onError(msg);
            }

            // Returning false lets VideoView carry out its own default error handling after this
            // listener.
            return false;
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView.setBackgroundColor(0x00000000);
                }
                return false;
            }
        });
        // With looping on, this does not fire. Otherwise, at the end of playback, both the binding
        // and statusListener are told 'stopped'.
        videoView.setOnCompletionListener(mediaPlayer -> {
            this.twoWayBindingDataChange("status", "stopped", 0);
            if (this.statusListener != null) {
                this.statusListener.onStatusChanged("stopped");
            }
        });

        return container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the reference is dropped; nothing may use videoView after
        // this.
        videoView.stopPlayback();
        videoView = null;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return VideoPropsParser.class;
    }

    @Override
    public void setBackgroundColor(int value) {
        super.setBackgroundColor(value);
        // The colour is applied to videoView as well. A colour set before the first frame is still
        // cleared to transparent when rendering starts.
        videoView.setBackgroundColor(value);
    }

    @Override
    public void setHeight(Object height) {
        super.setHeight(height);
        // The new size is not laid out yet, so the resize waits for the next pre-draw. The
        // listener removes itself so it runs only once, and returning false cancels that draw, so
        // the pass that follows requestLayout uses the new size.
        getView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getView().getViewTreeObserver().removeOnPreDrawListener(this);
                updateVideoSize(videoWidth, videoHeight);
                return false;
            }
        });
    }

    @Override
    public void setWidthObject(Object width) {
        super.setWidthObject(width);
        // This is the same one-shot pre-draw resize as in setHeight, applied to a width change.
        getView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getView().getViewTreeObserver().removeOnPreDrawListener(this);
                updateVideoSize(videoWidth, videoHeight);
                return false;
            }
        });
    }

    /**
     * Fits the video inside the container at the video's own ratio, touching two opposite sides
     * and centred by the constraints. With a 1000 by 500 container (ratio 0.5), a 1920 by 1080
     * video (0.5625) is taller, so the width becomes round(500 / 0.5625) = 889 and the height 500.
     * A 2000 by 800 video (0.4) is wider, so it gets width 1000 and height 400.
     */
    public final void updateVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth == Integer.MIN_VALUE || videoHeight == Integer.MIN_VALUE) return;
        // A container with zero width gives an infinite or NaN ratio, and both paths then size the
        // video 0 by 0 until a later call runs with real sizes.
        float containerHeight = getView().getHeight();
        float containerWidth = getView().getWidth();
        float ratio = containerHeight / containerWidth;
        float videoRatio = videoHeight * 1f / videoWidth;
        if (videoRatio > ratio) { // 高出
            float scale = containerHeight / videoRatio;
            videoView.getLayoutParams().width = Math.round(scale);
            videoView.getLayoutParams().height = getView().getHeight();
        } else if (videoRatio < ratio) { // 宽出
            videoView.getLayoutParams().width = getView().getWidth();
            videoView.getLayoutParams().height = Math.round(getView().getWidth() * videoRatio);
        } else {
            videoView.getLayoutParams().width = getView().getWidth();
            videoView.getLayoutParams().height = getView().getHeight();
        }

        // The layout params were changed in place, so a layout request is needed for them to take
        // effect.
        videoView.requestLayout();
    }

    /**
     * Loads a URL or file path; an empty or non-text value is reported to onError.
     */
    public void setVideoURL(Object value) {
        // The error runnable is posted, so it runs after this call returns; url, loadStatus and
        // the current source stay as they were.
        if (!(value instanceof String) || TextUtils.isEmpty((String) value)) {
            getView().post(new VideoErrorRunnable(this));
            return;
        }
        url = (String) value;
        // The reset makes a 'playing' request wait for the new source's prepared callback.
        loadStatus = "idling";
        videoView.setVideoPath(url);
    }

    /**
     * "playing" starts (at once when prepared, otherwise on prepare), "paused" pauses and
     * "stopped" rewinds; each reports its status.
     */
    public void setPlayStatus(Object value) {
        // The raw text is stored first so the prepared callback sees the latest request. Any value
        // other than the three below is stored but starts, pauses or stops nothing.
        playStatus = ValueConverter.toText(value);
        if ("playing".equals(playStatus)) {
            if ("prepared".equals(loadStatus)) {
                videoView.start();
            }
            // The post happens even when start is deferred, so the status report does not wait for
            // preparation.
            getView().post(new VideoPlayingRunnable(this));
        } else if ("paused".equals(playStatus)) {
            videoView.pause();
            getView().post(new PauseVideoTask(this));
        } else if ("stopped".equals(playStatus)) {
            // Pausing and seeking to 0 keeps the source loaded, so a later 'playing' starts again
            // from the beginning without a new URL.
            videoView.pause();
            videoView.seekTo(0);
            getView().post(new VideoStopNotifier(this));
        }
    }

    public void setLoop(Object value) {
        // Any non-Boolean value, including null, becomes false.
        loop = value instanceof Boolean && (Boolean) value;
    }

    public interface ErrorListener {
        void onError(String error);
    }

    public interface BufferingListener {
        void onBufferingUpdate(int progress);
    }

    public interface StatusListener {
        void onStatusChanged(String status);
    }

}
