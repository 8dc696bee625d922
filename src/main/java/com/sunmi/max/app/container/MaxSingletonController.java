/*
 * Drives app startup. It loads the project config, checks free storage once the manifest is
 * initialised, and then either asks the host to show a low-storage prompt or launches. Launching
 * preloads script assets in non-debug builds, applies the page-animation setting and, once the app
 * worker has loaded, posts the home-page navigation to the UI handler after the splash delay. The
 * host is reached through MaxSingletonMessage and is also cast to MaxSingletonActivity and
 * Context, so only that activity can host this controller. onDestroy clears the host, and a late
 * navigation then does nothing.
 */
package com.sunmi.max.app.container;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.MaxUIModule;
import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.dsl.model.ProjectBean;
import com.milelio.core.dsl.model.ProjectJson;
import com.milelio.core.engine.MaxThreadGroup;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.Navigation;
import com.milelio.core.router.MaxSchemeManager;
import com.milelio.core.worker.MaxAppWorker;
import com.milelio.manifest.AppManifestManager;

import java.io.IOException;

public class MaxSingletonController {

    public MaxSingletonMessage splashMessage;

    public MaxSingletonController(MaxSingletonMessage message) {
        this.splashMessage = message;
    }

    public void onCreate() {
        // This must run before anything else here, because the splash duration, system config and
        // launch() all read the object that ProjectJson loads.
        ProjectJson.init("dist/manifest/project.json");
        int splashShowDuration = ProjectJson.getProjectJsonObj().getSystemConfig().getSplashShowDuration();
        // A zero or negative duration means no splash, so the transparent background is set at
        // once; launch() then posts navigation with no delay.
        if (splashShowDuration <= 0) {
            splashMessage.disableSplash();
        }
        // The storage check and the launch both run inside this callback, so nothing is launched
        // before the manifest init calls it back.
        AppManifestManager.init(()-> {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Bytes are divided by 1024*1024 to get MiB, so the limit of 1024 is 1 GiB: with 800
            // MiB free the prompt is shown, and with 2048 MiB free launch() runs directly.
            long availableSize = stat.getAvailableBytes() / (1024 * 1024);
            if (availableSize < 1024) {
                String language = ConfigContext.get("currentLanguage", String.class);
                // Only the exact language tag "zh-CN" switches to the Chinese texts; any other
                // value, or none, keeps English.
                boolean isZH = TextUtils.equals(language, "zh-CN");
                String title = "Warning";
                String content = "Insufficient device storage.\nThis may cause unexpected errors. Please uninstall other apps or clear cache data in settings to free up space. Restart the app after cleaning.";
                String button = "I am aware.";
                if (isZH) {
                    title = "警告";
                    content = "设备存储空间不足\n可能会导致功能异常，请在设置里卸载其他应用或清理缓存数据释放空间，清理后重启应用。";
                    button = "我知道了";
                }
                splashMessage.showStorageLowTips(content, title, button);
            } else {
                launch(splashShowDuration);
            }
        });
    }

