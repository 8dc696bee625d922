/*
 * Drives a built-in receipt printer through the printerx LineApi and QueryApi that
 * IntegratedManager supplies, and implements the per-item commands of the abstract printer.
 * initPrinter has to run first: it fetches both APIs, reads the status, and sets the shared
 * page-width properties from the reported paper size or the OS model. Each dispatch is bracketed
 * by startDispatchCommand, which opens transaction mode, and endDispatchCommand, which feeds blank
 * space, optionally feeds the paper out, submits the transaction and closes the mode. Most item
 * methods build SDK styles from those width properties and report failure through an ItemResult
 * code rather than throwing. cutPaper only records a mode that endDispatchCommand later consumes.
 */
package com.sunmi.iot.device.print.product.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.core.data.constant.OSModelConst;
import com.sunmi.iot.core.factory.hardware.IntegratedManager;
import com.sunmi.iot.core.tools.BitmapTool;
import com.sunmi.iot.core.tools.TrackTool;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.abstraction.AbstractPrinterPrinter;
import com.sunmi.iot.device.print.implement.data.constant.PrinterConstants;
import com.sunmi.iot.device.print.implement.data.constant.StatusEnum;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe.PrinterItem;
import com.sunmi.iot.device.print.implement.data.rsp.RspPrinterExe.ItemResult;
import com.sunmi.iot.device.print.implement.tool.PrinterUtil;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.LineApi;
import com.sunmi.printerx.api.PrintResult;
import com.sunmi.printerx.api.QueryApi;
import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.enums.PrinterInfo;
import com.sunmi.printerx.enums.Status;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

public class InReceiptPrinter extends AbstractPrinterPrinter {

    /**
     * Both APIs stay null until initPrinter assigns them, so they must be set before any print
     * method runs. Inside the item methods a null API surfaces as an exception, which is then
     * reported as CODE_ERROR.
     */
    private LineApi lineApi = null;
    private QueryApi queryApi = null;

    /**
     * -1 means no cut is pending. Only whether the value differs from -1 matters:
     * endDispatchCommand calls autoOut in that case and passes the stored mode nowhere. A cutPaper
     * request whose mode is -1 therefore has no effect.
     */
    private int cutPageMode = -1;

    @Override
    public boolean isCheckPort() {
        return false;
    }

