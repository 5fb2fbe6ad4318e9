/*
 * Wraps InputMethodManager calls that hide, show or toggle the soft keyboard. It also tests
 * whether a touch lands inside an EditText's on-screen area.
 */
package com.talrator.gege.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils {

    /**
     * 隐藏键盘
     *
     * @param view
     * @param mCtx
     * @return true:设置成功 false:设置失败
     */
    public static boolean hideKeyboard(View view, Context mCtx) {
        if (view == null)
            return false;
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token. The result is false for a null view or a missing
        // service, otherwise whatever the manager reports.
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     *
     * @param view
     * @param mCtx
     * @return true:设置成功 false:设置失败
     */
    public static boolean showKeyboard(final View view, Context mCtx) {
        final InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm == null)
            return false;
        // The show request runs 500 ms later on the view's message queue; true only means it was
        // scheduled, not that the keyboard appeared.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                //向输入法显示该view，参数一，表示该view，参数二，强制的显示方式
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
        return true;
    }

    /**
     * 键盘切换
     *
     * @param mCtx
     */
    public static void toggleKeyboard(Context mCtx) {
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 判断触摸点是否在控件之外
     *
     * @param view
     * @param event
     * @return
     */
    public static boolean isTouchOutsideView(View view, MotionEvent event) {
        // Any view that is not an EditText, or null, is reported as outside. The bounds check is
        // strict, so a touch exactly on an edge counts as outside. It compares the event's x and y
        // with the view's window location, so the answer holds only for window coordinates.
        boolean isOutside = true;
        //仅对输入框判断点击位置
        if (view != null && (view instanceof EditText)) {
            int[] contentLeftAndTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(contentLeftAndTop);
            int contentTop = contentLeftAndTop[1];
            int contentLeft = contentLeftAndTop[0];

            //输入框控件的边界
            int bottom = contentTop + view.getHeight();
            int right = contentLeft + view.getWidth();

            if (event.getX() > contentLeft && event.getX() < right
                    && event.getY() > contentTop && event.getY() < bottom) {

                isOutside = false;
            }
        }
        return isOutside;
    }
}
