/*
 * Refresh footer whose loading, finished and refreshing texts are replaced from I18nParams under
 * the keys loading, loadFinished and refreshing.
 */
package com.milelio.component;

import android.content.Context;

import com.scwang.smart.refresh.footer.ClassicsFooter;

public class LocalizedClassicsFooter extends ClassicsFooter {
    public LocalizedClassicsFooter(Context context) {
        super(context);
    }

    public void setI18n(I18nParams i18nParams) {
        mTextLoading = i18nParams.get("loading");
        mTextFinish = i18nParams.get("loadFinished");
        mTextRefreshing = i18nParams.get("refreshing");
    }
}
