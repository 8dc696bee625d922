/*
 * Renders a list of print items (text, columns, images, QR codes, barcodes and dividing lines)
 * onto white ARGB bitmaps and hands each finished bitmap to a BmpPrinterListener. createBimap runs
 * the page loop: it sizes the page from PrinterProperty, keeps a running y cursor and calls one
 * draw helper per item, and each helper draws at y and returns the new y below what it drew. In
 * auto-cut mode a page that overflows is cropped and sent, and drawing restarts on a fresh bitmap.
 * In fixed-page mode one bitmap of the configured size is sent at the end. marginLeft, width and
 * isAutoCut are instance fields set on each call and read by the helpers, so calls on one instance
 * must not overlap.
 */
package com.sunmi.iot.device.print.product.standard;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.tools.BitmapTool;
import com.sunmi.iot.core.tools.CodeTool;
import com.sunmi.iot.device.print.implement.abstraction.BmpPrinterListener;
import com.sunmi.iot.device.print.implement.data.bean.PrinterProperty;
import com.sunmi.iot.device.print.implement.data.bean.TextInfo;
import com.sunmi.iot.device.print.implement.data.constant.StatusEnum;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe;

import java.util.ArrayList;
import java.util.List;

public final class BmpPrinter {
    /**
     * Loaded once in the constructor; drawText and drawColumns choose between these two, while the
     * Old helpers use the Typeface.DEFAULT variants instead.
     */
    private final Typeface typefaceMedium;
    private final Typeface typefaceBold;
    /**
     * Alignment codes compared with item.align; the image, bar and measure helpers clamp values
     * outside 0..2 to left.
     */
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    /**
     * Dividing styles recognised in item.value; drawDividng draws any other value as a solid
     * stroke.
     */
    private static final String STYLE_STROKE = "stroke";
    private static final String STYLE_DOT = "dot";
    /**
     * Extra pixels added below each line, used only by the measureLineText-based helpers.
     */
    private static final int textLineSpace = 8;

    /**
     * Left inset used by every draw helper; copied from property.marginLeft at the start of each
     * createBimap call, and an item's own positive x replaces it.
     */
    private int marginLeft = 0;
    /**
     * Page width in pixels; stays -1 until createBimap sets it.
     */
    private int width = -1;
    /**
     * True when the page height is only a limit and content is cut at item boundaries; false when
     * a fixed rotated page size is given.
     */
    private boolean isAutoCut = true;

    public BmpPrinter(Context context) {
        AssetManager mAssetManager = context.getApplicationContext().getAssets();
        typefaceMedium = Typeface.createFromAsset(mAssetManager, "roboto_medium.ttf");
        typefaceBold = Typeface.createFromAsset(mAssetManager, "roboto_black.ttf");
    }

