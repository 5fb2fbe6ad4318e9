/*
 * Receives the upload response and deletes the sent records from the store only after a successful
 * reply.
 */
package com.talrator.statistics;

import com.talrator.statistics.net.HttpCallback;
import com.talrator.statistics.net.Logger;

import java.util.List;

class SyncCallback implements HttpCallback {
    final SyncTask syncTask;
    final List records;

    SyncCallback(SyncTask syncTask, List records) {
        this.syncTask = syncTask;
        this.records = records;
    }
    @Override
    public void onResponse(int code, String body) {
        // Any other code leaves the records in place, so the next timer run sends them again.
        if (200 == code) {
            syncTask.store.deleteRecords(records);
            Logger.info("MGStatTask", "sync stat data success then remove local data");
        }
    }
}
