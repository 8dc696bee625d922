/*
 * Writes TSPL commands into a growing buffer, one text line per command, each ending in CRLF and
 * encoded as GB18030. Only addBitmap puts raw binary between its header and its line end. The
 * printer draws TEXT, BARCODE, QRCODE and BITMAP into an image buffer that CLS clears and PRINT
 * outputs. Setup commands such as SIZE, GAP and DIRECTION therefore come first, then CLS, the
 * drawing commands, and PRINT last.
 */
package com.sunmi.iot.device.print.implement.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Builds a TSC (TSPL) command stream for a label printer; getCommand returns everything added so
 * far, so a new label needs a new LabelCommand.
 */
public class LabelCommand {

    public enum SPEED {
        SPEED4("4.0"), SPEED6("6.0");
        final String value;

        SPEED(String value) {
            this.value = value;
        }
    }

    public enum DENSITY {
        DNESITY10(10);
        final int value;

        DENSITY(int value) {
            this.value = value;
        }
    }

    public enum DIRECTION {
        FORWARD(0), BACKWARD(1);
        final int value;

        DIRECTION(int value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(0);
        final int value;

        MIRROR(int value) {
            this.value = value;
        }
    }

    public enum BITMAP_MODE {
        OVERWRITE(0);
        final int value;

        BITMAP_MODE(int value) {
            this.value = value;
        }
    }

    public enum FONTTYPE {
        SIMPLIFIED_CHINESE("TSS24.BF2");
        final String value;

        FONTTYPE(String value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0);
        final int value;

        ROTATION(int value) {
            this.value = value;
        }
    }

    /**
     * The value is ordinal + 1, so MUL_1 sends 1 and MUL_10 sends 10.
     */
    public enum FONTMUL {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8, MUL_9, MUL_10;

        int value() {
            return ordinal() + 1;
        }
    }

    public enum READABEL {
        HIDE(0), POS_ONE(1), POS_TWO(2), POS_THREE(3);
        final int value;

        READABEL(int value) {
            this.value = value;
        }
    }

    /**
     * The value is the printer's code type name, e.g. CODE39 sends "39" and ITF sends "25".
     */
    public enum BARCODETYPE {
        UPCA("UPCA"), UPCE("UPCE"), EAN13("EAN13"), EAN8("EAN8"), CODE39("39"), ITF("25"),
        CODABAR("CODA"), CODE93("93"), CODE128("128");
        final String value;

        BARCODETYPE(String value) {
            this.value = value;
        }
    }

    public enum FOOT {
        F5(1);
        final int value;

        FOOT(int value) {
            this.value = value;
        }
    }

    /**
     * Encodes every command line and the BITMAP header, including any quoted text.
     */
    private static final Charset CHARSET = Charset.forName("GB18030");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void add(String line) {
        // Every command ends in CRLF, which separates it from the next one.
        byte[] bytes = (line + "\r\n").getBytes(CHARSET);
        out.write(bytes, 0, bytes.length);
    }

    public byte[] getCommand() {
        return out.toByteArray();
    }

    public void addSize(int width, int height) {
        add("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        add("GAP " + gap + " mm,0 mm");
    }

    public void addSpeed(SPEED speed) {
        add("SPEED " + speed.value);
    }

    public void addDensity(DENSITY density) {
        add("DENSITY " + density.value);
    }

    public void addReference(int x, int y) {
        add("REFERENCE " + x + "," + y);
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        add("DIRECTION " + direction.value + "," + mirror.value);
    }

    /**
     * The multipliers come from FONTMUL, e.g. MUL_2 and MUL_2 double both width and height.
     */
    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xMul, FONTMUL yMul, String text) {
        add("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + "," + xMul.value() + ","
                + yMul.value() + ",\"" + text + "\"");
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation, String content) {
        add("BARCODE " + x + "," + y + ",\"" + type.value + "\"," + height + "," + readable.value + ","
                + rotation.value + ",2,2,\"" + content + "\"");
    }

    public void addQRCode(int x, int y, String level, int cellWidth, ROTATION rotation, String content) {
        add("QRCODE " + x + "," + y + "," + level + "," + cellWidth + ",A," + rotation.value + ",\"" + content + "\"");
    }

    /**
     * BITMAP x,y,widthBytes,height,mode,data: the image scaled to width dots, one bit per dot, 0 =
     * printed (a dot is printed when its opaque luminance is under 128).
     */
    public void addBitmap(int x, int y, BITMAP_MODE mode, int width, Bitmap bitmap) {
        // Scales to the requested width with the same aspect-ratio rule as EscCommand, e.g.
        // 200x100 at width 400 becomes 400x200.
        if (bitmap.getWidth() != width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight(), bytesPerRow = (w + 7) / 8;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[bytesPerRow * h];
        // Starts with every bit set to 1 (not printed), so padding bits past the width stay blank.
        // This is the opposite polarity to EscCommand.drawImage.
        java.util.Arrays.fill(data, (byte) 0xFF);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int p = pixels[j * w + i];
                int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) >= 128 && lum < 128) {
                    // Clearing the bit prints the dot, e.g. i = 10 clears 0x20 of the row's second
                    // byte.
                    data[j * bytesPerRow + i / 8] &= (byte) ~(0x80 >> (i % 8));
                }
            }
        }
        // The width field is in bytes, not dots. The header is encoded text, while the data bytes
        // are written directly so they are not transcoded.
        byte[] head = ("BITMAP " + x + "," + y + "," + bytesPerRow + "," + h + "," + mode.value + ",").getBytes(CHARSET);
        out.write(head, 0, head.length);
        out.write(data, 0, data.length);
        out.write('\r');
        out.write('\n');
    }

    public void addPrint(int copies) {
        add("PRINT " + copies);
    }

    public void addCls() {
        add("CLS");
    }

    public void addFormFeed() {
        add("FORMFEED");
    }

    public void addSound(int level, int interval) {
        add("SOUND " + level + "," + interval);
    }

    public void addCashdrwer(FOOT foot, int onTime, int offTime) {
        add("CASHDRAWER " + foot.value + "," + onTime + "," + offTime);
    }
}
