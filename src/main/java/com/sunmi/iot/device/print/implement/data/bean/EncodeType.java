/*
 * Maps each encoding choice to a charset name string kept in type; ASCII and UTF_8 take their
 * names from StandardCharsets, and the others use literal names.
 */
package com.sunmi.iot.device.print.implement.data.bean;

import java.nio.charset.StandardCharsets;

public enum EncodeType {
    ASCII(StandardCharsets.US_ASCII.toString()),
    GB18030("gb18030"),
    BIG5("big5"),
    SHIFT_JIS("SHIFT_JIS"),
    JIS_0208("EUC-JP"),
    KSC_5601("KSC5601"),
    UTF_8(StandardCharsets.UTF_8.toString());

    private String type;

    EncodeType(String encode) {
        this.type = encode;
    }

    public String getType() {
        return type;
    }
}
