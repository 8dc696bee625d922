/*
 * Keeps a static queue of files, each with a URL, a file name and an expected MD5, and fetches
 * them one at a time into the "xtts" folder under the AIVoiceManager work directory. multiDownload
 * takes the head entry and skips the download when a file with a matching hash is already there;
 * otherwise it deletes any stale copy and starts a download. Each verified file goes to pullTask,
 * which clears the busy flag and either calls multiDownload again for the next entry or marks the
 * batch complete and reports DOWNLOAD_SUCCESS. A failure puts the entry back at the tail and
 * deletes the partial file; when the network is down it then stops with DOWNLOAD_FAIL and starts
 * network checking, and otherwise it moves on. AIVoiceManager's download flag keeps a second chain
 * from starting while one is running.
 */
package com.sunmi.android.elephant.aivoice.manager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.sunmi.android.elephant.aivoice.model.DownloadModel;
import com.sunmi.android.elephant.upload.builder.DownloadBuilder;
import com.sunmi.android.elephant.upload.interfaces.IManager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
    /**
     * Entries are taken from the head with remove(0) and appended at the tail, so a file that
     * fails is retried only after the entries queued behind it.
     */
    private static final List<DownloadModel> DOWNLOAD_MODELS = new LinkedList<>();
    
    /**
     * Appends with no duplicate check. If the same name is queued twice, the second pass finds the
     * verified file and skips it.
     */
    public static void addModel(String url, String name, String md5) {
        DownloadModel model = new DownloadModel();
        model.setUrl(url);
        model.setMd5(md5);
        model.setName(name);
        DOWNLOAD_MODELS.add(model);
    }
    
    /**
     * Handles only the head entry. The rest of the queue is reached through pullTask calling back
     * here, so one call drains the whole queue unless a failure while offline stops it.
     */
    public static void multiDownload() {
        // A true download flag means a transfer is in flight, and returning here keeps a second
        // download chain from starting alongside it.
        if (AIVoiceManager.getInstance().isDownload()) {
            return;
        }
        // Completed is cleared here and set true again only by pullTask once the queue is empty.
        AIVoiceManager.getInstance().setCompleted(false);
        DownloadModel model = DOWNLOAD_MODELS.isEmpty() ? null : DOWNLOAD_MODELS.remove(0);
        if (model == null) {
            return;
        }
        // For example, the name "voice.bin" gives <workDir>/xtts/voice.bin.
        String path = AIVoiceManager.getWorkDir() + File.separator + "xtts" + File.separator + model.getName();
        if (!FileUtils.isFileExists(path)) {
            // The flag is set before start() so that the callbacks, through pullTask or the
            // offline branch, are what clear it.
            AIVoiceManager.getInstance().setDownload(true);
            DownloadBuilder.newBuilder()
                           .url(model.getUrl())
                           .dest(path)
                           .result(
                               new IManager() {
                                   @Override
                                   public void success(Object result) {
                                       // A finished transfer does not prove the contents are
                                       // right, so the hash is checked again; a mismatch goes
                                       // through fail so the entry is queued again.
                                       if (matchesMd5(path, model.getMd5())) {
                                           pullTask();
                                       } else {
                                           fail(result);
                                       }
                                   }
            
                                   @Override
                                   public void fail(Object result) {
                                       // Requeues the entry before the network check. If the
                                       // network is up, a file that never verifies keeps coming
                                       // back with no retry limit.
                                       addModel(model.getUrl(), model.getName(), model.getMd5());
                                       FileUtils.delete(path);
                                       if (!NetworkUtils.isAvailable()) {
                                           // The flag is cleared so that a later multiDownload,
                                           // for example once the network returns, is not blocked.
                                           // The entry is already back in the queue.
                                           AIVoiceManager.getInstance().setDownload(false);
                                           AIVoiceManager.getInstance().call(AIVoiceManager.DOWNLOAD_FAIL, "network fail");
                                           AIVoiceManager.getInstance().startCheckNetwork();
                                           return;
                                       }
                                       pullTask();
                                   }
            
                                   @Override
                                   public boolean check() {
                                       return false;
                                   }
                               })
                           .external(false)
                           .start();
            return;
        }
        // An existing file with the expected hash is accepted without downloading it again.
        if (matchesMd5(path, model.getMd5())) {
            pullTask();
        } else {
            // A file whose hash does not match is removed so the new download writes to an empty
            // path.
            FileUtils.delete(path);
            AIVoiceManager.getInstance().setDownload(true);
            DownloadBuilder.newBuilder()
                           .url(model.getUrl())
                           .dest(path)
                           .result(
                               new IManager() {
                                   @Override
                                   public void success(Object result) {
                                       if (matchesMd5(path, model.getMd5())) {
                                           pullTask();
                                       } else {
                                           fail(result);
                                       }
                                   }
            
                                   @Override
                                   public void fail(Object result) {
                                       addModel(model.getUrl(), model.getName(), model.getMd5());
                                       FileUtils.delete(path);
                                       if (!NetworkUtils.isAvailable()) {
                                           AIVoiceManager.getInstance().setDownload(false);
                                           AIVoiceManager.getInstance().call(AIVoiceManager.DOWNLOAD_FAIL, "network fail");
                                           AIVoiceManager.getInstance().startCheckNetwork();
                                           return;
                                       }
                                       pullTask();
                                   }
            
                                   @Override
                                   public boolean check() {
                                       return false;
                                   }
                               })
                           .external(false)
                           .start();
        }
    }
    
    private static boolean matchesMd5(String path, String md5) {
        // A null expected hash never matches, so such an entry always goes down the fail path. The
        // expected value is upper-cased because the string comparison is case-sensitive.
        return md5 != null && md5.toUpperCase().equals(FileUtils.getFileMD5ToString(path));
    }
    
    private static void pullTask() {
        // Clearing the flag first lets the recursive multiDownload call pass its busy check.
        AIVoiceManager.getInstance().setDownload(false);
        if (DOWNLOAD_MODELS.size() > 0) {
            multiDownload();
        } else {
            AIVoiceManager.getInstance().setCompleted(true);
            AIVoiceManager.getInstance().call(AIVoiceManager.DOWNLOAD_SUCCESS, "download complete");
        }
    }
}
