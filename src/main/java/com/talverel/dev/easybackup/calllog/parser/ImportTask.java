/*
 * Walks the XML start tags: depth 2 is a provider row and depth 3 a playlist member. For each tag
 * it builds a where clause from the key columns, queries the target for a match, and inserts the
 * tag's attributes only when none exists. Each row's id, whether found or newly inserted, becomes
 * the playlist that the member tags after it go into. Only rows advance the progress and the added
 * total, and any exception stops the walk and is shown in the final toast.
 */
package com.talverel.dev.easybackup.calllog.parser;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Playlists;
import android.util.Xml;

import com.talverel.dev.easybackup.AppHelper;
import com.talverel.dev.easybackup.R;
import com.talverel.dev.easybackup.calllog.exporter.Exporter;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Reads a file written by Exporter back into the provider its name's type points at, skipping
 * rows the device already has. It starts as soon as it is constructed; progress counts the
 * file's rows against count.
 */
public class ImportTask extends AsyncTask<Void, Integer, Integer> {
    private final ProgressDialog dialog;
    private final File file;
    private Exception error;

    public ImportTask(ProgressDialog dialog, File file, int count) {
        this.dialog = dialog;
        this.file = file;
        // A count of zero or less leaves the dialog's max as it was.
        if (count > 0) dialog.setMax(count);
        // AsyncTask's execute must run on the main thread, so the task must also be constructed
        // there.
        execute();
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // added counts inserted rows, while done counts every row read, whether it was new or
        // already present.
        int added = 0, done = 0;
        try {
            // The type comes from the name prefix; "Dictionary_export_123.xml" gives 2, the user
            // dictionary.
            int type = SimpleParser.getType(file.getName());
            ContentResolver resolver = dialog.getContext().getContentResolver();
            FileInputStream in = new FileInputStream(file);
            XmlPullParser xml = Xml.newPullParser();
            // A null encoding lets the parser work out the encoding from the XML declaration.
            xml.setInput(in, null);
            // Id of the latest row read; member tags that follow are inserted into this playlist.
            long playlist = 0;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                // Depth 1 is the backup root element; it is skipped, along with every event that
                // is not a start tag.
                if (event != XmlPullParser.START_TAG || xml.getDepth() < 2) continue;
                // depth 2: a row of the provider, depth 3: a member of the playlist above it
                boolean member = xml.getDepth() > 2;
                Uri uri = member ? Playlists.Members.getContentUri("external", playlist) : Exporter.URIS[type];
                String[] columns = member ? Exporter.MEMBER_COLUMNS : Exporter.COLUMNS[type];
                // Only the first keys columns enter the where clause: a call's number and date, a
                // playlist's name, a word and its locale, or a member's audio id.
                int keys = member ? 1 : Exporter.KEYS[type];
                ArrayList<String> args = new ArrayList<>();
                StringBuilder where = new StringBuilder();
                ContentValues values = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    String value = xml.getAttributeValue(null, columns[i]);
                    if (value != null) values.put(columns[i], value);
                    // Example: a word row with word "hello" and no locale gives "word=? AND locale
                    // IS NULL" with the args ["hello"].
                    if (i < keys) {
                        // a missing value matches only a missing value
                        if (value != null) args.add(value);
                        where.append(i > 0 ? " AND " : "").append(columns[i]).append(value == null ? " IS NULL" : "=?");
                    }
                }
                // Only _id is fetched, since all that matters is whether a matching entry exists
                // and what its id is.
                Cursor c = resolver.query(uri, new String[]{BaseColumns._ID}, where.toString(), args.toArray(new String[0]), null);
                long id;
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                } else {
                    // parseId reads the new row's id from the end of the URI that insert returns.
                    id = ContentUris.parseId(resolver.insert(uri, values));
                    // entries are the provider's rows, as the backup counts them, not playlist members
                    if (!member) added++;
                }
                c.close();
                if (!member) {
                    // For a playlist row this id is where its members go; for other types nothing
                    // reads it.
                    playlist = id;
                    // Progress counts rows, matching the count attribute used as the dialog's max.
                    publishProgress(++done);
                }
            }
            in.close();
        } catch (Exception e) {
            // The import stops here; rows inserted before the exception stay in the provider.
            error = e;
        }
        return added;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Progress is the number of rows read so far.
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer added) {
        dialog.dismiss();
        Context context = dialog.getContext();
        if (error == null) {
            // added picks the plural form and fills its placeholder before " restored" is
            // appended.
            AppHelper.ShowToast(context, context.getResources().getQuantityString(R.plurals.listentry_items, added, added) + " restored", 2);
        } else {
            AppHelper.ShowToast(context, "Restore failed: " + error, 3);
        }
    }
}
