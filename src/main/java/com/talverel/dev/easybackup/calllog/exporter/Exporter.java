package com.talverel.dev.easybackup.calllog.exporter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog.Calls;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.UserDictionary.Words;
import android.util.Xml;

import com.talverel.dev.easybackup.AppHelper;
import com.talverel.dev.easybackup.calllog.parser.SimpleParser;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Writes every row of one device provider (id 0 call log, 1 playlists with their members, 2 user
 * dictionary) to AppHelper.DIR/&lt;Type&gt;_export_&lt;millis&gt;.xml. The root element carries
 * count and date, so both fall within the file's first 100 characters.
 */
public class Exporter {
    public static final Uri[] URIS = {Calls.CONTENT_URI, Playlists.EXTERNAL_CONTENT_URI, Words.CONTENT_URI};
    /** Columns written per id. The first KEYS[id] of them identify a row when restoring: number and
     *  date of a call, a playlist's name, a word in its locale. */
    public static final String[][] COLUMNS = {
            {Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.CACHED_NAME, Calls.NEW},
            {Playlists.NAME},
            {Words.WORD, Words.LOCALE, Words.FREQUENCY, Words.APP_ID, Words.SHORTCUT}};
    public static final int[] KEYS = {2, 1, 2};
    /** Columns of a playlist member; the audio id identifies it. */
    public static final String[] MEMBER_COLUMNS = {Playlists.Members.AUDIO_ID, Playlists.Members.PLAY_ORDER};

    private final Context context;
    private final int id;

    public static class ExporterInfos {
        public final int[] ids = {0, 1, 2};
    }

    public static ExporterInfos getExporterInfos(Context context) {
        return new ExporterInfos();
    }

    Exporter(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    public boolean maybeIncomplete() {
        return getIncompleteDataNames(context).length() > 0;
    }

    /** The provider's columns, but _id, that the backup leaves out, joined by ", ". */
    public String getIncompleteDataNames(Context context) {
        Cursor c = context.getContentResolver().query(URIS[id], null, null, null, null);
        StringBuilder names = new StringBuilder();
        for (String name : c.getColumnNames()) {
            if (!name.equals(BaseColumns._ID) && !Arrays.asList(COLUMNS[id]).contains(name)) {
                names.append(names.length() > 0 ? ", " : "").append(name);
            }
        }
        c.close();
        return names.toString();
    }

    /** Returns the number of rows written. */
    int export(ExportTask task) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(URIS[id], null, null, null, null);
        int count = c.getCount();
        long now = System.currentTimeMillis();
        AppHelper.DIR.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(AppHelper.DIR, SimpleParser.TYPES[id] + "_export_" + now + ".xml"));
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.startTag(null, "backup").attribute(null, "count", "" + count).attribute(null, "date", "" + now);
        while (c.moveToNext()) {
            write(xml, c, "row", COLUMNS[id]);
            if (id == 1) {
                Cursor m = resolver.query(Playlists.Members.getContentUri("external", c.getLong(c.getColumnIndex(BaseColumns._ID))),
                        null, null, null, Playlists.Members.PLAY_ORDER);
                while (m.moveToNext()) {
                    write(xml, m, "member", MEMBER_COLUMNS).endTag(null, "member");
                }
                m.close();
            }
            xml.endTag(null, "row");
            task.progress(c.getPosition() + 1, count);
        }
        xml.endTag(null, "backup").endDocument();
        out.close();
        c.close();
        return count;
    }

    private static XmlSerializer write(XmlSerializer xml, Cursor c, String tag, String[] columns) throws IOException {
        xml.startTag(null, tag);
        for (String column : columns) {
            int i = c.getColumnIndex(column);
            if (i >= 0 && !c.isNull(i)) xml.attribute(null, column, c.getString(i));
        }
        return xml;
    }
}
