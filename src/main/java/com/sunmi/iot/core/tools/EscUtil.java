/*
 * Builds printer command byte arrays through static helpers. Each method returns either a fixed
 * byte sequence or a fixed header followed by the caller's int values, with each value cast to a
 * single byte. Methods that carry a payload (ID, bitmap, barcode, QR data) hand a header and the
 * payload to ByteTool.byteMerger. Apart from the static TAB field, nothing is kept between calls,
 * so commands can be built in any order. Which commands are sent, and in what order, is up to the
 * caller.
 */
package com.sunmi.iot.core.tools;

public class EscUtil {
    public static byte TAB = 0x09;

    public static byte[] customCutter(int mode) {
        return new byte[]{};
    }

    public static byte[] customDensity(int value) {
        return new byte[]{};
    }

    public static byte[] customGetId() {
        return new byte[]{};
    }

    public static byte[] customQueryId(byte[] id) {
        byte[] begin = new byte[]{};
        return ByteTool.byteMerger(begin, id);
    }

    public static byte[] customQueryStatus() {
        return new byte[]{};
    }

    public static byte[] customQuerySn() {
        return new byte[]{};
    }

    public static byte[] customQueryModel() {
        return new byte[]{};
    }

    /**
     * Six fixed header bytes are followed by code and mode. The byte cast keeps only the low 8
     * bits of each, so a code of 260 is sent as 4.
     */
    public static byte[] customSetFont(int code, int mode) {
        return new byte[]{0x1D, 0x28, 0x45, 0x03, 0x00, 0x06, (byte) code, (byte) mode};
    }

    public static byte[] customSpeed(int speed) {
        return new byte[]{};
    }

    /**
     * A three-byte command whose last byte is the caller's bit value. cutMore below builds the
     * same sequence with value appended as a fourth byte.
     */
    public static byte[] cut(int bit) {
        return new byte[]{0x1D, 0x56, (byte) bit};
    }

    public static byte[] cutMore(int bit, int value) {
        return new byte[]{0x1D, 0x56, (byte) bit, (byte) value};
    }

    /**
     * The barcode height, HRI and width builders share one shape: a two-byte prefix plus one
     * parameter byte. Values above 255 wrap, so a height of 256 is sent as 0.
     */
    public static byte[] getBarcodeHeight(int height) {
        return new byte[]{0x1D, 0x68, (byte) height};
    }

    public static byte[] getBarcodeHri(int value) {
        return new byte[]{0x1D, 0x48, (byte) value};
    }

    public static byte[] getBarcodeWidth(int width) {
        return new byte[]{0x1D, 0x77, (byte) width};
    }

    public static byte[] getQrcodeError(int level) {
        return new byte[]{};
    }

    public static byte[] getQrcodeSize(int size) {
        return new byte[]{};
    }

    public static byte[] init() {
        return new byte[]{0x1B, 0x40};
    }

    public static byte[] moveAbsolutePos(int value) {
        return new byte[]{};
    }

    public static byte[] moveRelativePos(int value) {
        return new byte[]{};
    }

    public static byte[] printAndExitPageMode() {
        return new byte[]{0x0C};
    }

    public static byte[] printArea(int width) {
        return new byte[]{};
    }

    public static byte[] printBitmap(byte[] data) {
        byte[] begin = new byte[]{};
        return ByteTool.byteMerger(begin, data);
    }

    /**
     * The header is the prefix plus type and n, each cast to one byte. n is written as given and
     * is not derived from data. begin and data are then passed to ByteTool.byteMerger in that
     * order.
     */
    public static byte[] printBarcode(int type, int n, byte[] data) {
        byte[] begin = new byte[]{0x1D, 0x6B, (byte) type, (byte) n};
        return ByteTool.byteMerger(begin, data);
    }

    public static byte[] getQrcode(byte[] data) {
        // The two bytes after the prefix hold data.length + 3, low byte first. The 3 counts the
        // three fixed bytes that follow those two bytes. For 300 data bytes the total is 303,
        // which is sent as 47 then 1. A total above 65535 no longer fits in the two bytes. A null
        // data throws NullPointerException here.
        byte[] begin = new byte[]{0x1D, 0x28, 0x6B, (byte) ((data.length + 3) % 256),
                (byte) ((data.length + 3) / 256), 0x31, 0x50, 0x30};
        byte[] end = data;
        return ByteTool.byteMerger(begin, end);
    }

    public static byte[] printQrcode() {
        return new byte[]{};
    }

    public static byte[] openCash() {
        return new byte[]{};
    }

    /**
     * enterPageMode, exitPageMode, printInPageMode and clearInPageMode take no arguments and
     * return fixed sequences. Any ordering between them is left to the caller.
     */
    public static byte[] enterPageMode() {
        return new byte[]{0x1B, 0x4C};
    }

    public static byte[] exitPageMode() {
        return new byte[]{0x1B, 0x53};
    }

    public static byte[] printInPageMode() {
        return new byte[]{0x1B, 0x0C};
    }

    public static byte[] clearInPageMode() {
        return new byte[]{0x18};
    }

    public static byte[] setAbsolutePrintPositionInPageMode(int value) {
        return new byte[]{};
    }

    /**
     * setAlign, setBold, setCodePage, setInverse, setUnderline, setUpside,
     * setPrintDirectionInPageMode, skipDots and skipLine pass their int through unchanged except
     * for the byte cast. None of them checks a range.
     */
    public static byte[] setAlign(int value) {
        return new byte[]{0x1B, 0x61, (byte) value};
    }

    public static byte[] setBold(int bit) {
        return new byte[]{0x1B, 0x47, (byte) bit};
    }

    public static byte[] setCodePage(int n) {
        return new byte[]{0x1B, 0x74, (byte) n};
    }

    public static byte[] setInverse(int bit) {
        return new byte[]{0x1D, 0x42, (byte) bit};
    }

    public static byte[] setLeftSpace(int space) {
        return new byte[]{};
    }

    public static byte[] setLineSpace(int value) {
        return new byte[]{};
    }

    public static byte[] setDefaultLineSpace() {
        return new byte[]{0x1B, 0x32};
    }

    public static byte[] setPrintAreaInPageMode(int x, int y, int width, int height) {
        return new byte[]{};
    }

    public static byte[] setPrintDirectionInPageMode(int direct) {
        return new byte[]{0x1B, 0x54, (byte) direct};
    }

    public static byte[] setRelativePrintPositionInPageMode(int value) {
        return new byte[]{};
    }

    public static byte[] setUnderline(int value) {
        return new byte[]{0x1B, 0x2D, (byte) value};
    }

    public static byte[] setUpside(int bit) {
        return new byte[]{0x1B, 0x7B, (byte) bit};
    }

    public static byte[] setZoom(int hori, int veri) {
        return new byte[]{};
    }

    public static byte[] skipDots(int value) {
        return new byte[]{0x1B, 0x4A, (byte) value};
    }

    public static byte[] skipLine(int value) {
        return new byte[]{0x1B, 0x64, (byte) value};
    }

    public static final byte[] REAL_TIME = {};
}
