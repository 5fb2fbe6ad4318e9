/*
 * Writes a bitmap as a JPEG into Pictures/gege on a background thread. Back on the main thread it
 * can show a toast and hands the file to the listener. doInBackground returns null for every
 * failure, and a null result means no callback.
 */
package com.talrator.gege.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.android.mglibrary.util.MGToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片到相册目录（Pictures/gege），在后台线程写文件
 */
public class DownloadImageTask extends AsyncTask<Bitmap, Void, File> {

    private static final String FOLDER_NAME = "gege";

    private boolean showResultToast;
    private OnSaveFinishedListener listener;

    /**
     * @param showResultToast 保存后是否提示结果
     * @param listener        保存成功后回调，失败时不回调
     */
    public DownloadImageTask(boolean showResultToast, OnSaveFinishedListener listener) {
        this.showResultToast = showResultToast;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(Bitmap... bitmaps) {
        // The task is meant to run with one bitmap; only the first one passed is saved.
        if (bitmaps.length == 0 || bitmaps[0] == null) {
            return null;
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME);
        // An existing folder is used as it is; a folder that cannot be created ends the task with
        // null.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // The file is named after the current time in milliseconds, for example 1714542300000.jpg.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting.
            bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (showResultToast) {
            MGToastUtil.show(file != null ? "图片已保存至" + file.getParent() : "图片保存失败");
        }
        if (file != null && listener != null) {
            listener.onSaveFinished(file);
        }
    }

    public interface OnSaveFinishedListener {
        void onSaveFinished(File imageFile);
    }
}
