/*
 * Defines the command names that SMScale matches against each request item's type. It also defines
 * the integer unit codes that are sent with setUnit or reported by getUnit.
 */
package com.sunmi.iot.device.scale.implement.data.constant;

public class ScaleCommand {
    public static final String GET_SERVICE_VERSION = "getServiceVersion"; //获取接口服务版本号
    public static final String GET_MIN_CAPACITY = "getMinCapacity"; //获取最小称量值
    public static final String GET_MAX_CAPACITY = "getMaxCapacity"; //获取最大称量值
    public static final String GET_MAX_TARE = "getMaxTare"; //获取最大去皮值
    public static final String GET_INTERVAL = "getInterval"; //获取（称量/去皮/扣重）最小显示值
    public static final String GET_UNIT = "getUnit"; //获取当前使用的称量单位
    public static final String GET_CAL_PARA = "getCalPara"; //获取校准参数
    public static final String GET_FIRMWARE_VERSION = "getFirmwareVersion"; //获取固件版本号
    public static final String GET_UNIT_PRICE = "getUnitPrice"; //获取当前单价

    public static final String SET_UNIT = "setUnit"; //设置称重单位
    public static final String SET_UNIT_PRICE = "setUnitPrice"; //设置当前单价

    public static final String RESTART = "restart"; //重启设备
    public static final String ZERO = "zero"; //清零
    public static final String TARE = "tare"; //去皮
    public static final String DIGITAL_TARE = "digitalTare"; //扣重

    /**
     * These unit codes are carried in ScaleItem.unit and ItemResult.unit. ReqScaleCmd defaults an
     * absent unit to 0, which is UNIT_G.
     */
    public static final int UNIT_G = 0;
    public static final int UNIT_100G = 1; //100g
    public static final int UNIT_500G = 2; //500g
    public static final int unit_kg = 3;

}
