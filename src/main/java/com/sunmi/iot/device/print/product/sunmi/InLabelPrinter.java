/*
 * Drives a built-in label printer through a canvas API and a query API that it fetches at
 * initialization, instead of writing bytes to a port. Each job starts by resetting the vertical
 * cursor y and creating a canvas sized to the current page width and height. Each item method
 * (text, text columns, barcode, QR code, picture, dividing line) renders at the cursor and moves
 * it down by the item's height plus its bottom margin. Ending the dispatch prints the canvas once.
 * Status queries map the SDK's status enum onto the program's state codes, and setOrientation
 * turns later text upside down.
 */
package com.sunmi.iot.device.print.product.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.core.factory.hardware.IntegratedManager;
import com.sunmi.iot.core.tools.BitmapTool;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.abstraction.AbstractPrinterPrinter;
import com.sunmi.iot.device.print.implement.data.bean.TextInfo;
import com.sunmi.iot.device.print.implement.data.constant.PrinterConstants;
import com.sunmi.iot.device.print.implement.data.constant.StatusEnum;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe;
import com.sunmi.iot.device.print.implement.data.rsp.RspPrinterExe;
import com.sunmi.iot.device.print.implement.tool.PrintLabelTool;
import com.sunmi.iot.device.print.implement.tool.PrinterUtil;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.CanvasApi;
import com.sunmi.printerx.api.PrintResult;
import com.sunmi.printerx.api.QueryApi;
import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.HumanReadable;
import com.sunmi.printerx.enums.PrinterInfo;
import com.sunmi.printerx.enums.Rotate;
import com.sunmi.printerx.enums.Status;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

import java.util.List;

/**
 * SM InLabelPrinter
 */

public class InLabelPrinter extends AbstractPrinterPrinter {
    /**
     * Set in initPrinter and used by every render and print call, so initPrinter must run before
     * dispatch.
     */
    private CanvasApi canvasApi = null;
    private QueryApi queryApi = null;
    /**
     * setOrientation sets this to false when isPositive is not 1. Only getTextStyle reads it,
     * rotating each later text line by 180 degrees.
     */
    private boolean priceLabelPositive = true;
    /**
     * Vertical cursor in canvas dots, shared by all item methods. It is reset to 0 in
     * startDispatchCommand, and a positive item.y jumps it to that value.
     */
    private int y = 0;

    @Override
    public boolean isCheckPort() {
        return false;
    }

    @Override
    public boolean isSupportCheckPrinterStatus() {
        return true;
    }

    @Override
    public RspPrinterExe.ItemResult beep(ReqPrinterExe.PrinterItem printerItem) {
        // No beep is produced; callers get null instead of an ItemResult.
        return null;
    }

