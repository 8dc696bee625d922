/*
 * Collects ESC/POS commands for a receipt printer in one byte buffer. Each add method appends its
 * bytes in call order; nothing is sent from here, and the caller takes the whole stream from
 * getCommand. Style commands such as size, bold or justification affect what is printed after
 * them, so they go before the text. A typical stream is initialize, styles, text and line feeds,
 * then a cut. drawImage turns bitmaps into GS v 0 raster data.
 */
package com.sunmi.iot.device.print.implement.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sunmi.iot.device.print.implement.data.constant.PrinterConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Builds an ESC/POS byte stream for a receipt printer; getCommand returns what was added so far.
 */
public class EscCommand {

    /**
     * Parameter byte for the on/off commands: 0 or 1.
     */
    public enum ENABLE {
        OFF(0), ON(1);
        final byte value;

        ENABLE(int value) {
            this.value = (byte) value;
        }
    }

    public enum UNDERLINE_MODE {
        OFF(0), UNDERLINE_1DOT(1);
        final byte value;

        UNDERLINE_MODE(int value) {
            this.value = (byte) value;
        }
    }

    /**
     * The width factor sits in the high nibble and HEIGHT_ZOOM in the low nibble, OR-ed for GS !.
     * For example, MUL_2 width with MUL_3 height gives 0x10 | 0x02 = 0x12.
     */
    public enum WIDTH_ZOOM {
        MUL_1(0x00), MUL_2(0x10), MUL_3(0x20), MUL_4(0x30), MUL_5(0x40), MUL_6(0x50), MUL_7(0x60), MUL_8(0x70);
        final int value;

        WIDTH_ZOOM(int value) {
            this.value = value;
        }
    }

    public enum HEIGHT_ZOOM {
        MUL_1(0), MUL_2(1), MUL_3(2), MUL_4(3), MUL_5(4), MUL_6(5), MUL_7(6), MUL_8(7);
        final int value;

        HEIGHT_ZOOM(int value) {
            this.value = value;
        }
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits of each int, so every argument becomes
     * one byte.
     */
    private void add(int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    public void addUserCommand(byte[] command) {
        if (command != null) {
            out.write(command, 0, command.length);
        }
    }

    /**
     * The buffer is never cleared, so a later call returns everything added so far, not only the
     * newer bytes.
     */
    public byte[] getCommand() {
        return out.toByteArray();
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    public void addLanguage(byte[] languageCmd) {
        addUserCommand(languageCmd);
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public void addSelectJustification(int align) {
        add(0x1B, 0x61, align);
    }

    /** GS ! n */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        add(0x1D, 0x21, width.value | height.value);
    }

    /** ESC E n */
    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        add(0x1B, 0x45, enable.value);
    }

    /** GS B n */
    public void addTurnReverseModeOnOrOff(ENABLE enable) {
        add(0x1D, 0x42, enable.value);
    }

    /** FS - n */
    public void addSetKanjiUnderLine(UNDERLINE_MODE mode) {
        add(0x1C, 0x2D, mode.value);
    }

    /** ESC - n */
    public void addTurnUnderlineModeOnOrOff(UNDERLINE_MODE mode) {
        add(0x1B, 0x2D, mode.value);
    }

    /** FS S n1 n2 */
    public void addSetKanjiLefttandRightSpace(byte left, byte right) {
        add(0x1C, 0x53, left, right);
    }

    /**
     * Charset.forName throws for an unknown charset name. Null text adds nothing.
     */
    public void addText(String text, String charsetName) {
        if (text != null) {
            addUserCommand(text.getBytes(Charset.forName(charsetName)));
        }
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte lines) {
        add(0x1B, 0x64, lines);
    }

    /** ESC J n: feeds marginBottom dots. */
    public void addMarginBottom(int marginBottom) {
        addUserCommand(PrinterConstants.getFeedDot(marginBottom));
    }

    /**
     * GS H hri, GS w width (2..6), GS h height, ESC a align, GS k type n data; type is one of the
     * 0x41..0x49 ids, and CODE128 (0x49) data gets the code set B prefix "{B".
     */
    public void addBarCode(int type, String content, int width, int height, int hri, int align) {
        // Only CODE128 content not starting with "{" gets the prefix, e.g. "12345" becomes
        // "{B12345", 7 bytes. Content already starting with "{" is sent as is. getBytes uses the
        // platform default charset.
        byte[] data = (type == 0x49 && !content.startsWith("{") ? "{B" + content : content).getBytes();
        add(0x1D, 0x48, hri);
        // Module width is clamped to 2..6 and height is capped at 255, since each goes out as one
        // byte.
        add(0x1D, 0x77, Math.max(2, Math.min(width, 6)));
        add(0x1D, 0x68, Math.min(height, 255));
        // This justification also applies to whatever is printed afterwards.
        add(0x1B, 0x61, align);
        add(0x1D, 0x6B, type, data.length);
        addUserCommand(data);
    }

    /** GS ( k 3 0 49 67 n */
    public void addSelectSizeOfModuleForQRCode(byte size) {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, size);
    }

