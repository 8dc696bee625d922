/*
 * Walks the class names in the app's DEX file, loads those under a package prefix with
 * Class.forName, which runs their static initializers, and logs those carrying the annotation.
 */
package com.sunmi.iot.core.engine;

import android.content.Context;

import com.sunmi.iot.core.tools.log.SMLog;

import dalvik.system.DexFile;

import java.lang.annotation.Annotation;
import java.util.Enumeration;

/**
 * ClassScanner 扫描所有带自定义注解的类
 **/
public class ClassScanner {

    private volatile static boolean isScan = false;

    synchronized public static void scanClasses(Context mContext, Class<? extends Annotation> annotation, String packageNames) {
        // The flag is global, so a later call with another annotation or prefix returns without
        // scanning.
        if (isScan)
            return;
        isScan = true;
        String mPath = mContext.getPackageCodePath();
        try {
            DexFile dexFile = new DexFile(mPath);
            Enumeration<String> stringEnumeration = dexFile.entries();
            String mClassName;
            while (stringEnumeration.hasMoreElements()) {
                mClassName = stringEnumeration.nextElement();
                if (mClassName.startsWith(packageNames)) {
                    Class<?> mClazz = Class.forName(mClassName);
                    if (mClazz.isAnnotationPresent(annotation)) {
                        SMLog.i("register class " + mClassName);
                    }
                }
            }
        } catch (Exception e) {
            // One failure ends the scan for good, since isScan is already set.
            e.printStackTrace();
        }
    }

}
