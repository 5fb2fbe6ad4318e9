/*
 * Time helpers: parsing is handed to FormatUtils, and formatDuration splits milliseconds into
 * days, hours and minutes.
 */
package com.talrator.gege.util;

/**
 * 时间计算
 */
public class DateUtil {

    /**
     * 服务端时间字符串转毫秒，格式同 FormatUtils.DATE_TIME_PATTERN；无法解析时为 0
     */
    public static long parseDateTime(String dateTime) {
        return FormatUtils.parseDateTime(dateTime);
    }

    /**
     * 时长的中文表示：1800000 为 "30分钟"，93600000 为 "1天2小时"；不足一分钟为 "0分钟"
     */
    public static String formatDuration(long millis) {
        // Negative input counts as 0 and leftover seconds are dropped. For example, 93,600,000 ms
        // is 1560 minutes, which splits into 1 day, 2 hours and 0 minutes.
        long minutes = Math.max(millis, 0) / (60 * 1000L);
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        minutes = minutes % 60;

        StringBuilder text = new StringBuilder();
        if (days > 0) {
            text.append(days).append("天");
        }
        if (hours > 0) {
            text.append(hours).append("小时");
        }
        // Zero parts are skipped, but a result that would be empty still gets "0分钟".
        if (minutes > 0 || text.length() == 0) {
            text.append(minutes).append("分钟");
        }
        return text.toString();
    }
}
