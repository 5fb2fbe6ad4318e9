/*
 * Converts between server time strings, epoch milliseconds and display text, and turns fen amounts
 * into yuan text. Strings are read with DATE_TIME_PATTERN and rewritten by reformat into shorter
 * patterns, while millisecond values go through format. A new SimpleDateFormat is made on each
 * call. Several public methods only pass their work on to another one.
 */
package com.talrator.gege.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间与金额的显示格式
 * <p>
 * Server times are strings in DATE_TIME_PATTERN (for example "2024-05-01 13:45:00"); money is
 * in fen (1/100 yuan).
 */
public class FormatUtils {

    /**
     * The server's time format; formatDateTime writes it and parseDateTime reads it.
     */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Time units in milliseconds, used by formatRelativeTime.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 服务端时间字符串转毫秒；无法解析时为 0
     */
    public static long parseDateTime(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }
        try {
            // Text that does not begin in this pattern, such as a date with no time, throws
            // ParseException and gives 0.
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 毫秒转服务端时间字符串，如 "2024-05-01 13:45:00"
     */
    public static String formatDateTime(long millis) {
        return format(millis, DATE_TIME_PATTERN);
    }

    /**
     * 完整时间，如 "2024-05-01 13:45:00"
     */
    public static String formatFullDateTime(long millis) {
        return format(millis, DATE_TIME_PATTERN);
    }

    /**
     * 精确到分钟，如 "2024-05-01 13:45"；无法解析的文字原样返回
     */
    public static String formatDateMinute(String dateTime) {
        return reformat(dateTime, "yyyy-MM-dd HH:mm");
    }

    public static String formatDateMinuteFromString(String dateTime) {
        return formatDateMinute(dateTime);
    }

    /**
     * 短格式，如 "05-01 13:45"
     */
    public static String formatShortDateTimeFromString(String dateTime) {
        return reformat(dateTime, "MM-dd HH:mm");
    }

    public static String formatTime(String dateTime) {
        return formatShortDateTimeFromString(dateTime);
    }

    /**
     * 日期部分，如 "2024-05-01"；不是时间的文字原样返回
     */
    public static String formatDateString(String dateTime) {
        return reformat(dateTime, "yyyy-MM-dd");
    }

    /**
     * 相对时间：刚刚、N分钟前、N小时前、N天前，一周以上显示日期
     */
    public static String formatRelativeTime(long millis) {
        // A time in the future makes elapsed negative, so it shows as 刚刚.
        long elapsed = System.currentTimeMillis() - millis;
        if (elapsed < MINUTE) {
            return "刚刚";
        } else if (elapsed < HOUR) {
            return elapsed / MINUTE + "分钟前";
        } else if (elapsed < DAY) {
            return elapsed / HOUR + "小时前";
        } else if (elapsed < 7 * DAY) {
            return elapsed / DAY + "天前";
        }
        // From 7 days on, only the date of millis is shown.
        return format(millis, "yyyy-MM-dd");
    }

    /**
     * 分转元，保留两位小数：1500 为 "15.00"
     */
    public static String formatMoney(double fen) {
        // Example: 1999 fen divided by 100 is 19.99, shown as "19.99"; 5 fen shows as "0.05".
        return new DecimalFormat("0.00").format(fen / 100);
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static String reformat(String dateTime, String pattern) {
        if (TextUtils.isEmpty(dateTime)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(dateTime);
            return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
        } catch (ParseException e) {
            // Text that is not in the server format comes back unchanged, and empty input gives an
            // empty string.
            return dateTime;
        }
    }
}
