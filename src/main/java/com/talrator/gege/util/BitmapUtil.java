package com.talrator.gege.util;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

/**
 * 图片处理工具
 */
public class BitmapUtil {

    /**
     * 把原图 EXIF 中的方向信息写入压缩后的图片
     *
     * @param sourcePath 原图路径
     * @param targetPath 目标图片路径（JPEG）
     */
    public static void copyExifOrientation(String sourcePath, String targetPath) {
        try {
            String orientation = new ExifInterface(sourcePath).getAttribute(ExifInterface.TAG_ORIENTATION);
            // A source without the tag leaves the target as it is.
            if (TextUtils.isEmpty(orientation)) {
                return;
            }
            ExifInterface target = new ExifInterface(targetPath);
            target.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            target.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
