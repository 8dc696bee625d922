/*
 * Two string constants naming the commands that callers send or match.
 */
package com.sunmi.iot.device.cashbox.data.constant;

/**
 * 钱箱对外命令
 */
public class CashCommand {
    public static final String OPEN = "open";
    public static final String IS_OPEN = "isOpen";
}
