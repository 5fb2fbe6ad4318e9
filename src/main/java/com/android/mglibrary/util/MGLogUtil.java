package com.android.mglibrary.util;

import android.util.Log;

/**
 * 日志工具，统一输出到 android.util.Log
 * <p>
 * Calls without a tag log under DEFAULT_TAG. Messages with format arguments are formatted with
 * String.format; a null message is logged as "null".
 */
public class MGLogUtil {

    private static final String DEFAULT_TAG = "MGLibrary";

    private MGLogUtil() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * For example debug(TAG, "title:%s", "a") logs "title:a".
     */
    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void info(String message) {
        Log.i(DEFAULT_TAG, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void infoWithTag(String tag, String message) {
        info(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * The class's simple name is the tag.
     */
    public static void error(Class<?> cls, String message) {
        error(cls.getSimpleName(), message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void log(String message) {
        log(DEFAULT_TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logWithTag(String tag, String message) {
        log(tag, message);
    }

    public static void logMessage(String message) {
        log(DEFAULT_TAG, message);
    }

    public static void logMessage(String tag, String message) {
        log(tag, message);
    }

    /**
     * Logs any value through String.valueOf, so numbers and booleans need no conversion.
     */
    public static void logValue(String tag, Object value) {
        log(tag, String.valueOf(value));
    }

    public static void print(String message) {
        Log.v(DEFAULT_TAG, String.valueOf(message));
    }
}
