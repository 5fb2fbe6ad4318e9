/*
 * Writes debug logs in pieces short enough for logcat and can pretty-print JSON before it is
 * logged. All output goes through print. It comes either from the static log with the default tag
 * or from a Builder, taken from the shared instance, that carries its own tag.
 */
package com.talrator.gege.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长日志输出：按 logcat 单条上限分段打印，并可把 JSON 缩进后输出
 */
public class LogWrapper {

    private static final String DEFAULT_TAG = "LogWrapper";
    /**
     * logcat drops the rest of an entry after about 4 KB, so longer messages are split.
     */
    private static final int CHUNK_SIZE = 4000;
    /**
     * 格式化 JSON 的缩进因子
     */
    private static final int JSON_INDENT = 2;

    private static final LogWrapper instance = new LogWrapper();

    public static LogWrapper getInstance() {
        return instance;
    }

    public Builder builder() {
        return new Builder();
    }

    /**
     * 以默认标签输出
     */
    public static void log(String message) {
        print(DEFAULT_TAG, message);
    }

    /**
     * JSON 对象或数组以缩进 2 格式化；其他文字原样返回
     */
    public static String formatJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Leading spaces do not stop JSON from being detected. If parsing fails, the original text
        // is returned, not the trimmed one.
        String trimmed = text.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(JSON_INDENT);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(JSON_INDENT);
            }
        } catch (JSONException e) {
            // Not JSON after all: shown as it came.
        }
        return text;
    }

    private static void print(String tag, String message) {
        // A null message is logged as the word "null"; an empty message logs nothing, since the
        // loop does not run.
        if (message == null) {
            message = "null";
        }
        // Example: a 9000-character message prints characters 0 to 3999, 4000 to 7999 and 8000 to
        // 8999 as three entries.
        for (int start = 0; start < message.length(); start += CHUNK_SIZE) {
            Log.d(tag, message.substring(start, Math.min(message.length(), start + CHUNK_SIZE)));
        }
    }

    public static class Builder {
        private String tag = DEFAULT_TAG;

        /**
         * 标签取对象的字符串形式
         */
        public Builder tag(Object tag) {
            this.tag = String.valueOf(tag);
            return this;
        }

        /**
         * 按 String.format 的格式输出
         */
        public void log(String format, Object... args) {
            // With no args the format text is printed as it is, so a lone % in it does not make
            // String.format throw.
            print(tag, args.length == 0 ? format : String.format(format, args));
        }
    }
}
