package com.sunmi.android.elephant.print;

/**
 * Status codes sent back to scripts in the response code field, plus the accepted type names.
 */
public class StatusConstant {

    // success
    public static final int SUCCESS_CODE = 200;

    // not found file
    public static final int NOT_FILE_ERROR = 100;

    // runtime error
    public static final int RUNTIME_ERROR = 101;

    // the type map is not match
    public static final int NOT_MATCH_TYPE = 102;

    // print task cancel
    public static final int CANCEL_PRINT_ERROR = 103;

    // picture
    public static final String TYPE_PICTURE = "picture";
    // pdf
    public static final String TYPE_PDF = "pdf";
}
