/*
 * Routes tracking events to a single optional listener held in a static field. trackLog and
 * trackError forward the action and content with type 0 or 1 respectively, and do nothing while no
 * listener is set.
 */
package com.sunmi.iot.core.tools;

public class TrackTool {

    public static final int TRACK_TYPE_LOG = 0;
    public static final int TRACK_TYPE_ERROR = 1;

    public static final String ACTION_BITMAP_ERROR= "create_bimap_error";
    public static final String ACTION_INTERRUPT_PRINTING= "interrupt_printing";
    public static final String ACTION_PRINTER_CONNECT_ERROR= "printer_connect_error";
    public static final String ACTION_BMP_PRINT= "bmp_print";
    public static final String ACTION_SN_NULL= "";
    public static final String ACTION_PRINTER_INIT_CONFIG= "printer_init_config";
    public static final String ACTION_IN_RECEIPT_ERROR= "in_receipt_error";

    /**
     * This is one shared slot, so assigning a new listener replaces the previous one for every
     * later event.
     */
    public static TrackListener trackListener;

    public static void trackLog(String action, String content){
        // This null check is the only gate. Events sent before a listener is assigned are dropped,
        // not queued.
        if (trackListener!=null){
            trackListener.track(action, content, TRACK_TYPE_LOG);
        }
    }

    public static void trackError(String action, String content) {
        if (trackListener!=null){
            trackListener.track(action, content, TRACK_TYPE_ERROR);
        }
    }

    public interface TrackListener{
        /**
         * @param operate 操作类型
         * @param content 记录内容
         * @param type 0: 日志记录 1: 报错记录
         */
        void track(String operate, String content, int type);
    }

}
