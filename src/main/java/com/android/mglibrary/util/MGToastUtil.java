package com.android.mglibrary.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.mglibrary.app.MGApplication;

/**
 * 短时提示，使用应用的 Context
 * <p>
 * Every method shows a short toast. A call from a background thread (a JavaScript bridge, for
 * example) is posted to the main thread, because a toast needs a Looper.
 */
public class MGToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MGToastUtil() {
    }

    public static void show(CharSequence text) {
        makeToast(text);
    }

    public static void show(int resId) {
        makeToast(MGApplication.getContext().getText(resId));
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showTextRes(int resId) {
        show(resId);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    private static void makeToast(final CharSequence text) {
        final Context context = MGApplication.getContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
