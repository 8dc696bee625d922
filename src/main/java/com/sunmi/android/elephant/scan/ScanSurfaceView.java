/*
 * Shows a live camera preview and decodes barcodes from its frames, reporting results and errors
 * through a ServiceCallBack. The surface callbacks set the order of work. surfaceCreated opens the
 * camera. surfaceChanged sets the preview size, installs a frame callback that scans frames at a
 * limited rate, and starts a repeating autofocus loop on a background thread. surfaceDestroyed
 * releases the camera, the scanner, the tone generator and that thread. A shared isRelease flag
 * stops the focus loop once teardown starts.
 */
package com.sunmi.android.elephant.scan;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sunmi.camerascan.Image;
import com.sunmi.camerascan.ImageScanner;
import com.sunmi.camerascan.Symbol;
import com.sunmi.camerascan.SymbolSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    /**
     * Minimum gap in milliseconds after a successful decode before another frame is scanned.
     */
    private static final int SCAN_INTERVAL = 2000;
    private Camera.AutoFocusCallback autoFocusCallback;
    private ImageScanner scanner;
    private ToneGenerator toneGenerator;
    private Handler focusHandler;
    private HandlerThread handlerThread;
    /**
     * Time of the last successful decode, written on the camera callback thread; starting at 0
     * lets the very first frame be scanned.
     */
    private volatile long timestamp = 0;

    private AudioAttributes audioAttributes;

    private ServiceCallBack serviceCallBack;

    /**
     * Set only in surfaceDestroyed and never cleared, so a view cannot restart its focus loop
     * after teardown.
     */
    private AtomicBoolean isRelease=new AtomicBoolean(false);

    public ScanSurfaceView(Context context, ServiceCallBack callBack) {
        super(context);
        this.serviceCallBack = callBack;
        if (handlerThread == null) {
            handlerThread = new HandlerThread("Scanner Thread");
            handlerThread.start();
            focusHandler = new Handler(handlerThread.getLooper());
        }

        if (autoFocusCallback == null) {
            // Each completed focus schedules the next autoFocus 1000 ms later on the focus thread,
            // forming a loop that ends once isRelease is set or the handler is cleared.
            autoFocusCallback = new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (focusHandler != null&&!isRelease.get()) {
                        focusHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // camera here is the onAutoFocus parameter, not the field, so
                                // nulling the field does not stop a run queued before teardown;
                                // only isRelease does.
                                if (camera != null&&!isRelease.get()) {
                                    camera.autoFocus(autoFocusCallback);
                                }
                            }
                        }, 1000);
                    }
                }
            };
        }
        if (scanner == null) {
            scanner = new ImageScanner();
            scanner.setConfig(0, 512, 1);
            scanner.setConfig(0, 513, 1);
        }
        if (toneGenerator == null) {
            toneGenerator  = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
        } catch (Exception e) {
            // On failure camera stays null, so the later surfaceChanged throws inside its try and
            // also reports a preview failure.
            serviceCallBack.failCall("open fail = " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (surfaceHolder.getSurface() == null||isRelease.get()) {
            return;
        }
        try {
            // The preview is stopped before its size changes, because surfaceChanged can run more
            // than once for one surface.
            camera.stopPreview();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(ScanModule.PREVIEW_WIDTH, ScanModule.PREVIEW_HEIGHT);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] bytes, Camera camera) {
                    // Frames within SCAN_INTERVAL of the last hit are dropped; after a hit at
                    // 10000 ms, every frame up to and including 12000 ms is skipped.
                    if (System.currentTimeMillis() - timestamp <= SCAN_INTERVAL) {
                        return;
                    }
                    //参数为预览的宽高，颜色空间
                    Image barcode = new Image(ScanModule.PREVIEW_WIDTH, ScanModule.PREVIEW_HEIGHT, "Y800");
                    barcode.setData(bytes);
                    int result = scanner.scanImage(barcode);
                    // A positive result means at least one symbol was decoded; each symbol becomes
                    // one map with TYPE and VALUE keys.
                    if (result > 0) {
                        SymbolSet symbolSet = scanner.getResults();
                        List<Map<String, String>> resultList = new ArrayList<>();
                        for (Symbol sym : symbolSet) {
                            Map<String, String> map = new HashMap<>();
                            map.put("TYPE", sym.getSymbolName());
                            map.put("VALUE", sym.getResult());
                            resultList.add(map);
                        }
                        toneGenerator.startTone(93, 200);
                        serviceCallBack.successCall(resultList);
                        // Stamping after the callback starts the quiet period that keeps the same
                        // code from being reported on every frame.
                        timestamp = System.currentTimeMillis();
                    }
                }
            });
            //开始实时预览
            camera.startPreview();
            //自动对焦
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            serviceCallBack.failCall("preview fail = " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            // Raised before the release so a queued focus run or callback sees it and leaves the
            // released camera alone.
            isRelease.set(true);
            //将Camera.setPreviewCallback 置空
            camera.setPreviewCallback(null);
            //释放相机
            camera.release();
            camera = null;
        }

        // Runs even when the camera never opened, then tells the owner the view is gone.
        destroy();
        serviceCallBack.onViewDestroy();
    }

    /**
     * Idempotent release of scanner, tone generator, focus handler and the handler thread.
     */
    private void destroy() {
        if (scanner != null) {
            scanner.destroy();
            scanner = null;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (focusHandler != null) {
            // Clears queued focus runs before the thread quits, so none fires afterwards.
            focusHandler.removeCallbacksAndMessages(null);
            focusHandler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

}
