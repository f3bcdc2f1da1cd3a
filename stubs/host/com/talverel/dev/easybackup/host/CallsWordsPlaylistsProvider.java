// Stand-in for the device's call log, user dictionary and media playlists (with members)
// providers: rows live in an in-memory SQLite table named after the URI's last path segment.
package com.talverel.dev.easybackup.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class CallsWordsPlaylistsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // the call log has a column the exporter leaves out, as on devices
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER, name TEXT, new INTEGER, geocoded_location TEXT)");
        db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT, frequency INTEGER, locale TEXT, appid INTEGER, shortcut TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        // Each URI is served from the table named by its last segment. An item URI such as
        // .../calls/5 therefore names no table, although the system providers accept item URIs.
        return uri.getLastPathSegment();
    }

    /** The playlist id of .../playlists/<id>/members, else null. */
    private static String playlist(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() == 5 ? path.get(3) : null;
    }

    private static String where(Uri uri, String selection) {
        return playlist(uri) == null ? selection : DatabaseUtils.concatenateWhere(selection, "playlist_id=?");
    }

    private static String[] args(Uri uri, String[] args) {
        return playlist(uri) == null ? args : DatabaseUtils.appendSelectionArgs(args, new String[]{playlist(uri)});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (playlist(uri) != null) values.put("playlist_id", playlist(uri));
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null, whereas the system providers return each URI's MIME type.
        return null;
    }
}
