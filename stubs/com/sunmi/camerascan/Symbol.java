/*
 * Stand-in for the camera-scan decoder library (not had here), handing the decoding to ZXing.
 */
package com.sunmi.camerascan;

/** One decoded code: its kind (ZXing's format name) and its text. */
public class Symbol {
    private final String symbolName;
    private final String result;

    Symbol(String symbolName, String result) {
        this.symbolName = symbolName;
        this.result = result;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public String getResult() {
        return result;
    }
}
