/*
 * Holds LockRecordModel rows under logs and next_cursor, sent back to fetch the next page.
 */
package com.talrator.gege.network.model.rsp;

import java.util.List;

/**
 * One page of door-open records.
 */
public class LockRecordListModel {

    private List<LockRecordModel> logs;
    private String next_cursor;

    public List<LockRecordModel> getLogs() {
        return logs;
    }

    public String getNext_cursor() {
        return next_cursor;
    }
}
