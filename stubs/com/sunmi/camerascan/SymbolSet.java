/*
 * Stand-in for the camera-scan decoder library (not had here), handing the decoding to ZXing.
 */
package com.sunmi.camerascan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The codes found in the last scanned frame. */
public class SymbolSet implements Iterable<Symbol> {
    final List<Symbol> symbols = new ArrayList<>();

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
