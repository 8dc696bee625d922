/*
 * Builds label print jobs by collecting commands in a shared LabelCommand buffer and tracking a
 * shared vertical cursor, y, in dots. startDispatchCommand must run first: it sends speed,
 * density, page size, reference point and gap, and creates the buffer. The element methods then
 * add text, text columns, barcodes, QR codes, pictures and divider lines, and most of them move y
 * below what they drew. endDispatchCommand adds print and clear commands, sends the buffer, and
 * resets y and the buffer for the next job. Before each element, the print direction is taken from
 * property.priceLabelPositive, which setOrientation sets.
 */
package com.sunmi.iot.device.print.product.standard;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.core.tools.BitmapTool;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.abstraction.AbstractPrinterPrinter;
import com.sunmi.iot.device.print.implement.command.Command;
import com.sunmi.iot.device.print.implement.command.LabelCommand;
import com.sunmi.iot.device.print.implement.data.bean.TextInfo;
import com.sunmi.iot.device.print.implement.data.constant.StatusEnum;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe;
import com.sunmi.iot.device.print.implement.data.rsp.RspPrinterExe;
import com.sunmi.iot.device.print.implement.tool.PrintLabelTool;
import com.sunmi.iot.device.print.implement.tool.PrinterUtil;

import java.util.List;

public class TspPrinter extends AbstractPrinterPrinter {
    /**
     * Vertical cursor in dots where the next flowing element starts. It is reset to 0 after each
     * sent job, and startDispatchCommand sets it to 8 in "cmd" mode.
     */
    protected int y = 0;
    /**
     * Command buffer for the current job, replaced after each send; element methods use it without
     * a null check, so startDispatchCommand has to have run first.
     */
    protected LabelCommand mLabelCommand;

    @Override
    public void onInterruptPrinting() {
        SMLog.i("Tsc onInterruptPrinting "+ deviceInfo);
    }

