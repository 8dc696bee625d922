/*
 * Drives a receipt printer through the inherited port and property objects. Each request item is
 * turned into one EscCommand byte buffer, written in a single writeDataImmediately call, and
 * reported as an item result code; items include text, column text, barcodes, QR codes, pictures,
 * divider lines and beeps. startDispatchCommand opens a job by resetting the printer and, after an
 * interrupted job, pushing out blank paper and cutting. endDispatchCommand closes it by feeding
 * lines, optionally opening the cash drawer and performing any cut requested earlier. cutPageMode
 * and lastInterruptPrinting carry state between calls, and setLanguage changes property values
 * that later items read.
 */
package com.sunmi.iot.device.print.product.standard;

import android.graphics.Bitmap;
import android.util.Log;

import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.core.tools.BitmapTool;
import com.sunmi.iot.core.tools.TrackTool;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.abstraction.AbstractPrinterPrinter;
import com.sunmi.iot.device.print.implement.command.Command;
import com.sunmi.iot.device.print.implement.command.EscCommand;
import com.sunmi.iot.device.print.implement.data.constant.PrinterConstants;
import com.sunmi.iot.device.print.implement.data.constant.StatusEnum;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe;
import com.sunmi.iot.device.print.implement.data.rsp.RspPrinterExe;
import com.sunmi.iot.device.print.implement.tool.PrinterUtil;

import java.util.List;

public class EscPrinter extends AbstractPrinterPrinter {
    /**
     * Cut requested by cutPaper for the current job; -1 means no cut. endDispatchCommand consumes
     * it and resets it to -1, so a request applies to one job only.
     */
    protected int cutPageMode = -1;
    /**
     * Set by onInterruptPrinting and cleared by the next startDispatchCommand, which then clears
     * out paper left by the interrupted job before printing anything new.
     */
    protected boolean lastInterruptPrinting = false;

    @Override
    public boolean isSupportCheckPrinterStatus() {
        return true;
    }

    @Override
    public boolean isCheckPort() {
        return true;
    }


    @Override
    public void onInterruptPrinting() {
        // Only records the interrupt here; the paper clearing and cut happen later, inside the
        // next startDispatchCommand.
        this.lastInterruptPrinting = true;
        TrackTool.trackLog("interrupt_printing", "ESC onInterruptPrinting " + deviceInfo);
    }

