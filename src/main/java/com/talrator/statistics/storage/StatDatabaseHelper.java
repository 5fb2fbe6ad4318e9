/*
 * Creates and upgrades the SQLite database holding the stat table, whose rows carry an integer id,
 * non-null text content and an integer creation time. getDatabase lazily builds one helper and one
 * writable database, and hands that same database to every later caller.
 */
package com.talrator.statistics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.talrator.statistics.net.Logger;

/**
 * SQLite database creation and upgrade
 */
public class StatDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "MGStatDatabase";

    private static final String DATABASE_NAME = "mgstat.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "stat";
    public static final String COLUMN_ID = BaseColumns._ID;
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_CREATE_AT = "create_at";

    private static StatDatabaseHelper instance;
    private static SQLiteDatabase sharedDatabase;

    /**
     * The context is only used on the first call; later calls return the cached database whatever
     * context they pass.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (sharedDatabase == null) {
            if (instance == null) {
                instance = new StatDatabaseHelper(context);
            }

            sharedDatabase = instance.getWritableDatabase();
        }

        return sharedDatabase;
    }

    public StatDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    protected void finalize() {
        this.close();
        try {
            super.finalize();
        } catch (Throwable e) {
            Logger.printError(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * The create statement runs inside a transaction and uses if not exists, so running it against
     * an existing table leaves the table and its rows untouched.
     */
    private void createTable(SQLiteDatabase db) {
        db.beginTransaction();
        final StringBuilder builder = new StringBuilder(128);
        builder.append("create table if not exists ").append(TABLE_NAME).append("(");
        builder.append(COLUMN_ID).append(" integer primary key ,");
        builder.append(COLUMN_CONTENT).append(" text not null,");
        builder.append(COLUMN_CREATE_AT).append(" integer)");

        db.execSQL(builder.toString());
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logWarning(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
