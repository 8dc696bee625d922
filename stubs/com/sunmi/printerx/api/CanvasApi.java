package com.sunmi.printerx.api;

import android.graphics.Bitmap;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

/**
 * Stand-in for the printer SDK's label canvas API: each call becomes a line of the printer's output.
 */
public class CanvasApi {
    private final PrinterSdk.Printer printer;

    public CanvasApi(PrinterSdk.Printer printer) {
        this.printer = printer;
    }

    public void initCanvas(BaseStyle style) throws SdkException {
        printer.output.add("canvas " + style.width + "x" + style.height);
    }

    public void renderText(String text, TextStyle style) throws SdkException {
        printer.output.add("text " + style.posX + "," + style.posY + " " + text);
    }

    public void renderBarCode(String code, BarcodeStyle style) throws SdkException {
        printer.output.add("barcode " + style.posX + "," + style.posY + " " + code);
    }

    public void renderQrCode(String code, QrStyle style) throws SdkException {
        printer.output.add("qrcode " + style.posX + "," + style.posY + " " + code);
    }

    public void renderBitmap(Bitmap bitmap, BitmapStyle style) throws SdkException {
        printer.output.add("bitmap " + style.posX + "," + style.posY + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * Only records the copy count and always reports code 0, whereas the SDK prints on the
     * device's printer.
     */
    public void printCanvas(int copies, PrintResult result) throws SdkException {
        printer.output.add("print " + copies);
        result.onResult(0, "success");
    }
}
