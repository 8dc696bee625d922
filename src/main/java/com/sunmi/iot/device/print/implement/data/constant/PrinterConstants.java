/*
 * Shared printer values and small ESC/POS byte-command builders: beep, paper feed and line
 * spacing, plus language-switch sequences, charset names, paper sizes and zoom tables.
 * getDoubleValue turns millimetre inputs into printer dots using baseUnit, and ReqPrinterExe uses
 * it for every size and position field. Each builder returns a new array, so callers may change
 * the bytes they get.
 */
package com.sunmi.iot.device.print.implement.data.constant;

import com.sunmi.iot.device.print.implement.command.EscCommand;

public class PrinterConstants {

    public static final int defaultLineH = 8;//0x08
    public static final int closeBeep = 0;
    public static final int openBeep = 2;
    /**
     * This is the factor behind getDoubleValue; changing it rescales every millimetre value parsed
     * into dots.
     */
    public static final int baseUnit = 8;// dots per mm (1 dot = 0.125mm)
    public static final byte[] CMD_THAI = {0x1C, 0x2E, 0x1F, 0x1B, 0x1F, (byte) 0xFF, (byte) 0xFF,
            0x00};//切换泰语编码

    public static final byte[] CMD_CHINESE = {0x1C, 0x26};//切换中文
    public static final byte[] CMD_EXIST_CHINESE = {0x1C, 0x2E};
    /**
     * Unlike the byte commands, the charset names are non-final statics, so any code can reassign
     * them at runtime.
     */
    public static String CHAR_SET_CHINESE = "utf-8";
    public static String CHAR_SET_THAI = "cp874";
    /**
     * The two 58 mm mode commands differ only in the fifth byte: 0 for Chinese, 1 for Thai.
     */
    public static final byte[] CMD_58_CHINESE_MODE = {0x1f, 0x1b, 0x1f, (byte) 0xfe, 0, 0};
    public static final byte[] CMD_58_THAI_MODE = {0x1f, 0x1b, 0x1f, (byte) 0xfe, 1, 0};


    public static String CHAR_SET_CHINESE_GB18030 = "gb18030";
    public static String CHAR_SET_CHINESE_GBK = "gbk";

    public static final int LABEL_HEIGHT_40 = 40;// mm
    public static final int PRINTER_PAPER_58_MM = 58;
    public static final int PRINTER_PAPER_80_MM = 80;

    public static final String LANGUAGE_CHINESE = "Chinese";
    public static final String LANGUAGE_THAI = "Thai";

    public static final String PRINT_MODE_CMD = "cmd";
    public static final String PRINT_MODE_BMP = "bmp";

    public static byte[] getDefaultLineSpaceCmd() {
        byte[] format = {0x1b, 0x32};//ESC 2
        return format;
    }

    /**
     * Converts millimetres to dots and rounds to the nearest dot: 2.5 mm gives 2.5 * 8 = 20, and
     * 0.06 mm gives round(0.48) = 0.
     */
    public static int getDoubleValue(double value) {
        return (int) Math.round(value * baseUnit);
    }

    /**
     * n and t are cast straight to bytes with no range check, so only their low 8 bits reach the
     * printer.
     */
    public static byte[] beepCmd(int n, int t) {
        byte[] beepcmd = {0x1b, 0x42, (byte) n, (byte) t};
        return beepcmd;
    }

    /**
     * Only the upper bound is clamped: 300 becomes 255. A negative value is cast to a byte as it
     * is.
     */
    public static byte[] getFeedDot(int dot) {
        if (dot > 255) {
            dot = 255;
        }
        byte[] format = {0x1b, 0x4a, (byte) dot};
        return format;
    }

    /**
     * Clamped the same way as getFeedDot; lineSpace 256 sends 255.
     */
    public static byte[] getLineSpaceCmd(int lineSpace) {
        if (lineSpace > 255) {
            lineSpace = 255;
        }
        byte[] format = {0x1b, 0x33, (byte) lineSpace};
        return format;
    }

    /**
     * Same feed as getFeedDot, but a GS P command comes first; the & 0xff mask gives the same byte
     * as a plain cast.
     */
    public static byte[] getXPFeedDot(int dot) {
        if (dot > 255) {
            dot = 255;
        }
        byte[] format = {0x1d, 0x50, (byte) 0xc8, (byte) 0xc8, 0x1b, 0x4a, (byte) (dot & 0xff)};
        return format;
    }

    public static byte[] getXPLineSpaceCmd(int lineSpace) {
        if (lineSpace > 255) {
            lineSpace = 255;
        }
        byte[] format = {0x1d, 0x50, (byte) 0xc8, (byte) 0xc8, 0x1b, 0x33, (byte) lineSpace};
        return format;
    }

    /**
     * 字符放大
     */
    public static final EscCommand.WIDTH_ZOOM[] widthZoomArray = {EscCommand.WIDTH_ZOOM.MUL_1,//单倍宽倍高
            EscCommand.WIDTH_ZOOM.MUL_2,
            EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.WIDTH_ZOOM.MUL_4,
            EscCommand.WIDTH_ZOOM.MUL_5, EscCommand.WIDTH_ZOOM.MUL_6,
            EscCommand.WIDTH_ZOOM.MUL_7, EscCommand.WIDTH_ZOOM.MUL_8};

    /**
     * Index i holds the (i + 1)-times factor, so zoom n is read at n - 1, and only n from 1 to 8
     * is in range; widthZoomArray follows the same layout.
     */
    public static final EscCommand.HEIGHT_ZOOM[] heightZoomArray = {EscCommand.HEIGHT_ZOOM.MUL_1,
            EscCommand.HEIGHT_ZOOM.MUL_2,
            EscCommand.HEIGHT_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_4,
            EscCommand.HEIGHT_ZOOM.MUL_5, EscCommand.HEIGHT_ZOOM.MUL_6,
            EscCommand.HEIGHT_ZOOM.MUL_7, EscCommand.HEIGHT_ZOOM.MUL_8};

    public static final int PRINTER_WIDTH_58 = 48;
    public static final int PRINTER_WIDTH_80 = 72;
    public static final int RECEIPT_TOTAL_LINE_58 = 32;//每行字符个数
    public static final int RECEIPT_TOTAL_LINE_80 = 48;
}
