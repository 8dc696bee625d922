/*
 * Exposes three script-callable operations that feed the voice manager. download registers model
 * files and makes sure the work directory tree exists before fetching them. play checks a script
 * options object, turns it into a VoiceModel and hands it to the singleton manager for synthesis
 * or local playback. voiceListener installs the script callback that receives the DOWNLOAD_ and
 * PLAY_ status codes, and that callback is tied to the script context's hashCode so onDestroy
 * drops it only if this context still owns it.
 */
package com.sunmi.android.elephant.aivoice;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.sunmi.android.elephant.aivoice.manager.AIVoiceManager;
import com.sunmi.android.elephant.aivoice.manager.DownloadManager;
import com.sunmi.android.elephant.aivoice.model.VoiceModel;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AIVoiceModule extends MaxUIModule {

    @MaxUIMethodAnnotation
    public void download(@MaxUIParamsAnnotation JSArray models) {
        // Each entry must be a script object with url, name and md5 strings; all are queued before
        // any directory work, so the multiDownload started below sees the whole batch.
        for (int i = 0; i < models.length(); i++) {
            JSObject tmp = (JSObject) models.get(i);
            DownloadManager.addModel(tmp.getString("url"), tmp.getString("name"), tmp.getString("md5"));
        }
        // A plain file sitting at the work directory path is removed so the directory can be
        // created in its place.
        if (FileUtils.isFileExists(AIVoiceManager.getWorkDir()) && !FileUtils.isDir(AIVoiceManager.getWorkDir())) {
            FileUtils.delete(AIVoiceManager.getWorkDir());
        }
        // When the tree had to be created, downloading starts on a cached pool thread after 1000
        // ms; when both directories already exist, the final else branch runs multiDownload
        // directly on the calling thread.
        if (!FileUtils.isFileExists(AIVoiceManager.getWorkDir())) {
            FileUtils.createOrExistsDir(AIVoiceManager.getWorkDir());
            if (!FileUtils.isFileExists(AIVoiceManager.getWorkDir() + File.separator + "xtts")) {
                FileUtils.createOrExistsDir(AIVoiceManager.getWorkDir() + File.separator + "xtts");
            }
            ThreadUtils.executeByCachedWithDelay(new ThreadUtils.SimpleTask<Object>() {
                @Override
                public Object doInBackground() throws Throwable {
                    DownloadManager.multiDownload();
                    return null;
                }

                @Override
                public void onSuccess(Object result) {

                }
            }, 1000, TimeUnit.MILLISECONDS);
        } else if (!FileUtils.isFileExists(AIVoiceManager.getWorkDir() + File.separator + "xtts")) {
            FileUtils.createOrExistsDir(AIVoiceManager.getWorkDir() + File.separator + "xtts");
            ThreadUtils.executeByCachedWithDelay(new ThreadUtils.SimpleTask<Object>() {
                @Override
                public Object doInBackground() throws Throwable {
                    DownloadManager.multiDownload();
                    return null;
                }

                @Override
                public void onSuccess(Object result) {

                }
            }, 1000, TimeUnit.MILLISECONDS);
        } else {
            DownloadManager.multiDownload();
        }
    }

    @MaxUIMethodAnnotation
    public void play(@MaxUIParamsAnnotation JSObject options) {
        // Every rejection is reported to the registered listener as PLAY_FAIL with a message
        // instead of throwing; if no listener is set, nothing is reported.
        if (options == null) {
            AIVoiceManager.getInstance().call(AIVoiceManager.PLAY_FAIL, "JSObject cannot be empty");
            return;
        }
        // Refuses to play while the manager's completed flag is false, which only setCompleted
        // changes.
        if (!AIVoiceManager.getInstance().isCompleted()) {
            AIVoiceManager.getInstance().call(AIVoiceManager.PLAY_FAIL, "voice file is not complete");
            return;
        }
        String text = options.getString("text");
        String file = options.getString("file");
        String vcn = options.getString("vcn");
        Integer language = options.getInteger("language");
        Integer pitch = options.getInteger("pitch");
        Integer volume = options.getInteger("volume");
        Integer speed = options.getInteger("speed");
        // At least one of text or file is required; when both are given, the manager plays the
        // file and ignores the text.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(file)) {
            AIVoiceManager.getInstance().call(AIVoiceManager.PLAY_FAIL, "voice's text or file cannot be empty");
            return;
        }
        VoiceModel model = new VoiceModel();
        model.setFile(file);
        model.setText(text);
        // Only values the script supplied overwrite the VoiceModel defaults, and an empty vcn
        // counts as missing.
        if (!TextUtils.isEmpty(vcn)) {
            model.setVcn(vcn);
        }
        if (language != null) {
            model.setLanguage(language);
        }
        if (pitch != null) {
            model.setPitch(pitch);
        }
        if (volume != null) {
            model.setVolume(volume);
        }
        if (speed != null) {
            model.setSpeed(speed);
        }
        // init returns at once after authorization has succeeded, so calling it on every play is
        // cheap; combine then plays now or queues behind the current playback.
        AIVoiceManager.getInstance().init();
        AIVoiceManager.getInstance().combine(model);
    }

    @MaxUIMethodAnnotation
    public void voiceListener(@MaxUIParamsAnnotation JSFunction listener) {
        // Replaces any listener registered from another context, so only the most recent
        // registration receives callbacks.
        AIVoiceManager.getInstance().setListener(getJSContext().hashCode(), listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener only if this context's hashCode is still the current owner, so a
        // context destroyed after another one registered leaves the newer listener in place.
        AIVoiceManager.getInstance().clearListener(getJSContext().hashCode());
    }

}
