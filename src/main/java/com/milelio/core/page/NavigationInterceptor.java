package com.milelio.core.page;

import android.content.Context;

import com.milelio.core.MaxUIInstance;

/**
 * T is the match information produced by match and handed back unchanged to nav.
 */
public interface NavigationInterceptor<T> {
    /**
     * 能否处理该Bundle
     * @param maxPageBundle
     * @return 能处理就返回匹配信息，否则返回null
     */
    T match(MaxPageBundle maxPageBundle);

    /**
     * 执行跳转
     * @param params 拦截器返回的匹配信息
     */
    boolean nav(Context context, MaxUIInstance viewWorker, MaxPageBundle maxPageBundle, T params);
}