    @Override
    public DeviceInfo initPrinter(Context context, DeviceInfo info) {
        super.initPrinter(context, info);
        // Both APIs come from IntegratedManager. If either is null, the state becomes a connect
        // error with online 0, and its message carries the connection type.
        canvasApi = IntegratedManager.getCanvasApi();
        queryApi = IntegratedManager.getQueryApi();
        DeviceState deviceState = new DeviceState();
        if (canvasApi == null || queryApi == null) {
            deviceState.online = 0;
            deviceState.stateCode = StatusEnum.CONNECT_ERROR.code;
            deviceState.stateMsg = StatusEnum.CONNECT_ERROR.msg + info.connType;
        } else {
            deviceState = getStatus();
        }
        // The state is stored on the inherited deviceInfo field, which is also what this method
        // returns, rather than on the info argument.
        deviceInfo.deviceState = deviceState;
        SMLog.i("SM InLabelPrinter initPrinter " + deviceState + " " + deviceInfo);
        property.cmdLanguage = PrinterConstants.CMD_CHINESE;
        // The paper query is inside try, so a failure here is only printed and the previous
        // geometry stays. Only a reported value of exactly "448" switches to 448 by 320 dots, 58
        // mm and 32 characters per line.
        try {
            String pageWidth = queryApi.getInfo(PrinterInfo.PAPER);
            if(!TextUtils.isEmpty(pageWidth) && TextUtils.equals(pageWidth,"448")){
                property.charLineCount = 32;
                property.pageWidthMM = 58;
                property.pageWidth = 448;
                property.pageHeight = 320;
            }
            SMLog.i("InLabelPrinter pageWidth " + pageWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    @Override
    protected void startDispatchCommand() {
        try {
            // The cursor must be reset before each job so items start at the canvas top. An
            // SdkException while creating the canvas is only printed.
            y = 0;
            canvasApi.initCanvas(BaseStyle.getStyle().setWidth(property.pageWidth).setHeight(property.pageHeight));
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean endDispatchCommand() {
        try {
            // Prints one copy. The callback only logs the result code, and the method returns true
            // without waiting for it, even when an exception is caught.
            canvasApi.printCanvas(1, new PrintResult() {
                @Override
                public void onResult(int code, String msg) {
                    SMLog.d("printCanvas:"+code+" - "+msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected CmdRspCode printBitmap(Bitmap bitmap) {
        // The bitmap is placed at the canvas top-left, ignoring the cursor, and y is not moved.
        // The bitmap is recycled in finally whether or not rendering succeeded.
        CmdRspCode code = CmdRspCode.CODE_SUCCESS;
        try {
            BitmapStyle bitmapStyle = BitmapStyle.getStyle();
            bitmapStyle.setPosX(0);
            bitmapStyle.setPosY(0);
            bitmapStyle.setAlign(Align.LEFT);
            canvasApi.renderBitmap(bitmap, bitmapStyle);
        } catch (Exception e) {
            e.printStackTrace();
            code = CmdRspCode.CODE_ERROR;
        } finally {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    @Override
    public RspPrinterExe.ItemResult printText(ReqPrinterExe.PrinterItem item) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(item.type);
        // Any explicit position forces align 0, so the given x and y are used as they are.
        if (item.x > 0 || item.y > 0) item.align = 0;
        if(item.y>0) y = item.y;
        // An x at or below zero has the left margin added. For example, x 0 with marginLeft 8
        // becomes 8, while a negative x is offset rather than replaced.
        if(item.x<=0) item.x += property.marginLeft;
        // The scale steps by 16 size units and is clamped to at least 1. For example, size 24
        // gives 0 and then 1, size 48 gives 2, and size 64 gives 3.
        int scaleH = item.size / 16 - 1;
        int scaleV = item.size / 16 - 1;
        scaleH = scaleH <= 0 ? 1 : scaleH;
        scaleV = scaleV <= 0 ? 1 : scaleV;
        try {
            // The text is measured into lines within the width left of the page edge after x,
            // starting at cursor y. Each TextInfo carries its own x, y and line height.
            List<TextInfo> textList = PrintLabelTool.measureLineText(item.value, item.align, property.pageWidth - item.x, item.x, y, scaleH, scaleV);
            if(textList != null && !textList.isEmpty()){
                TextStyle textStyle;
                for (TextInfo textInfo : textList) {
                    textStyle = getTextStyle(item, textInfo);
                    canvasApi.renderText(textInfo.text, textStyle);
                }
                // The cursor moves to the bottom of the last line. If no lines come back, y stays
                // put and only marginBottom is added.
                y = textList.get(textList.size() - 1).y + textList.get(textList.size() - 1).lineH;
            }
            y += item.marginBottom;
            itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
            itemResult.msg = Log.getStackTraceString(e);
        }
        return itemResult;
    }

    /**
     * Builds a fresh style for each line from its measured position and the item's size, spacing,
     * bold, anti-color and underline. When printTexts calls this, it passes the parent item, so
     * all columns share that item's style values.
     */
    private TextStyle getTextStyle(ReqPrinterExe.PrinterItem item, TextInfo textInfo) {
        TextStyle textStyle = TextStyle.getStyle();
        if (!priceLabelPositive) {
            textStyle.setRotate(Rotate.ROTATE_180);
        }
        textStyle.setPosX(textInfo.x);
        textStyle.setPosY(textInfo.y);
        textStyle.setTextSize(item.size);
        textStyle.setTextSpace(item.lineSpace);
        textStyle.enableBold(item.bold);
        textStyle.enableAntiColor(item.anticolor);
        textStyle.enableUnderline(item.underline);
        return textStyle;
    }

    @Override
    public RspPrinterExe.ItemResult printTexts(ReqPrinterExe.PrinterItem item) {
        final List<ReqPrinterExe.PrinterItem> itemTexts = item.items;
        // A null list, or more than 8 entries, returns an error before anything is rendered.
        if (itemTexts == null) {
            return new RspPrinterExe.ItemResult(item.type, CmdRspCode.CODE_ERROR.getCode());
        }
        final int textSize = itemTexts.size();
        if (textSize > 8) {
            return new RspPrinterExe.ItemResult(item.type, CmdRspCode.CODE_ERROR.getCode());
        }
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(item.type);
        if(item.y>0) y = item.y;
        if(item.x<=0) item.x += property.marginLeft;
        int total = 0;
        int y1 = 0;
        try {
            for (int i = 0; i < textSize; i++) {
                // Column widths are weight * (width / total) using integer division. For example,
                // width 448 with weights 1 and 2 gives 149 per unit, so the columns are 149 and
                // 298 dots and 1 dot is left over. A total of 0 throws ArithmeticException, which
                // the catch block turns into an error result.
                total += itemTexts.get(i).weight;
            }
            int x = item.x;
            int width = property.pageWidth - item.x;
            for (int j = 0; j < textSize; j++) {
                int lineW = itemTexts.get(j).weight * (width / total);
                // Columns sit side by side from x, all start at the same y, and are measured at
                // scale 1 whatever the item size.
                List<TextInfo> textList = PrintLabelTool.measureLineText(itemTexts.get(j).value, itemTexts.get(j).align, lineW, x, y, 1, 1);
                x += lineW;
                if(textList != null && !textList.isEmpty()){
                    TextStyle textStyle;
                    for (TextInfo textInfo : textList) {
                        textStyle = getTextStyle(item, textInfo);
                        canvasApi.renderText(textInfo.text, textStyle);
                    }
                    // y1 keeps the lowest column bottom. The cursor moves only if y1 is below the
                    // current y.
                    y1 = Math.max(y1, textList.get(textList.size() - 1).y + textList.get(textList.size() - 1).lineH);
                }
            }
            if(y1>y) y = y1;
            y += item.marginBottom;
            itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
            itemResult.msg = Log.getStackTraceString(e);
        }
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult printBarcode(ReqPrinterExe.PrinterItem item) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(item.type);
        if (item.x > 0 || item.y > 0) item.align = 0;
        try {
            if (item.y > 0) y = item.y;
            if(item.x<=0) item.x += property.marginLeft;
            // A missing or non-positive height defaults to 40 dots.
            if (item.height <= 0) item.height = 40;
            BarcodeStyle barStyle = BarcodeStyle.getStyle()
                    .setAlign(Align.LEFT)
                    .setDotWidth(2)
                    .setBarHeight(item.height)
                    .setReadable(PrinterUtil.transferHumanReadable(item.hri))
                    .setSymbology(PrinterUtil.transferSymbology(item.format.toUpperCase()))
                    .setPosX(item.x)
                    .setPosY(y);
            canvasApi.renderBarCode(item.value, barStyle);
            // The cursor advances by the bar height plus 8, plus 32 more when human-readable text
            // is not hidden, then the margin. For example, height 40 with readable text shown
            // gives 80 plus marginBottom.
            y = y + item.height + 8;
            if(PrinterUtil.transferHumanReadable(item.hri)!=HumanReadable.HIDE) y += 32;
            y += item.marginBottom;
            itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
            itemResult.msg = Log.getStackTraceString(e);
        }
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult printQRCode(ReqPrinterExe.PrinterItem item) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(item.type);
        if (item.x > 0 || item.y > 0) item.align = 0;
        try {
            if (item.y > 0) y = item.y;
            if(item.x<=0) item.x += property.marginLeft;
            // The module size sets a block height of size * 24 dots, so size 4 gives 96. That
            // height places the code and later advances the cursor by height + 8 + marginBottom.
            int size = PrinterUtil.transferQRCodeSize(item.size);
            int width = property.pageWidth;
            int height = size * 24;
            // The code is treated as square, so its height is passed as the block width when
            // computing the left x within the page width.
            int align = PrintLabelTool.getAlignX(width, height, item.align, item.x);
            QrStyle qrStyle = QrStyle.getStyle()
                    .setAlign(Align.LEFT)
                    .setDot(PrinterUtil.transferQRCodeSize(item.size))
                    .setErrorLevel(PrinterUtil.transferErrorLevel(item.level))
                    .setPosX(align)
                    .setPosY(y);
            canvasApi.renderQrCode(item.value, qrStyle);
            y = y +height + 8;
            y += item.marginBottom;
            itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
        }
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult printPicture(ReqPrinterExe.PrinterItem item) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(item.type);
        // The image is decoded at page width and converted to black and white before the try
        // block. Only the converted bitmap is recycled in finally.
        Bitmap src = BitmapTool.base64StringToBitmap(item.value, property.pageWidth);
        Bitmap bitmap = BitmapTool.convertGrayToBlack(src, 1);
        try {
            if (item.x > 0 || item.y > 0) item.align = 0;
            if (item.y > 0) y = item.y;
            if(item.x<=0) item.x += property.marginLeft;
            BitmapStyle barStyle = BitmapStyle.getStyle();
            barStyle.setPosX(item.x);
            barStyle.setPosY(y);
            barStyle.setAlign(PrinterUtil.transferAlign(item.align));
            canvasApi.renderBitmap(bitmap, barStyle);
            // The cursor advances by the converted bitmap's actual height.
            y = y + bitmap.getHeight();
            y += item.marginBottom;
            itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
        } finally {
            try {
                if(bitmap != null){
                    bitmap.recycle();
                }
            } catch (Exception e) {
            }
        }
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult printDividing(ReqPrinterExe.PrinterItem item) {
        RspPrinterExe.ItemResult itemResult = new RspPrinterExe.ItemResult(item.type);
        if (item.y > 0) y = item.y;
        // The line bitmap is built from item.value, the page width, the item height and
        // marginBottom. A null result is reported as not supported, and marginBottom is added to y
        // again after rendering.
        Bitmap bitmap = BitmapTool.createLineBitmap(item.value, property.pageWidth, item.height, item.marginBottom);
        try {
            if (bitmap != null) {
                BitmapStyle barStyle = BitmapStyle.getStyle()
                        .setPosX(item.x)
                        .setPosY(y)
                        .setWidth(property.pageWidth);
                canvasApi.renderBitmap(bitmap, barStyle);
                y += bitmap.getHeight();
                y += item.marginBottom;
                itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
            } else {
                itemResult = new RspPrinterExe.ItemResult(item.type, CmdRspCode.CODE_NOT_SUPPORT.getCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            itemResult.code = CmdRspCode.CODE_ERROR.getCode();
        } finally {
            try {
                if(bitmap != null){
                    bitmap.recycle();
                }
            } catch (Exception e) {
            }
        }
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult labelLocate(ReqPrinterExe.PrinterItem item) {
        // Reports success without doing anything on this printer.
        return new RspPrinterExe.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public RspPrinterExe.ItemResult setLanguage(ReqPrinterExe.PrinterItem item) {
        // Returns null rather than an ItemResult.
        return null;
    }

    @Override
    public RspPrinterExe.ItemResult getPrinterStatus(ReqPrinterExe.PrinterItem item) {
        // The call itself always reports success; the printer's condition is carried in stateCode
        // and msg from a fresh status query.
        DeviceState deviceState = getStatus();
        RspPrinterExe.ItemResult bean = new RspPrinterExe.ItemResult(item.type);
        bean.code = CmdRspCode.CODE_SUCCESS.getCode();
        bean.msg = deviceState.stateMsg;
        bean.stateCode = deviceState.stateCode;
        return bean;
    }

    @Override
    public RspPrinterExe.ItemResult getPrinterConnectInfo(ReqPrinterExe.PrinterItem item) {
        RspPrinterExe.ItemResult bean = new RspPrinterExe.ItemResult(item.type);
        bean.connectType = deviceInfo.connType.method;
        bean.code = CmdRspCode.CODE_SUCCESS.getCode();
        return bean;
    }

    @Override
    public DeviceState getPrintStatus() {
        // isSupportCheckPrinterStatus is always true here, so every call runs a fresh query.
        if (isSupportCheckPrinterStatus()) {
            return getStatus();
        } else {
            return null;
        }
    }

    /**
     * Maps the SDK status to a state. A null status counts as normal and online, and every warning
     * status also counts as normal. Only OFFLINE sets online to 0. On SdkException, online keeps
     * DeviceState's default while the code becomes unknown error and the message carries the stack
     * trace.
     */
    private DeviceState getStatus() {
        DeviceState deviceState = new DeviceState();
        try {
            Status status = queryApi.getStatus();
            if(status==null){
                SMLog.i("queryApi.getStatus  is null");
                deviceState.stateCode = StatusEnum.NORMAL.code;
                deviceState.stateMsg = StatusEnum.NORMAL.msg;
                deviceState.online = 1;
            }else{
                switch (status) {
                    case READY:
                    case WARN_STANDARD_PAPER:
                    case WARN_THERMAL_PAPER:
                    case WARN_CARTRIDGE:
                    case WARN_PICK_PAPER:
                    case WARN_SPECIAL_PAPER:
                        deviceState.stateCode = StatusEnum.NORMAL.code;
                        deviceState.stateMsg = StatusEnum.NORMAL.msg;
                        deviceState.online = 1;
                        break;
                    case ERR_PAPER_OUT:
                        deviceState.stateCode = StatusEnum.NO_PAPER.code;
                        deviceState.stateMsg = StatusEnum.NO_PAPER.msg;
                        deviceState.online = 1;
                        break;
                    case ERR_MOTOR_HOT:
                    case ERR_PRINTER_HOT:
                        deviceState.stateCode = StatusEnum.OVER_HEATING.code;
                        deviceState.stateMsg = StatusEnum.OVER_HEATING.msg;
                        deviceState.online = 1;
                        break;
                    case ERR_COVER_INCOMPLETE:
                    case ERR_COVER:
                        deviceState.stateCode = StatusEnum.COVER.code;
                        deviceState.stateMsg = StatusEnum.COVER.msg;
                        deviceState.online = 1;
                        break;
                    case OFFLINE:
                        deviceState.stateCode = StatusEnum.OFFLINE.code;
                        deviceState.stateMsg = StatusEnum.OFFLINE.msg;
                        deviceState.online = 0;
                        break;
                    case ERR_CUTTER:
                        deviceState.stateCode = StatusEnum.CUT_ERROR.code;
                        deviceState.stateMsg = StatusEnum.CUT_ERROR.msg;
                        deviceState.online = 1;
                        break;
                    case COMM:
                        deviceState.stateCode = StatusEnum.COMM.code;
                        // Here the status name comes before the COMM message, while the default
                        // branch puts it after the unknown-error message.
                        deviceState.stateMsg = " status: " + status.name() + " " + StatusEnum.COMM.msg;
                        deviceState.online = 1;
                        break;
                    default:
                        SMLog.i("transferStatusToErrorCode " + status.name());
                        deviceState.stateCode = StatusEnum.UNKNOWN_ERROR.code;
                        deviceState.stateMsg = StatusEnum.UNKNOWN_ERROR.msg + " status: " + status.name();
                        deviceState.online = 1;
                        break;
                }
            }
            SMLog.i("SMInPrinter getStatus " + status);
        } catch (SdkException e) {
            e.printStackTrace();

            deviceState.stateCode = StatusEnum.UNKNOWN_ERROR.code;
            deviceState.stateMsg = StatusEnum.UNKNOWN_ERROR.msg + " " + Log.getStackTraceString((e));
        }
        return deviceState;
    }

    @Override
    public RspPrinterExe.ItemResult setPrintConfig(ReqPrinterExe.PrinterItem item) {
        RspPrinterExe.ItemResult itemResult = super.setPrintConfig(item);
        // Applied after the parent's handling. The width is item width minus the right margin
        // minus 16, so width 448 with marginRight 0 gives 432. The new size takes effect at the
        // next startDispatchCommand.
        property.pageWidth = item.width - item.marginRight - 16;
        property.pageHeight = item.height;
        return itemResult;
    }

    @Override
    public RspPrinterExe.ItemResult setOrientation(ReqPrinterExe.PrinterItem item) {
        // Only 1 keeps text upright; any other value makes getTextStyle rotate later text by 180
        // degrees.
        priceLabelPositive = item.isPositive==1;
        return new RspPrinterExe.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
    }
}
