package com.milelio.common;

/**
 * 配置初始化参数
 */
public class MaxConfig {
}
