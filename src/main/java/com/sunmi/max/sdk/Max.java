/*
 * Boots the SDK. A Config, either built by ConfigBuilder or subclassed directly, is started once
 * through init or initWithCustom. Starting it sets up utility libraries, registers config
 * providers with ConfigContext, installs the image loader and navigation interceptors, applies
 * screen base widths and registers a provider for sub-screen windows. The net library is
 * configured from project config in a callback handed to AppManifestManager. build refuses to hand
 * out a Navigator until start has succeeded, and a second init throws.
 */
package com.sunmi.max.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.milelio.android.net.MaxNet;
import com.milelio.android.net.config.NetConfig;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.common.utils.SpTool;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.imageLoader.MaxUIImageLoader;
import com.milelio.core.page.MaxPageService;
import com.milelio.core.page.MaxUISubWindow;
import com.milelio.core.page.Navigation;
import com.milelio.core.page.NavigationInterceptor;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.manifest.AppManifestManager;
import com.milelio.manifest.Extras;
import com.milelio.module.request.SignVerifyInterceptor;
import com.milelio.ui.MaxUI;
import com.sunmi.max.sdk.config.MaxByteCodeConfig;
import com.sunmi.max.sdk.config.MaxDefaultConfig;
import com.sunmi.max.sdk.config.MaxI18nConfig;
import com.sunmi.max.sdk.config.MaxLogConfig;
import com.sunmi.max.sdk.core.Navigator;
import com.sunmi.max.sdk.glideOption.MaxImageTarget;
import com.sunmi.max.sdk.interceptor.ElephantNavInterceptor;
import com.sunmi.max.sdk.interceptor.SPANavInterceptor;
import com.sunmi.max.sdk.interceptor.SubScreenNavInterceptor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Max {
    /**
     * Set only from the result of Config.start. It is volatile so that a thread calling build sees
     * an init that ran on another thread.
     */
    private static volatile boolean sHasInit;

    private Max() {
    }

    /**
     * Each call returns a new Navigator for the given project name, and throws if init has not run
     * yet.
     */
    public static Navigator build(String projectName) {
        if(!sHasInit) {
            throw new RuntimeException("Max::Not init.");
        }
        return new Navigator(projectName);
    }

    /**
     * Uses a ConfigBuilder with no custom interceptors and no image loader, so the defaults from
     * Config apply.
     */
    public static void init(Context context) {
        //初始化配置
        ConfigBuilder configBuilder = new ConfigBuilder(context);
        Config config = configBuilder.build();
        initWithCustom(config);
    }

    /**
     * Called from Config.start after MaxDefaultConfig has been added, so these three providers are
     * registered after it. The enableLog lookup in start relies on MaxLogConfig being added here
     * first.
     */
    private static void initConfig() {
        ConfigContext.addProvider(new MaxByteCodeConfig());
        ConfigContext.addProvider(new MaxI18nConfig());
        ConfigContext.addProvider(new MaxLogConfig());
    }

    /**
     * A second call after a successful start throws instead of running the setup again.
     */
    public static void initWithCustom(Config config) {
        if(!sHasInit) {
            sHasInit = config.start();
        } else {
            throw new RuntimeException("Max::Init multiple times.");
        }
    }

    /**
     * Collects optional interceptors and an image loader. build returns a Config whose overrides
     * read these builder fields each time they are called, and fall back to the defaults in Config
     * when a field is unset.
     */
    public static class ConfigBuilder {
        private final Context mContext;
        private MaxUIImageLoader.OnImageLoadListener mImageLoader;
        private List<NavigationInterceptor> mNavigationInterceptors;

        public ConfigBuilder(Context context) {
            mContext = context;
        }

        public ConfigBuilder addNavigationInterceptors(List<NavigationInterceptor> interceptor) {
            this.mNavigationInterceptors = interceptor;
            return this;
        }

        public Config build() {
            return new Config(mContext) {
                @Override
                public List<NavigationInterceptor> getExtraNavigationInterceptor() {
                    // A supplied list is returned with the three default interceptors appended
                    // after its own entries, so the caller's interceptors are registered with
                    // Navigation before the defaults.
                    if (mNavigationInterceptors == null || mNavigationInterceptors.isEmpty()) {
                        return super.getExtraNavigationInterceptor();
                    } else {
                        mNavigationInterceptors.addAll(super.getExtraNavigationInterceptor());
                        return mNavigationInterceptors;
                    }
                }

                @Override
                public MaxUIImageLoader.OnImageLoadListener getImageLoader() {
                    if (mImageLoader == null) {
                        return super.getImageLoader();
                    }
                    return mImageLoader;
                }
            };
        }

        public ConfigBuilder setImageLoader(MaxUIImageLoader.OnImageLoadListener imageLoader) {
            this.mImageLoader = imageLoader;
            return this;
        }
    }


    /**
     * Subclasses may override the interceptor list and the image loader. start is final, so the
     * setup order stays fixed.
     */
    public static abstract class Config {
        private final Application mAppContext;

        public Config(Context context) {
            // Keeps the application context rather than the one passed in, because it is used for
            // process-wide setup. The cast requires getApplicationContext to return an
            // Application.
            this.mAppContext = (Application) context.getApplicationContext();
        }

        public List<NavigationInterceptor> getExtraNavigationInterceptor() {
            return Arrays.asList(new SPANavInterceptor(), new SubScreenNavInterceptor(), new ElephantNavInterceptor());
        }

        public MaxUIImageLoader.OnImageLoadListener getImageLoader() {
            // Loads through Glide, sized to reqW by reqH, into a MaxImageTarget that wraps the
            // view and the callback. A destroyed Activity gets no request at all, while any other
            // context, including one that is not an Activity, always loads.
            return (context, url, imageType, imageView, reqW, reqH, callback) -> {
                MaxImageTarget target = new MaxImageTarget(imageView, callback);
                if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
                    RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Reports each failure as a component_image_error event. The event
                            // carries the model, the stack trace (or a fixed note when no
                            // exception is given) and the first-resource flag.
                            Map<String, Object> eventMap = new HashMap<>();
                            eventMap.put("url", model);
                            eventMap.put("error_info", e == null ? "exception is null" : Log.getStackTraceString(e));
                            eventMap.put("isFirstResource", isFirstResource);
                            LogRecorder.trackMap("component_image_error", eventMap);
                            // Returning false leaves Glide to handle the failure itself, so the
                            // placeholder drawable set through error is still shown.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide deliver the drawable to the target as
                            // usual.
                            return false;
                        }
                    };
                    Glide.with(context).load(url).override(reqW, reqH)
                            .error(R.drawable.placeholder)
                            .listener(listener)
                            .into(target);
                }
            };
        }

        /**
         * The order matters. Utils and MaxUI are initialised before anything uses them.
         * MaxDefaultConfig is added before Extras.parse and before the manifest load that initNet
         * reads from. Logging is switched on only after initConfig has added MaxLogConfig. This
         * method always returns true.
         */
        public final boolean start() {
            Utils.init(mAppContext);
            MaxUI.init(mAppContext);
            ConfigContext.addProvider(new MaxDefaultConfig());
            Extras.parse();
            AppManifestManager.init(this::initNet);
            Max.initConfig();
            MaxUI.setImageLoader(getImageLoader());
            Boolean enableLog = ConfigContext.get("enableLog", Boolean.class);
            // A missing value counts as disabled.
            MaxUILogger.setEnabled(enableLog != null && enableLog);

            // navigation interceptor.
            List<NavigationInterceptor> interceptors = getExtraNavigationInterceptor();
            for (NavigationInterceptor i : interceptors) {
                Navigation.addInterceptor(i);
            }

            initBaseWidth();
            SignVerifyInterceptor.getInstance().initSecuritySDK(mAppContext);
            SpTool.init(mAppContext);
            // window type 1 is the sub screen
            MaxPageService.setMaxWindowProvider(winType -> {
                if (winType == 1) {
                    MaxUILogger.e("App.onCreate.launcher");
                    Activity top = MaxAppTool.getTopActivity();
                    if (top != null && !top.isDestroyed() && !top.isFinishing()) {
                        DisplayManager dm = (DisplayManager) mAppContext.getSystemService(Context.DISPLAY_SERVICE);
                        Display[] displays = dm.getDisplays();
                        new MaxUISubWindow(top, displays[1]).show();
                    } else {
                        MaxPageService.onMaxBaseWindowCreate();
                    }
                }
            });
            return true;
        }

        /**
         * Once the manifest and project config are loaded, hands the project's platform host (with
         * or without its scheme), backup hosts and ids to the net library, which then fetches the
         * dynamic domain config off the main thread.
         */
        private void initNet() {
            String host = ConfigContext.get(ConfigContext.Constants.PLATFORM_HOST, String.class);
            // With no platform host configured, the net library is not set up at all.
            if (TextUtils.isEmpty(host)) return;
            NetConfig netConfig = new NetConfig();
            netConfig.setMaxAppId(ConfigContext.get(ConfigContext.Constants.APP_ID, String.class));
            netConfig.setPkgName(mAppContext.getPackageName());
            netConfig.setRegion(ConfigContext.get(ConfigContext.Constants.REGION, String.class));
            netConfig.setTenantCode(ConfigContext.get(ConfigContext.Constants.TENANT_CODE, String.class));
            netConfig.setProjectCode(ConfigContext.get(ConfigContext.Constants.PROJECT_CODE, String.class));
            netConfig.setIdeEnv(ConfigContext.get(ConfigContext.Constants.IDE_ENV, String.class));
            netConfig.setRuntimeEnv(ConfigContext.get(ConfigContext.Constants.RUNTIME_ENV, String.class));
            Uri uri = Uri.parse(host);
            // A value with a scheme is split: its host part becomes the host and the whole string
            // becomes the domain. A bare host name is used as the host, and no domain is set.
            netConfig.setHost(uri.getScheme() == null ? host : uri.getHost());
            if (uri.getScheme() != null) netConfig.setDomain(host);
            String bakHosts = ConfigContext.get(ConfigContext.Constants.BAK_HOSTS, String.class);
            // A comma list such as a,b becomes the two backups a and b. An empty or missing value
            // gives null.
            netConfig.setBakDomains(TextUtils.isEmpty(bakHosts) ? null : Arrays.asList(bakHosts.split(",")));
            ThreadUtils.getCachedPool().execute(() -> MaxNet.initConfig(mAppContext, netConfig));
        }

        /**
         * Reads base widths from Extras and does nothing when Extras has no instance. The main
         * screen width is applied only when it is positive. The width for the sub screen, window
         * 1, is applied whenever it is nonzero.
         */
        private void initBaseWidth() {
            Extras extras = Extras.getInstance();
            if (extras == null) return;
            int mainBaseWidth = extras.getBaseWidth();
            if (mainBaseWidth > 0) {
                MaxUIDensityHelper.initMainScreen(mainBaseWidth);
            }
            int subBaseWidth = extras.getSubBaseWidth();
            if (subBaseWidth != 0) {
                MaxUIDensityHelper.init(1, subBaseWidth);
            }
        }
    }
}
