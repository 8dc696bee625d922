package com.sunmi.iot.core.data.constant;

/**
 * SN type enum
 */
public enum SnTypeEnum {
    /** External printer */
    MIEP("MIEP", "外置打印机"),
    /** Built-in printer */
    MIIP("MIIP", "内置打印机"),
    /** External scanner */
    MISC("MISC", "外置扫码"),
    /** Built-in scanner */
    MIIC("MIIC", "内置扫码"),
    /** Keyboard */
    MIKD("MIKD", "键盘"),
    /** Built-in scale */
    MIGS("MIGS", "内置称重"),
    /** External scale */
    MEGS("MEGS", "外置称重"),
    /** Cash box */
    MICB("MICB", "钱箱"),
    /** LCD segment display */
    MLCD("MLCD", "LCD断码屏"),
    /** Other external device */
    MIOR("MIOR", "外置其他设备"),
    /** Financial equipment */
    MIPM("MIPM", "金融设备");

    /**
     * Four-letter SN type prefix, such as "MIEP" for an external printer.
     */
    private final String devType;
    private final String devName;

    SnTypeEnum(String devType, String devName) {
        this.devType = devType;
        this.devName = devName;
    }

    /**
     * Label says "DevEnum"; the output shows devType and the Chinese devName, for example
     * DevEnum{devType='MICB', devName='钱箱'}.
     */
    @Override
    public String toString() {
        return "DevEnum{" +
                "devType='" + devType + '\'' +
                ", devName='" + devName + '\'' +
                '}';
    }

    /**
     * Only devType is exposed; devName appears only through toString.
     */
    public String getDevType() {
        return devType;
    }
}
