/*
 * Brings the UI runtime up from an Application. init builds an asset provider over the app's
 * AssetManager and runs each module's static register call through extra. It then calls app, which
 * installs that provider, initializes the helper libraries, gives Navigation the application and
 * registers the "max" scheme interceptor. setImageLoader is separate and passes a listener to the
 * image loader singleton.
 */
package com.milelio.ui;

import android.app.Application;
import android.content.res.AssetManager;

import com.facebook.soloader.SoLoader;
import com.hjq.toast.ToastUtils;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.core.file.MaxFileUtils;
import com.milelio.core.imageLoader.MaxUIImageLoader;
import com.milelio.core.page.Navigation;
import com.milelio.core.router.MaxSchemeManager;
import com.milelio.layout.MaxUIDensityHelper;
import com.sunmi.android.elephant.cache.MaxUIExternalRegisterClazz;
import com.whl.quickjs.android.QuickJSLoader;

import java.io.IOException;
import java.io.InputStream;

public class MaxUI {
    /**
     * Pass the Application; its assets and context are captured by the provider and by every
     * initializer called from app.
     */
    public static void init(Application application){
        MaxAssetsManager.AssetsProvider assetsProvider = new MaxAssetsManager.AssetsProvider() {
            // Read once when the provider is created, so each provider call opens from the same
            // AssetManager.
            public AssetManager assets = application.getAssets();
            @Override
            public InputStream provider(String path) {

                try {
                    return assets.open(path);
                } catch (IOException e) {
                    // A missing or unreadable asset is logged and turns into a null stream, so
                    // callers of provider must handle null rather than an IOException.
                    e.printStackTrace();
                }

                // Reached only after the catch, so a successful open always returns from inside
                // the try.
                return null;
            }
        };

        // Module registration runs before the asset provider and libraries are set up in app.
        extra(application);
        app(application,assetsProvider);
    }

    /**
     * Forwards the listener to the init method of the MaxUIImageLoader singleton.
     */
    public static void setImageLoader(MaxUIImageLoader.OnImageLoadListener imageLoaderListener){
        MaxUIImageLoader.getInstance().init(imageLoaderListener);
    }


    /**
     * Calls each module's static register method in a fixed sequence; a new module needs its own
     * register call added here.
     */
    private static void extra(Application application){
        MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.image.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.print.MaxUIExternalRegisterClazz.register();
        com.sunmi.max.mqtt.MaxUIExternalRegisterClazz.register();
        com.milelio.shad.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.io.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.time.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.event.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.permission.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.aivoice.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.sunmi.pay.MaxUIExternalRegisterClazz.register();
        com.milelio.core.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.secr.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.ecr.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.storage.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.sn.MaxUIExternalRegisterClazz.register();
        com.milelio.module.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.pay.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.convert.MaxUIExternalRegisterClazz.register();
        com.milelio.component.MaxUIExternalRegisterClazz.register();
        com.example.medium.MaxUIExternalRegisterClazz.register();
        com.milelio.android.module.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.scan.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.qrcode.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.location.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.reflect.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.upload.MaxUIExternalRegisterClazz.register();
        com.sunmi.android.elephant.netcache.MaxUIExternalRegisterClazz.register();
    }

    /**
     * Installs the asset provider first, then initializes the app, file, native-library,
     * script-engine, density and toast helpers, and only then hands Navigation its context.
     */
    private static void app(Application application,MaxAssetsManager.AssetsProvider assetsProvider){
        MaxAssetsManager.addProvider(assetsProvider);
        MaxAppTool.init(application);
        MaxFileUtils.init(application);
        SoLoader.init(application, false);
        QuickJSLoader.init();
        MaxUIDensityHelper.init();
        ToastUtils.init(application);

        // Navigation receives the Application itself, not an Activity.
        Navigation.setContext(application);

        MaxSchemeManager.addMaxSchemeInterceptor(new MaxSchemeInterceptorImpl());
    }

}
