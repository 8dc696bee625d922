/*
 * Gates calls to the MaxPerformance recorder behind a static flag: start sets it and begins
 * recording, beginSession and endSession forward only while it is set, and end stops recording,
 * clears it and returns the recorder's path. When off, a session costs a flag check and no
 * formatting.
 */
package com.milelio.shad.engine.common.performance;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.milelio.core.monitor.MaxPerformance;

/**
 *  Helper类 降低性能统计耗时，当perfEnable=false时，不做性能统计的耗时操作
 */

public class MaxPerformanceHelper {


    /**
     *   是否开启性能统计  默认是false
     */
    private static boolean perfEnable = false;

    public static void start(){
        perfEnable = true;
        MaxPerformance.start();
    }

    public static String end(Context context){
        String path = MaxPerformance.end(context);
        perfEnable = false;
        return path;
    }

    public static void launchPerformanceViewActivity(Context context,String filePath){
        try {
            // The activity is looked up by name at run time, so if the class is absent the
            // exception is caught and logged rather than thrown.
            Class clazz = Class.forName("com.milelio.debug.PerformanceViewActivity");
            Intent intent = new Intent(context, clazz);
            intent.putExtra("path", filePath);
            // Needed when context is not an Activity, such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            Log.e(MaxPerformanceHelper.class.getName(),"PerformanceViewActivity launch fail",e);
        }
    }


    public static int beginSession(String method, Object... args) {
        if(perfEnable) {
            return MaxPerformance.beginSession(format(method, args), "");
        }else {
            // -1 marks that no session was opened.
            return -1;
        }
    }

    /**
     * If String.format throws, the pattern comes back unformatted; e.g. "load %d" with "x" gives
     * "load %d".
     */
    private static String format(String format, Object... args){
        if(args!=null){
            try {
                format = String.format(format, args);
            }catch (Exception e){
            }
        }
        return format;
    }

    public static void endSession(int sessionId) {
        if(perfEnable){
            MaxPerformance.endSession(sessionId);
        }
    }

    public static boolean getPerfEnable(){
        return perfEnable;
    }


}
