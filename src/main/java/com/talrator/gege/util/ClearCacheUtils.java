/*
 * Measures and empties the app's cache folders. sizeOf walks a tree and adds up file lengths, and
 * getFolderSize turns the total into megabytes. deleteContents walks depth first so each folder is
 * emptied before it is removed, and clearAllCache runs it on the internal cache and, when there is
 * one, the external cache.
 */
package com.talrator.gege.util;

import android.app.Activity;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小计算与清除
 */
public class ClearCacheUtils {

    private static final double BYTES_PER_MB = 1024 * 1024;

    /**
     * 清除应用的内部与外部缓存目录
     *
     * @return 全部删除成功时为 true
     */
    public static boolean clearAllCache(Activity activity) {
        // &= keeps going after a failure, so the external cache is still cleared; the result is
        // true only if both folders were emptied.
        boolean cleared = deleteContents(activity.getCacheDir());
        File externalCache = activity.getExternalCacheDir();
        if (externalCache != null) {
            cleared &= deleteContents(externalCache);
        }
        return cleared;
    }

    /**
     * 目录大小，单位 MB，保留两位小数（1.5 MB 为 1.5）
     */
    public static double getFolderSize(File folder) {
        // Example: 1,572,864 bytes divided by 1,048,576 is 1.5. A missing folder gives 0.0.
        return new BigDecimal(sizeOf(folder) / BYTES_PER_MB).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    private static boolean deleteContents(File folder) {
        if (folder == null || !folder.isDirectory()) {
            return true;
        }
        boolean deleted = true;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                // A folder must be emptied first, because delete fails on a folder that is not
                // empty.
                if (child.isDirectory()) {
                    deleted &= deleteContents(child);
                }
                deleted &= child.delete();
            }
        }
        return deleted;
    }
}
