/*
 * Stand-in for JPush's JPushInterface. Its state (registration id, alias, tags, whether push is
 * stopped) is kept in the app's SharedPreferences, as the SDK keeps its own, and can be read back
 * (isPushStopped, getAlias, getTags). No push cloud is reachable here, so the stand-in's push
 * channel is the receive* methods below: a custom message or a notification reaches the app as
 * the broadcasts JPushReceiver handles (action, the app's package as category, the JPush extras),
 * a notification also shows in the status bar, and tapping it broadcasts NOTIFICATION_OPENED. As
 * in the SDK, nothing arrives before init or after stopPush, and only resumePush undoes stopPush.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPush";
    private static final String PREFS = "cn.jpush.android.prefs";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_USAGE_MILLIS = "usage_millis";
    private static final String CHANNEL_ID = "jpush_default";

    private static boolean debugMode;
    private static boolean initialized;
    private static int lastNotificationId;
    private static long resumedAt;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Starts the push service for the app. The first init on a device registers it: a new
     * registration id is kept and broadcast as ACTION_REGISTRATION_ID.
     */
    public static void init(Context context) {
        initialized = true;
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_REGISTRATION_ID, null) == null) {
            String registrationId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
            Bundle extras = new Bundle();
            extras.putString(EXTRA_REGISTRATION_ID, registrationId);
            broadcast(context, ACTION_REGISTRATION_ID, extras);
        }
        log("init, registration id " + prefs.getString(KEY_REGISTRATION_ID, null));
    }

    static boolean isInitialized() {
        return initialized;
    }

    /** Stops push until the app resumes it; what is sent meanwhile never arrives. */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
        log("push stopped");
    }

    /** Starts again the push that stopPush stopped. */
    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
        log("push resumed");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /**
     * Sets the alias and tags this device is reached by: null leaves a value as it is, an empty
     * alias or tag set clears it. The callback hears the result on the main thread.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
                                       TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            editor.putString(KEY_ALIAS, alias);
        }
        if (tags != null) {
            editor.putStringSet(KEY_TAGS, new HashSet<>(tags));
        }
        editor.apply();
        log("alias " + alias + ", tags " + tags);
        if (callback != null) {
            final TagAliasCallback target = callback;
            final String resultAlias = getAlias(context);
            final Set<String> resultTags = getTags(context);
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.gotResult(0, resultAlias, resultTags);
                }
            });
        }
    }

    /** The alias set through setAliasAndTags, "" when none. */
    public static String getAlias(Context context) {
        return prefs(context).getString(KEY_ALIAS, "");
    }

    /** The tags set through setAliasAndTags, empty when none. */
    public static Set<String> getTags(Context context) {
        return Collections.unmodifiableSet(
                new HashSet<>(prefs(context).getStringSet(KEY_TAGS, Collections.<String>emptySet())));
    }

    /** Removes every notification push has shown. */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id = 1; id <= lastNotificationId; id++) {
            manager.cancel(TAG, id);
        }
    }

    /** Session statistics: the time an activity spends resumed is added to the app's usage. */
    public static void onResume(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Context context) {
        if (resumedAt == 0) {
            return;
        }
        SharedPreferences prefs = prefs(context);
        long usage = prefs.getLong(KEY_USAGE_MILLIS, 0) + SystemClock.elapsedRealtime() - resumedAt;
        prefs.edit().putLong(KEY_USAGE_MILLIS, usage).apply();
        resumedAt = 0;
        log("usage " + usage + " ms");
    }

    // ---- The push channel: what the push cloud would deliver to this device. ----

    /**
     * A custom message (not shown to the user) reaches the app as ACTION_MESSAGE_RECEIVED.
     *
     * @param extras the message's extra fields as a JSON object text, or null
     * @return whether it was delivered (push started and not stopped)
     */
    public static boolean receiveMessage(Context context, String title, String message, String extras) {
        if (!canDeliver(context)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_MESSAGE, message);
        if (extras != null) {
            bundle.putString(EXTRA_EXTRA, extras);
        }
        broadcast(context, ACTION_MESSAGE_RECEIVED, bundle);
        return true;
    }

    /**
     * A notification shows in the status bar and reaches the app as ACTION_NOTIFICATION_RECEIVED;
     * tapping it broadcasts ACTION_NOTIFICATION_OPENED with the same extras.
     *
     * @param extras the notification's extra fields as a JSON object text, or null
     * @return the notification id, or 0 when push is not started or is stopped
     */
    public static int receiveNotification(Context context, String title, String alert, String extras) {
        if (!canDeliver(context)) {
            return 0;
        }
        int id = ++lastNotificationId;
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_NOTIFICATION_ID, id);
        bundle.putString(EXTRA_NOTIFICATION_TITLE, title);
        bundle.putString(EXTRA_ALERT, alert);
        if (extras != null) {
            bundle.putString(EXTRA_EXTRA, extras);
        }

        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
        opened.addCategory(context.getPackageName());
        opened.setPackage(context.getPackageName());
        opened.putExtras(bundle);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder
                .setSmallIcon(context.getApplicationInfo().icon != 0
                        ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(alert)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        manager.notify(TAG, id, notification);

        broadcast(context, ACTION_NOTIFICATION_RECEIVED, bundle);
        return id;
    }

    private static boolean canDeliver(Context context) {
        return initialized && !isPushStopped(context);
    }

    private static void broadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
