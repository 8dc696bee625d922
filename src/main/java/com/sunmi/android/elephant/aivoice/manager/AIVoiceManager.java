/*
 * Singleton that drives speech output: it authorizes the synthesis SDK, synthesizes text into a
 * timestamped PCM file or plays a local audio file, and plays one request at a time. combine
 * starts playback when idle and otherwise queues the model. SDK result callbacks append audio to
 * outputName, the end event plays that file through AudioTrackManager, and a handler thread polls
 * once a second until playback is idle, then deletes the file and takes the next queued model.
 * Status codes go to a single script listener and are always posted to that listener's engine
 * thread.
 */
package com.sunmi.android.elephant.aivoice.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.iflytek.aikit.core.AeeEvent;
import com.iflytek.aikit.core.AiHandle;
import com.iflytek.aikit.core.AiHelper;
import com.iflytek.aikit.core.AiListener;
import com.iflytek.aikit.core.AiRequest;
import com.iflytek.aikit.core.AiResponse;
import com.iflytek.aikit.core.AiText;
import com.iflytek.aikit.core.AuthListener;
import com.iflytek.aikit.core.BaseLibrary;
import com.iflytek.aikit.core.ErrType;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.engine.MaxThreadGroup;
import com.sunmi.android.elephant.aivoice.R;
import com.sunmi.android.elephant.aivoice.model.VoiceModel;
import com.whl.quickjs.wrapper.JSFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AIVoiceManager {

    /**
     * Resolved once at class load from the app's external files directory; the SDK work directory,
     * the xtts folder created by AIVoiceModule and the output folder for synthesized PCM all live
     * under it.
     */
    private static final String WORK_DIR = Utils.getApp().getExternalFilesDir(null).getPath() + File.separator + "voice";
    private static AIVoiceManager INSTANCE;
    /**
     * Status codes passed as the first argument to the script listener; the negative ones are
     * failures.
     */
    public static final int DOWNLOAD_FAIL = -1;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int PLAY_FAIL = -2;
    public static final int PLAY_SUCCESS = 2;
    public static final int PLAY_FINISH = 3;
    /**
     * Set to 1 once any synthesized chunk is written and back to 0 on synthesis errors or
     * resetPlayed; the playback check keeps waiting while it is 1.
     */
    private volatile int played = 0;
    private volatile int currentHashCode;
    /**
     * Stays -1 until the auth callback reports; 0 means authorized, and any other value is the
     * failure code that callback received.
     */
    private volatile int authStatus = -1;
    /**
     * True while a model is being played; combine queues new models while it is set, and errorMsg
     * or the playback check clears it.
     */
    private volatile boolean playStatus = false;
    private volatile JSFunction currentListener;
    private final static String TAG = "AIVOICE_ERROR";
    private String playFileName, outputName;
    private final AtomicBoolean isDownload = new AtomicBoolean(false);
    private volatile boolean completed = true;
    private Queue<VoiceModel> playList = new LinkedBlockingQueue<>();
    private HandlerThread handlerThread = new HandlerThread("ai voice thread");
    private CheckHandler handler;
    private AiHandle handle;
    private BaseLibrary.Params params;

    public static String getWorkDir() {
        return WORK_DIR;
    }

    public static AIVoiceManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AIVoiceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AIVoiceManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The thread must be started before its looper is handed to CheckHandler.
     */
    private AIVoiceManager() {
        handlerThread.start();
        handler = new CheckHandler(handlerThread.getLooper());
        // Local file playback ends with message 1, the same idle check used after synthesis, so
        // queued models continue whether the file finished or failed.
        MediaManager.getInstance().setListener(new MediaManager.OnLocalMediaPlayListener() {
            @Override
            public void onPlayError(String errMsg) {
                errorMsg("AIVoice play local file error :" + errMsg);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onPlayFinished() {
                handler.sendEmptyMessage(1);
            }
        });
        params = new BaseLibrary.Params.Builder()
                .appId(Utils.getApp().getResources().getString(R.string.voice_id))
                .apiKey(Utils.getApp().getResources().getString(R.string.voice_key))
                .apiSecret(Utils.getApp().getResources().getString(R.string.voice_secret))
                .ability(Utils.getApp().getResources().getString(R.string.voice_ability))
                .workDir(WORK_DIR).iLogMaxCount(1)//设置作用，库的日志是否是单个文件（超过对应大小后，覆盖旧的日志文件）或者多文件（超过对应大小后，存新日志文件）
                .build();
        // Auth results arrive through this callback; until it reports 0, combine drops every
        // model.
        AiHelper.getInst().registerListener(new AuthListener() {
            @Override
            public void onAuthStateChange(ErrType errType, int code) {
                if (code != 0) {
                    authStatus = code;
                    errorMsg("AIVoice get license fail, code = " + code);
                } else {
                    authStatus = 0;
                }
            }
        });
        AiHelper.getInst().registerListener(Utils.getApp().getResources().getString(R.string.voice_ability), new AiListener() {
            @Override
            public void onResult(int handleId, List<AiResponse> outputData, Object usrContext) {
                // Chunks with a value are appended in arrival order to outputName, so one request
                // yields a single PCM file.
                for (AiResponse response : outputData) {
                    if (response.getValue() == null) {
                        continue;
                    }
                    makeOutPutDir();
                    writeFile(outputName, response.getValue());
                    played = 1;
                }
            }

            @Override
            public void onEvent(int handleId, int event, List<AiResponse> eventData, Object usrContext) {
                // On the end event the idle check is scheduled 1000 ms later, the file is played
                // at 16 kHz, PLAY_SUCCESS is reported when playback starts and PLAY_FINISH when it
                // ends.
                if (event == AeeEvent.AEE_EVENT_END.getValue()) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                    playFileName = streamEnd();
                    AudioTrackManager.getInstance().setSampleRate(AudioTrackManager.sampleRateType.SAMPLE_RATE_16k);
                    AudioTrackManager.getInstance().setOnPlayListener(() -> call(PLAY_FINISH, "play finish"));
                    AudioTrackManager.getInstance().startPlay(playFileName);
                    call(PLAY_SUCCESS, "play voice success");
                } else if (event == AeeEvent.AEE_EVENT_UNKNOWN.getValue() || event == AeeEvent.AEE_EVENT_TIMEOUT.getValue()) {
                    errorMsg("voice combine fail, code = " + event);
                    played = 0;
                }
            }

            @Override
            public void onError(int handleId, int error, String msg, Object usrContext) {
                played = 0;
                errorMsg("code = " + error + ", msg = " + msg);
                // The session is ended on the UI thread, not inside the SDK callback.
                MaxThreadGroup.getUIHandler().post(() -> AiHelper.getInst().end(handle));
            }
        });
    }

    /**
     * The path is deleted only when the output directory exists and can be listed; the path itself
     * is not checked to lie inside that directory.
     */
    public void deleteFile(String path) {
        File file = new File(WORK_DIR + File.separator + "output");
        if (file.exists()) {
            if (file.isDirectory() && file.listFiles() != null) {
                FileUtils.delete(path);
            }
        }
    }

    /**
     * Every error path goes through here and clears playStatus, so the next combine plays at once
     * instead of queueing.
     */
    private void errorMsg(String msg) {
        playStatus = false;
        MaxUILogger.e(msg);
        LogRecorder.realTimeLogWithError(TAG, msg);
    }

    public void resetPlayed() {
        played = 0;
    }

    /**
     * Skips SDK init once authorized; the lock keeps concurrent callers from initializing the SDK
     * at the same time.
     */
    public void init() {
        if (authStatus == 0) {
            return;
        }
        synchronized (this) {
            AiHelper.getInst().init(Utils.getApp().getApplicationContext(), params);
        }
    }

    /**
     * Null models, and any model that arrives before authorization succeeds, are discarded without
     * a listener callback.
     */
    public void combine(VoiceModel model) {
        if (model == null) {
            return;
        }
        if (authStatus != 0) {
            return;
        }
        if (playStatus) {
            playList.add(model);
        } else {
            playStatus = true;
            play(model);
        }
    }

    /**
     * hold keeps the script function usable after this call returns; clearListener releases it.
     */
    public void setListener(int hashCode, JSFunction listener) {
        if (listener != null) {
            listener.hold();
        }
        currentHashCode = hashCode;
        currentListener = listener;
    }

    /**
     * A context that no longer owns the listener cannot clear it; -1 marks that no context owns
     * it.
     */
    public void clearListener(int hashCode) {
        if (hashCode == currentHashCode) {
            currentHashCode = -1;
            if (currentListener != null) {
                currentListener.release();
                currentListener = null;
            }
        }
    }

    /**
     * Posts to the engine thread of the listener's script context; the listener is checked again
     * inside the runnable because clearListener may run before it executes.
     */
    public void call(final int type, final String msg) {
        if (currentListener == null) {
            return;
        }
        MaxThreadGroup.getEngineHandler(currentListener.getContext().getCurrentThreadId()).post(new Runnable() {
            @Override
            public void run() {
                if (currentListener == null) {
                    return;
                }
                currentListener.call(type, msg);
            }
        });
    }

    /**
     * Schedules message 2, which retries multiDownload every 5000 ms until the network is
     * available.
     */
    public void startCheckNetwork() {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    public boolean isDownload() {
        return isDownload.get();
    }

    public void setDownload(boolean download) {
        isDownload.set(download);
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    private void makeOutPutDir() {
        File outDir = new File(WORK_DIR + File.separator + "output");
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
    }

    /**
     * Creates the file for the first chunk and appends later ones, so chunks of 100 and then 60
     * bytes leave a 160-byte file. force(true) flushes to storage before the channel closes. IO
     * failures are only logged, which also clears playStatus.
     */
    private void writeFile(String fileName, byte[] data) {
        try {
            boolean append = true;
            File file = new File(fileName);
            if (!file.exists()) {
                append = false;
                FileUtils.createOrExistsFile(file);
            }
            FileOutputStream fos = new FileOutputStream(fileName, append);
            FileChannel fc = fos.getChannel();
            fc.write(ByteBuffer.wrap(data));
            fc.force(true);
            fc.close();
        } catch (IOException e) {
            errorMsg("write file failed :" + e.getMessage());
        }
    }

    /**
     * With an active session it ends that session and returns the file synthesis wrote to; without
     * one it returns a new timestamped name that nothing has written.
     */
    public String streamEnd() {
        if (handle != null) {
            AiHelper.getInst().end(handle);
            return outputName;
        }
        return WORK_DIR + File.separator + "output" + File.separator + "OutPut_" + System.currentTimeMillis() + ".pcm";
    }

    private void play(VoiceModel model) {
        // Stops any track still playing before the new model starts.
        AudioTrackManager.getInstance().stopPlay();
        if (!TextUtils.isEmpty(model.getFile())) {
            //播放本地音频文件
            MediaManager.getInstance().play(model.getFile());
        } else {
            // Engine parameters come from the model; a nonzero start code aborts with PLAY_FAIL
            // and clears handle, so streamEnd will not end a failed session.
            AiHelper.getInst().engineInit(Utils.getApp().getResources().getString(R.string.voice_ability));
            AiRequest.Builder builder = AiRequest.builder();
            builder.param("vcn", model.getVcn());
            builder.param("language", model.getLanguage());
            builder.param("pitch", model.getPitch());
            builder.param("volume", model.getVolume());
            builder.param("speed", model.getSpeed());
            builder.param("textEncoding", "UTF-8");
            handle = AiHelper.getInst().start(Utils.getApp().getResources().getString(R.string.voice_ability), builder.build(), null);
            builder.clear();
            if (handle.getCode() != 0) {
                errorMsg("start engine fail，code = " + handle.getCode());
                handle = null;
                call(PLAY_FAIL, "voice engine fail");
                return;
            }
            // The name is set only after start succeeds, so this session's chunks go to a fresh
            // file such as output/OutPut_<millis>.pcm under the work directory.
            outputName = WORK_DIR + File.separator + "output" + File.separator + "OutPut_" + System.currentTimeMillis() + ".pcm";//合成的音频会被保存在work_dir/output/目录下
            AiRequest.Builder builderRequest = AiRequest.builder();
            builderRequest.payload(AiText.get("text").data(model.getText()).valid());
            int ret = AiHelper.getInst().write(builderRequest.build(), handle);
            builderRequest.clear();
            // A write failure drops the handle and reports PLAY_FAIL, and errorMsg clears
            // playStatus.
            if (ret != 0) {
                handle = null;
                errorMsg("AIVoice generation fail，code = " + ret);
                call(PLAY_FAIL, "play voice fail");
            }
        }
    }

    private class CheckHandler extends Handler {

        public CheckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 polls the network for downloads; message 1 polls for idle playback.
            switch (msg.what) {
                case 2:
                    if (NetworkUtils.isAvailable()) {
                        DownloadManager.multiDownload();
                    } else {
                        this.sendEmptyMessageDelayed(2, 5000);
                    }
                    break;
                case 1:
                    // Advances only when the audio track reports play state 1, played is 0 and the
                    // media player is not playing; otherwise it polls again in 1000 ms. The next
                    // model goes through combine, so it is dropped if authorization is no longer
                    // 0.
                    if (AudioTrackManager.getInstance().getPlayState() == 1 && played == 0 && !MediaManager.getInstance().isPlaying()) {
                        playStatus = false;
                        deleteFile(playFileName);
                        if (!playList.isEmpty()) {
                            VoiceModel voiceModel = playList.poll();
                            combine(voiceModel);
                        }
                    } else {
                        this.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    }

}
