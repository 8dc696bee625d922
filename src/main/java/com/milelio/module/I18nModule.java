/*
 * JS-callable language switch. A non-null language is stored in ConfigContext as currentLanguage,
 * and a debug build shows a toast when that language is listed under I18nUndoneLanguage. Then
 * either the app is relaunched or the JS engine receives an onLanguageChange write on its own
 * handler thread.
 */
package com.milelio.module;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.MaxUIModule;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.worker.MaxAppWorker;

import java.util.List;

public class I18nModule extends MaxUIModule {

    @MaxUIMethodAnnotation
    public void changeLanguage(@MaxUIParamsAnnotation String language, @MaxUIParamsAnnotation Boolean restart) {
        MaxUILogger.e("do i18n change !");

        // A null language changes nothing and only logs the failure.
        if (language != null) {
            ConfigContext.set("currentLanguage", language);

            MaxUILogger.e("do i18n change success !");
            List<String> undoneLanguageList = ConfigContext.get("I18nUndoneLanguage", List.class);
            if (undoneLanguageList != null && undoneLanguageList.contains(language) && MaxAppTool.isAppDebug()) {
                // Only zh-CN gets the Chinese warning; every other listed language gets the
                // English one.
                if ("zh-CN".equals(language)) {
                    ToastUtils.showLong("当前语言存在未翻译的词条，未翻译的部分系统将会自动展示默认语言");
                } else {
                    ToastUtils.showLong("There are untranslated entries in the current language. Parts untranslated will be shown in the default language.");
                }
            }

            // A null restart is treated as no restart. A restart relaunches the app after
            // 3000 ms, skipping the JS notice.
            if (Boolean.TRUE.equals(restart)) {
                // The exit is recorded in the log before the relaunch is scheduled on the UI
                // thread.
                LogRecorder.recycleLogWithError("PROACTIVELY_EXITING","Switch language restart app");
                ThreadUtils.runOnUiThreadDelayed(() -> AppUtils.relaunchApp(true), 3000);
                return;
            }

            // Without a worker or instance, the language is still stored but no JS notice is sent.
            MaxAppWorker maxAppWorker = MaxAppWorker.getMaxAppWorker();

            if (maxAppWorker != null) {
                MaxUIInstance instance = maxAppWorker.getInstance();
                if (instance != null) {
                    // Posting to the engine handler runs the write on the engine's thread, not the
                    // caller's.
                    instance.getEngineHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            instance.getMaxJavaScriptEngine().syncWriteData("onLanguageChange", language);
                        }
                    });
                }
            }
        } else
            MaxUILogger.e("do i18n change fail 0x01 !");
    }
}
