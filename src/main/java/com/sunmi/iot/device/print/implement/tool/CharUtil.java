/*
 * Classifies characters by how many print columns they take: CJK ideographs, CJK punctuation and
 * full-width forms take two. Thai characters are split into base characters, which take one, and
 * combining marks, which take none. PrintLabelTool uses isChinese to measure line widths.
 */
package com.sunmi.iot.device.print.implement.tool;

public class CharUtil {

    /**
     * CJK ideographs and CJK punctuation and full-width forms: the characters printed two columns
     * wide.
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    public static boolean isThaiChar(char c) {
        // The whole Thai block, including marks and digits.
        return c >= 0x0E00 && c <= 0x0E7F;
    }

    /**
     * A Thai character that takes a column of its own; the vowel and tone marks written above or
     * below a consonant (U+0E31, U+0E34..U+0E3A, U+0E47..U+0E4E) take none.
     */
    public static boolean isMainThai(char c) {
        // For example, U+0E01 followed by U+0E34 takes one column: the first is a main character
        // and the second is not.
        return isThaiChar(c) && c != 0x0E31 && !(c >= 0x0E34 && c <= 0x0E3A) && !(c >= 0x0E47 && c <= 0x0E4E);
    }
}