    /**
     * The listener must be non-null; a null or empty list reports code 400 through onFail and
     * draws nothing.
     */
    public void createBimap(PrinterProperty property, List<ReqPrinterExe.PrinterItem> list, BmpPrinterListener listener) {
        if (null == list || list.isEmpty()) {
            listener.onFail(RspCode.CODE_400.getCode(), String.valueOf(RspCode.CODE_400.getCode()),
                    RspCode.CODE_400.getMsg());
            return;
        }
        // Default page height in auto-cut mode; content taller than this is split across several
        // bitmaps.
        int height = 1500;
        // Fixed-page mode needs rotate and both page sizes to be positive. For rotate 90 the sizes
        // swap and shrink by 16, so pageWidth 400 and pageHeight 300 give width 284 and height
        // 384; other rotations keep orientation with a 160 minimum on each side.
        if (property.rotate > 0 && property.pageWidth > 0 && property.pageHeight > 0) {
            isAutoCut = false;
            if (property.rotate == 90) {
                height = property.pageWidth - 16;
                width = property.pageHeight - 16;
            } else {
                height = Math.max(property.pageHeight, 160);
                width = Math.max(property.pageWidth, 160);
            }
        } else {
            isAutoCut = true;
            // pageWidth must be positive here, since Bitmap.createBitmap rejects a width of zero
            // or less.
            width = property.pageWidth;
        }
        marginLeft = property.marginLeft;
        // When measure is set, each new bitmap gets a pixel ruler from drawDeug before any item is
        // drawn.
        boolean isDegug = property.measure;
        Bitmap bitmap = null;
        Canvas canvas = null;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // Only the first bitmap starts at the top margin; pages begun after a cut restart at 0.
        int y = property.marginTop;
        // The bitmap is allocated lazily at the top of the loop, both for the first item and for
        // the item that caused a cut.
        boolean createNewBmp = true;
        for (int i = 0; i < list.size(); i++) {
            ReqPrinterExe.PrinterItem item = list.get(i);
            if (createNewBmp) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                // The draw filter turns on anti-aliasing and bitmap filtering for every draw on
                // this canvas.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                createNewBmp = false;
                if (isDegug) {
                    drawDeug(canvas, width, height);
                }
            }
            // y before this item, used as the cut height when the page overflows
            int lastY = y;
            try {
                // A null type makes the string switch throw, which the catch below reports as a
                // failed command.
                String type = item.type;
                int typeCode;
                switch (type) {
                    case "text":
                        typeCode = 0;
                        break;
                    case "columns":
                        typeCode = 1;
                        break;
                    case "image":
                        typeCode = 2;
                        break;
                    case "qrcode":
                        typeCode = 3;
                        break;
                    case "barcode":
                        typeCode = 4;
                        break;
                    case "dividing":
                        typeCode = 5;
                        break;
                    default:
                        typeCode = -1;
                        break;
                }
                // Each branch adds the item's top margin, draws, then adds its bottom margin, so
                // both margins count in the overflow check; qrcode and barcode share drawBar,
                // which tells them apart by item.type.
                switch (typeCode) {
                    case 0:
                        y += item.marginTop;
                        y = drawText(canvas, paint, item, width, y);
                        y += item.marginBottom;
                        break;
                    case 1:
                        y += item.marginTop;
                        y = drawColumns(canvas, paint, item, width, y);
                        y += item.marginBottom;
                        break;
                    case 2:
                        y += item.marginTop;
                        y = drawImage(canvas, paint, item, width, y);
                        y += item.marginBottom;
                        break;
                    case 3:
                    case 4:
                        y += item.marginTop;
                        y = drawBar(canvas, paint, item, width, y);
                        y += item.marginBottom;
                        break;
                    case 5:
                        y += item.marginTop;
                        y = drawDividng(canvas, paint, item, width, y);
                        y += item.marginBottom;
                        break;
                    default:
                        // Unknown types are reported with both flags false and skip the overflow
                        // check and the success report.
                        listener.onCommand(item, false, false, "");
                        continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A throwing helper is reported with both flags true and the exception message; y
                // keeps this item's marginTop because it was added before the call.
                listener.onCommand(item, true, true, e.getMessage());
                continue;
            }
            // Overflow check runs after the item is drawn. When it passes the page height, the
            // page is cut at lastY (the y before this item) and i is stepped back, so the same
            // item is drawn again at the top of a fresh bitmap. The i > 0 and lastY > 0 guards keep
            // an item from being retried forever when it alone is taller than the page. With a fixed
            // page (isAutoCut false), nothing is cut and content past the height is clipped.
            if (y > height && i > 0 && lastY > 0 && isAutoCut) {
                i = i - 1;
                // Keeping min(lastY, height) rows drops the part of this item already drawn. With
                // height 1500, lastY 1420 and y 1560 after the item, 1420 rows are sent and the
                // item is redrawn at y 0.
                Bitmap printBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        Math.min(lastY, bitmap.getHeight()));
                // A non-success result ends the whole job with IMAGE_ERROR, and later items are
                // never reported.
                CmdRspCode cmdRspCode = listener.printBmp(printBmp);
                try {
                    // The full page bitmap is recycled once printBmp has returned; the loop
                    // recreates it on the next pass.
                    bitmap.recycle();
                    bitmap = null;
                } catch (Exception e) {
                }
                if (cmdRspCode != CmdRspCode.CODE_SUCCESS) {
                    listener.onFail(RspCode.CODE_500.getCode(), StatusEnum.IMAGE_ERROR.code,
                            StatusEnum.IMAGE_ERROR.msg);
                    return;
                }
                canvas = null;
                // The new page starts at 0, not at property.marginTop.
                y = 0;
                createNewBmp = true;
            }
            // Reached for every drawn item, so an item that caused a cut is reported here and
            // again after it is redrawn on the next page.
            listener.onCommand(item, true, false, "");
        }
        // Auto-cut trims the last page to y rows; fixed mode sends the full page. With marginTop 0
        // and only unknown items, y stays 0 and the else branch reports BMP_CREATE_ERROR.
        if (canvas != null && y > 0) {
            if (isAutoCut) {
                Bitmap printBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        Math.min(bitmap.getHeight(), y));
                listener.printBmp(printBmp);
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                listener.printBmp(bitmap);
            }
        } else {
            listener.onFail(RspCode.CODE_500.getCode(), StatusEnum.BMP_CREATE_ERROR.code,
                    StatusEnum.BMP_CREATE_ERROR.msg);
        }
    }

    /**
     * Draws a tick every 8 px along the top and left edges, with a 32 px tick and its pixel number
     * every 80 px; a 384 px width gets labels at 80, 160, 240 and 320.
     */
    private void drawDeug(Canvas canvas, int width, int height) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (int i = 8; i < width; i = i + 8) {
            if (i % 80 != 0) {
                canvas.drawLine(i, 0, i, 16, paint);
            } else {
                canvas.drawText(i + "", i, 40, paint);
                canvas.drawLine(i, 0, i, 32, paint);
            }
        }
        for (int i = 8; i < height; i = i + 8) {
            if (i % 80 != 0) {
                canvas.drawLine(0, i, 16, i, paint);
            } else {
                canvas.drawText(i + "", 40, i, paint);
                canvas.drawLine(0, i, 32, i, paint);
            }
        }
    }

    /**
     * A null or empty value, or one that is neither stroke nor dot, falls back to stroke. The line
     * runs from the left margin to width with a 2 px stroke, and y moves down 2. The shared paint
     * stays in STROKE style, and the other helpers reset its color and typeface but not its style.
     */
    private int drawDividng(Canvas canvas, Paint paint, ReqPrinterExe.PrinterItem item, int width, int y) {
        String dividing = item.value;
        if (!TextUtils.equals(STYLE_STROKE, dividing) && !TextUtils.equals(STYLE_DOT, dividing) || TextUtils.isEmpty(dividing)) {
            dividing = STYLE_STROKE;
        }
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT);
        int x = 0;
        if (marginLeft > 0) {
            x += marginLeft;
        }
        switch (dividing) {
            case STYLE_DOT:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                Path path = new Path();
                path.moveTo(x, y);
                path.lineTo(width, y);
                // The dashes are 16 px on and 4 px off; the effect is cleared afterwards so later
                // uses of the shared paint draw solid lines.
                paint.setPathEffect(new DashPathEffect(new float[]{16, 4}, 0));
                canvas.drawPath(path, paint);
                paint.setPathEffect(null);
                y += 2;
                break;
            case STYLE_STROKE:
            default:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawLine(x, y, width, y, paint);
                y += 2;
                break;
        }
        return y;
    }

    /**
     * Decodes item.value as base64 through BitmapTool, passing the page width, then converts it to
     * black and white in two BitmapTool steps before drawing. An empty value or failed decode
     * leaves y unchanged.
     */
    private int drawImage(Canvas canvas, Paint paint, ReqPrinterExe.PrinterItem item, int width, int y) {
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
        String base64base64 = item.value;
        if (TextUtils.isEmpty(base64base64)) {
            return y;
        }
        Bitmap bitmap = BitmapTool.base64StringToBitmap(base64base64, width);
        if (bitmap == null) {
            return y;
        }
        Bitmap binaryBitmap = BitmapTool.convertGrayToBlack(bitmap, 1);
        Bitmap thresholdBitmap = BitmapTool.threshold(binaryBitmap, true);
        int align = item.align;
        if (align > 2 || align < 0) align = 0;
        int x = 0;
        if (marginLeft > 0) {
            x += marginLeft;
        }
        // A positive item.x or item.y replaces the margin or cursor and forces left alignment;
        // item.y is an absolute position on the current page.
        if (item.x > 0) {
            x = item.x;
        }
        if (item.y > 0) {
            y = item.y;
        }
        if (item.x > 0 || item.y > 0) {
            align = ALIGN_LEFT;
        }
        // An image wider than the page is drawn at half the page width with its height scaled to
        // match, so width 384 and an 800x400 image give 192x96. In the other branches imgwith
        // equals the bitmap width, so zoom is 1 and the height stays as decoded.
        int imgwith = thresholdBitmap.getWidth();
        int imgheight = thresholdBitmap.getHeight();
        if (imgwith > 0 && thresholdBitmap.getWidth() > width) {
            imgwith = width / 2;
            float zoom = thresholdBitmap.getWidth() * 1.0f / (imgwith);
            imgheight = (int) (thresholdBitmap.getHeight() / zoom);
        } else if (imgheight > 1000) {
            float orign = thresholdBitmap.getWidth();
            float zoom = orign / (imgwith);
            imgheight = (int) (thresholdBitmap.getHeight() / zoom);
        } else if (thresholdBitmap.getHeight() > 1000) {
            float orign = thresholdBitmap.getWidth();
            float zoom = orign / (imgwith);
            imgheight = (int) (thresholdBitmap.getHeight() / zoom);
        } else {
            imgheight = thresholdBitmap.getHeight();
        }
        // Center splits the space right of x, so width 384, x 0 and imgwith 192 give x 96. Right
        // places the image 8 px before the edge, moved further left by any margin.
        switch (align) {
            case ALIGN_CENTER:
                x = x + (width - x - imgwith) / 2;
                break;
            case ALIGN_RIGHT:
                x = width - x - imgwith - 8;
                break;
            case ALIGN_LEFT:
            default:
                x = x;
                break;
        }
        Rect src = new Rect(0, 0, thresholdBitmap.getWidth(), thresholdBitmap.getHeight());
        Rect dst = new Rect(x, y, x + imgwith, y + imgheight);
        canvas.drawBitmap(thresholdBitmap, src, dst, paint);
        // The cursor moves to the bottom of the drawn rectangle, so an absolute item.y also moves
        // where later items go.
        y = dst.bottom;
        // Recycles the three intermediate bitmaps; the page bitmap owned by createBimap is not
        // touched.
        try {
            bitmap.recycle();
            binaryBitmap.recycle();
            thresholdBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return y;
    }

    /**
     * Draws a QR code or barcode from CodeTool and returns y below it, or y unchanged when no
     * bitmap is produced.
     */
    private int drawBar(Canvas canvas, Paint paint, ReqPrinterExe.PrinterItem item, int width, int y) {
        String code = item.value;
        int x = 0;
        if (marginLeft > 0) {
            x += marginLeft;
        }
        int align = item.align;
        if (align > 2 || align < 0) align = 0;
        if (item.x > 0) {
            x = item.x;
        }
        if (item.y > 0) {
            y = item.y;
        }
        if (item.x > 0 || item.y > 0) {
            align = ALIGN_LEFT;
        }
        // From here width means the space right of the start x, so the size limits and alignment
        // are measured from there.
        width = width - x;
        String type = item.type;
        int hri = item.hri;
        int hri_font_m = item.hriSize;
        String styleM = item.format;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT);
        //bar width is limited to the canvas width
        int mwidth = Math.min(item.width, width - 16);
        int mheight = item.height;
        // A QR size is clamped to 1..9, with non-positive values becoming 5, and written back into
        // the item so a redraw after a cut sees it. The square side is size * 24, so size 5 gives
        // 120 px.
        if (TextUtils.equals(type, "qrcode")) {
            if (item.size <= 0) item.size = 5;
            if (item.size > 9) item.size = 9;
            mheight = item.size * 3 * 8;
            styleM = "QR_CODE";
            mwidth = mheight;
        } else if (mwidth <= 0) {
            //width derived from the string length
            mwidth = (int) Math.min(code.length() * 28.0, width - 16);
        }
        // A barcode with no positive height gets 40 px; a QR height is always at least 24.
        if (mheight <= 0) {
            mheight = 40;
        }
        Bitmap bitmap = null;
        if (TextUtils.equals(type, "qrcode")) {
            bitmap = CodeTool.createQrcode(code, mwidth, mheight);
        } else {
            // hri > 0 asks CodeTool for human-readable text, with hriSize and rotate passed on;
            // format is passed as the symbology name.
            bitmap = CodeTool.createBarCode(code, styleM, mwidth, mheight, (hri > 0),
                    hri_font_m, item.rotate);
        }
        if (bitmap == null) {
            return y;
        }
        // Left needs no case because x already holds it. Center uses the reduced width, so page
        // 384, x 0 and a 120 px code give x 132.
        switch (align) {
            case ALIGN_CENTER:
                x = x + (width - bitmap.getWidth()) / 2;
                break;
            case ALIGN_RIGHT:
                x = width - bitmap.getWidth() - 8;
                break;
        }
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, dst, paint);
        y = y + dst.height();
        try {
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return y;
    }

    /**
     * Lays out text in a fixed 22 px default font across width - start. hri 2 centers it, 3 puts
     * it against the opposite edge and any other value aligns normally, with 4 px extra line
     * spacing. Empty text returns y unchanged; otherwise y grows by the layout height.
     */
    private int drawBarText(Canvas canvas, String text, int width, int start, int y, int hri) {
        TextPaint spellingPaint = new TextPaint();
        spellingPaint.setAntiAlias(true);
        spellingPaint.setColor(Color.BLACK);
        int size = 22;
        spellingPaint.setTextSize(size);
        spellingPaint.setTextAlign(Paint.Align.LEFT);
        spellingPaint.setStyle(Paint.Style.FILL);
        spellingPaint.setTypeface(Typeface.DEFAULT);
        if (!TextUtils.isEmpty(text)) {
            StaticLayout myStaticLayout;
            switch (hri) {
                case 2:
                    //center
                    myStaticLayout = new StaticLayout(text, 0, text.length(),
                            spellingPaint, width - start,
                            Layout.Alignment.ALIGN_CENTER, 1.0F, 4, true);
                    break;
                case 3:
                    myStaticLayout = new StaticLayout(text, 0, text.length(),
                            spellingPaint, width - start,
                            Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 4, true);
                    break;
                default:
                    myStaticLayout = new StaticLayout(text, 0, text.length(),
                            spellingPaint, width - start,
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 4, true);
                    break;
            }
            canvas.save();
            canvas.translate(start, y);
            myStaticLayout.draw(canvas);
            canvas.restore();
            y += myStaticLayout.getHeight();
        }
        return y;
    }

    /**
     * Wraps the text with StaticLayout across width - start, using its own TextPaint so the shared
     * paint is unchanged. Line spacing is at least 4, align values other than center or right fall
     * back to left, and empty text leaves y unchanged.
     */
    private int drawText(Canvas canvas, Paint oldPaint, ReqPrinterExe.PrinterItem item, int width, int y) {
        String text = item.value;
        int align = item.align;
        int start = 0;
        if (marginLeft > 0) {
            start += marginLeft;
        }
        if (item.x > 0) {
            start = item.x;
        }
        if (item.y > 0) {
            y = item.y;
        }
        if (item.x > 0 || item.y > 0) {
            align = ALIGN_LEFT;
        }
        int size = item.size;
        boolean isBold = item.bold;
        int lineSpace = Math.max(item.lineSpace, 4);
        TextPaint spellingPaint = new TextPaint();
        spellingPaint.setAntiAlias(true);
        spellingPaint.setColor(Color.BLACK);
        spellingPaint.setTextSize(size);
        spellingPaint.setTextAlign(Paint.Align.LEFT);
        spellingPaint.setStyle(Paint.Style.FILL);
        spellingPaint.setTypeface(isBold ? typefaceBold : typefaceMedium);
        if (!TextUtils.isEmpty(text)) {
            StaticLayout myStaticLayout;
            switch (align) {
                case ALIGN_CENTER:
                    myStaticLayout = new StaticLayout(text, 0, text.length(),
                            spellingPaint, width - start,
                            Layout.Alignment.ALIGN_CENTER, 1.0F, lineSpace, true);
                    break;
                case ALIGN_RIGHT:
                    myStaticLayout = new StaticLayout(text, 0, text.length(),
                            spellingPaint, width - start,
                            Layout.Alignment.ALIGN_OPPOSITE, 1.0F, lineSpace, true);
                    break;
                case ALIGN_LEFT:
                default:
                    myStaticLayout = new StaticLayout(text, 0, text.length(),
                            spellingPaint, width - start,
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, lineSpace, true);
                    break;
            }
            // save and restore keep the translation from leaking into later items drawn on the
            // same canvas.
            canvas.save();
            canvas.translate(start, y);
            myStaticLayout.draw(canvas);
            canvas.restore();
            y += myStaticLayout.getHeight();
        }
        return y;
    }

    /**
     * Lays columns side by side with widths in proportion to their weights, then moves y down by
     * the tallest column. With width 384, x 0 and weights 1, 2, 1, one weight is 96 px, giving 96,
     * 192 and 96; any remainder of the integer division stays blank.
     */
    private int drawColumns(Canvas canvas, Paint oldPaint, ReqPrinterExe.PrinterItem item, int width, int y) {
        List<ReqPrinterExe.PrinterItem> list = item.items;
        if (list == null || list.size() == 0) {
            return y;
        }
        int x = 0;
        if (marginLeft > 0) {
            x += marginLeft;
        }
        if (item.x > 0) {
            x = item.x;
        }
        if (item.y > 0) {
            y = item.y;
        }
        try {
            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStyle(Paint.Style.FILL);
            // A total weight of 0 throws on the division below before anything is drawn, and the
            // catch returns y unchanged. A column with a null value throws partway, leaving the
            // earlier columns drawn.
            int totalWeight = 0;
            for (ReqPrinterExe.PrinterItem column : list) {
                totalWeight = totalWeight + column.weight;
            }
            int pageWidth = width - x;
            int oneWeightWidth = pageWidth / totalWeight;
            int lineSpace = Math.max(4, item.lineSpace);
            int maxTextH = 0;
            boolean defaultBold = item.bold;
            for (int i = 0; i < list.size(); i++) {
                ReqPrinterExe.PrinterItem listItem = list.get(i);
                paint.setTextSize(listItem.size);
                // A bold parent item makes every column bold; otherwise each column uses its own
                // flag.
                paint.setTypeface((listItem.bold || defaultBold) ? typefaceBold : typefaceMedium);
                int currentWidth = oneWeightWidth * listItem.weight;
                StaticLayout myStaticLayout;
                switch (listItem.align) {
                    case ALIGN_CENTER:
                        myStaticLayout = new StaticLayout(listItem.value, 0, listItem.value.length(),
                                paint, currentWidth,
                                Layout.Alignment.ALIGN_CENTER, 1.0F, lineSpace, true);
                        break;
                    case ALIGN_RIGHT:
                        myStaticLayout = new StaticLayout(listItem.value, 0, listItem.value.length(),
                                paint, currentWidth,
                                Layout.Alignment.ALIGN_OPPOSITE, 1.0F, lineSpace, true);
                        break;
                    case ALIGN_LEFT:
                    default:
                        myStaticLayout = new StaticLayout(listItem.value, 0, listItem.value.length(),
                                paint, currentWidth,
                                Layout.Alignment.ALIGN_NORMAL, 1.0F, lineSpace, true);
                        break;
                }
                canvas.save();
                canvas.translate(x, y);
                myStaticLayout.draw(canvas);
                canvas.restore();
                x += currentWidth;
                maxTextH = Math.max(maxTextH, myStaticLayout.getHeight());
            }
            y += maxTextH;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return y;
    }

    /**
     * Wraps text character by character through measureLineText and draws each line on the shared
     * paint with its baseline at y + lineH. The last line's y + lineH becomes the new cursor.
     */
    private int drawTextOld(Canvas canvas, Paint paint, ReqPrinterExe.PrinterItem item, int width, int y) {
        String text = item.value;
        int size = item.size;
        int start = 0;
        if (marginLeft > 0) {
            start += marginLeft;
        }
        int align = item.align;
        boolean isBold = item.bold;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (text.length() > 0) {
            List<TextInfo> textInfoList = measureLineText(text, align, width - start, start, y, paint, textLineSpace);
            for (TextInfo textInfo : textInfoList) {
                canvas.drawText(textInfo.text, textInfo.x, textInfo.y + textInfo.lineH, paint);
            }
            TextInfo textInfo = textInfoList.get(textInfoList.size() - 1);
            y = textInfo.y + textInfo.lineH;
        }
        return y;
    }

    /**
     * Works in two passes: the first measures each column into lines and keeps the largest
     * last-line height, and the second draws every line offset down by that height. It returns the
     * lowest last-line position, or the original y if anything throws.
     */
    private int drawColumnsOld(Canvas canvas, Paint paint, ReqPrinterExe.PrinterItem item, int widthPage, int y) {
        List<ReqPrinterExe.PrinterItem> list = item.items;
        if (list == null || list.size() == 0) {
            return y;
        }
        int x = 0;
        if (marginLeft > 0) {
            x += marginLeft;
        }
        List<TextInfo> textInfoList = new ArrayList<>();
        int bottom;
        try {
            Paint basePaint = new Paint();
            basePaint.setAntiAlias(true);
            basePaint.setColor(Color.BLACK);
            basePaint.setTextAlign(Paint.Align.LEFT);
            basePaint.setStyle(Paint.Style.FILL);
            int totalWeight = 0;
            for (ReqPrinterExe.PrinterItem column : list) {
                TextInfo textInfo = new TextInfo();
                textInfo.text = column.value;
                textInfo.size = column.size;
                textInfo.bold = column.bold;
                textInfo.weight = column.weight;
                textInfo.align = column.align;
                textInfoList.add(textInfo);
                totalWeight = totalWeight + textInfo.weight;
            }
            int pageWidth = width - x;
            int oneWeightWidth = pageWidth / totalWeight;
            //prepare data
            int maxTextH = 0;
            for (int i = 0; i < textInfoList.size(); i++) {
                TextInfo textInfo = textInfoList.get(i);
                basePaint.setTextSize(textInfo.size);
                basePaint.setTypeface(textInfo.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                int currentWidth = oneWeightWidth * textInfo.weight;
                if (!TextUtils.isEmpty(textInfo.text)) {
                    // Each line's textH holds the tallest glyph seen so far in that column plus
                    // lineSpace, so the last line's value is the column's largest.
                    textInfo.lines = measureLineText(textInfo.text, textInfo.align, currentWidth, x, y, basePaint,
                            textLineSpace);
                    if (textInfo.lines.size() > 0) {
                        maxTextH = Math.max(maxTextH, textInfo.lines.get(textInfo.lines.size() - 1).textH);
                    }
                }
                x += currentWidth;
            }

            //draw line
            bottom = 0;
            for (int i = 0; i < textInfoList.size(); i++) {
                basePaint.setTextSize(textInfoList.get(i).size);
                basePaint.setTypeface((textInfoList.get(i).bold) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                List<TextInfo> lines = textInfoList.get(i).lines;
                if (lines == null) continue;
                for (TextInfo textInfo : lines) {
                    canvas.drawText(textInfo.text, textInfo.x, textInfo.y + maxTextH, basePaint);
                }
                if (lines.size() > 0) {
                    bottom = Math.max(bottom, lines.get(lines.size() - 1).y + maxTextH);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bottom = y;
        }
        return bottom;
    }


    /**
     * Wraps greedily, one character at a time: once the running width passes pageWidth, the
     * characters before become a line at start and the current one begins the next line. With
     * pageWidth 100 and 30 px characters, the fourth character makes 120 and starts line two.
     * Empty text returns an empty list.
     */
    private List<TextInfo> measureLineText(String text, int align, int pageWidth, int start, int y, Paint basePaint, int lineSpace) {
        if (align > 2 || align < 0) align = 0;
        Rect r = new Rect();
        StringBuilder lineText = new StringBuilder();
        List<TextInfo> textInfos = new ArrayList<>();
        float lineTextWidth = 0f;
        int maxTextH = 0;
        for (int i = 0; i < text.length(); i += 1) {
            String singleText = String.valueOf(text.charAt(i));
            float singleTextWidth = basePaint.measureText(singleText);
            basePaint.getTextBounds(singleText, 0, singleText.length(), r);
            //单行最大高度
            maxTextH = Math.max(maxTextH, r.height());
            lineTextWidth = lineTextWidth + singleTextWidth;
            if (lineTextWidth > pageWidth) {
                TextInfo textInfo = new TextInfo();
                textInfo.text = lineText.toString();
                textInfo.x = start;
                textInfo.textH = maxTextH + lineSpace;
                textInfos.add(textInfo);
                lineText = new StringBuilder();
                lineText.append(singleText);
                lineTextWidth = singleTextWidth;
            } else {
                lineText.append(singleText);
            }
            // Only the final line is aligned: center puts it at start + (pageWidth -
            // lineTextWidth) / 2, and right adds an extra 8 px inset; earlier lines always start
            // at start.
            if (i == text.length() - 1) {
                TextInfo textInfo = new TextInfo();
                textInfo.text = lineText.toString();
                textInfo.textH = maxTextH + lineSpace;
                switch (align) {
                    case ALIGN_LEFT:
                        textInfo.x = start;
                        break;
                    case ALIGN_CENTER:
                        textInfo.x = (int) (start + (pageWidth - lineTextWidth) / 2);
                        break;
                    case ALIGN_RIGHT:
                        textInfo.x = (int) (start + (pageWidth - lineTextWidth) - 8);
                        break;
                }
                textInfos.add(textInfo);
            }
        }
        // Each line's y is its own textH times its index, so lines stay evenly spaced only while
        // their heights match; lineH copies textH for the callers.
        for (int i = 0; i < textInfos.size(); i++) {
            textInfos.get(i).y = y + textInfos.get(i).textH * i;
            textInfos.get(i).lineH = textInfos.get(i).textH;
        }
        return textInfos;
    }

}
