package com.sunmi.android.elephant.print;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays images out one after another on printable pages, either decoded from file paths or from
 * ready bitmaps.
 */
public class PrintDocAdapter extends PrintDocumentAdapter {

    /**
     * Constant for computing media size in inches from mils.
     */
    private static final int MILS_IN_INCH = 1000;

    /**
     * The context created with the printer configuration.
     */
    private Context mPrintContext;

    /**
     * The current print attributes.
     */
    private PrintAttributes mPrintAttributes;

    /**
     * The document info.
     */
    private PrintDocumentInfo mDocumentInfo;

    /**
     * The render width in pixels.
     */
    private int mRenderPageWidth;

    /**
     * The render height in pixels.
     */
    private int mRenderPageHeight;

    /**
     * 需要打印的bitmap
     */
    private List<Bitmap> bitmapList;
    private List<String> picList;
    private NetPrintCallBack netPrintCallBack;

    /**
     * Only one of the lists is expected to have entries; onWrite reads paths when picList is not
     * empty.
     */
    public PrintDocAdapter(List<String> picList, List<Bitmap> bitmapList, NetPrintCallBack callBack) {
        this.picList = picList;
        this.bitmapList = bitmapList;
        this.netPrintCallBack = callBack;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            netPrintCallBack.response(StatusConstant.CANCEL_PRINT_ERROR, "print task has been canceled");
            return;
        }

        // The printer dpi is the larger of its two axes and becomes the density of the print
        // context.
        int density = Math.max(newAttributes.getResolution().getHorizontalDpi(),
                newAttributes.getResolution().getVerticalDpi());

        final int screenDensity = ScreenUtils.getScreenDensityDpi();;

        // Scale factor between printer and screen pixels; e.g. a screen density of 2.0 gives 4.4.
        final float printerDensityToScreenDensity =(float) ( ScreenUtils.getScreenDensity() * 2.2);

        // Compute the render page width in pixels.
        int widthMils =  newAttributes.getMediaSize().getWidthMils();

        float screenDpi = screenDensity;

        // Mils become pixels as mils × screen dpi / 1000 / factor; e.g. 250 mils at 320 dpi with
        // factor 4.4 gives about 18 px.
        int marginLeft = (int) (newAttributes.getMinMargins().getLeftMils() * screenDpi / MILS_IN_INCH / printerDensityToScreenDensity);

        int marginRight = (int) (newAttributes.getMinMargins().getRightMils() * screenDpi / MILS_IN_INCH / printerDensityToScreenDensity);
        // Page width in pixels with the left and right minimum margins taken off.
        int contentWidth = (int) (widthMils * screenDpi / MILS_IN_INCH / printerDensityToScreenDensity) - marginLeft - marginRight;

        boolean layoutNeeded = false;

        if (mRenderPageWidth != contentWidth) {
            mRenderPageWidth = contentWidth;
            layoutNeeded = true;
        }

        // Compute the render page height in pixels.
        int marginTop = (int) (newAttributes.getMinMargins().getTopMils() * screenDpi / MILS_IN_INCH / printerDensityToScreenDensity );
        int marginBottom = (int) (newAttributes.getMinMargins().getBottomMils() * screenDpi / MILS_IN_INCH / printerDensityToScreenDensity);
        // Page height uses the same scale; any image taller than this starts a new page.
        int contentHeight =  (int) (screenDpi * newAttributes.getMediaSize().getHeightMils() / MILS_IN_INCH / printerDensityToScreenDensity)
                - marginTop - marginBottom;
        if (mRenderPageHeight != contentHeight) {
            mRenderPageHeight = contentHeight;
            layoutNeeded = true;
        }

        // Create a new context with the density of the printer
        // since we are rendering the content in a PDF with this density
        // and later we want to scale it based on the screen density.
        // In case the screen density is larger we will have jagged edges,
        // otherwise we will have pixelated text, images, etc.
        if (mPrintContext == null || mPrintContext.getResources().getConfiguration().densityDpi != screenDensity) {
            Configuration configuration =  new Configuration();
            configuration.densityDpi = density;
            mPrintContext = Utils.getApp().createConfigurationContext(configuration) ;
            mPrintContext.setTheme(android.R.style.Theme_Holo_Light);
        }

