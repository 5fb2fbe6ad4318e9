/*
 * Converts dp to pixels, reads screen and status bar sizes, and adds up the measured heights of
 * ListView rows. Screen sizes come from the application context's display metrics, so those calls
 * need no Context. Both list methods go through measureItems. It builds each adapter row fresh and
 * measures it at the list's current width, so the results are only meaningful once the list has
 * been laid out.
 */
package com.talrator.gege.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrator.gege.AppApplication;

/**
 * 尺寸换算与测量
 */
public class ViewUtil {

    /**
     * dp 转 px，四舍五入：密度 3.0 时 8dp 为 24px
     */
    public static int dpToPx(Context context, double dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 3dp is 4.5 +
        // 0.5 = 5.0, giving 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Same result and rounding as dpToPx.
     */
    public static int dp2px(Context context, double dp) {
        return dpToPx(context, dp);
    }

    /**
     * 屏幕宽度，单位 px
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度，单位 px
     */
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度，单位 px；系统没有该尺寸时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no dimen with this name, and that 0
        // selects the fallback below.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 列表前 count 项（含头部）按列表宽度测量的高度之和
     */
    public static int measureListHeight(ListView listView, int count) {
        return measureItems(listView, 0, count);
    }

    /**
     * 列表高度减去已占用高度和头部之后、endPosition 之前各行的高度；不足时为 0
     */
    public static int remainingListHeight(ListView listView, int endPosition, int usedHeight) {
        // Starts at the header count so header rows are left out: with 1 header and endPosition 4,
        // positions 1 to 3 are measured.
        int rowsHeight = measureItems(listView, listView.getHeaderViewsCount(), endPosition);
        // A list 1000px high with 200px used and 900px of rows gives -100, which is clamped to 0.
        return Math.max(listView.getHeight() - usedHeight - rowsHeight, 0);
    }

    private static int measureItems(ListView listView, int start, int end) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        // An exact width makes rows wrap text as they would in the list, and an unspecified height
        // lets each row take its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        // The end is clamped to the adapter count, so a large count is harmless; a start at or
        // past the end adds nothing and returns 0.
        for (int i = start; i < Math.min(end, adapter.getCount()); i++) {
            // A null convertView makes the adapter build a new view for every position, so the
            // cost grows with the number of rows measured.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            height += item.getMeasuredHeight();
        }
        return height;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return AppApplication.getAppContext().getResources().getDisplayMetrics();
    }
}
