/*
 * Holds one stored event as the database returns it: a row id, the saved event JSON string and a
 * timestamp. SyncTask reads the JSON back to build the upload payload.
 */
package com.talrator.statistics.model;

public class StatRecord {
    private String eventJson;
    private Integer id;
    private Integer timestamp;

    public StatRecord(Integer id,String event,Integer timestamp){
        this.id = id;
        this.eventJson = event;
        this.timestamp = timestamp;
    }

    public Integer getId(){
        return this.id;
    }

    public void setId(Integer id){
        this.id = id;
    }
    public void setEventJson(String eventJson) { this.eventJson = eventJson;}
    public String getEventJson(){
        return this.eventJson;
    }

    public void setTimestamp(Integer timestamp) { this.timestamp = timestamp; }
    public Integer getTimestamp(){
        return this.timestamp;
    }
}
