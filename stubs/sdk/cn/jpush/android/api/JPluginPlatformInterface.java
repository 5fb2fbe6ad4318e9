/*
 * Stand-in for JPush's JPluginPlatformInterface, which links push to a phone maker's own push
 * service. This device has none, so the stand-in links the activity to JPush's own channel: at
 * onStart an app that has started push (and not stopped it) is registered (see
 * JPushInterface.init), and a resolution result (request code 10001, RESULT_OK) links again. At
 * onStop there is nothing to unlink: JPush's own channel stays open while the app runs.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class JPluginPlatformInterface {

    /** Request code of the activity the maker's service asks the user to resolve a problem in. */
    private static final int REQUEST_RESOLVE = 10001;

    private final Context context;

    public JPluginPlatformInterface(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onStart(Activity activity) {
        if (JPushInterface.isInitialized() && !JPushInterface.isPushStopped(context)) {
            JPushInterface.init(context);
        }
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESOLVE && resultCode == Activity.RESULT_OK) {
            onStart(activity);
        }
    }
}
