package com.talrator.statistics.net;

import android.util.Log;

/**
 * 统计模块的日志，默认关闭，由 MGStatService.setLogEnabled 打开
 * <p>
 * Calls without a tag log under TAG. Messages with arguments are formatted with String.format.
 */
public class Logger {

    private static final String TAG = "MGStat";

    private static volatile boolean enabled = false;

    private Logger() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    /**
     * For example debug(TAG, "remove stat msg : %d", new Object[]{3}) logs "remove stat msg : 3".
     */
    public static void debug(String tag, String format, Object... args) {
        if (enabled) {
            Log.d(tag, args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void info(String message) {
        info(TAG, message);
    }

    public static void info(String tag, String format, Object... args) {
        if (enabled) {
            Log.i(tag, args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void warn(String message) {
        logWarning(TAG, message);
    }

    public static void logWarning(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void error(Throwable throwable) {
        if (enabled) {
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }

    /**
     * Logs the throwable with its stack trace, as error(Throwable) does.
     */
    public static void printError(Throwable throwable) {
        error(throwable);
    }
}
