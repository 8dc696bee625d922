/*
 * Stand-in for the face-pay SDK (not had here): no face-pay camera or service exists on this machine,
 * so it describes the device from what it is given and answers every verification as not done (unpaid).
 */
package com.alipay.zoloz.smile2pay.verify;

/** Outcome of a verification, handed to the page as JSON. */
public class Smile2PayResponse {
    public static final int CODE_NO_DEVICE = 1005;

    private final int code;
    private final String subCode;
    private final String msg;

    public Smile2PayResponse(int code, String subCode, String msg) {
        this.code = code;
        this.subCode = subCode;
        this.msg = msg;
    }
}
