/*
 * Stand-in for the camera-scan decoder library (not had here), handing the decoding to ZXing.
 */
package com.sunmi.camerascan;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

/** Finds every code in a frame. ZXing looks at all formats at full density, so settings change nothing. */
public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbol, int config, int value) {
    }

    /** Number of codes found in the frame (0 when none). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        if (image.data == null || image.data.length < image.width * image.height) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
            for (Result result : found) {
                results.symbols.add(new Symbol(result.getBarcodeFormat().name(), result.getText()));
            }
        } catch (NotFoundException e) {
            return 0;
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    public void destroy() {
        results = new SymbolSet();
    }
}
