/*
 * Starts background uploads of stored events, with at most one upload task in flight at a time.
 * Extra request parameters are kept in a map that is copied into each new task.
 */
package com.talrator.statistics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StatUploader {
    private static final String TAG = "MGStatTask";
    private StatStore store;
    private ExecutorService executor;
    private Future pendingUpload;
    /**
     * Sent as request parameters with each upload.
     */
    private Map extraParams;


    public StatUploader(StatStore store) {
        this.store = store;
        this.extraParams = new HashMap();
    }

    private void ensureExecutor() {
        if (null == this.executor) {
            this.executor = Executors.newSingleThreadExecutor();
        }
    }


    /**
     * Does nothing when the store is empty or the previous task has not finished. The parameters
     * are copied under the lock so later putParam calls do not change a task already submitted.
     */
    public void uploadPending() {
        if (store.getCount() > 0) {
            if (null == pendingUpload || pendingUpload.isDone()) {
                //upload
                ensureExecutor();
                Map params;
                synchronized (this) {
                    params = new HashMap(extraParams);
                }
                pendingUpload = executor.submit(new SyncTask(store, params));
            }
        }
    }

    public synchronized void putParam(String key, String value) {
        extraParams.put(key, value);
    }

    /**
     * Swaps the map reference itself, so the caller's map becomes the one later putParam calls
     * modify.
     */
    public void setParams(Map extraParams) {
        this.extraParams = extraParams;
    }

}