    @Override
    protected void startDispatchCommand() {
        // Only the "cmd" print mode starts content 8 dots down; other modes keep y as left by the
        // last job, normally 0.
        boolean isCMDMode = TextUtils.equals(property.printMode, "cmd");
        if(isCMDMode){
            y = 8;
        }

        mLabelCommand = new LabelCommand();
        mLabelCommand.addSpeed(LabelCommand.SPEED.SPEED4);//设置打印速度
        mLabelCommand.addDensity(LabelCommand.DENSITY.DNESITY10);//设置标签背景颜色深浅
        // Page dimensions are divided by 8 with integer division, so a 320 by 240 page is passed
        // as 40 by 30 and any remainder is dropped.
        mLabelCommand.addSize(property.pageWidth / 8, property.pageHeight / 8);//设置标签的尺寸
        mLabelCommand.addReference(0, 0);//设置标签打印参考点
        mLabelCommand.addGap(2);// 设置标签的缝隙
        try {
            // The setup commands are sent at once, separately from the content; a failed write is
            // only printed and the job goes on.
            port.writeDataImmediately(mLabelCommand.getCommand()); //写入打印指令
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean endDispatchCommand() {
        boolean enable = false;
        try {
            // One copy is printed, then the image buffer is cleared so the next label starts
            // blank.
            mLabelCommand.addPrint(1);
            mLabelCommand.addCls();
            if (property.openCashBox) {
                mLabelCommand.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
                // The flag is cleared so the drawer opens for this job only, not for every later
                // one.
                property.openCashBox = false;
            }
            // The return value reports whether this final write succeeded; it stays false if
            // anything above throws, and then y and the buffer are not reset either.
            enable = port.writeDataImmediately(mLabelCommand.getCommand());
            y = 0;
            mLabelCommand = new LabelCommand();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    @Override
    protected CmdRspCode printBitmap(Bitmap bmp) {
        LabelCommand.DIRECTION dire = property.priceLabelPositive ? LabelCommand.DIRECTION.FORWARD : LabelCommand.DIRECTION.BACKWARD;
        mLabelCommand.addDirection(dire, LabelCommand.MIRROR.NORMAL);
        // The bitmap is placed at the origin, using its own pixel width; y is not moved, and
        // success is returned whatever the write did.
        mLabelCommand.addBitmap(0, 0, LabelCommand.BITMAP_MODE.OVERWRITE, bmp.getWidth(), bmp);
        try {
            port.writeDataImmediately(mLabelCommand.getCommand());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CmdRspCode.CODE_SUCCESS;
    }

    @Override
    public RspPrinterExe.ItemResult printText(ReqPrinterExe.PrinterItem params) {
        boolean isPosition = params.x > 0 || params.y > 0;
        //定位为绝对坐标时 强制靠左
        if (isPosition) {
            params.align = 0;
        }
        // An absolute y moves the shared cursor, so later flowing elements continue below this
        // text.
        if (params.y > 0) {
            y = params.y;
        }

        // A zero x becomes the property margin; a negative x is offset by it, e.g. x -5 with
        // margin 10 gives 5.
        if (params.x <= 0) {
            params.x += property.marginLeft;
        }

        LabelCommand.DIRECTION dire = property.priceLabelPositive ? LabelCommand.DIRECTION.FORWARD : LabelCommand.DIRECTION.BACKWARD;
        mLabelCommand.addDirection(dire, LabelCommand.MIRROR.NORMAL);
        // The font scale is size / 16 - 1, kept at least 1: size 24 gives 1, 48 gives 2 and 64
        // gives 3.
        int fontX = params.size / 16 - 1;
        int fontY = params.size / 16 - 1;
        if (fontX <= 0) {
            fontX = 1;
        }
        if (fontY <= 0) {
            fontY = 1;
        }
        // Text is wrapped to the width left right of x; each returned line carries its own x, y
        // and line height.
        List<TextInfo> textList = PrintLabelTool.measureLineText(params.value, params.align, property.pageWidth - params.x, params.x, y, fontX, fontY);
        if (textList != null && textList.size() > 0) {
            for (TextInfo textInfo : textList) {
                mLabelCommand.addText(textInfo.x, textInfo.y, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                        LabelCommand.ROTATION.ROTATION_0,
                        PrintLabelTool.getFontmul(fontX),
                        PrintLabelTool.getFontmul(fontY),
                        textInfo.text);
            }

            // The cursor moves to the bottom of the last wrapped line.
            y = textList.get(textList.size() - 1).y + textList.get(textList.size() - 1).lineH;
        }
        // The bottom margin is added even when nothing was measured.
        y += params.marginBottom;
        return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public RspPrinterExe.ItemResult printTexts(ReqPrinterExe.PrinterItem params) {
        List<ReqPrinterExe.PrinterItem> array = params.items;
        // Each entry in items is one column; without items nothing is drawn.
        if (array == null) {
            return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_ERROR.getCode());
        }
        LabelCommand.DIRECTION dire = property.priceLabelPositive ? LabelCommand.DIRECTION.FORWARD : LabelCommand.DIRECTION.BACKWARD;
        mLabelCommand.addDirection(dire, LabelCommand.MIRROR.NORMAL);
        int size = array.size();
        // More than eight columns are rejected, after the direction command has already been
        // added.
        if (size > 8) {
            return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_ERROR.getCode());
        }

        if (params.y > 0) {
            y = params.y;
        }

        if (params.x <= 0) {
            params.x += property.marginLeft;
        }
        int sumItemWeight = 0;
        for (int i = 0; i < size; i++) {
            sumItemWeight += array.get(i).weight;
        }
        // Columns are laid left to right, starting at the row x and moving on by each column's
        // width.
        int x = params.x;
        int maxY = 0;
        int usePrintW = property.pageWidth - params.x;
        for (int i = 0; i < size; i++) {
            // The division happens before the multiply: a usable width of 380 with weights 1 and 2
            // gives 126 per weight unit, so the columns are 126 and 252 wide and 2 dots stay
            // unused.
            int itemWidth = ((usePrintW / sumItemWeight) * array.get(i).weight);
            // Columns always use scale 1, whatever the item size.
            List<TextInfo> textList = PrintLabelTool.measureLineText(array.get(i).value, array.get(i).align, itemWidth, x, y, 1, 1);
            x += itemWidth;
            if (textList != null && textList.size() > 0) {
                for (TextInfo textInfo : textList) {
                    mLabelCommand.addText(textInfo.x, textInfo.y, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                            LabelCommand.ROTATION.ROTATION_0,
                            LabelCommand.FONTMUL.MUL_1,
                            LabelCommand.FONTMUL.MUL_1,
                            textInfo.text);
                }
                // maxY tracks the bottom of the tallest column, so the row is as high as its
                // longest wrapped cell.
                maxY = Math.max(maxY, textList.get(textList.size() - 1).y + textList.get(textList.size() - 1).lineH);
            }
        }
        // The cursor only ever moves down to the row bottom, never back up.
        if (maxY > y) {
            y = maxY;
        }
        y += params.marginBottom;
        return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public RspPrinterExe.ItemResult printBarcode(ReqPrinterExe.PrinterItem params) {
        LabelCommand.READABEL readable = PrinterUtil.transferReadable(params.hri);
        LabelCommand.BARCODETYPE type = PrintLabelTool.transferBardCodeEncode(params.format);
        // The item is rejected before any command is added if the format and value fail the check
        // or the format has no barcode type.
        if(!PrinterUtil.checkBarCodeTypeForD31s(params.format,params.value)||type==null){
            return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_ERROR.getCode());
        }
        boolean isPosition = params.x > 0 || params.y > 0;
        //定位为绝对坐标时 强制靠左
        if (isPosition) {
            params.align = 0;
        }
        // An absolute y places only this barcode; unlike the other elements, it leaves the shared
        // cursor where it was.
        int lineY = params.y > 0 ? params.y : y;
        // The fallback x is the item's own marginLeft, not the property margin used by the other
        // elements.
        int lineX = params.x > 0 ? params.x : params.marginLeft;
        if (params.height <= 0) {
            params.height = 40;
        }
        LabelCommand.DIRECTION dire = property.priceLabelPositive ? LabelCommand.DIRECTION.FORWARD : LabelCommand.DIRECTION.BACKWARD;
        mLabelCommand.addDirection(dire, LabelCommand.MIRROR.NORMAL);
        mLabelCommand.add1DBarcode(lineX, lineY,
                type, params.height,
                readable, LabelCommand.ROTATION.ROTATION_0,
                params.value);
        // In flow mode the cursor moves by height + 8, plus 32 when readable text is shown, then
        // the margin: height 40 with text moves 80 dots plus marginBottom.
        if (params.y <= 0) {
            y += params.height + 8;
            if (readable != LabelCommand.READABEL.HIDE)
                y += 4 * 8;
            y += params.marginBottom;  //加上下方的边距
        }
        return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public RspPrinterExe.ItemResult printQRCode(ReqPrinterExe.PrinterItem params) {
        boolean isPosition = params.x > 0 || params.y > 0;
        //定位为绝对坐标时 强制靠左
        if (isPosition) {
            params.align = 0;
        }
        if (params.y > 0) {
            y = params.y;
        }

        if (params.x <= 0) {
            params.x += property.marginLeft;
        }


        LabelCommand.DIRECTION dire = property.priceLabelPositive ? LabelCommand.DIRECTION.FORWARD : LabelCommand.DIRECTION.BACKWARD;
        mLabelCommand.addDirection(dire, LabelCommand.MIRROR.NORMAL);
        // The requested size is mapped to a module size for the QR command.
        int codeSize = PrinterUtil.transferQRCodeSize(params.size);
        // The drawn width is estimated as 24 dots per module-size unit, e.g. 4 gives 96 dots, and
        // is used both for alignment and for moving the cursor.
        int codeWidth = 24 * codeSize;
        // Alignment uses the full page width and the offset x; absolute items were already forced
        // to left alignment above.
        int qrStartX = PrintLabelTool.getAlignX(property.pageWidth, codeWidth, params.align, params.x);
        mLabelCommand.addQRCode(qrStartX,
                y,
                PrintLabelTool.transferQRCodeLevelEncode(params.level),
                codeSize,
                LabelCommand.ROTATION.ROTATION_0, params.value);
        y = y + codeWidth + 8;
        y += params.marginBottom;  //加上下方的边距
        return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public RspPrinterExe.ItemResult printPicture(ReqPrinterExe.PrinterItem params) {
        // The value must hold the Base64 image data; empty input returns an error before any
        // command is added.
        if (TextUtils.isEmpty(params.value)) {
            return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_ERROR.getCode());
        }
        boolean isPosition = params.x > 0 || params.y > 0;
        //定位为绝对坐标时 强制靠左
        if (isPosition) {
            params.align = 0;
        }
        if (params.y > 0) {
            y = params.y;
        }

        if (params.x <= 0) {
            params.x += property.marginLeft;
        }

        LabelCommand.DIRECTION dire = property.priceLabelPositive ? LabelCommand.DIRECTION.FORWARD : LabelCommand.DIRECTION.BACKWARD;
        mLabelCommand.addDirection(dire, LabelCommand.MIRROR.NORMAL);
        // The image is decoded with the page width passed in, then turned into pure black and
        // white for the bitmap command.
        Bitmap bitmap = BitmapTool.base64StringToBitmap(params.value, property.pageWidth);
        bitmap = BitmapTool.convertGrayToBlack(bitmap, 1);
        Size bitmapSize = PrintLabelTool.getBitmapDot(bitmap);
        int startX = PrintLabelTool.getAlignX(property.pageWidth, bitmapSize.getWidth(), params.align, params.x);
        mLabelCommand.addBitmap(startX, y, LabelCommand.BITMAP_MODE.OVERWRITE, bitmapSize.getWidth(), bitmap);
        // The cursor moves by the bitmap's height in dots plus an 8-dot gap and the margin.
        y = y + bitmapSize.getHeight() + 8;
        y += params.marginBottom;  //加上下方的边距
        return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public RspPrinterExe.ItemResult printDividing(ReqPrinterExe.PrinterItem params) {
        if (params.y > 0) {
            y = params.y;
        }
        // The line bitmap is built from the value, page width, height and bottom margin; if none
        // can be made, the style is reported as unsupported.
        Bitmap bitmap = BitmapTool.createLineBitmap(params.value, property.pageWidth, params.height, params.marginBottom);
        if (bitmap == null) {
            return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_NOT_SUPPORT.getCode());
        }
        LabelCommand.DIRECTION dire = property.priceLabelPositive ? LabelCommand.DIRECTION.FORWARD : LabelCommand.DIRECTION.BACKWARD;
        mLabelCommand.addDirection(dire, LabelCommand.MIRROR.NORMAL);
        Size bitmapSize = PrintLabelTool.getBitmapDot(bitmap);
        // params.x is used as given here, with no margin or alignment added.
        mLabelCommand.addBitmap(params.x, y, LabelCommand.BITMAP_MODE.OVERWRITE, bitmapSize.getWidth(), bitmap);
        // marginBottom was already passed to the bitmap builder and is added to the cursor again
        // here.
        y = y + bitmapSize.getHeight() + 8;
        y += params.marginBottom;  //加上下方的边距
        return new RspPrinterExe.ItemResult(params.type,CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public RspPrinterExe.ItemResult labelLocate(ReqPrinterExe.PrinterItem params) {
        // The form feed is only queued and takes effect when the job is sent at the end.
        mLabelCommand.addFormFeed();
        return new RspPrinterExe.ItemResult(params.type,CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public RspPrinterExe.ItemResult beep(ReqPrinterExe.PrinterItem params) {
        // The sound command is queued in the same buffer, so it sounds only when the job is sent.
        mLabelCommand.addSound(2, 100);   //设置蜂鸣器
        return new RspPrinterExe.ItemResult(params.type,CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public boolean isCheckPort() {
        return true;
    }

    @Override
    public RspPrinterExe.ItemResult setLanguage(ReqPrinterExe.PrinterItem params) {
        return null;
    }

    @Override
    public RspPrinterExe.ItemResult getPrinterStatus(ReqPrinterExe.PrinterItem params) {
        RspPrinterExe.ItemResult result = new RspPrinterExe.ItemResult(params.type);
        try {
            // The port is asked for status using the TSC command set and answers with the codes
            // listed below.
            int status = port.getPrinterStatus(Command.TSC);
            SMLog.i("getPrinterStatus "+deviceInfo.subSN+ " " + status);
            //0 正常 -1 指令错误 -2 缺纸 -3 上盖开启 -4 过热
            switch (status) {
                // Only a command error, or an exception, gives an error code; paper, cover and
                // heat problems return success with a matching state code.
                case -1:
                    result.code = CmdRspCode.CODE_ERROR.getCode();
                    result.msg = CmdRspCode.CODE_ERROR.getMsg();
                    break;
                case -4:
                    result.code = CmdRspCode.CODE_SUCCESS.getCode();
                    result.msg = StatusEnum.OVER_HEATING.msg;
                    result.stateCode=StatusEnum.OVER_HEATING.code;
                    break;
                case -3:
                    result.code = CmdRspCode.CODE_SUCCESS.getCode();
                    result.msg = StatusEnum.COVER.msg;
                    result.stateCode=StatusEnum.COVER.code;
                    break;
                case -2:
                    result.code = CmdRspCode.CODE_SUCCESS.getCode();
                    result.msg = StatusEnum.NO_PAPER.msg;
                    result.stateCode=StatusEnum.NO_PAPER.code;
                    break;

                // Any code not listed, positive or other negative, is returned as success with the
                // generic error state; the position of default does not affect how case 0 matches.
                default:
                    result.code = CmdRspCode.CODE_SUCCESS.getCode();
                    result.msg = StatusEnum.ERROR.msg;
                    result.stateCode=StatusEnum.ERROR.code;
                    break;
                case 0:
                    result.code = CmdRspCode.CODE_SUCCESS.getCode();
                    result.stateCode =StatusEnum.NORMAL.code;
                    result.msg = StatusEnum.NORMAL.msg;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.code = CmdRspCode.CODE_ERROR.getCode();
            result.msg = Log.getStackTraceString(e);
        }
        return result;
    }

    @Override
    public RspPrinterExe.ItemResult setOrientation(ReqPrinterExe.PrinterItem params) {
        // Only 1 selects forward printing; any other value selects backward, and it applies to
        // every element drawn after this call.
        property.priceLabelPositive = (params.isPositive == 1);
        return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public boolean isSupportCheckPrinterStatus() {
        return true;
    }
}
