/*
 * Minimal window contract for drawing pages: add and remove views, supply a Context and a display
 * ID.
 */
package com.milelio.core.page;

import android.content.Context;
import android.view.View;

/**
 * 抽象android window中的公共依赖，以支持将MaxPage渲染到windowManager添加的任意窗口
 */
public interface MaxWindowCanvas {

    void addView(View view);

    void removeView(View view);

    Context getAndroidContext();

    int getDisplayID();
}
