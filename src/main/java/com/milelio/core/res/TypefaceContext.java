/*
 * Holds a process-wide regular and bold Typeface, both null until initTypeface or the setters fill
 * them. initTypeface loads both fonts from the app's assets and stores them through the setters,
 * so it must run before the getters return anything.
 */
package com.milelio.core.res;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.blankj.utilcode.util.Utils;
import com.milelio.common.log.MaxUILogger;

public class TypefaceContext {

    private static Typeface defaultTypeface , BoldTypeface;

    public static Typeface getBoldTypeface() {
        return BoldTypeface;
    }

    public static Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    /**
     * Only the exact key Noto-Sans-Thai is acted on; any other key, null included, leaves both
     * typefaces as they were.
     */
    public static void initTypeface( String key ) {
        AssetManager asset = Utils.getApp().getAssets();
        if( "Noto-Sans-Thai".equals(key) ) {
            Typeface regular = Typeface.createFromAsset(asset, "NotoSansThai-Regular.ttf");
            Typeface bold = Typeface.createFromAsset(asset, "NotoSansThai-Bold.ttf");
            MaxUILogger.e("initTypeface isSuccess:" + (regular != null) );
            setDefaultTypeface(regular);
            setBoldTypeface(bold);
        }
    }

    public static void setBoldTypeface(Typeface boldTypeface) {
        BoldTypeface = boldTypeface;
    }

    public static void setDefaultTypeface(Typeface defaultTypeface) {
        TypefaceContext.defaultTypeface = defaultTypeface;
    }
}
