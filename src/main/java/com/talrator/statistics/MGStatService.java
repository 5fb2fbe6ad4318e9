/*
 * Single shared entry point for recording statistics. init builds the local store, the uploader
 * and a single-thread scheduler that calls onTimer on a fixed delay, and onTimer asks the uploader
 * to send whatever is stored. The record methods and endTimedEvent pass events straight to the
 * store, so init must run before them or they hit a null store. Each StatEvent reads the app name,
 * user id and device id from this instance when it is built, so these setters should be called
 * before events are recorded.
 */
package com.talrator.statistics;

import android.content.Context;

import com.talrator.statistics.net.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MGStatService {

    private static final String TAG = "MGStatService";

    private StatStore store;
    private StatUploader uploader;
    private ScheduledExecutorService scheduler;
    private String deviceId = "";
    private String appName = "";
    private String userId = "";
    /**
     * Seconds from init until the first timer run.
     */
    private static final long INITIAL_DELAY = 60;
    /**
     * Read only when init schedules the timer, so a value set after init does not change the
     * period of an already scheduled timer.
     */
    private int uploadInterval = 300;
    /**
     * Event name to start second; starting the same name again overwrites the earlier start.
     */
    private final Map<String, Integer> timedEventStarts = new HashMap<>();


    private void setUploadInterval(int seconds) {
        this.uploadInterval = seconds;
    }

    /**
     * Whole seconds since the epoch, truncated to int; used for both event timestamps and
     * timed-event durations.
     */
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static MGStatService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    final synchronized void onTimer() {
        Logger.info(TAG, "onTimer enter in");
        uploader.uploadPending();
    }

    /**
     * Each call creates a new store, uploader and scheduler; the timer first fires after
     * INITIAL_DELAY seconds, then uploadInterval seconds after each run ends.
     */
    public MGStatService init(Context context) {
        store = new StatStore(context);
        uploader = new StatUploader(store);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new TimerRunnable(this), INITIAL_DELAY, this.uploadInterval, TimeUnit.SECONDS);
        return this;
    }

    public MGStatService setDebug(boolean debug) {
        UrlConfig.setEnvironment(debug ? Environment.DEBUG : Environment.RELEASE);
        return this;
    }


    public String getUserId() {
        return userId;
    }

    /**
     * Saves the elapsed seconds as a view event: a start at 1000 and an end at 1065 stores 65.
     * With no matching start, nothing is saved, and the entry is removed so a second end does
     * nothing.
     */
    public void endTimedEvent(String eventName) {
        Integer timedEventStart = timedEventStarts.remove(eventName);
        if (timedEventStart != null) {
            store.saveIntEvent(eventName, MGStatService.currentTimeSeconds() - timedEventStart);
        }
    }

    public void recordViewEvent(String eventName, Map properties) {

    }

    public void recordEvent(String recordName, String recordResult) {
        store.saveEvent(recordName, recordResult);
    }

    public void recordNetEvent(String url, String method, int code, int timeToFirstByte) {
        store.saveNetEvent(url, method, code, timeToFirstByte);
    }

    public void recordClickEvent(String recordType, String ckn, String ckr) {
        store.saveClickEvent(recordType, ckn, ckr);
    }

    /**
     * Replaces the uploader's whole parameter map; ignored before init or when the map is null.
     */
    public void setExtraParams(Map extraParams) {
        if (null != uploader && null != extraParams) {
            uploader.setParams(extraParams);
        }
    }

    public MGStatService setLogEnabled(boolean enable) {
        if (enable) {
            Logger.enable();
        } else {
            Logger.disable();
        }
        return this;
    }
    public MGStatService setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public void startTimedEvent(String eventName) {
        timedEventStarts.put(eventName, MGStatService.currentTimeSeconds());
    }

    /**
     * Before init the value is dropped and only an error is logged.
     */
    public void putExtraParam(String key, String value) {
        if (uploader == null) {
            Logger.error(TAG, "not init");
            return;
        }
        uploader.putParam(key, value);
    }

    public MGStatService setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public MGStatService setAppName(String appName) {
        this.appName = appName;
        return this;
    }


    public void onEvent(String eventName) {
        recordEvent(eventName, "");
    }
}
