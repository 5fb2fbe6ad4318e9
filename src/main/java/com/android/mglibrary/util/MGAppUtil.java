package com.android.mglibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MGAppUtil {

    private MGAppUtil() {
    }

    /**
     * Starts the screen without extras. A context that is not an Activity (the application, for
     * example) needs FLAG_ACTIVITY_NEW_TASK, so it is added for those.
     */
    public static void startActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
