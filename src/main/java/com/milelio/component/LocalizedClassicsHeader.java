/*
 * Refresh header whose state texts come from I18nParams; the lastUpdated text also serves as the
 * date pattern for the last-update label.
 */
package com.milelio.component;

import android.content.Context;

import com.milelio.common.log.MaxUILogger;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalizedClassicsHeader extends ClassicsHeader {

    public LocalizedClassicsHeader(Context context) {
        super(context);
    }


    public void setI18n(I18nParams i18nParams) {
        mTextPulling = i18nParams.get("pulling");
        mTextRefreshing = i18nParams.get("refreshing");
        mTextLoading = i18nParams.get("loading");
        mTextRelease = i18nParams.get("releasing");
        mTextFinish = i18nParams.get("refreshFinished");
        mTextUpdate = i18nParams.get("lastUpdated");
        // An invalid pattern throws IllegalArgumentException, which is logged; the earlier format
        // stays and the update time is not set.
        try {
            mLastUpdateFormat = new SimpleDateFormat(mTextUpdate, Locale.getDefault());
            setLastUpdateTime(new Date());
        } catch (IllegalArgumentException ex) {
            MaxUILogger.e("List localText time format error = " + mTextUpdate);
            ex.printStackTrace();
        }
    }
}
