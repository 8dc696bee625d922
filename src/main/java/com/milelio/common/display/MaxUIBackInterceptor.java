package com.milelio.common.display;

/**
 * Return true to consume the back event. Returning false lets it continue.
 */
public interface MaxUIBackInterceptor {
    /**
     * 显示层后退事件，如果需要拦截，返回true
     *
     * @return true=拦截后退事件， false=不拦截后退事件
     */
    boolean onBackInterceptor();
}
