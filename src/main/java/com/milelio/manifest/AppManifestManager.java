/*
 * Loads the app manifest and the project configuration once, on a background thread, then posts a
 * caller-supplied callback to the UI thread. The static appManifest is shared process-wide, and
 * init must have finished before getLauncherRouter or getPageByRouter run, because both
 * dereference it without a null check. Project setup also applies the default typeface and the
 * global page-animation flag from the project's system config.
 */
package com.milelio.manifest;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.core.MaxUIModule;
import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.core.dsl.model.ProjectBean;
import com.milelio.core.dsl.model.ProjectJson;
import com.milelio.core.res.TypefaceContext;

public class AppManifestManager {

  private static AppManifest appManifest;

  /**
   * 使用前需要调用，防止appManifest为空（初始化ProjectJson,设置字体）
   */
  public static void init(Runnable runnable) {
    // Fast path: if both parts are already loaded, no background work runs. The callback is still
    // posted rather than called inline, so it always runs later on the UI thread.
    if (appManifest != null && ProjectJson.getProjectJsonObj() != null) {
      if (runnable != null) {
        ThreadUtils.runOnUiThread(runnable);
      }
      return;
    }
    ThreadUtils.executeByCached(new ThreadUtils.Task<Object>() {
      @Override
      public void onSuccess(Object result) {

      }

      @Override
      public void onCancel() {

      }

      // Any exception thrown in doInBackground lands here. The callback still runs so the caller
      // is not left waiting, but appManifest or the project JSON may still be null afterwards.
      @Override
      public void onFail(Throwable t) {
        LogUtils.e(t);
        if (runnable != null) {
          ThreadUtils.runOnUiThread(runnable);
        }
      }

      /**
       * Dispatch task
       *
       * @return the result of task
       */
      @Override
      public Object doInBackground() {
        // Two init calls can both miss the fast-path check; the class lock lets only one parse,
        // and the other then sees the non-null fields and skips the work.
        synchronized (AppManifestManager.class) {
          if (appManifest == null) {
            String content = MaxAssetsManager.getString("dist/manifest/manifest.json");
            appManifest = AppManifest.parse(content);
          }
          if (ProjectJson.getProjectJsonObj() == null) {
            // Needs Extras.parse() to have run first; otherwise getInstance() is null, the call
            // throws, and control goes to onFail.
            ProjectJson.init(Extras.getInstance().getProject());
            ProjectBean.SystemConfigBean systemConfigBean = ProjectJson.getProjectJsonObj().getSystemConfig();
            if (systemConfigBean != null && !TextUtils.isEmpty(systemConfigBean.getDefaultTypeface())) {
              TypefaceContext.initTypeface(systemConfigBean.getDefaultTypeface());
            }
            // Only the exact value "none" clears the animation flag; any other value leaves it
            // unchanged.
            if (systemConfigBean != null && !StringUtils.isEmpty(systemConfigBean.getPageAnimation())
                && "none".equals(systemConfigBean.getPageAnimation())) {
              // app 页面跳转动画
              MaxUIModule.globalPageAnimationFlag = false;
            }
          }
          if (runnable != null) {
            ThreadUtils.runOnUiThread(runnable);
          }
          return null;
        }
      }
    });
  }

  public static String getLauncherRouter() {
    return appManifest.getLauncherRouter();
  }

  /**
   * Linear scan that returns the first page whose route matches. TextUtils.equals treats two nulls
   * as equal, so a null router matches a page with no route, and no match yields null.
   */
  public static AppManifest.Page getPageByRouter(String router) {
    for (AppManifest.Page page : appManifest.getPages()) {
      if (TextUtils.equals(page.getRouter(), router)) {
        return page;
      }
    }
    return null;
  }

  public static AppManifest getAppManifest() {
    return appManifest;
  }

}
