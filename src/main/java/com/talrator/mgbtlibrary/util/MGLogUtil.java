package com.talrator.mgbtlibrary.util;

import android.util.Log;

/**
 * 蓝牙库的日志入口，输出交给 com.android.mglibrary.util.MGLogUtil
 */
public class MGLogUtil {

    private static final String EXCEPTION_TAG = "MGBTLibrary";

    private MGLogUtil() {
    }

    public static void debug(String tag, String message) {
        com.android.mglibrary.util.MGLogUtil.debug(tag, message);
    }

    /**
     * For example debugFormat(TAG, "send data : [%s]", new Object[]{"0A"}) logs "send data : [0A]".
     */
    public static void debugFormat(String tag, String format, Object[] args) {
        com.android.mglibrary.util.MGLogUtil.debug(tag, format, args);
    }

    public static void error(String tag, String message) {
        com.android.mglibrary.util.MGLogUtil.error(tag, message);
    }

    public static void log(String tag, String message) {
        com.android.mglibrary.util.MGLogUtil.log(tag, message);
    }

    /**
     * The stack trace goes to the log with the exception.
     */
    public static void logException(Exception exp) {
        Log.e(EXCEPTION_TAG, String.valueOf(exp.getMessage()), exp);
    }
}
