/*
 * Contract for a display layer that reports its id and size and exposes its Context. It also
 * manages back-press interceptors and adds or removes views in dialog containers keyed by tag.
 */
package com.milelio.common.display;

import android.content.Context;
import android.view.View;

public interface MaxUIDisplay {
    int getDisplayId();//Id

    int getDisplayWidth();//宽度

    int getDisplayHeight();//高度

    void setRootViewFocus();//设置Root View获得焦点，保证拦截BackPress

    Context getContext();//显示层管理Activity对象

    void addBackInterceptor(MaxUIBackInterceptor interceptor);//添加后退事件拦截器

    void removeBackInterceptor(MaxUIBackInterceptor interceptor);//删除后退事件拦截器

    void addToDialogContainer(View view, String tag);//将Dialog添加到子容器中
    
    boolean hasDialogContainer(String tag);//判断Dialog容器中是是否存在tag容器

    void removeFromDialogContainer(View view, String tag);//从子容器删除
}
