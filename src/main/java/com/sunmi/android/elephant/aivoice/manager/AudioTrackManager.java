/*
 * startPlay stops any current track, builds a streaming AudioTrack at the chosen rate, and starts
 * a thread that copies the file into it. The volatile audioTrack field marks the current track, so
 * stopPlay or a newer startPlay ends an old thread's loop by replacing it. When a thread ends
 * while its track is still current, onFinish runs on that thread.
 */
package com.sunmi.android.elephant.aivoice.manager;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.milelio.common.log.MaxUILogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a synthesised 16-bit mono PCM file through one AudioTrack on its own thread; the play state
 * follows AudioTrack's (1 stopped, 3 playing).
 */
public class AudioTrackManager {
    private static final String TAG = "AudioTrackManager";
    private static final AudioTrackManager INSTANCE = new AudioTrackManager();

    public enum sampleRateType {
        SAMPLE_RATE_8k(8000), SAMPLE_RATE_16k(16000);

        final int value;

        sampleRateType(int value) {
            this.value = value;
        }
    }

    public interface OnPlayListener {
        void onFinish();
    }

    /**
     * This is read only when a track is built, so setSampleRate affects the next startPlay, not a
     * track already playing.
     */
    private int sampleRate = 16000;
    private OnPlayListener listener;
    private volatile AudioTrack audioTrack;
    private volatile boolean playing;

    public static AudioTrackManager getInstance() {
        return INSTANCE;
    }

    public void setSampleRate(sampleRateType type) {
        sampleRate = type.value;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public int getPlayState() {
        return playing ? AudioTrack.PLAYSTATE_PLAYING : AudioTrack.PLAYSTATE_STOPPED;
    }

    public synchronized void startPlay(String path) {
        stopPlay();
        // For 16-bit mono at 16000 Hz the audio is 32,000 bytes a second. Math.max with 1024 also
        // covers a negative error code from getMinBufferSize.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 1024), AudioTrack.MODE_STREAM);
        audioTrack = track;
        // This is set before the thread starts, so getPlayState reports 3 at once.
        playing = true;
        new Thread(() -> {
            try (InputStream in = new FileInputStream(path)) {
                track.play();
                byte[] buffer = new byte[Math.max(bufferSize, 1024)];
                int n;
                // Checking audioTrack == track on each chunk lets stopPlay or a newer startPlay
                // end this loop. The file bytes are written exactly as they are read.
                while (audioTrack == track && (n = in.read(buffer)) > 0) {
                    track.write(buffer, 0, n);
                }
            } catch (IOException | IllegalStateException e) {
                // A missing file or a track that cannot play still reaches the release below.
                MaxUILogger.e(TAG, "play pcm failed: " + e.getMessage());
            }
            // This is taken before release, which clears audioTrack. Only a run that was not
            // replaced counts as finished and calls onFinish.
            boolean finished = audioTrack == track;
            // A stopped track is released twice, once by stopPlay and once here. That is why
            // stop's IllegalStateException is caught.
            release(track);
            if (finished && listener != null) {
                listener.onFinish();
            }
        }, "AudioTrack").start();
    }

    public synchronized void stopPlay() {
        AudioTrack track = audioTrack;
        audioTrack = null;
        if (track != null) {
            release(track);
        }
    }

    private void release(AudioTrack track) {
        try {
            track.stop();
        } catch (IllegalStateException ignored) {
        }
        track.release();
        // State is cleared only when no newer track has taken over, so a newer startPlay keeps
        // playing true for its own track.
        if (audioTrack == null || audioTrack == track) {
            audioTrack = null;
            playing = false;
        }
    }
}