    /** GS ( k 3 0 49 69 n, n 0x30..0x33 for L, M, Q, H */
    public void addSelectErrorCorrectionLevelForQRCode(byte level) {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, level);
    }

    /** GS ( k pL pH 49 80 48 data */
    public void addStoreQRCodeData(String content) {
        byte[] data = content.getBytes(Charset.forName("UTF-8"));
        // The +3 counts the 49 80 48 bytes that come before the data. pL and pH are little-endian,
        // e.g. 300 data bytes gives len 303, sent as 0x2F, 0x01.
        int len = data.length + 3;
        add(0x1D, 0x28, 0x6B, len & 0xFF, (len >> 8) & 0xFF, 0x31, 0x50, 0x30);
        addUserCommand(data);
    }

    /** GS ( k 3 0 49 81 48 */
    public void addPrintQRCode() {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);
    }

    public void drawJpgImage(Bitmap bitmap, int mode) {
        addUserCommand(drawImage(bitmap, mode));
    }

    /**
     * Prints the image scaled to width dots.
     */
    public void addRastBitImage(Bitmap bitmap, int width, int mode) {
        // Keeps the aspect ratio, e.g. 300x150 scaled to width 384 becomes 384x192. The height is
        // truncated by integer division.
        if (bitmap.getWidth() != width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        }
        drawJpgImage(bitmap, mode);
    }

    /** ESC p m 25 250: one pulse on drawer pin m (0 or 1). */
    public void openCashBox(int pin) {
        add(0x1B, 0x70, pin, 0x19, 0xFA);
    }

    /** GS V 0 */
    public void addCutPaper() {
        add(0x1D, 0x56, 0x00);
    }

    /** GS V 66 n: feeds n and cuts. */
    public void addCutAndFeedPaper(byte feed) {
        add(0x1D, 0x56, 0x42, feed);
    }

    /** ESC B n t: n beeps of t * 50 ms. */
    public static byte[] beepCmd(int n, int t) {
        return PrinterConstants.beepCmd(n, t);
    }

    /**
     * GS v 0 m xL xH yL yH data: a raster image, one bit per dot, 1 = black; a dot is black when its
     * opaque luminance is under 128.
     */
    public static byte[] drawImage(Bitmap bitmap, int mode) {
        // Rows are rounded up to whole bytes, e.g. width 384 gives 48 bytes and width 385 gives
        // 49. Padding bits stay 0, which is white.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), bytesPerRow = (w + 7) / 8;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] cmd = new byte[8 + bytesPerRow * h];
        // xL xH is the width in bytes and yL yH the height in dots, both little-endian.
        byte[] head = {0x1D, 0x76, 0x30, (byte) mode, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) h, (byte) (h >> 8)};
        System.arraycopy(head, 0, cmd, 0, 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                // The integer weights 299, 587 and 114 give a luminance of 0..255 from the three
                // channels.
                int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                // Pixels under half alpha count as white, so transparent areas never print.
                if (Color.alpha(p) >= 128 && lum < 128) {
                    // The leftmost dot is the high bit: x = 0 sets 0x80 of the first byte, and x =
                    // 9 sets 0x40 of the second.
                    cmd[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return cmd;
    }
}
