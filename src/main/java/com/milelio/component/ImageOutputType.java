/*
 * Tags how produced image data is delivered: Base64 text or a file.
 */
package com.milelio.component;

public enum ImageOutputType {
    BASE64(0), FILE(1);

    ImageOutputType(int value) {}
}