    /**
     * This is called both from the storage check and from the prompt's button, so it must cope
     * with running after a user delay.
     */
    public void launch(int splashShowDuration) {
        ProjectBean.SystemConfigBean systemConfig = ProjectJson.getProjectJsonObj().getSystemConfig();
        // Assets are preloaded only in non-debug builds, so debug builds read scripts when they
        // are needed.
        if (!MaxAppTool.isAppDebug()) {
            preload();
        }
        // Only the exact value "none" turns off the global page animation; a null config, an empty
        // value or any other value leaves the flag as it was.
        if(systemConfig != null&&!TextUtils.isEmpty(systemConfig.getPageAnimation())){
            if("none".equals(systemConfig.getPageAnimation())){
                MaxUIModule.globalPageAnimationFlag=false;
            }
        }
        // Navigation waits for the app worker to finish loading, and it is then posted to the UI
        // thread, because handlerHomePage touches the activity.
        MaxAppWorker.getMaxAppWorker().load(()->{
            // The duration is in milliseconds, as postDelayed expects, so 2000 holds the splash
            // for two seconds after the worker has loaded.
            if (splashShowDuration > 0) {
                MaxThreadGroup.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlerHomePage();
                    }
                }, splashShowDuration);
            } else {
                MaxThreadGroup.getUIHandler().post(this::handlerHomePage);
            }
        });
    }

    public void onResume() {
    }

    /**
     * The scheme handler gets both the URI the activity was started with and the new launcher
     * intent; its boolean result decides whether the default navigation is skipped.
     */
    private boolean handleSchemeUrl(Intent newIntent) {
        MaxSingletonActivity maxSingletonActivity = ((MaxSingletonActivity) splashMessage);
        return MaxSchemeManager.handleSchemeUrl(maxSingletonActivity, maxSingletonActivity.getIntent().getData(), newIntent);
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Dropping the host here makes a delayed home-page post that runs after destruction return
        // early rather than touch a dead activity.
        this.splashMessage = null;
    }

    private void handlerHomePage() {
        // The delayed post can outlive the activity, so a null host means it was destroyed and
        // nothing is navigated.
        if (splashMessage == null) {
            return;
        }
        String router = AppManifestManager.getLauncherRouter();
        Uri uri = Uri.parse(router);
        Intent intent=new Intent();
        intent.setData(uri);
        MaxSingletonActivity maxSingletonActivity = ((MaxSingletonActivity) splashMessage);
        Intent activityIntent = maxSingletonActivity.getIntent();
        // The extras the activity was started with are copied onto the launcher intent so they
        // reach whichever page handles it.
        if (activityIntent != null) {
            Bundle bundle = activityIntent.getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }
        // The launcher router is opened through Navigation only when the scheme manager did not
        // handle the intent itself.
        if(!handleSchemeUrl(intent)){
            Navigation.handlerNav(new MaxPageBundle(Uri.parse(router), null, null, null));
        }
    }

    /**
     * The four directories are preloaded first, then the two app entry scripts, and the framework
     * script last; the framework script is always loaded as bytes whatever the isByteCode setting.
     */
    private void preload() {
        AssetManager assets = ((Context) splashMessage).getAssets();
        Boolean isByteCode = ConfigContext.get("isByteCode", Boolean.class);
        preLoadDir(isByteCode, assets, "dist/cloud");
        preLoadDir(isByteCode, assets, "dist/iot");
        preLoadDir(isByteCode, assets, "dist/max");
        preLoadDir(isByteCode, assets, "dist/utils");
        // With bytecode the entry scripts are read as bytes, and otherwise as strings, to match
        // how the engine will consume them.
        if (isByteCode) {
            Object app = MaxAssetsManager.getBytes("dist/app.mjs");
            MaxAssetsManager.preload("dist/appWorker.mjs", MaxAssetsManager.getBytes("dist/appWorker.mjs"));
            MaxAssetsManager.preload("dist/app.mjs", app);
        } else {
            Object app = MaxAssetsManager.getString("dist/app.mjs");
            MaxAssetsManager.preload("dist/appWorker.mjs", MaxAssetsManager.getString("dist/appWorker.mjs"));
            MaxAssetsManager.preload("dist/app.mjs", app);
        }
        MaxAssetsManager.preload("max-android-framework.js", MaxAssetsManager.getBytes("max-android-framework.js"));
    }

    private void preLoadDir(boolean isByteCode, AssetManager assets, String dir) {
        // Starting with an empty array means a listing failure is reported and the directory is
        // skipped, instead of the loop failing on null.
        String[] preloadList = new String[0];
        try {
            preloadList = assets.list(dir);
        } catch (IOException e) {
            MaxExceptionMonitor.onException(e);
        }
        for (String fileName : preloadList) {
            String file = dir + "/" + fileName;
            Object obj = null;
            if (isByteCode) {
                obj = MaxAssetsManager.getBytes(file);
            } else {
                obj = MaxAssetsManager.getString(file);
            }
            MaxAssetsManager.preload(file, obj);
        }
    }

}
