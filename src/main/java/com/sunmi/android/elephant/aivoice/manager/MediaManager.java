/*
 * Plays one local audio clip at a time through a single MediaPlayer held by a singleton and
 * created on first use. play resolves the URL with MaxFileUtils to either a file on disk or an app
 * asset, sets it as the data source and calls prepare(); the prepared listener then starts
 * playback. Every error path logs the message and passes it to the one registered listener, which
 * also hears about completion. setListener replaces any earlier listener.
 */
package com.sunmi.android.elephant.aivoice.manager;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.file.MaxFile;
import com.milelio.core.file.MaxFileUtils;

import java.io.IOException;

class MediaManager {
    private static final String TAG = "MediaManager";
    
    private MediaPlayer mediaPlayer;
    private OnLocalMediaPlayListener listener;
    
    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes sure only one instance is created.
     */
    private static class InstanceHolder {
        private static final MediaManager instance = new MediaManager();
    }
    
    private MediaManager() {
    }
    
    public static MediaManager getInstance() {
        return InstanceHolder.instance;
    }
    
    public void setListener(OnLocalMediaPlayListener listener) {
        this.listener = listener;
    }
    
    public void play(String url) {
        if (TextUtils.isEmpty(url)) {
            onError("Please check media file : null");
            return;
        }
        try {
            // The player and its listeners are set up only once. Later calls reset() the player,
            // which stops any current clip and returns it to the idle state where a new data
            // source may be set.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                // The listener field is read when playback completes, so the most recent
                // setListener call is the one notified.
                mediaPlayer.setOnCompletionListener(mp -> {
                    if (listener != null) {
                        listener.onPlayFinished();
                    }
                });
                mediaPlayer.setOnPreparedListener(
                    new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
            } else {
                mediaPlayer.reset();
            }
            final MaxFile maxFile   = MaxFileUtils.getMaxFile(url);
            // The type is 0 for a file on disk, the default whenever getFile() is non-null, 1 for
            // an asset and -1 for neither. A value of -1 matches no case, so prepare runs on a
            // player that has no data source.
            int           playType = 0;
            if (maxFile != null) {
                if (maxFile.getFile() == null) {
                    // neither a file nor an asset: no data source is set
                    playType = maxFile.isAssets() ? 1 : -1;
                }
            } else {
                onError("Please check media file : " + url);
                return;
            }
            switch (playType) {
                case 0:
                    //文件
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(maxFile.getFile().getAbsolutePath());
                    break;
                case 1:
                    //assets文件
                    try (final AssetFileDescriptor fd =
                        Utils.getApp().getApplicationContext().getAssets().openFd(url.replace("file://assets/", ""))) {
                        // A zero-length asset is reported as an error and prepare is skipped.
                        if (fd.getLength() > 0) {
                            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        } else {
                            onError("Please check media file : " + url);
                            return;
                        }
                    }
                    break;
            }
            // This is a synchronous prepare, and the prepared listener set above is what calls
            // start().
            mediaPlayer.prepare();
        } catch (IOException | IllegalStateException e) {
            // IOException from the data source or prepare and IllegalStateException from player
            // calls made in the wrong state both reach the listener as stack-trace text.
            onError(Log.getStackTraceString(e));
        }
    }
    
    private void onError(String error) {
        MaxUILogger.e(TAG, error);
        if (listener != null) {
            listener.onPlayError(error);
        }
    }
    
    public boolean isPlaying() {
        // False before the first play, while the player is still null.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
    
    public interface OnLocalMediaPlayListener {
        void onPlayError(String error);
        
        void onPlayFinished();
    }
}
