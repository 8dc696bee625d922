/*
 * Turns the numeric and string settings of print jobs into printerx enums, label-command enums and
 * raw command values, checks barcode data, and lays out receipt text in columns or padded lines.
 * The only shared state is textsRestLengthMap, a static map that matchLineText updates for every
 * caller. printColumnsText picks printRow or printRowByThai by charset. Each of these loops out
 * one newline-terminated line per pass until every column's text has been used. The EAN-13
 * check-digit helpers back the D31s barcode check.
 */
package com.sunmi.iot.device.print.implement.tool;

import android.text.TextUtils;

import com.sunmi.iot.device.print.implement.command.LabelCommand;
import com.sunmi.iot.device.print.implement.data.constant.PrinterConstants;
import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.enums.ErrorLevel;
import com.sunmi.printerx.enums.HumanReadable;
import com.sunmi.printerx.enums.Symbology;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterUtil {
    //文本打印Map,key为TaskId
    public static final Map<String, Integer> textsRestLengthMap = new HashMap<>();

    /**
     * Codes 1 and 2 give center and right; 0 and every other value, negatives included, fall back
     * to left.
     */
    public static Align transferAlign(int align) {
        switch (align) {
            case 1:
                return Align.CENTER;
            case 2:
                return Align.RIGHT;
            case 0:
            default:
                return Align.LEFT;
        }
    }

    /**
     * Maps 1 to 3 to the three readable-text positions; 0 and every other value hide the text.
     */
    public static HumanReadable transferHumanReadable(int humanReadable) {
        switch (humanReadable) {
            case 1:
                return HumanReadable.POS_ONE;
            case 2:
                return HumanReadable.POS_TWO;
            case 3:
                return HumanReadable.POS_THREE;
            case 0:
            default:
                return HumanReadable.HIDE;
        }
    }

    /**
     * Uses the same numbering as transferHumanReadable but returns the label command set's own
     * enum; out-of-range codes hide the text.
     */
    public static LabelCommand.READABEL transferReadable(int hri) {
        switch (hri) {
            case 0:
                return LabelCommand.READABEL.HIDE;
            case 1:
                return LabelCommand.READABEL.POS_ONE;
            case 2:
                return LabelCommand.READABEL.POS_TWO;
            case 3:
                return LabelCommand.READABEL.POS_THREE;
            default:
                return LabelCommand.READABEL.HIDE;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "code39" or any unknown name becomes CODE128; a
     * null name throws NullPointerException, as any switch on a null String does.
     */
    public static Symbology transferSymbology(String symbology) {
        switch (symbology) {
            case "UPCA":
                return Symbology.UPCA;
            case "UPCE":
                return Symbology.UPCE;
            case "EAN13":
                return Symbology.EAN13;
            case "EAN8":
                return Symbology.EAN8;
            case "CODE39":
                return Symbology.CODE39;
            case "ITF":
                return Symbology.ITF;
            case "CODABAR":
                return Symbology.CODABAR;
            case "CODE93":
                return Symbology.CODE93;
            case "CODE128":
            default:
                return Symbology.CODE128;
        }
    }

    /**
     * 打印二维码容错级别
     *
     * @param el L(7%)、M(15%)、Q(25%)、H(30%)
     */
    public static ErrorLevel transferErrorLevel(int el) {
        // Uses the 0 to 3 numbering shared with transferQRCodeLevel and transferQRCodeLevelEncode;
        // values outside 1 to 3 give the lowest level.
        switch (el) {
            case 1:
                return ErrorLevel.M;
            case 2:
                return ErrorLevel.Q;
            case 3:
                return ErrorLevel.H;
            case 0:
            default:
                return ErrorLevel.L;
        }
    }

    public static DividingLine transferDividingLine(String style) {
        // Only the exact lowercase string "dot" selects dotted; null, empty or any other style
        // gives solid, and calling equals on the literal keeps null from throwing.
        if ("dot".equals(style)) {
            return DividingLine.DOTTED;
        }
        return DividingLine.SOLID;
    }

    public static int transferBarCodeTypeToId(String barCodeType) {
        // Takes the same nine type names as transferSymbology and gives them consecutive ids from
        // 0x41 for UPCA to 0x49 for CODE128, in the listed order; unknown names share 0x49 with
        // CODE128.
        switch (barCodeType) {
            case "UPCA":
                return 0x41;
            case "UPCE":
                return 0x42;
            case "EAN13":
                return 0x43;
            case "EAN8":
                return 0x44;
            case "CODE39":
                return 0x45;
            case "ITF":
                return 0x46;
            case "CODABAR":
                return 0x47;
            case "CODE93":
                return 0x48;
            case "CODE128":
            default:
                return 0x49;
        }
    }

    /**
     * 检查条码参数
     *
     * @param barCodeType 条码类型
     * @param data        数据内容
     */
    public static boolean checkBarCodeType(String barCodeType, String data) {
        // Length checks use trimmed data, so " 012345678905 " passes as UPCA with 12 characters.
        // Fixed-length types need exactly 12, 13 or 8 characters, and variable-length types accept
        // an inclusive range. Unknown types fall through to false.
        switch (barCodeType) {
            case "UPCA":
                if (data.trim().length() == 12) {
                    return true;
                }
                break;
            case "EAN13":
                if (data.trim().length() == 13) {
                    return true;
                }
                break;
            case "UPCE":
                // UPCE also requires the untrimmed data to begin with '0'.
                if (data.startsWith("0") && data.trim().length() == 8) {
                    return true;
                }
                break;
            case "EAN8":
                if (data.trim().length() == 8) {
                    return true;
                }
                break;
            case "CODE39":
            case "CODE93":
                if (!(data.trim().length() < 1 || data.trim().length() > 255)) {
                    return true;
                }
                break;
            case "ITF":
                if (!(data.trim().length() < 2 || data.trim().length() > 254)) {
                    return true;
                }
                break;
            case "CODABAR":
            case "CODE128":
                if (!(data.trim().length() < 2 || data.trim().length() > 255)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    // 检查条码参数(兼容D31s)
    public static boolean checkBarCodeTypeForD31s(String barCodeType, String data) {
        // Only EAN13 is validated here: it must be 13 characters after trimming and carry a
        // correct check digit. Every other type, known or not, is accepted.
        switch (barCodeType) {
            case "EAN13":
                if (data.trim().length() != 13) {
                    return false;
                }
                // verifyEAN13 receives the untrimmed data, so the data must also be exactly 13
                // characters with no surrounding spaces.
                if (!verifyEAN13(data)) {
                    return false;
                }
        }
        return true;
    }

    public static String transferBarCodeEncode(String barCodeType) {
        // UPCE shares the "EAN13" name, while EAN8, ITF, CODABAR and unknown types all fall to
        // "EAN128".
        switch (barCodeType) {
            case "UPCA":
                return "UPCA";
            case "UPCE":
            case "EAN13":
                return "EAN13";
            case "CODE39":
                return "39";
            case "CODE93":
                return "93";
            case "CODE128":
                return "128";
            default:
                return "EAN128";
        }
    }

    public static boolean verifyEAN13(String code) {
        // Rebuilds the code from its first 12 digits plus a freshly computed check digit and
        // compares the whole string. A wrong 13th character, or a non-digit anywhere, therefore
        // gives false.
        if (code == null || code.length() != 13) {
            return false;
        }
        String tVerifyCode = generateEAN13VerifyBit(code);
        if (tVerifyCode == null) {
            return false;
        }
        return tVerifyCode.equals(code);
    }

    public static String generateEAN13VerifyBit(String code) {
        // Accepts 12 or 13 characters. With 13, the last one is ignored and replaced by the
        // computed digit; only the first 12 must be digits.
        if (code == null || (code.length() != 13 && code.length() != 12)) {
            return null;
        }
        for (int i = 0; i < 12; i++) {
            if (!Character.isDigit(code.charAt(i))) {
                return null;
            }
        }
        int[] iOut = new int[13];
        for (int i = 0; i < 12; i++) {
            iOut[i] = code.charAt(i) - '0';
        }
        int iEven = 0;
        int iOdd = 0;
        // iEven sums the digits at indexes 0, 2, ..., 10 and iOdd those at 1, 3, ..., 11, and the
        // latter are weighted by 3. For "400638133393": iEven = 4+0+3+1+3+9 = 20 and iOdd =
        // 0+6+8+3+3+3 = 23.
        for (int i = 0; i < 12; i += 2) {
            iEven += iOut[i];
            iOdd += iOut[i + 1];
        }
        // The check digit is the amount needed to reach the next multiple of ten, and the outer %
        // 10 turns 10 into 0. Example: 23*3 + 20 = 89, 89 % 10 = 9, 10 - 9 = 1, giving
        // "4006381333931".
        iOut[12] = (10 - ((iOdd * 3 + iEven) % 10)) % 10;
        StringBuffer mBuffer = new StringBuffer();
        for (int i = 0; i < 13; i++) {
            mBuffer.append(String.valueOf(iOut[i]));
        }
        return mBuffer.toString();
    }


    /**
     * 计算排版后文本的每一列实际打印尺寸，排列成多行,支持多语言排版
     *
     * @param colsTextArr 每一列要打印的文本内容
     * @param colsWidthArr 每一列占用的字符数量(英文)
     * @param colsAlign    0左对齐，1居中，2右对齐
     * @param charSet      字符集
     * @param totalWidth   一行总共占用字符数量(英文)
     * @param colsBold 0正常字体，1粗体
     */
    public static byte[] printColumnsText(String[] colsTextArr, int colsWidthArr[],
                                       int[] colsAlign,String charSet,int totalWidth,int[] colsBold) {
        // Returns null when any array is null or when the text, width and align arrays differ in
        // length. colsBold is not part of this check and is only read on the non-Thai path.
        if(colsTextArr == null || colsWidthArr == null || colsAlign == null
                || colsTextArr.length != colsWidthArr.length
                || colsTextArr.length != colsAlign.length) {
            return null;
        }
        byte[] result = null;
        try {
            // The Thai charset goes to the width-aware Thai layout, which ignores colsBold; every
            // other charset uses byte-based layout. An exception, such as an unsupported charset
            // name in getBytes, is printed and yields null.
            if(TextUtils.equals(PrinterConstants.CHAR_SET_THAI, charSet)){
                result = printRowByThai(colsTextArr,colsWidthArr,colsAlign,charSet,totalWidth);
            }else{
                result =  printRow(colsTextArr,colsWidthArr,colsAlign,charSet,totalWidth,colsBold);
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return result;
    }

    private static byte[] printRow(String[] colsTextArr, int colsWidthArr[],
                                   int[] colsAlign,String charSet,int totalWidth,int[] colsBold) throws Exception {
        // Each pass of the while loop builds one newline-terminated line and appends it. Passes
        // continue while any column still had text cut off at its width, so long cells wrap onto
        // following lines while finished columns print blank.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int colCount = colsTextArr.length;
        int[] indexArr = new int[colCount]; //记录每一列文本已经打印到的位置
        boolean isColNoEnd = true;
        while (isColNoEnd) {
            // Each column spends three bytes on a bold command before its colWidth text bytes,
            // hence colCount*3 extra bytes plus one for the newline. The column widths must add up
            // to no more than totalWidth; unused positions stay spaces.
            byte[] bs = new byte[(totalWidth+ colCount*3 + 1)];
            Arrays.fill(bs, (byte) ' ');
            bs[bs.length - 1] = '\n';// 换行符
            int useIndex = 0; //填充数组
            isColNoEnd = false;//为false时代表一行已经打印完成
            int strLen;//当前一列要打印的字符串中字节长度
            int needPrintLen;//当前一列文本剩下要打印的长度
            byte[] tmpByte;
            for (int i = 0; i < colCount; i++) {
                int colWidth = colsWidthArr[i];// 该列所占宽度
                // Widths are counted in encoded bytes, not characters, and the text is encoded
                // again on every pass.
                tmpByte = colsTextArr[i].getBytes(charSet);
                strLen = tmpByte.length;
                needPrintLen = strLen - indexArr[i];

                // Writes 0x1B 0x45 followed by 1 or 0 ahead of every column, finished or not,
                // switching bold on when colsBold is above 0 and off otherwise.
                if(colsBold[i] > 0){
                    bs[useIndex++] = (byte)0x1B;
                    bs[useIndex++] = (byte)0x45;
                    bs[useIndex++] = 1;
                }else{
                    bs[useIndex++] = (byte)0x1B;
                    bs[useIndex++] = (byte)0x45;
                    bs[useIndex++] = 0;
                }

                // The remaining bytes fit, so this is the column's last piece. With colWidth 10
                // and 4 bytes left, the offset is 0 for left, (10-4)/2 = 3 for center and 10-4 = 6
                // for right. An already finished column has needPrintLen 0 and just emits spaces.
                // Any align outside 0 to 2 makes the whole call return null.
                if (needPrintLen <= colWidth) {
                    switch (colsAlign[i]) {
                        case 0:
                            System.arraycopy(tmpByte, indexArr[i], bs, useIndex, needPrintLen);
                            break;
                        case 1:
                            System.arraycopy(tmpByte, indexArr[i], bs, useIndex + (colWidth-needPrintLen)/2, needPrintLen);
                            break;
                        case 2:
                            System.arraycopy(tmpByte, indexArr[i], bs, useIndex + colWidth - needPrintLen, needPrintLen);
                            break;
                        default:
                            return null;
                    }

                    useIndex += colWidth;
                    indexArr[i] += needPrintLen;
                } else {
                    // Copies up to colWidth bytes without splitting a multibyte character. Bytes
                    // below 128 go one at a time. A high byte whose next byte is above '9' is
                    // copied as a pair; otherwise four bytes are copied. If a pair or group would
                    // pass the column edge, the loop stops early and leaves trailing spaces, and j
                    // records the bytes consumed.
                    if (colWidth > 1) {
                        int j;
                        for (j = 0; j < colWidth; j++) {
                            if ((tmpByte[indexArr[i] + j] & 0xFF) < 128) {
                                bs[useIndex + j] = tmpByte[indexArr[i] + j];
                                continue;
                            }
                            if (j + 1 == colWidth) {
                                break;
                            }
                            if ((tmpByte[indexArr[i] + j + 1] & 0xFF) > '9') {
                                System.arraycopy(tmpByte, indexArr[i] + j, bs, j
                                        + useIndex, 2);
                                j++;
                                continue;
                            }
                            if (j + 3 >= colWidth) {
                                break;
                            }
                            System.arraycopy(tmpByte, indexArr[i] + j, bs, j
                                    + useIndex, 4);
                            j += 3;
                        }
                        // Advances by the bytes actually copied and asks for another pass.
                        // Example: width 4 and text "ABCDEF" print "ABCD" now and "EF" on the next
                        // line.
                        indexArr[i] += j;
                        useIndex += colWidth;
                        isColNoEnd = true;
                    } else if (colWidth == 1) {
                        // A one-byte column takes a single byte per line, and only when that byte
                        // tests below 127.
                        if (tmpByte[indexArr[i]] < 127) { // 英文字符直接打印
                            System.arraycopy(tmpByte, indexArr[i], bs, useIndex, 1);
                            indexArr[i] += colWidth;
                            isColNoEnd = true;
                        }
                        useIndex += colWidth;
                    }
                }
            }
            out.write(bs);
        }
        return out.toByteArray();
    }

    private static byte[] printRowByThai(String[] colsTextArr, int colsWidthArr[],
                                   int[] colsAlign,String charSet,int totalCharNum) throws Exception {
        // Follows the same line-per-pass scheme as printRow, but widths count characters and some
        // Thai characters take no width. Each line's buffer therefore grows by the number of such
        // characters it carries. No bold bytes are written.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int colCount = colsTextArr.length;
        int[] indexArr = new int[colCount]; //记录每一列文本已经打印到的位置
        boolean isColNoEnd = true;
        int printCount1,checkIndex;
        while (isColNoEnd) {
            //重置
            isColNoEnd = false;//为false时代表一行已经打印完成
            byte[] tmpByte;
            int[] mainThai1Arr = new int[colCount];
            int[] printCountArr = new int[colCount];
            int[] newIndexArr =  new int[colCount];
            int mainThai1SumCount = 0;
            //初始化每一列本次打印
            for ( int i = 0; i < colCount; i++){
                // This first pass over the columns decides how far each one gets on this line.
                // newIndexArr marks the end position, printCountArr the width used and
                // mainThai1Arr the characters that take no width.
                printCountArr[i] = 0;
                mainThai1Arr[i] = 0;
                newIndexArr[i] = indexArr[i];
                //检查本次要打印的字符
                for (checkIndex = indexArr[i];checkIndex < colsTextArr[i].length();checkIndex++){
                    // A character takes one unit of width when CharUtil reports it as main Thai or
                    // as not Thai at all. The scan stops before the first such character that
                    // would exceed the width, but other Thai characters are always taken. Example:
                    // width 3 with characters w w z w w (z taking no width) stops after four, with
                    // printCount 3 and one zero-width.
                    if(CharUtil.isMainThai(colsTextArr[i].charAt(checkIndex))
                            || !CharUtil.isThaiChar(colsTextArr[i].charAt(checkIndex))){
                        if(printCountArr[i] >= colsWidthArr[i]){ //不能计为主音标的文本总宽度已经达标
                            //跳出主循环,非主音标无法超出
                            break;
                        }
                        printCountArr[i]++;
                    } else {
                        //主音标不会占用宽度空间
                        mainThai1Arr[i]++;
                        mainThai1SumCount++;
                    }
                    newIndexArr[i]++;
                }
            }
            // Leaves room for the total line width, one extra slot per zero-width character across
            // all columns, and the newline.
            byte[] printBuff = new byte[(totalCharNum + mainThai1SumCount + 1)];
            Arrays.fill(printBuff, (byte) ' ');
            printBuff[printBuff.length - 1] = '\n';// 换行符
            int useIndex = 0; //填充数组
            //分列写入本次打印内容
            for ( int i = 0; i < colCount; i++) {
                int colWidth = colsWidthArr[i];// 该列所占宽度
                tmpByte = colsTextArr[i].getBytes(charSet);
                //使用文本按照索引转数组
                if (indexArr[i] == tmpByte.length) { //文本已打印完成最后一位
                    // A finished column keeps its slot filled with spaces.
                    useIndex += colWidth;
                    continue;
                }
                // The scan reached the end of the text, so this is the last piece. It is aligned
                // by the width it actually takes (printCountArr), not by its character count, and
                // its zero-width characters use the extra slots.
                if(newIndexArr[i] == tmpByte.length) {
                    //取列完整文本
                    printCount1 = tmpByte.length - indexArr[i];
                    //文本不足空格数量填充
                    switch (colsAlign[i]) {
                        case 0:
                            System.arraycopy(tmpByte, indexArr[i], printBuff, useIndex, printCount1);
                            break;
                        case 1:
                            System.arraycopy(tmpByte, indexArr[i], printBuff, useIndex + (colWidth-printCountArr[i])/2, printCount1);
                            break;
                        case 2:
                            System.arraycopy(tmpByte, indexArr[i], printBuff, useIndex + colWidth - printCountArr[i], printCount1);
                            break;
                        default:
                            return null;
                    }
                } else {
                    // The text continues past this line: what the scan allowed is copied
                    // left-aligned, and another pass is requested if anything was copied.
                    printCount1 = newIndexArr[i] - indexArr[i];
                    System.arraycopy(tmpByte, indexArr[i], printBuff, useIndex, printCount1);
                    if (printCount1 > 0) {
                        isColNoEnd = true;
                    }
                }
                //文本对应数组的下标偏移
                useIndex += (colWidth + mainThai1Arr[i]);
                indexArr[i] += printCount1;
            }
            out.write(printBuff);
        }
        return out.toByteArray();
    }


    /**
     * 匹配行文字
     *
     * @param text    文字
     * @param limit   限制长度，24为一个汉字，12为一个英文的宽度
     * @param align   0左对齐，1居中，2右对齐
     * @param taskId  任务id
     */
    public static List<String> matchLineText(String text, int limit, int align, String taskId) {
        // Widths are counted in units: 24 for a Chinese character and 12 for anything else. When
        // len equals limit exactly, the text is added without padding.
        List<String> list = new ArrayList<>();
        int len = 0;
        for (int j = 0; j < text.length(); j++) {
            if (CharUtil.isChinese(text.charAt(j))) {
                len += 24;
            } else {
                len += 12;
            }
        }

        // Text that fits is padded with whole 12-unit spaces, and the remainder smaller than one
        // space goes into textsRestLengthMap under this taskId. Example: limit 100 and "AB" give
        // len 24, 76 units left, 6 spaces and 4 units added to the task's entry.
        if (len <= limit) { //如果行长度不达到限制长度，剩余长度要置空格
            int restSpaceLength = limit - len;
            int spaceCount = restSpaceLength / 12;
            int restLineLength = restSpaceLength % 12;

            //剩余的线长添加到textsRestLengthMap中
            if (textsRestLengthMap.containsKey(taskId)) {
                textsRestLengthMap.put(taskId, textsRestLengthMap.get(taskId) + restLineLength);
            } else {
                textsRestLengthMap.put(taskId, restLineLength);
            }

            switch (align) {
                // Any align other than 1 or 2 pads on the right, as left alignment does.
                case 0: //左对齐
                default:
                    while (spaceCount > 0) {
                        text = text + " ";
                        spaceCount--;
                    }
                    break;
                case 1: //居中
                    // Spaces are added in pairs, one on each side, and an odd one left over goes
                    // to the left. Example: 5 spaces become 3 before the text and 2 after it.
                    while (spaceCount > 1) {
                        text = " " + text + " ";
                        spaceCount = spaceCount - 2;
                    }
                    if (spaceCount == 1) {
                        text = " " + text;
                    }
                    break;
                case 2: //右对齐
                    while (spaceCount > 0) {
                        text = " " + text;
                        spaceCount--;
                    }
                    break;
            }
            list.add(text);
        } else {
            int tempLen = 0;
            int mindex = 0;
            int zIndex = 0;
            // Overflowing text gets no padding and never updates textsRestLengthMap.
            if (len > limit) {
                // For right alignment, characters are dropped from the front until the text fits.
                // Only the part from mindex onward is returned.
                if (align == 2) {
                    // Example: limit 36 and "ABCD" (48 units) drop "A", and the list holds only
                    // "BCD".
                    while (len > limit) {
                        if (CharUtil.isChinese(text.charAt(mindex))) {
                            len = len - 24;
                        } else {
                            len = len - 12;
                        }
                        tempLen++;
                        mindex++;
                    }
                    zIndex = mindex;
                    list.add(text.substring(zIndex));
                } else {
                    // Left, center and any other alignment drop characters from the end until the
                    // rest fits. The list then holds the fitting head followed by the overflow
                    // tail, which may itself still be wider than limit. Example: limit 36 and
                    // "ABCD" give "ABC" and "D".
                    while (len > limit) {
                        if (CharUtil.isChinese(text.charAt(text.length() - 1 - mindex))) {
                            len = len - 24;
                        } else {
                            len = len - 12;
                        }
                        tempLen++;
                        mindex++;
                    }
                    // tempLen equals mindex here, the number of characters removed from the end.
                    zIndex = text.length() - tempLen;
                    list.add(text.substring(0, zIndex));
                    list.add(text.substring(zIndex));
                }
            }
        }
        return list;
    }

    /**
     * 二维码容错级别转换为指令值
     *
     * @param QRCodeLevel 0-L，1-M，2-Q，3-H
     */
    public static int transferQRCodeLevel(int QRCodeLevel) {
        // There is no range check: 0 to 3 give 48 to 51, the ASCII codes of '0' to '3', and any
        // other input is simply offset by 48.
        return 48 + QRCodeLevel;
    }

    public static String transferQRCodeLevelEncode(int QRCodeLevel) {
        // Gives the letter form of the same 0 to 3 numbering; any value outside 1 to 3 becomes
        // "L".
        switch (QRCodeLevel) {
            case 1:
                return "M";
            case 2:
                return "Q";
            case 3:
                return "H";
            default:
                return "L";
        }
    }


    public static int transferQRCodeSize(int QRCodeSize) {
        // Clamps to 1 to 10, so 15 becomes 10 and 0 or any negative becomes 1.
        if (QRCodeSize > 10) {
            QRCodeSize = 10;
        } else if (QRCodeSize < 1) {
            QRCodeSize = 1;
        }
        return QRCodeSize;
    }

    // ============设置字符大小=======================================================================
    public static int transferTextSizeForD31s(int textSize) {
        // Clamps to 1 to 7; values already in range pass through unchanged.
        if (textSize > 7) {
            textSize = 7;
        } else if (textSize < 1) {
            textSize = 1;
        }

        return textSize;
    }


    /**
     * 调整字符大小
     *
     * @param hor_ratio 表示X轴字体放大倍数
     * @param ver_ratio 表示Y轴字体放大倍数
     */
    public static int transferTextSizeForTP582(int hor_ratio, int ver_ratio) {
        // Each ratio is clamped to 1 to 3 and shifted to 0 to 2. The horizontal one goes in the
        // high nibble and the vertical one in the low nibble. Example: hor 2 and ver 3 give 1*16 +
        // 2 = 18 (0x12); 5 and 0 give 2*16 + 0 = 32.
        if (hor_ratio > 3) {
            hor_ratio = 2;
        } else if (hor_ratio < 1) {
            hor_ratio = 0;
        } else {
            hor_ratio = hor_ratio - 1;
        }
        if (ver_ratio > 3) {
            ver_ratio = 2;
        } else if (ver_ratio < 1) {
            ver_ratio = 0;
        } else {
            ver_ratio = ver_ratio - 1;
        }
        int textSize = hor_ratio * 16 + ver_ratio;

        return textSize;
    }

    /**
     * 调整字符大小
     *
     * @param hor_ratio 表示X轴字体放大倍数
     * @param ver_ratio 表示Y轴字体放大倍数
     */
    public static int transferTextSizeForXP(int hor_ratio, int ver_ratio) {
        int width = 0x00;
        int height = 0x00;
        // Ratios 2 to 8 become 1 to 7, in the high nibble for width and the low nibble for height;
        // 1 and any other value leave that nibble 0. Example: hor 3 and ver 2 give 0x20 | 0x01 =
        // 0x21.
        switch (hor_ratio) {
            case 2:
                width = 0x10;
                break;
            case 3:
                width = 0x20;
                break;
            case 4:
                width = 0x30;
                break;
            case 5:
                width = 0x40;
                break;
            case 6:
                width = 0x50;
                break;
            case 7:
                width = 0x60;
                break;
            case 8:
                width = 0x70;
                break;
        }
        switch (ver_ratio) {
            case 2:
                height = 0x01;
                break;
            case 3:
                height = 0x02;
                break;
            case 4:
                height = 0x03;
                break;
            case 5:
                height = 0x04;
                break;
            case 6:
                height = 0x05;
                break;
            case 7:
                height = 0x06;
                break;
            case 8:
                height = 0x07;
                break;
        }

        return width | height;
    }
}
