/*
 * Opens an app store detail page for a package by firing a view intent on a market URI, and
 * reports to the caller whether the activity could be started.
 */
package com.milelio.module.base;

import android.content.Intent;
import android.net.Uri;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;

public class MaxProcess extends MaxUIModule {

    @MaxUIMethodAnnotation
    public boolean goAppStoreDetail(@MaxUIParamsAnnotation String packageName, @MaxUIParamsAnnotation Boolean isUpdate) {
        String uriScheme = "market://woyou.market/appDetail?packageName=%s&isUpdate=%s";
        // String.format prints the Boolean as true or false and a null argument as null, so
        // packageName a.b with isUpdate true ends in packageName=a.b&isUpdate=true.
        String url = String.format(uriScheme, packageName, isUpdate);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is required when the Android context used to start the activity is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAndroidContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure, such as no installed app handling the URI, returns false instead of
            // throwing.
            return false;
        }
    }
}
