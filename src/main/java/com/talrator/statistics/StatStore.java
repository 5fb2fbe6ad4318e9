/*
 * Keeps statistics events in a local database table through a DAO. Each save method builds a
 * StatEvent and stores its JSON string, so device and user details are captured at save time, not
 * at upload. The uploader reads the count and the records, and a successful sync deletes the sent
 * list. Writes and deletes are synchronized on this instance, while reads are not.
 */
package com.talrator.statistics;

import android.content.Context;

import com.talrator.statistics.model.StatEvent;
import com.talrator.statistics.storage.StatStoreDao;

import java.util.List;

public class StatStore {
    private Context context;
    private StatStoreDao database;

    public StatStore(Context context) {
        this.context = context;
        database = new StatStoreDao(context);
    }

    /**
     * Elements are treated as StatRecord by SyncTask, which casts each one.
     */
    public List loadRecords(){
        return database.getMessages();
    }

    public synchronized void deleteRecord(Integer uuid){
        database.removeById(uuid);
    }

    /**
     * The int is a duration in seconds and is stored as a view event.
     */
    public synchronized void saveIntEvent(String eventName,int stayTime){
        //create record model
        database.insert(new StatEvent(context,eventName, stayTime).toString());
    }

    public synchronized void saveEvent(String recordName, String recordResult) {
        //create record model
        database.insert(new StatEvent(context, recordName, recordResult).toString());
    }

    public synchronized void saveNetEvent(String url,String method,int code,int firstByteTime){
        //create record model
        database.insert(new StatEvent(context, url, method, code, firstByteTime).toString());
    }

    /**
     * The type is supplied by the caller; a type other than view, click or net is written with the
     * generic "en" and "er" keys.
     */
    public synchronized void saveClickEvent(String recordType,String recordName, String recordResult) {
        //create record model
        database.insert(new StatEvent(context, recordType, recordName, recordResult).toString());
    }


    public synchronized void deleteRecords(List list) {
        database.removeMessages(list);
    }

    public int getCount() {
        return database.getCount();
    }
}
