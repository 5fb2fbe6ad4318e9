/*
 * Runnable submitted by StatUploader that reads all stored records, puts their JSON into one array
 * and posts it to the URL for the current environment. The list it read goes to SyncCallback, so
 * only those records are deleted on success.
 */
package com.talrator.statistics;

import com.talrator.statistics.model.StatRecord;
import com.talrator.statistics.net.HttpUtil;
import com.talrator.statistics.net.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SyncTask implements Runnable {

    /**
     * Package-private so SyncCallback can reach the store to delete records.
     */
    StatStore store;
    private Map params;

    public SyncTask(StatStore store, Map params) {
        this.store = store;
        this.params = params;
    }
    private void uploadRecords() {
        JSONArray arr = new JSONArray();
        List recordList = store.loadRecords();
        for (Object record : recordList) {
            try {
                // A record whose JSON does not parse is left out of the payload but stays in
                // recordList, so it is deleted along with the rest on success.
                JSONObject initJson = new JSONObject(((StatRecord) record).getEventJson());
                arr.put(initJson);
            } catch (JSONException e) {
                Logger.error("MGStatTask", "generate json object error");
            }
        }
        Logger.info("MGStatTask", "try to sync %d records", recordList.size());
        HttpUtil.post(params, UrlConfig.getUrl(), arr.toString(),
                new SyncCallback(this, recordList));
    }

    @Override
    public void run() {
        uploadRecords();
    }
}
