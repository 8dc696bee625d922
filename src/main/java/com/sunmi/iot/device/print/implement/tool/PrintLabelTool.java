/*
 * Lays out label content in printer dots. measureLineText wraps text by estimated glyph widths and
 * returns TextInfo lines with their positions. The other methods map scales, sizes and code names
 * to LabelCommand values.
 */
package com.sunmi.iot.device.print.implement.tool;

import android.graphics.Bitmap;
import android.util.Size;

import com.sunmi.iot.device.print.implement.command.LabelCommand;
import com.sunmi.iot.device.print.implement.data.bean.TextInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout helpers for label printing in dots, with the 24-dot label font: a Chinese character is
 * 24 dots wide, any other character 12, both 24 high, times the font multiplier.
 */
public class PrintLabelTool {
    /**
     * LINE_SPACE dots are added below each line's glyph height to get the line pitch.
     */
    private static final int FONT_H = 24;
    private static final int LINE_SPACE = 8;

    /**
     * Breaks text into lines no wider than width, each placed by align (0 left, 1 centre, 2
     * right) inside [x, x + width], the first at y and each next one a line height lower.
     */
    public static List<TextInfo> measureLineText(String text, int align, int width, int x, int y, int scaleH, int scaleV) {
        List<TextInfo> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        // For example, scaleV 2 gives 24 * 2 + 8 = 56 dots per line.
        int lineH = FONT_H * scaleV + LINE_SPACE;
        StringBuilder line = new StringBuilder();
        int lineW = 0;
        // Runs one step past the end with a virtual '\n', so the last partial line is always
        // flushed.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            // Only isChinese decides the width, so every other character, Thai marks included,
            // counts as a half-width 12 * scaleH.
            int w = (CharUtil.isChinese(c) ? FONT_H : FONT_H / 2) * scaleH;
            // Breaks on a newline, or when the next character would overflow a non-empty line. A
            // single character wider than width still gets a line of its own. At width 100 and
            // scale 1, "ABCDEFGHIJ" splits into "ABCDEFGH" (96 dots) and "IJ".
            if (c == '\n' || (lineW + w > width && line.length() > 0)) {
                // A real '\n' on an empty line adds a blank entry, so "ab\n\ncd" gives "ab", "",
                // "cd". The virtual final '\n' never adds an empty line.
                if (line.length() > 0 || c == '\n' && i < text.length()) {
                    // getAlignX is given x = 0, so left alignment adds nothing to x. Each line's y
                    // is its index times lineH below the first.
                    list.add(textInfo(line.toString(), x + getAlignX(width, lineW, align, 0), y + list.size() * lineH, FONT_H * scaleV, lineH));
                }
                line.setLength(0);
                lineW = 0;
                if (c == '\n') {
                    continue;
                }
            }
            line.append(c);
            lineW += w;
        }
        return list;
    }

    private static TextInfo textInfo(String text, int x, int y, int textH, int lineH) {
        TextInfo info = new TextInfo();
        info.text = text;
        info.x = x;
        info.y = y;
        info.textH = textH;
        info.lineH = lineH;
        return info;
    }

    /**
     * Start x of content of contentWidth on a page of width: x for left (0), centred for 1, flush
     * right for 2.
     */
    public static int getAlignX(int width, int contentWidth, int align, int x) {
        switch (align) {
            case 1:
                // For example, width 384 and content 100 gives 142. Content wider than the page
                // gives 0.
                return Math.max(width - contentWidth, 0) / 2;
            case 2:
                return Math.max(width - contentWidth, 0);
            default:
                return x;
        }
    }

    /**
     * Multiplier 1..10, clamped.
     */
    public static LabelCommand.FONTMUL getFontmul(int scale) {
        LabelCommand.FONTMUL[] values = LabelCommand.FONTMUL.values();
        // For example, 0 gives MUL_1 and 15 gives MUL_10.
        return values[Math.max(1, Math.min(scale, values.length)) - 1];
    }

    /**
     * Size of the bitmap in printer dots, the width rounded up to whole bytes.
     */
    public static Size getBitmapDot(Bitmap bitmap) {
        // For example, a width of 100 gives 104, the byte-padded width that addBitmap sends.
        return new Size((bitmap.getWidth() + 7) / 8 * 8, bitmap.getHeight());
    }

    /**
     * The label barcode type for a format name, null for an unknown one.
     */
    public static LabelCommand.BARCODETYPE transferBardCodeEncode(String format) {
        for (LabelCommand.BARCODETYPE type : LabelCommand.BARCODETYPE.values()) {
            // Matches enum names, not printer codes, so "code128" gives CODE128 and "128" gives
            // null.
            if (type.name().equalsIgnoreCase(format)) {
                return type;
            }
        }
        return null;
    }

    public static String transferQRCodeLevelEncode(int level) {
        return PrinterUtil.transferQRCodeLevelEncode(level);
    }
}