    @Override
    protected void startDispatchCommand() {
        try {
            // Resets the printer first so no mode left over from an earlier job affects this one.
            // A failed write is only logged, and the job still proceeds.
            EscCommand escCommand = new EscCommand();
            escCommand.addInitializePrinter();
            port.writeDataImmediately(escCommand.getCommand());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lastInterruptPrinting) {
            lastInterruptPrinting = false;

            // Prints a blank bitmap of full page width and 1200 rows, then cuts, to push the
            // interrupted job's paper out before the new job begins. printBitmap recycles this
            // bitmap itself.
            printBitmap(BitmapTool.createBlankBitmap(property.pageWidth, 1200));
            try {
                EscCommand escCommand = new EscCommand();
                escCommand.addCutAndFeedPaper((byte) 1);
                port.writeDataImmediately(escCommand.getCommand());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Pauses 500 ms after the cut before returning to the caller; an interrupted sleep
                // is ignored.
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected boolean endDispatchCommand() {
        try {

            EscCommand escCommand = new EscCommand();
            escCommand.addInitializePrinter();
            // A feedLines of 0 or more is used as given, while a negative value falls back to 6
            // lines. The cast to byte keeps only the low 8 bits of the value.
            if (property.feedLines >= 0) {
                escCommand.addPrintAndFeedLines((byte) property.feedLines);
            } else {
                escCommand.addPrintAndFeedLines((byte) 6);
            }

            // Open the cash drawer if requested.
            if (property.openCashBox) {
                // Pulses both drawer outputs, 0 and 1, then clears the flag so the drawer opens
                // once per request rather than at every job end.
                escCommand.openCashBox(0);
                escCommand.openCashBox(1);
                property.openCashBox = false;
            }

            // The feed is sent before the cut, in a separate write, so the cut lands after the
            // feed has run.
            port.writeDataImmediately(escCommand.getCommand());

            if (cutPageMode != -1) {
                EscCommand cutCommand = new EscCommand();
                // Mode 1 cuts directly; any other value except -1 cuts with a feed argument of 1.
                // For example, after cutPaper with mode 0, this job ends with
                // addCutAndFeedPaper(1).
                if (cutPageMode == 1) {
                    cutCommand.addCutPaper();
                } else {
                    cutCommand.addCutAndFeedPaper((byte) 1);
                }
                cutPageMode = -1;
                port.writeDataImmediately(cutCommand.getCommand());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected CmdRspCode printBitmap(Bitmap bitmap) {
        CmdRspCode rspCode;
        try {
            if (port.writeDataImmediately(EscCommand.drawImage(bitmap, 0))) {
                rspCode = CmdRspCode.CODE_SUCCESS;
            } else {
                rspCode = CmdRspCode.CODE_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rspCode = CmdRspCode.CODE_ERROR;
        } finally {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rspCode;
    }

    @Override
    public RspPrinterExe.ItemResult printText(ReqPrinterExe.PrinterItem printerItem) {
        // Each text item starts from an initialized printer and resends language, alignment, size
        // and style, so items do not inherit formatting from one another.
        EscCommand cmd = new EscCommand();
        cmd.addInitializePrinter();
        cmd.addLanguage(property.getLanguageCmd());
        cmd.addSelectJustification(printerItem.align);
        // Zoom index derived from the font size, clamped to the zoom tables
        int sizeWidth = printerItem.size / 16 - 1;
        int sizeHeight = printerItem.size / 16 - 1;
        if (sizeWidth < 0) sizeWidth = 0;
        if (sizeHeight < 0) sizeHeight = 0;
        if (sizeWidth > 7 && sizeHeight > 7) {
            cmd.addSetCharcterSize(PrinterConstants.widthZoomArray[7], PrinterConstants.heightZoomArray[7]);
        } else if (sizeWidth > 7) {
            cmd.addSetCharcterSize(PrinterConstants.widthZoomArray[7], PrinterConstants.heightZoomArray[sizeHeight]);
        } else if (sizeHeight > 7) {
            cmd.addSetCharcterSize(PrinterConstants.widthZoomArray[sizeWidth], PrinterConstants.heightZoomArray[7]);
        } else {
            cmd.addSetCharcterSize(PrinterConstants.widthZoomArray[sizeWidth], PrinterConstants.heightZoomArray[sizeHeight]);
        }
        // Bold, reverse and underline are each set explicitly on or off, so the state never
        // carries over from an earlier command within the same printer session.
        if (printerItem.bold) {
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
        } else {
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
        }
        if (printerItem.anticolor) {
            cmd.addTurnReverseModeOnOrOff(EscCommand.ENABLE.ON);
        } else {
            cmd.addTurnReverseModeOnOrOff(EscCommand.ENABLE.OFF);
        }
        if (printerItem.underline) {
            // The underline is set for both the Kanji and the normal character modes. When
            // underline is off, only the normal mode is switched off.
            cmd.addSetKanjiUnderLine(EscCommand.UNDERLINE_MODE.UNDERLINE_1DOT);
            cmd.addTurnUnderlineModeOnOrOff(EscCommand.UNDERLINE_MODE.UNDERLINE_1DOT);
        } else {
            cmd.addTurnUnderlineModeOnOrOff(EscCommand.UNDERLINE_MODE.OFF);
        }

        // Left and right spacing use the same value. Masking with 0xFF and casting to byte keeps
        // the low 8 bits, so 300 becomes 44.
        cmd.addSetKanjiLefttandRightSpace((byte) (printerItem.lrSpace & 0xFF), (byte) (printerItem.lrSpace & 0xFF));
        // A positive line space is raised to at least 4, so 2 becomes 4 and 10 stays 10. Zero or a
        // negative value uses the default of 8.
        if (printerItem.lineSpace > 0) {
            cmd.addUserCommand(PrinterConstants.getXPLineSpaceCmd(Math.max(printerItem.lineSpace, 4)));
        } else {
            cmd.addUserCommand(PrinterConstants.getXPLineSpaceCmd(8));
        }

        // Text is encoded with property.charSet, the value setLanguage updates.
        cmd.addText(printerItem.value, property.charSet);
        cmd.addPrintAndLineFeed();

        // Extra bottom margin is added only for a positive marginBottom value.
        if (printerItem.marginBottom > 0) {
            cmd.addMarginBottom(printerItem.marginBottom);
        }

        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(printerItem.type);
        try {
            CmdRspCode rspCode;
            // The whole item goes out in one write. A false result and an exception both report
            // CODE_ERROR for the item.
            if (port.writeDataImmediately(cmd.getCommand())) {
                rspCode = CmdRspCode.CODE_SUCCESS;
            } else {
                rspCode = CmdRspCode.CODE_ERROR;
            }
            itemResult.code = rspCode.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
        }
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult printTexts(ReqPrinterExe.PrinterItem printerItem) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(printerItem.type);

        List<ReqPrinterExe.PrinterItem> printerItems = printerItem.items;
        // Rejects the row before building any command when there is no column list or more than 8
        // columns.
        if (printerItems == null) {
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
            return itemResult;
        }
        int itemSize = printerItems.size();
        if (itemSize > 8) {
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
            return itemResult;
        }
        EscCommand cmd = new EscCommand();
        cmd.addInitializePrinter();
        cmd.addLanguage(property.getLanguageCmd());
        if (printerItem.bold) {
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
        } else {
            cmd.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
        }

        String[] colsText = new String[itemSize];
        int[] colsWidth = new int[itemSize];
        int[] colsAlign = new int[itemSize];
        int[] colsBold = new int[itemSize];

        for (int i = 0; i < itemSize; i++) {
            colsText[i] = printerItems.get(i).value;
            colsWidth[i] = printerItems.get(i).weight;
            colsAlign[i] = printerItems.get(i).align;
            // A column prints bold when either the row's bold flag or its own bold flag is set.
            colsBold[i] = (printerItem.bold || printerItems.get(i).bold) ? 1 : 0;
        }
        int charLineCount = property.charLineCount;

        //计算每列宽度
        int colWidthSum = 0;
        for (int i = 0; i < itemSize; i++) {
            colWidthSum = colWidthSum + colsWidth[i];
        }
        int[] colsTailwidth = new int[itemSize];
        int totalW = 0;
        for (int i = 0; i < itemSize; i++) {
            // Each column gets its share of the line width in proportion to its weight, rounded
            // down. For example, weights 1, 1, 1 with charLineCount 32 give 10, 10, 10, and the
            // step below adds the missing 2 characters to the last column, making it 12.
            colsTailwidth[i] = (int) ((colsWidth[i] * 1.0 / colWidthSum) * charLineCount);
            totalW = totalW + colsTailwidth[i];
        }
        if ((totalW < charLineCount) && itemSize >= 1) { //不满一打印行 宽 最后一列加
            colsTailwidth[itemSize - 1] += (charLineCount - totalW);
        }
        int[] alignSmallCharCount = new int[itemSize];

        // The alignment values are passed through unchanged as a copy in a separate array.
        System.arraycopy(colsAlign, 0, alignSmallCharCount, 0, itemSize);

        try {
            if (printerItem.lineSpace > 0) {
                cmd.addUserCommand(PrinterConstants.getXPLineSpaceCmd(Math.max(printerItem.lineSpace, 4)));
            } else {
                cmd.addUserCommand(PrinterConstants.getXPLineSpaceCmd(8));
            }
            // PrinterUtil lays out the column text from the widths, alignments, bold flags and
            // character set into raw bytes that are added as a user command. This call is inside
            // the try block, so a failure here reports CODE_ERROR.
            cmd.addUserCommand(PrinterUtil.printColumnsText(colsText, colsTailwidth, alignSmallCharCount, property.charSet, charLineCount, colsBold));
            cmd.addPrintAndLineFeed();

            if (printerItem.marginBottom > 0) {
                cmd.addMarginBottom(printerItem.marginBottom);
            }

            CmdRspCode cmdRspCode;
            if (port.writeDataImmediately(cmd.getCommand())) {
                cmdRspCode = CmdRspCode.CODE_SUCCESS;
            } else {
                cmdRspCode = CmdRspCode.CODE_ERROR;
            }
            itemResult.code = cmdRspCode.getCode();

        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
        }
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult printBarcode(ReqPrinterExe.PrinterItem printerItem) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(printerItem.type);
        // An invalid format and value pair is answered with CODE_NOT_SUPPORT and a message, and
        // nothing is written to the port.
        if (!PrinterUtil.checkBarCodeType(printerItem.format, printerItem.value)) {
            itemResult.code = CmdRspCode.CODE_NOT_SUPPORT.getCode();
            itemResult.msg = "The formatting error";
            return itemResult;
        }
        try {
            EscCommand cmd = new EscCommand();
            cmd.addInitializePrinter();
            cmd.addLanguage(property.getLanguageCmd());
            // The format is upper-cased before it is mapped to a barcode type id.
            int type = PrinterUtil.transferBarCodeTypeToId(printerItem.format.toUpperCase());
            // A height of 0 or less defaults to 40. Any positive hri value becomes 2, and hri of 0
            // or less is passed through unchanged. Both defaults are written back into the request
            // item.
            if (printerItem.height <= 0) {
                printerItem.height = 40;
            }
            if (printerItem.hri > 0) {
                printerItem.hri = 2;
            }
            cmd.addBarCode(type, printerItem.value, printerItem.width, printerItem.height, printerItem.hri, printerItem.align);
            cmd.addPrintAndLineFeed();

            if (printerItem.marginBottom > 0) {
                cmd.addMarginBottom(printerItem.marginBottom);
            }

            CmdRspCode cmdRspCode;
            if (port.writeDataImmediately(cmd.getCommand())) {
                cmdRspCode = CmdRspCode.CODE_SUCCESS;
            } else {
                cmdRspCode = CmdRspCode.CODE_ERROR;
            }
            itemResult.code = cmdRspCode.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
        }
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult printQRCode(ReqPrinterExe.PrinterItem printerItem) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(printerItem.type);
        EscCommand cmd = new EscCommand();
        cmd.addInitializePrinter();
        cmd.addLanguage(property.getLanguageCmd());
        // Module size is clamped to the range 1 to 9, with 0 or less defaulting to 5. For example,
        // 0 becomes 5, 12 becomes 9, and 7 stays 7. The clamped value is written back into the
        // request item.
        if (printerItem.size <= 0) {
            printerItem.size = 5;
        }
        if (printerItem.size > 9) {
            printerItem.size = 9;
        }
        // Error correction level 1..4 maps to 0x30..0x33
        byte blockNumber = (byte) 0x30;
        // Levels 1 to 4 choose bytes 0x30 to 0x33. Any other level keeps the initial 0x30, the
        // same as level 1.
        switch (printerItem.level) {
            case 1:
                blockNumber = (byte) 0x30;
                break;
            case 2:
                blockNumber = (byte) 0x31;
                break;
            case 3:
                blockNumber = (byte) 0x32;
                break;
            case 4:
                blockNumber = (byte) 0x33;
                break;
        }
        cmd.addSelectSizeOfModuleForQRCode((byte) printerItem.size);
        cmd.addSelectErrorCorrectionLevelForQRCode(blockNumber);
        cmd.addSelectJustification(printerItem.align);
        // The data is stored first, then printed, then followed by a line feed, all in this one
        // buffer.
        cmd.addStoreQRCodeData(printerItem.value);
        cmd.addPrintQRCode();
        cmd.addPrintAndLineFeed();

        if (printerItem.marginBottom > 0) {
            cmd.addMarginBottom(printerItem.marginBottom);
        }

        try {
            CmdRspCode cmdRspCode;
            if (port.writeDataImmediately(cmd.getCommand())) {
                cmdRspCode = CmdRspCode.CODE_SUCCESS;
            } else {
                cmdRspCode = CmdRspCode.CODE_ERROR;
            }
            itemResult.code = cmdRspCode.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
        }
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult printPicture(ReqPrinterExe.PrinterItem printerItem) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(printerItem.type);
        EscCommand cmd = new EscCommand();
        cmd.addInitializePrinter();
        cmd.addLanguage(property.getLanguageCmd());
        cmd.addSelectJustification(printerItem.align);

        // The base64 image is decoded at a width 16 less than pageWidth. It is then converted to a
        // pure black-and-white bitmap, and only that black bitmap is recycled in the finally
        // block.
        Bitmap bitmap = BitmapTool.base64StringToBitmap(printerItem.value, property.pageWidth - 16);
        Bitmap blackBitmap = BitmapTool.convertGrayToBlack(bitmap, 1);

        try {
            cmd.drawJpgImage(blackBitmap, 0);
            if (printerItem.marginBottom > 0) {
                cmd.addMarginBottom(printerItem.marginBottom);
            }
            CmdRspCode cmdRspCode;
            if (port.writeDataImmediately(cmd.getCommand())) {
                cmdRspCode = CmdRspCode.CODE_SUCCESS;
            } else {
                cmdRspCode = CmdRspCode.CODE_ERROR;
            }
            itemResult.code = cmdRspCode.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
        } finally {
            if (null != blackBitmap) {
                try {
                    blackBitmap.recycle();
                } catch (Exception ignored) {
                }
            }
        }

        return itemResult;
    }


    @Override
    public RspPrinterExe.ItemResult printDividing(ReqPrinterExe.PrinterItem printerItem) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(printerItem.type);
        // A bitmap is drawn for the requested line style at full page width. A null result means
        // the style is unsupported, and the item fails with a message naming the value.
        Bitmap bitmap = BitmapTool.createLineBitmap(printerItem.value, property.pageWidth, printerItem.height);
        if (bitmap == null) {
            itemResult.code = CmdRspCode.CODE_NOT_SUPPORT.getCode();
            itemResult.msg = "not support " + printerItem.value;
            return itemResult;
        }
        EscCommand cmd = new EscCommand();
        // Unlike the other item types, this one does not initialize the printer first. It sets
        // justification 1 and then sends the bitmap as a raster image at its own width.
        cmd.addSelectJustification(1);
        cmd.addRastBitImage(bitmap, bitmap.getWidth(), 0);
        if (printerItem.marginBottom > 0) {
            cmd.addMarginBottom(printerItem.marginBottom);
        }
        try {
            CmdRspCode cmdRspCode;
            if (port.writeDataImmediately(cmd.getCommand())) {
                cmdRspCode = CmdRspCode.CODE_SUCCESS;
            } else {
                cmdRspCode = CmdRspCode.CODE_ERROR;
            }
            itemResult.code = cmdRspCode.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
        } finally {
            try {
                // The line bitmap is recycled whether or not the write succeeded.
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itemResult;
    }


    @Override
    public RspPrinterExe.ItemResult getPrinterStatus(ReqPrinterExe.PrinterItem printerItem) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(printerItem.type);
        try {
            // Queries the port in ESC command mode and maps the returned number to a result. Only
            // -1 gives CODE_ERROR and leaves stateCode unset; 0, -2, -3 and -4 map to specific
            // states. Any other value reports success with the ERROR state.
            final int status = port.getPrinterStatus(Command.ESC);
            SMLog.i("getPrinterStatus subSN " + deviceInfo.subSN + " " + status);
            switch (status) {
                case 0:
                    itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
                    itemResult.stateCode = StatusEnum.NORMAL.code;
                    itemResult.msg = StatusEnum.NORMAL.msg;
                    break;
                case -3:
                    itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
                    itemResult.msg = StatusEnum.COVER.msg;
                    itemResult.stateCode = StatusEnum.COVER.code;
                    break;
                case -2:
                    itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
                    itemResult.msg = StatusEnum.NO_PAPER.msg;
                    itemResult.stateCode = StatusEnum.NO_PAPER.code;
                    break;
                case -4:
                    itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
                    itemResult.msg = StatusEnum.OVER_HEATING.msg;
                    itemResult.stateCode = StatusEnum.OVER_HEATING.code;
                    break;
                case -1:
                    itemResult.code = CmdRspCode.CODE_ERROR.getCode();
                    itemResult.msg = CmdRspCode.CODE_ERROR.getMsg();
                    break;
                default:
                    itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
                    itemResult.msg = StatusEnum.ERROR.msg;
                    itemResult.stateCode = StatusEnum.ERROR.code;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
            // An exception reports CODE_ERROR, and its message is returned as msg.
            itemResult.msg = e.getMessage();
        }
        return itemResult;
    }


    @Override
    public RspPrinterExe.ItemResult setLanguage(ReqPrinterExe.PrinterItem printerItem) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(printerItem.type, CmdRspCode.CODE_SUCCESS.getCode());
        // Only "Chinese" and "Thai" are accepted. Each of them sets the language, character set
        // and command language together, so printText and the other item builders stay consistent.
        // Any other value returns CODE_NOT_SUPPORT and leaves property unchanged.
        switch (printerItem.language) {
            case "Chinese":
                property.language = printerItem.language;
                property.charSet = PrinterConstants.CHAR_SET_CHINESE;
                property.cmdLanguage = PrinterConstants.CMD_CHINESE;
                break;
            case "Thai":
                property.language = printerItem.language;
                property.charSet = PrinterConstants.CHAR_SET_THAI;
                property.cmdLanguage = PrinterConstants.CMD_THAI;
                break;
            default:
                itemResult.code = CmdRspCode.CODE_NOT_SUPPORT.getCode();
                break;
        }
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult cutPaper(ReqPrinterExe.PrinterItem printerItem) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(printerItem.type);
        // Only records the mode and always reports success. The cut itself is sent by
        // endDispatchCommand at the end of the job.
        this.cutPageMode = printerItem.mode;
        itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult beep(ReqPrinterExe.PrinterItem printerItem) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(printerItem.type);
        try {
            // Count and time outside the range 1 to 9 are each reset to 1. For example, a beepN of
            // 12 becomes 1 and 3 stays 3. The corrected values are written back into the request
            // item.
            if (printerItem.beepN <= 0 || printerItem.beepN >= 10) {
                printerItem.beepN = 1;
            }
            if (printerItem.beepT <= 0 || printerItem.beepT >= 10) {
                printerItem.beepT = 1;
            }
            CmdRspCode cmdRspCode = port.writeDataImmediately(EscCommand.beepCmd(printerItem.beepN, printerItem.beepT)) ? CmdRspCode.CODE_SUCCESS : CmdRspCode.CODE_ERROR;
            itemResult.code = cmdRspCode.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
            // On failure, the full stack trace text is returned as the message.
            itemResult.msg = Log.getStackTraceString(e);
        }
        return itemResult;
    }
}
