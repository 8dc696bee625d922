/*
 * Native side of the album module: opens the camera or the gallery and returns the results to the
 * script through the given JS context.
 */
package com.sunmi.android.elephant.image;

import android.content.Context;

import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.QuickJSContext;

public interface IImageSelect {
    String camera(Context context, QuickJSContext jsContext, JSFunction callback);
    void playMusic(Context context);
    void selectImage(Context context, QuickJSContext jsContext, PictureModel pictureModel);
}
