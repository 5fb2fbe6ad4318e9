/*
 * Reads the channel name from the comment of the installed APK's zip file, looking for a line that
 * starts with market=. Every failure, from an empty path to an unreadable zip, ends in an empty
 * string. Once the zip is open, finally closes it on every return.
 */
package com.talrator.gege.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * 渠道信息：读取安装包 zip 注释里写入的渠道名（market=渠道名）
 */
public class PackerNg {

    private static final String MARKET_KEY = "market=";

    /**
     * 安装包的渠道名；未写入渠道或读取失败时为空字符串
     */
    public static String getMarket(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(apkPath)) {
            return "";
        }
        // The zip is declared outside the try so that finally can close it.
        ZipFile apk = null;
        try {
            apk = new ZipFile(apkPath);
            String comment = apk.getComment();
            if (TextUtils.isEmpty(comment)) {
                return "";
            }
            // The comment holds key=value lines; only the market line is read.
            for (String line : comment.split("\n")) {
                line = line.trim();
                if (line.startsWith(MARKET_KEY)) {
                    // The first market line wins, and its value is trimmed: "market= abc " gives
                    // "abc".
                    return line.substring(MARKET_KEY.length()).trim();
                }
            }
            return "";
        } catch (IOException e) {
            return "";
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
