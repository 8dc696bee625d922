/*
 * Printer states, each with a code string, an English message, a Chinese description and an int
 * constant. A static map built once from values() lets find() resolve a code string, and
 * findByStatus() translates PrintStatus ints. The constants are not unique: -1, 10000 and -10000
 * each appear on more than one member, so a constant does not identify a single state.
 */
package com.sunmi.iot.device.print.implement.data.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 状态枚举
 *
 */
public enum StatusEnum {
    NORMAL("printer_0001", "print normal", "打印机正常", 0),
    OFFLINE("printer_0002", "print offline", "打印机离线", -10000),
    NO_PAPER("printer_0003", "print no paper", "打印机缺纸", 0x0004),
    OVER_HEATING("printer_0004", "print over heating", "打印机过热异常", -10000),
    COVER("printer_0005", "print cover", "开盖", 0x0001),
    CUT_ERROR("printer_0006", "print cut error", "切刀异常", 10000),
    JAM("printer_0007", "print jam", "卡纸", 0x0002),
    /**
     * Combined states OR the single-state constants together: JAM_COVER 0x3 = JAM 0x2 | COVER 0x1,
     * and RIBBON_JAM_COVER 11 = 0x8 | 0x2 | 0x1.
     */
    JAM_COVER("printer_0008", "print jam cover", "卡纸，开盖异常", 0x0003),
    PAPER_COVER("printer_0009", "print paper cover", "缺纸，开盖异常", 0x0005),
    RIBBON("printer_0010", "print ribbon", "无碳带", 0x0008),
    RIBBON_COVER("printer_0011", "print ribbon cover", "无碳带，开盖异常", 0x0009),
    RIBBON_JAM("printer_0012", "print ribbon jam ", "无碳带，卡纸异常", 10),
    RIBBON_JAM_COVER("printer_0013", "print ribbon jam cover", "打印机无碳带，卡纸，开盖异常", 11),
    RIBBON_PAPER("printer_0014", "print ribbon paper", "无碳带，缺纸异常", 12),
    RIBBON_PAPER_COVER("printer_0015", "print ribbon paper cover", "无碳带，缺纸，开盖异常", 13),
    PAUSE("printer_0016", "print pause", "打印暂停", 0x10),
    PRINTING("printer_0017", "print printing", "打印中", 0x20),
    ERROR("printer_0018", "print other error", "其他错误", 0x80),
    TIME_OUT("printer_0019", "print time out", "下发数据超时", 10000),
    GET_STATE_ERROR("printer_0020", "get print state error", "打印机状态获取失败", -1),
    UNKNOWN_ERROR("printer_0021", "printer exception", "打印机异常，通用错误码", -1),
    NOT_SUPPORT_CONN("printer_0022", "not support conn method ", "不支持的通讯方式", -1),
    CONNECT_ERROR("printer_0023", "connect printer error", "连接打印机失败", -1),
    IMAGE_ERROR("printer_0024", "image printing error", "图片模式打印失败", -1),
    BMP_CREATE_ERROR("printer_0025", "Image generation failure", "图片生成失败", -1),
    NO_PERMISSION("printer_0026", "no usb permission", "无USB权限", -1),
    COMM("printer_0027", "Print channel is occupied", "不要插调试线，打印通道被占", -1),
    ;
    public final String code;
    private final String desc;
    public final String msg;
    /**
     * Keyed by code; it is filled in the static block below, so a code added to a new member is
     * found without other changes.
     */
    private static final Map<String, StatusEnum> map = new HashMap<>();
    public final int constant;

    static {
        for (StatusEnum se : StatusEnum.values()) {
            map.put(se.code, se);
        }
    }

    /**
     * The English msg is the second argument and the Chinese desc the third, which differs from
     * the field declaration order.
     */
    StatusEnum(String code, String msg, String desc, int constant) {
        this.code = code;
        this.desc = desc;
        this.msg = msg;
        this.constant = constant;
    }

    /**
     * Unknown codes, and a null code (HashMap returns null for it), fall back to UNKNOWN_ERROR
     * instead of returning null.
     */
    public static StatusEnum find(String code) {
        StatusEnum se = map.get(code);
        return se == null ? UNKNOWN_ERROR : se;
    }

    /**
     * Callers must handle null: PrintStatus.EXE_ERROR (-1) and any unlisted value return null, and
     * -100 maps to ERROR, not UNKNOWN_ERROR.
     */
    public static StatusEnum findByStatus(int status) {
        if (status == 0) {
            return NORMAL;
        } else if (status == -2) {
            return NO_PAPER;
        } else if (status == -3) {
            return COVER;
        } else if (status == -4) {
            return OVER_HEATING;
        } else if (status == -100) {
            return ERROR;
        } else {
            return null;
        }
    }
}
