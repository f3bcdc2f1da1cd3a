package com.talverel.dev.easybackup.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's SMS provider (host side, authority sms): the columns of the sms
 * table in an in-memory SQLite database; content://sms, content://sms/inbox (type 1) and
 * delete by content://sms/<id>.
 */
public class SmsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                + " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0,"
                + " creator TEXT, seen INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if ("inbox".equals(uri.getLastPathSegment())) {
            selection = DatabaseUtils.concatenateWhere(selection, "type = 1");
        }
        return db.query("sms", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow("sms", null, values));
    }

    /** content://sms/<id> deletes that message; content://sms deletes what the selection picks. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (uri.getPathSegments().isEmpty()) {
            return db.delete("sms", selection, args);
        }
        return db.delete("sms", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    /** Closes the database (tests call it when done). */
    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("sms", values, selection, args);
    }
}
