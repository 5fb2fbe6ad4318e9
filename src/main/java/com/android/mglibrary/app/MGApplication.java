package com.android.mglibrary.app;

import android.app.Application;
import android.content.Context;

/**
 * Base Application of the library. Library code that has no Context of its own (toasts, the
 * shared file client) reaches the application through getContext().
 */
public class MGApplication extends Application {

    private static Context context;

    /**
     * Subclasses must call super.onCreate() before they use anything that relies on getContext().
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