        // If the page sizes did not change, reuse the previous layout.
        if (!layoutNeeded) {
            // Reuses the last document info when sizes are unchanged; mDocumentInfo is null before
            // the first full layout.
            callback.onLayoutFinished(mDocumentInfo, false);
            return;
        }
        // Save the new attributes.
        mPrintAttributes = newAttributes;
        try {
            // Create a document info describing the result.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder("max_stats.png")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(Math.max(picList.size(), bitmapList.size()))
                    .build();
            // Done computing the new layout result.
            callback.onLayoutFinished(info, true);
            // Save the document info so we can return it directly.
            mDocumentInfo = info;
        } catch (Exception e) {
            callback.onLayoutFailed(null);
            netPrintCallBack.response(StatusConstant.RUNTIME_ERROR, e.getMessage());
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        if (cancellationSignal.isCanceled()) {
            callback.onWriteCancelled();
            netPrintCallBack.response(StatusConstant.CANCEL_PRINT_ERROR, "print task has been canceled");
            return;
        }

        SparseIntArray pageNumbers = new SparseIntArray();
        PrintedPdfDocument document = new PrintedPdfDocument(
                mPrintContext, mPrintAttributes);
        // One ImageView is reused for every image, so it must be measured again for each bitmap.
        ImageView img = new ImageView(mPrintContext);
        img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Bitmap bitmap;
        int pages_num = Math.max(picList.size(), bitmapList.size());
        int pageHeight = 0;
        int pageCount = -1;
        PdfDocument.Page page = null;
        for (int i = 0; i < pages_num; i++) {
            // If picList has any entry, every index reads picList, so a longer bitmapList would
            // overrun it.
            if (picList.size() > 0) {
                String path = picList.get(i);
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                bitmap = bitmapList.get(i);
            }

            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            img.setImageBitmap(bitmap);
            measureView(img);

            // Running height decides when the next image no longer fits on the current page.
            pageHeight = pageHeight + img.getMeasuredHeight();

            // Start a new page when this is the first one or the content overflows
            if (pageCount < 0 || pageHeight > mRenderPageHeight) {
                // The new page holds only this image, so the running height starts from it.
                pageHeight = img.getMeasuredHeight();
                pageCount++;

                if (page != null) {
                    document.finishPage(page);
                }

                // Pages outside the requested ranges are counted but not drawn, keeping page
                // numbers stable.
                if (containsPage(pages, pageCount)) {
                    page = document.startPage(pageCount);
                    pageNumbers.append(pageNumbers.size(), pageCount);
                } else {
                    page = null;
                }
            }

            if (page != null) {
                img.layout(0, 0, img.getMeasuredWidth(), img.getMeasuredHeight());
                img.draw(page.getCanvas());
                // Shifts the canvas down so the next image on this page is drawn below this one.
                page.getCanvas().translate(0, img.getHeight());
            }

            // Release the bitmap
            if (bitmap != null && picList.size() > 0) {
                // Only bitmaps decoded here are recycled at once; list bitmaps stay usable for a
                // later onWrite for the same job.
                bitmap.recycle();
            }
        }
        if (page != null) {
            // The last page is still open after the loop and must be finished before writing.
            document.finishPage(page);
        }

        // Write the document.
        try {
            document.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
            callback.onWriteFinished(computeWrittenPageRanges(pageNumbers));
            netPrintCallBack.response(StatusConstant.SUCCESS_CODE, "print task created successful");
        } catch (IOException ioe) {
            callback.onWriteFailed(null);
            netPrintCallBack.response(StatusConstant.RUNTIME_ERROR, ioe.getMessage());
        } finally {
            document.close();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Bitmaps from the list are released once the print job no longer needs them.
        if (bitmapList.size() > 0) {
            for (Bitmap bitmap : bitmapList) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Measures the view against the page size so a MATCH_PARENT image fills the page width and
     * height.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams param;
        param = view.getLayoutParams();
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(mRenderPageWidth,
                        View.MeasureSpec.EXACTLY), 0, param.width);
        final int childHeightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec
                .makeMeasureSpec(mRenderPageHeight, View.MeasureSpec.EXACTLY), 0, param.height);

        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Page ranges are inclusive at both ends.
     */
    private boolean containsPage(PageRange[] pageRanges, int page) {
        final int pageRangeCount = pageRanges.length;
        for (int i = 0; i < pageRangeCount; i++) {
            if (pageRanges[i].getStart() <= page
                    && pageRanges[i].getEnd() >= page) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges written page numbers into ranges of consecutive pages.
     */
    private PageRange[] computeWrittenPageRanges(SparseIntArray writtenPages) {
        // Compute the page ranges.
        List<PageRange> pageRanges = new ArrayList<PageRange>();

        final int writtenPageCount = writtenPages.size();
        for (int i = 0; i < writtenPageCount; i++) {
            int start = writtenPages.valueAt(i);
            int end = start;
            // Moves forward while the next page follows the last by exactly one, ending the
            // current range.
            while (i + 1 < writtenPageCount && writtenPages.valueAt(i + 1) - end == 1) {
                i++;
                end = writtenPages.valueAt(i);
            }
            pageRanges.add(new PageRange(start, end));
        }

        // Write the ranges to the result.
        PageRange[] pageRangesArray = new PageRange[pageRanges.size()];
        pageRanges.toArray(pageRangesArray);
        return pageRangesArray;
    }

}
