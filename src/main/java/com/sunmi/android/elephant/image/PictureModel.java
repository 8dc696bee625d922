/*
 * Options for one album request, preset with the defaults that select keeps for missing keys, plus
 * the held result callback and the prior selection.
 */
package com.sunmi.android.elephant.image;

import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

public class PictureModel {
    public String theme = "default";
    public boolean origin = true;
    public boolean compress = false;
    public int maxSelectNum = 9;
    public int minSelectNum = 0;
    public int maxOriginSize = 0;
    public JSFunction callback;
    public JSObject selectedData;
}
