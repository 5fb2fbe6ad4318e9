/*
 * Looks up screen size and density through a Context's resources; the private constructor leaves
 * only static calls.
 */
package com.android.mglibrary.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class MGViewUtil {

    private MGViewUtil() {
    }

    /**
     * 屏幕尺寸与密度，取自 Context 的资源
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
