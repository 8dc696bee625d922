/*
 * Remembers the most recent route on each of two screens, main and sub, as a StackSingleTop, so a
 * navigation can be checked against it before being repeated. The update methods overwrite a slot,
 * and isRepeat picks a slot by the isSubScreen flag and compares router, parent router and params
 * digest. Both slots are static and shared across the process.
 */
package com.milelio.core.router;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class RouterStack {

    private static StackSingleTop mainSingleTop;
    private static StackSingleTop subSingleTop;

    /**
     * A slot with nothing recorded yet never counts as a repeat.
     */
    private static boolean contrast(StackSingleTop singleTop, Uri router, Uri parentRouter, String paramsMd5) {
        if( singleTop == null ){
            return false;
        }

        return singleTop.equals(router,parentRouter,paramsMd5);
    }

    public static boolean isRepeat(Uri router, Uri parentRouter, String paramsMd5 , boolean isSubScreen) {
        if( isSubScreen){
            return contrast(subSingleTop , router, parentRouter, paramsMd5);
        }
        return contrast(mainSingleTop , router, parentRouter, paramsMd5);
    }

    public static boolean isSubScreenUri( String url ){
        Uri uri = Uri.parse(url);
        return TextUtils.equals( uri.getScheme() , "sub" )
                || TextUtils.equals( uri.getScheme() , "lsub")
                || TextUtils.equals( uri.getScheme() , "subHotReload");
    }

    /**
     * Skips logging when either argument is null.
     */
    public static void logE(String TAG, String message) {
        if ( TAG != null && message != null) {
            Log.e(TAG,message);
        }
    }

    public static void logE(String message) {
        logE("setStackSingleTop" ,message);
    }

    public static void updateMainStackSingleTop(Uri router, Uri parentRouter, String paramsMd5 ){
        logE("setStackSingleTop:" , "paramsStr:" + paramsMd5 + " router:" + router + " parentRouter:" +parentRouter);
        mainSingleTop = new StackSingleTop(router, parentRouter, paramsMd5);
    }

    public static void updateSubStackSingleTop(Uri router, Uri parentRouter, String paramsMd5 ){
        logE("setStackSingleTop:" , "paramsStr:" + paramsMd5 + " router:" + router + " parentRouter:" +parentRouter);
        subSingleTop = new StackSingleTop(router, parentRouter, paramsMd5);
    }
}
