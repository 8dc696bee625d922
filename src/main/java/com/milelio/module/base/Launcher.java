/*
 * Starts other apps for scripts, either by an intent action with a data URI or by a package's
 * launch intent with script values copied in as extras, and checks whether a package is installed.
 * Both start methods return true only when startActivity was reached without an exception.
 */
package com.milelio.module.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.blankj.utilcode.util.AppUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

public class Launcher extends MaxUIModule {

    @MaxUIMethodAnnotation
    public Boolean byAction(@MaxUIParamsAnnotation String action, @MaxUIParamsAnnotation String data) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setData(Uri.parse(data));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = getAndroidContext().getPackageManager();
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                getAndroidContext().getApplicationContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @MaxUIMethodAnnotation
    public Boolean byPackageName(@MaxUIParamsAnnotation String packageName, @MaxUIParamsAnnotation JSObject data) {
        PackageManager packageManager = getAndroidContext().getApplicationContext().getPackageManager();
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                setData(data, intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getAndroidContext().getApplicationContext().startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @MaxUIMethodAnnotation
    public boolean isAppInstalled(@MaxUIParamsAnnotation String packageName) {
        return AppUtils.isAppInstalled(packageName);
    }

    /**
     * Copies each property of data into intent extras by its runtime type: Boolean, Double, String
     * and Integer are kept, and any other value, such as a nested object or null, is skipped. If
     * reading the names fails, the error goes to MaxExceptionMonitor and no extras are added.
     */
    private void setData(JSObject data, Intent intent) {
        if (data != null) {
            JSArray propertyNames = null;
            try {
                propertyNames = data.getNames();
            } catch (QuickJSException e) {
                MaxExceptionMonitor.onException(e);
            }
            if (propertyNames != null && propertyNames.length() > 0) {
                int count = propertyNames.length();
                for (int i = 0; i < count; i++) {
                    String propertyName = (String) propertyNames.get(i);
                    Object value = data.getProperty(propertyName);
                    if (value instanceof Boolean) {
                        intent.putExtra(propertyName, (Boolean) value);
                    } else if (value instanceof Double) {
                        intent.putExtra(propertyName, (Double) value);
                    } else if (value instanceof String) {
                        intent.putExtra(propertyName, (String) value);
                    } else if (value instanceof Integer) {
                        intent.putExtra(propertyName, (Integer) value);
                    }
                }
            }
        }
    }
}
