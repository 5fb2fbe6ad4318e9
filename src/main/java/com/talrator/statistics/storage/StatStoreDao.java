/*
 * Queues stat content strings in the shared SQLite table and reads them back in batches. Callers
 * insert raw content and fetch up to 100 of the oldest rows as StatRecord objects with
 * getMessages. They then delete those rows by id with removeMessages or removeById, and getCount
 * reports how many rows remain queued.
 */
package com.talrator.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talrator.statistics.MGStatService;
import com.talrator.statistics.model.StatRecord;
import com.talrator.statistics.net.Logger;

import java.util.ArrayList;
import java.util.List;

public class StatStoreDao {

    private static final String TAG = "MGStatStoreDao";

    /**
     * Upper bound on the rows returned by one getMessages call.
     */
    private static final Integer QUERY_LIMIT = 100;

    private SQLiteDatabase database;

    public StatStoreDao(Context context) {
        database = StatDatabaseHelper.getDatabase(context);
    }

    /**
     * 按创建时间升序获取统计记录，最多 QUERY_LIMIT 条
     */
    public List getMessages() {
        List results = new ArrayList();
        final String[] columns = {StatDatabaseHelper.COLUMN_ID, StatDatabaseHelper.COLUMN_CONTENT, StatDatabaseHelper.COLUMN_CREATE_AT};

        final Cursor cursor = database.query(
                StatDatabaseHelper.TABLE_NAME,
                columns, null, null,
                null, null,
                StatDatabaseHelper.COLUMN_CREATE_AT + " asc",
                String.valueOf(QUERY_LIMIT)
        );
        // Cursor column indexes 0 to 2 follow the order of the columns array: id, content,
        // creation time.
        while (cursor.moveToNext()) {
            final StatRecord statMessage = new StatRecord(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2)
            );
            results.add(statMessage);
        }

        cursor.close();

        return results;
    }

    public boolean removeById(Integer id) {
        Logger.debug(TAG, "remove stat msg : %d", new Object[]{id});
        final int affected = database.delete(StatDatabaseHelper.TABLE_NAME, StatDatabaseHelper.COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        return affected > 0;
    }

    public boolean insert(String content) {
        // Null or empty content is rejected before the database is touched, returning false.
        if (TextUtils.isEmpty(content)) {
            Logger.warn("content is null or empty");
            return false;
        }

        final ContentValues values = new ContentValues();

        values.put(StatDatabaseHelper.COLUMN_CONTENT, content);
        // The creation time comes from MGStatService.currentTimeSeconds() and is what getMessages
        // sorts by.
        values.put(StatDatabaseHelper.COLUMN_CREATE_AT, MGStatService.currentTimeSeconds());

        final long rowId = database.insert(StatDatabaseHelper.TABLE_NAME, null, values);
        Logger.debug(TAG, "insert stat msg[%d] : %s", new Object[]{rowId, content});
        // SQLiteDatabase.insert returns -1 on failure, so true means a row was written.
        return rowId != -1;
    }

    /**
     * 删除给定的统计记录
     */
    public boolean removeMessages(List messages) {
        // An empty list returns early; otherwise deleteCharAt below would run on an empty builder.
        if (messages == null || messages.size() == 0) {
            return false;
        }

        StringBuilder builder = new StringBuilder();
        for (Object object : messages) {
            final StatRecord message = (StatRecord) object;
            builder.append(message.getId());
            builder.append(',');
        }
        builder.deleteCharAt(builder.length() - 1);


        // For records with ids 3, 7 and 9 the clause becomes _id in (3,7,9); ids are appended as
        // numbers, so no selection arguments are passed.
        final String whereClause = String.format("%s in (%s)", StatDatabaseHelper.COLUMN_ID, builder.toString());
        final int affected = database.delete(StatDatabaseHelper.TABLE_NAME, whereClause, null);
        // Returns true if at least one listed id was deleted, even when some were already gone.
        return affected > 0;
    }

    public int getCount() {
        final String column = "count(*)";
        final String[] columns = {column};
        final Cursor cursor = database.query(StatDatabaseHelper.TABLE_NAME, columns, null, null, null, null, null);
        // count(*) without grouping always yields exactly one row, so moveToFirst needs no check.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
