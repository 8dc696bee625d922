package com.milelio.android.net.config;

/**
 * SDK初始化监听
 */
public interface InitListener {

    /**
     * 初始化完成时调用
     */
    void onInitialized();
}