    @Override
    protected boolean endDispatchCommand() {
        try {
            // Prints an empty dividing line with size argument 80, which puts blank space after
            // the last item before the optional feed-out.
            lineApi.printDividingLine(DividingLine.EMPTY,80);
            if (cutPageMode != -1) {
                // The pending cut is cleared before autoOut, so an autoOut that throws does not
                // leave the cut waiting for the next dispatch.
                cutPageMode = -1;
                lineApi.autoOut();
            }
            SMLog.d("start printTrans");
            // The code passed to the callback is only logged. The true returned below means the
            // transaction was submitted, not that it printed successfully.
            lineApi.printTrans(new PrintResult() {
                @Override
                public void onResult(int code, String msg) {
                    SMLog.d("end printTrans: " + code + "  " + msg);
                }
            });
            // Transaction mode is closed after printTrans so later calls that bypass start/end are
            // not queued into a dead transaction; if an earlier call throws, the mode is closed in
            // the catch and false is returned.
            lineApi.enableTransMode(false);
        } catch (Exception e) {
            e.printStackTrace();
            // Even on failure, this tries to leave transaction mode. A second failure is
            // swallowed, and the method reports false either way.
            try {
                lineApi.enableTransMode(false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
        return true;
    }

    @Override
    protected CmdRspCode printBitmap(Bitmap bitmap) {
        CmdRspCode rsp = CmdRspCode.CODE_ERROR;
        int count = 0;
        try {
            while (count < 3) {
                try {
                    count++;
                    BaseStyle style = BaseStyle.getStyle();
                    style.setWidth(property.pageWidth);
                    lineApi.initLine(style);
                    BitmapStyle bitmapStyle = BitmapStyle.getStyle().setAlign(PrinterUtil.transferAlign(0));
                    bitmapStyle.setWidth(property.pageWidth);
                    lineApi.printBitmap(bitmap, bitmapStyle);
                    rsp = CmdRspCode.CODE_SUCCESS;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = "inReceiptPrinter printBitmap error " + e.getMessage() + " Retry Count " + count;
                    SMLog.e(error);
                    // Each failed attempt is logged and also tracked under in_receipt_error, with
                    // its retry count in the message.
                    TrackTool.trackError("in_receipt_error", error);
                    try {
                        // The pause gives the printer time before the next attempt. An
                        // interruption during the pause is ignored.
                        Thread.sleep(1500);
                    } catch (Exception e1) {
                    }
                }
            }
        } finally {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rsp;
    }

    @Override
    protected void startDispatchCommand() {
        // A failure here is not reported to the caller. The method waits 1 s, and the dispatch
        // then continues with its items.
        try {
            //开启交易模式
            lineApi.enableTransMode(true);
            // A dividing line of size 1 is queued straight after opening the mode, so the
            // transaction begins with some content.
            lineApi.printDividingLine(DividingLine.EMPTY,1);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Thread.sleep(1000);
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public ItemResult beep(PrinterItem p) {
        return null;
    }


    @Override
    public DeviceInfo initPrinter(Context context, DeviceInfo device) {
        // The base initialisation runs before deviceInfo and property are used below.
        super.initPrinter(context, device);
        lineApi = IntegratedManager.getLineApi();
        queryApi = IntegratedManager.getQueryApi();

        DeviceState state = new DeviceState();
        if (lineApi == null || queryApi == null) {
            state.online = 0;
            state.stateCode = StatusEnum.CONNECT_ERROR.code;
            state.stateMsg = StatusEnum.CONNECT_ERROR.msg + device.connType;
        }
        // getStatus reports OFFLINE when queryApi is null, so a missing API shows up in the stored
        // device state.
        DeviceState printStatus = getStatus();
        deviceInfo.deviceState = printStatus;
        SMLog.i("SM InReceiptPrinter initPrinter " + printStatus +" " + deviceInfo);

        // The command language is fixed to CMD_CHINESE for this printer.
        property.cmdLanguage = PrinterConstants.CMD_CHINESE;
        String deviceWidth = "";
        try {
            // If the query throws, including when queryApi is null, deviceWidth stays empty and
            // the model-based fallback below is used.
            deviceWidth = queryApi.getInfo(PrinterInfo.PAPER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(deviceWidth)) {
            // Fallback when no paper size is known: the listed models get 58 mm, 384 dots and 32
            // characters per line. Every other model gets 80 mm, 576 dots and 48 characters.
            if (OSModelConst.isD3MINI() || OSModelConst.isS2CC() ||
                    OSModelConst.isK2MINI() || OSModelConst.isV2S() || OSModelConst.isV2()) {
                property.charLineCount = 32;
                property.pageWidthMM = 58;
                property.pageWidth = 384;
            } else {
                property.charLineCount = 48;
                property.pageWidthMM = 80;
                property.pageWidth = 576;
            }
        } else {
            // Only the exact strings "58mm" or "384" select the 58 mm preset. Any other non-empty
            // answer, such as "80mm", selects 80 mm.
            if (TextUtils.equals(deviceWidth, "58mm") || TextUtils.equals(deviceWidth, "384")) {
                property.charLineCount = 32;
                property.pageWidthMM = 58;
                property.pageWidth = 384;
            } else {
                property.charLineCount = 48;
                property.pageWidthMM = 80;
                property.pageWidth = 576;
            }
        }

        // The detected value and the chosen width are logged and tracked together, so a wrong
        // width can be traced back to its source.
        String pageWidth = "InReceiptPrinter query pageWidth " + deviceWidth + " property.pageWidth " + property.pageWidth +
                "  mode:" + OSModelConst.getOSModel();
        SMLog.i(pageWidth);
        TrackTool.trackLog("printer_init_config", pageWidth);

        return deviceInfo;
    }

    @Override
    public ItemResult printText(PrinterItem p) {
        ItemResult result = new ItemResult(p.type);
        try {
            BaseStyle baseStyle = BaseStyle.getStyle().setWidth(property.pageWidth).
                    setAlign(PrinterUtil.transferAlign(p.align)).
                    setHeight(p.lineSpace);
            lineApi.initLine(baseStyle);
            TextStyle style = TextStyle.getStyle().setWidth(property.pageWidth).
                    setTextSize(p.size).
                    enableBold(p.bold).
                    enableUnderline(p.underline).enableAntiColor(p.anticolor).
                    setTextSpace(p.lineSpace);
            lineApi.printText(p.value, style);
            // The bottom margin is printed only after the text succeeds. If it throws, the whole
            // item is reported as an error.
            addMarginBottom(p.marginBottom);
            result.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            result.code = CmdRspCode.CODE_ERROR.getCode();
            result.msg = Log.getStackTraceString(e);
        }
        return result;
    }


    @Override
    public ItemResult printTexts(PrinterItem p) {
        ItemResult result = new ItemResult(p.type);
        // A null list, or more than 8 columns, is rejected with CODE_ERROR and no msg. An empty
        // list passes both checks and sends empty arrays to printTexts.
        if (p.items == null) {
            result.code = CmdRspCode.CODE_ERROR.getCode();
            return result;
        }
        if (p.items.size() > 8) {
            result.code = CmdRspCode.CODE_ERROR.getCode();
            return result;
        }
        try {
            BaseStyle baseStyle = BaseStyle.getStyle().setWidth(property.pageWidth).setHeight(p.lineSpace);
            lineApi.initLine(baseStyle);


            int size = p.items.size();
            String[] contents = new String[size];
            int[] widths = new int[size];
            TextStyle[] styles = new TextStyle[size];

            for (int j = 0; j < size; j++) {
                PrinterItem item = p.items.get(j);
                contents[j] = item.value;
                // Each item's weight is passed unchanged as that column's width entry. Example:
                // weights 1, 2 and 1 become widths {1, 2, 1}. The per-column styles set no width
                // of their own.
                widths[j] = item.weight;
                styles[j] = TextStyle.getStyle().setAlign(PrinterUtil.transferAlign(item.align)).
                        setTextSize(item.size).enableBold(item.bold).enableUnderline(item.underline).
                        enableAntiColor(item.anticolor).setTextSpace(item.lineSpace);
            }
            lineApi.printTexts(contents, widths, styles);
            addMarginBottom(p.marginBottom);
            result.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            result.code = CmdRspCode.CODE_ERROR.getCode();
            result.msg = Log.getStackTraceString(e);
        }
        return result;
    }


    @Override
    public ItemResult printBarcode(PrinterItem p) {
        ItemResult result = new ItemResult(p.type);
        // A format/value pair rejected by checkBarCodeType returns CODE_NOT_SUPPORT before
        // anything is sent to the printer.
        if (!PrinterUtil.checkBarCodeType(p.format, p.value)) {
            result.code = CmdRspCode.CODE_NOT_SUPPORT.getCode();
            result.msg = "The formatting error";
            return result;
        }

        try {
            if (p.height <= 0) {
                // A height of zero or less becomes 40. This default is written back into p itself,
                // not just into the style.
                p.height = 40;
            }
            // The dot width is fixed at 2. The format is upper-cased before the symbology is
            // looked up, so a null format throws here and is reported as CODE_ERROR.
            BarcodeStyle style = BarcodeStyle.getStyle()
                    .setAlign(PrinterUtil.transferAlign(p.align))
                    .setDotWidth(2)
                    .setBarHeight(p.height)
                    .setReadable(PrinterUtil.transferHumanReadable(p.hri))
                    .setSymbology(PrinterUtil.transferSymbology(p.format.toUpperCase()));
            lineApi.printBarCode(p.value, style);
            addMarginBottom(p.marginBottom);
            result.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            result.code = CmdRspCode.CODE_ERROR.getCode();
            result.msg = Log.getStackTraceString(e);
        }

        return result;
    }


    @Override
    public ItemResult printQRCode(PrinterItem p) {
        ItemResult result = new ItemResult(p.type);
        try {
            // Size and error level are mapped through PrinterUtil. Unlike the text methods, a
            // failure here returns CODE_ERROR with no msg.
            QrStyle style = QrStyle.getStyle().setAlign(PrinterUtil.transferAlign(p.align)).
                    setDot(PrinterUtil.transferQRCodeSize(p.size)).setErrorLevel(PrinterUtil.transferErrorLevel(p.level));
            lineApi.printQrCode(p.value, style);
            addMarginBottom(p.marginBottom);
            result.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            result.code = CmdRspCode.CODE_ERROR.getCode();
        }
        return result;
    }


    @Override
    public ItemResult printPicture(PrinterItem p) {
        ItemResult result = new ItemResult(p.type);
        // The image is decoded from base64 with property.pageWidth passed as the size argument,
        // then converted to black and white. Both steps run outside the try, so an exception from
        // them reaches the caller instead of becoming CODE_ERROR.
        Bitmap newBitmap = BitmapTool.base64StringToBitmap(p.value, property.pageWidth);
        newBitmap = BitmapTool.convertGrayToBlack(newBitmap, 1);
        try {
            // Unlike printBitmap, this path neither re-inits the line nor sets a width on the
            // style. Only alignment comes from the item.
            BitmapStyle style = BitmapStyle.getStyle().setAlign(PrinterUtil.transferAlign(p.align));
            lineApi.printBitmap(newBitmap, style);
            addMarginBottom(p.marginBottom);
            result.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            result.code = CmdRspCode.CODE_ERROR.getCode();
        } finally {
            // The converted bitmap is recycled whether or not printing succeeded, and a failure to
            // recycle is ignored.
            if (newBitmap != null) {
                try {
                    newBitmap.recycle();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    @Override
    public ItemResult printDividing(PrinterItem p) {
        ItemResult result = new ItemResult(p.type);
        try {
            // p.value selects the line style through PrinterUtil, and the line is printed with
            // size argument 2.
            DividingLine line = PrinterUtil.transferDividingLine(p.value);
            lineApi.printDividingLine(line,2);
            addMarginBottom(p.marginBottom);
            result.code = CmdRspCode.CODE_SUCCESS.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            result.code = CmdRspCode.CODE_ERROR.getCode();
        }
        return result;
    }

    @Override
    public ItemResult cutPaper(PrinterItem p) {
        ItemResult result = new ItemResult(p.type);
        // the paper is fed out when the dispatch ends
        cutPageMode = p.mode;
        result.code = CmdRspCode.CODE_SUCCESS.getCode();
        return result;
    }

    @Override
    public ItemResult getPrinterStatus(PrinterItem p) {
        DeviceState status = getStatus();
        ItemResult itemResult =new ItemResult(p.type);
        // The code is always CODE_SUCCESS, even when the printer is faulted. Callers must read
        // stateCode and msg to learn the printer's condition.
        itemResult.code = CmdRspCode.CODE_SUCCESS.getCode();
        itemResult.msg = status.stateMsg;
        itemResult.stateCode = status.stateCode;
        return itemResult;
    }

    @Override
    public DeviceState getPrintStatus() {
        // This class answers true, so getStatus is returned. Null comes back only if a subclass
        // makes isSupportCheckPrinterStatus return false.
        boolean isSupport = isSupportCheckPrinterStatus();
        if (isSupport) {
            return getStatus();
        }
        return null;
    }

    /**
     * A margin of zero or less prints nothing. An SdkException is left to the calling item method,
     * which turns it into CODE_ERROR.
     */
    private void addMarginBottom(int marginBottom) throws SdkException {
        if (marginBottom > 0) {
            lineApi.printDividingLine(DividingLine.EMPTY,marginBottom);
        }
    }

    /**
     * Maps the SDK Status to a StatusEnum code and message. A null queryApi gives OFFLINE with
     * online 0.
     */
    private DeviceState getStatus() {
        DeviceState state = new DeviceState();
        if (queryApi == null) {
            state.stateCode = StatusEnum.OFFLINE.code;
            state.stateMsg = StatusEnum.OFFLINE.msg;
            state.online = 0;
        } else {
            Status tempStatus = null;
            try {
                tempStatus = queryApi.getStatus();
            } catch (SdkException e) {
                e.printStackTrace();
            }
            // A null or failed status query is reported as NORMAL with online 1, so an SDK error
            // looks like a ready printer.
            if (tempStatus == null) {
                SMLog.i("queryApi.getStatus  is null");
                state.stateCode = StatusEnum.NORMAL.code;
                state.stateMsg = StatusEnum.NORMAL.msg;
                state.online = 1;
            } else {
                // Among the SDK statuses, only OFFLINE sets online to 0. Every fault keeps online
                // at 1. Example: ERR_MOTOR_HOT maps to OVER_HEATING with online 1.
                switch (tempStatus) {
                    case READY:
                        state.stateCode = StatusEnum.NORMAL.code;
                        state.stateMsg = StatusEnum.NORMAL.msg;
                        state.online = 1;
                        break;
                    case OFFLINE:
                        state.stateCode = StatusEnum.OFFLINE.code;
                        state.stateMsg = StatusEnum.OFFLINE.msg;
                        state.online = 0;
                        break;
                    case ERR_PAPER_OUT:
                        state.stateCode = StatusEnum.NO_PAPER.code;
                        state.stateMsg = StatusEnum.NO_PAPER.msg;
                        state.online = 1;
                        break;
                    case ERR_PRINTER_HOT:
                    case ERR_MOTOR_HOT:
                        state.stateCode = StatusEnum.OVER_HEATING.code;
                        state.stateMsg = StatusEnum.OVER_HEATING.msg;
                        state.online = 1;
                        break;
                    case ERR_COVER:
                    case ERR_COVER_INCOMPLETE:
                        state.stateCode = StatusEnum.COVER.code;
                        state.stateMsg = StatusEnum.COVER.msg;
                        state.online = 1;
                        break;
                    case ERR_CUTTER:
                        state.stateCode = StatusEnum.CUT_ERROR.code;
                        state.stateMsg = StatusEnum.CUT_ERROR.msg;
                        state.online = 1;
                        break;
                    case COMM:
                        state.stateCode = StatusEnum.COMM.code;
                        state.stateMsg = " status: " + tempStatus.name() + " " + StatusEnum.COMM.msg;
                        state.online = 1;
                        break;
                    // Any status not listed above becomes UNKNOWN_ERROR, with the SDK status name
                    // appended to the message.
                    default:
                        SMLog.i("transferStatusToErrorCode " + tempStatus.name());
                        state.stateCode = StatusEnum.UNKNOWN_ERROR.code;
                        state.stateMsg = StatusEnum.UNKNOWN_ERROR.msg + " status: " + tempStatus.name();
                        state.online = 1;
                        break;
                }
            }
            SMLog.i("SMInPrinter getStatus " + tempStatus);

        }
        return state;
    }


    @Override
    public ItemResult setPrintConfig(PrinterItem p) {
        // The base class handles p first. The width preset below then overwrites whatever
        // initPrinter detected.
        ItemResult ret = super.setPrintConfig(p);

        // A width of 480 or less selects the 58 mm preset (384 dots, 32 characters). Example: a
        // width of 576 selects 80 mm (576 dots, 48 characters).
        if (p.width <= 480) {
            property.charLineCount = 32;
            property.pageWidth = 384;
            property.pageWidthMM = 58;
        } else {
            property.charLineCount = 48;
            property.pageWidth = 576;
            property.pageWidthMM = 80;
        }

        return ret;
    }

    @Override
    public ItemResult getPrinterConnectInfo(PrinterItem p) {
        ItemResult result = new ItemResult(p.type);
        // Reads the connection method from deviceInfo, which comes from the base initialisation,
        // and reports CODE_SUCCESS without querying the printer.
        result.connectType = deviceInfo.connType.method;
        result.code = CmdRspCode.CODE_SUCCESS.getCode();
        return result;
    }

    @Override
    public boolean isSupportCheckPrinterStatus() {
        return true;
    }

    @Override
    public ItemResult setLanguage(PrinterItem p) {
        // Gives the caller a null result instead of an ItemResult.
        return null;
    }

    /**
     * Runs a complete transaction of its own, outside startDispatchCommand and endDispatchCommand.
     * It opens the mode, prints three spaces at text size 18, submits, and closes the mode. Only
     * SdkException is caught here.
     */
    private void testPrint() {
        try {
            lineApi.enableTransMode(true);
            BaseStyle baseStyle = BaseStyle.getStyle().setWidth(property.pageWidth);
            lineApi.initLine(baseStyle);
            TextStyle style = TextStyle.getStyle().setWidth(property.pageWidth).setTextSize(18);
            lineApi.printText("   ", style);
            lineApi.printTrans(new PrintResult() {
                @Override
                public void onResult(int code, String msg) {
                    SMLog.d("testPrint printTrans end " + code + "  " + msg);
                }
            });
            lineApi.enableTransMode(false);
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }
}
