/*
 * Robolectric tests of the call-log, playlist and user-dictionary screens against
 * CallsWordsPlaylistsProvider, registered for the call_log, user_dictionary and media authorities.
 * The background part of each async task is queued on a PausedExecutorService and runs only in
 * settle(), between two main-looper idles, so each action has finished before its toast, file or
 * rows are checked. Helpers insert rows (add), read one column as comma-joined text (rows), click
 * a card and confirm its dialog (confirm), and open the restore list and tap its first backup
 * (restore). The tests cover several behaviours. A backup writes a file whose header gives the
 * entry count. A restore adds each missing row once and skips rows whose key columns already
 * match. Delete cards remove the backup folder or the provider's rows. The incomplete-data warning
 * lists the columns left out.
 */
package com.talverel.dev.easybackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.UserDictionary;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talverel.dev.easybackup.calllog.BackupFilesListAdapter;
import com.talverel.dev.easybackup.calllog.parser.SimpleParser;
import com.talverel.dev.easybackup.host.CallsWordsPlaylistsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Call log, playlists and user dictionary: backup, restore and delete, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
public class CallLogPlaylistDictionaryTest {
    /**
     * Content URIs of the three providers; playlist member URIs are built per playlist by
     * members().
     */
    private static final Uri CALLS = CallLog.Calls.CONTENT_URI, WORDS = UserDictionary.Words.CONTENT_URI,
            PLAYLISTS = Playlists.EXTERNAL_CONTENT_URI;
    /**
     * Background work submitted by the screens waits here until settle() calls runAll().
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // One provider class is registered under all three authorities, so the call-log,
        // dictionary and media URIs all resolve to it.
        for (String authority : new String[]{"call_log", "user_dictionary", "media"}) {
            Robolectric.setupContentProvider(CallsWordsPlaylistsProvider.class, authority);
        }
        ShadowPausedAsyncTask.overrideExecutor(background);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Backup folders are placed under Robolectric's external storage path.
        AppHelper.STORAGE_LOCATION = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The pairs alternate column name and value and are put as strings; for example, add(CALLS,
     * "number", "555-1", "date", "1000") inserts one row with two columns, and the new row's URI
     * is returned.
     */
    private Uri add(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return resolver.insert(uri, values);
    }

    /** The column's values of every row, ordered by it and joined by ",". */
    private String rows(Uri uri, String column) {
        // The order is the column itself, so "date" values come back ascending, for example
        // "1000,2000".
        return rows(uri, column, column);
    }

    /** The column's values of every row, in the given order, joined by ",". */
    private String rows(Uri uri, String column, String order) {
        // A null value is appended as the text "null", which is why some assertions strip "null,"
        // before comparing.
        Cursor c = resolver.query(uri, new String[]{column}, null, null, order);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(s.length() > 0 ? "," : "").append(c.getString(0));
        c.close();
        return s.toString();
    }

    private static Uri members(long playlist) {
        return Playlists.Members.getContentUri("external", playlist);
    }

    /** Runs what the screen started: background work, then the main thread's part. */
    private void settle() {
        // The first idle runs the main-thread steps that submit tasks, runAll() then runs their
        // background parts, and the second idle delivers what those parts posted back, such as
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a card and answers its dialog's positive button. */
    private void confirm(Activity screen, int card) {
        screen.findViewById(card).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    /** Opens the screen's restore list and taps its first backup. */
    private void restore(Activity screen) throws Exception {
        screen.findViewById(R.id.card_view_restore).performClick();
        // The restore card starts another activity; its intent is taken from the shadow and the
        // class it names is built with that same intent, so the restore screen sees the extras the
        // screen sent.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        Activity restore = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        ExpandableListView list = restore.findViewById(R.id.lvExp);
        // Expands the first group and gives the list an exact 480 by 800 size and layout, so its
        // rows exist as children; flat position 0 is the group header, so child 1 at position 1 is
        // the group's first backup.
        list.expandGroup(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(1), 1, 0);
        settle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void callLogBackupRestoresEveryCallOnce() throws Exception {
        add(CALLS, "number", "555-1", "date", "1000", "duration", "60", "type", "1");
        // The second call has a name containing '&', which has to survive the round trip through
        // the XML file.
        add(CALLS, "number", "555-2", "date", "2000", "duration", "5", "type", "2", "name", "Ann & Bob");
        BackupCallLogActivity screen = Robolectric.setupActivity(BackupCallLogActivity.class);
        confirm(screen, R.id.card_view_backup);
        // Backing up call logs first shows the incomplete-data warning, and its positive button
        // goes on with the export.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2 entries saved", toast());
        File[] files = AppHelper.DIR.listFiles();
        // Export files are named CallLog_export_ followed by digits and .xml.
        assertTrue(files[0].getName().matches("CallLog_export_\\d+\\.xml"));
        resolver.delete(CALLS, null, null);
        // The first restore inserts both deleted calls; the second finds both already present and
        // reports 0.
        restore(screen);
        assertEquals("2 entries restored", toast());
        restore(screen);
        assertEquals("0 entries restored", toast());
        assertEquals("555-1,555-2", rows(CALLS, "number"));
        assertEquals("1000,2000", rows(CALLS, "date"));
        // Sorted by name, the nameless call reads "null" and comes first, so removing "null,"
        // leaves only the restored name.
        assertEquals("Ann & Bob", rows(CALLS, "name").replace("null,", ""));
    }

    @Test
    public void callLogDeleteBackupRemovesTheFolder() throws Exception {
        BackupCallLogActivity screen = Robolectric.setupActivity(BackupCallLogActivity.class);
        AppHelper.DIR.mkdirs();
        // An export file is placed in the folder so the delete card has a non-empty folder to
        // remove.
        new File(AppHelper.DIR, "CallLog_export_1.xml").createNewFile();
        confirm(screen, R.id.card_view_delete_backup);
        assertEquals("Backup deleted successfully..!!", toast());
        assertTrue(!AppHelper.DIR.exists());
        // A second delete, with the folder gone, gives the not-found toast instead.
        confirm(screen, R.id.card_view_delete_backup);
        assertEquals("Backup Folder not Found!", toast());
    }

    @Test
    public void callLogDeleteAllEmptiesTheCallLog() {
        add(CALLS, "number", "555-1", "date", "1000");
        add(CALLS, "number", "555-2", "date", "2000");
        // The delete-detail card empties the call log of both rows.
        confirm(Robolectric.setupActivity(BackupCallLogActivity.class), R.id.card_view_delete_detail);
        assertEquals("", rows(CALLS, "number"));
    }

    @Test
    public void playlistBackupRestoresNamesAndMembersAndCountsPlaylists() throws Exception {
        // The id of each new playlist is parsed from the URI the insert returned.
        long rock = ContentUris.parseId(add(PLAYLISTS, "name", "Rock"));
        long jazz = ContentUris.parseId(add(PLAYLISTS, "name", "Jazz"));
        // Rock's members are inserted with play_order 1 to 3 but audio ids out of numeric order,
        // so a restore that kept id order instead of play order would give "3,7,9".
        add(members(rock), "audio_id", "7", "play_order", "1");
        add(members(rock), "audio_id", "9", "play_order", "2");
        add(members(rock), "audio_id", "3", "play_order", "3");
        add(members(jazz), "audio_id", "5", "play_order", "1");
        add(members(jazz), "audio_id", "4", "play_order", "2");
        BackupPlaylistActivity screen = Robolectric.setupActivity(BackupPlaylistActivity.class);
        confirm(screen, R.id.card_view_backup);
        // The count is of playlists, 2, not of the five member rows.
        assertEquals("2 entries saved", toast());
        // Members are deleted per playlist before the playlists themselves, leaving the provider
        // empty for the restore.
        resolver.delete(members(rock), null, null);
        resolver.delete(members(jazz), null, null);
        resolver.delete(PLAYLISTS, null, null);
        restore(screen);
        assertEquals("2 entries restored", toast());
        assertEquals("Jazz,Rock", rows(PLAYLISTS, "name"));
        for (String[] list : new String[][]{{"Rock", "7,9,3"}, {"Jazz", "5,4"}}) {
            // Restored playlists get new ids, so each is looked up again by name.
            Cursor c = resolver.query(PLAYLISTS, new String[]{"_id"}, "name=?", new String[]{list[0]}, null);
            c.moveToFirst();
            // Ordering by play_order must give the original sequence, for example "7,9,3" for
            // Rock.
            assertEquals(list[1], rows(members(c.getLong(0)), "audio_id", "play_order"));
            c.close();
        }
    }

    @Test
    public void playlistDeleteBackupRemovesTheFolder() throws Exception {
        BackupPlaylistActivity screen = Robolectric.setupActivity(BackupPlaylistActivity.class);
        // The screen set DIR as it started, and for playlists DIR ends in Backup/Playlists.
        assertTrue(AppHelper.DIR.getPath().endsWith("Backup/Playlists"));
        AppHelper.DIR.mkdirs();
        new File(AppHelper.DIR, "Playlist_export_1.xml").createNewFile();
        confirm(screen, R.id.card_view_delete_backup);
        assertEquals("Backup deleted successfully..!!", toast());
        assertTrue(!AppHelper.DIR.exists());
        confirm(screen, R.id.card_view_delete_backup);
        assertEquals("Backup Folder not Found!", toast());
    }

    @Test
    public void dictionaryBackupRestoresEachWordInEachLocaleOnce() throws Exception {
        add(WORDS, "word", "colour", "frequency", "180", "locale", "en_GB");
        // The same word in two locales counts as two entries, and a third word with no locale but
        // with a shortcut makes three.
        add(WORDS, "word", "colour", "frequency", "120", "locale", "en_AU");
        add(WORDS, "word", "salut", "frequency", "100", "shortcut", "sl");
        BackupDictionaryActivity screen = Robolectric.setupActivity(BackupDictionaryActivity.class);
        confirm(screen, R.id.card_view_backup);
        assertEquals("3 entries saved", toast());
        resolver.delete(WORDS, null, null);
        restore(screen);
        assertEquals("3 entries restored", toast());
        restore(screen);
        assertEquals("0 entries restored", toast());
        assertEquals("colour,colour,salut", rows(WORDS, "word"));
        // Sorted by locale, the word saved without a locale reads "null" and comes first.
        assertEquals("null,en_AU,en_GB", rows(WORDS, "locale"));
        assertEquals("100,120,180", rows(WORDS, "frequency"));
        assertEquals("sl", rows(WORDS, "shortcut").replace("null,", ""));
    }

    /** The list reads count and date from the file's first 100 characters and names its type. */
    @Test
    public void backupHeaderAndTypeNames() throws Exception {
        add(WORDS, "word", "hello");
        long before = System.currentTimeMillis();
        BackupDictionaryActivity screen = Robolectric.setupActivity(BackupDictionaryActivity.class);
        confirm(screen, R.id.card_view_backup);
        // Only the file's first 100 characters, decoded in the default charset, are examined,
        // because that is how far the list reads for the count and date.
        String head = new String(Files.readAllBytes(AppHelper.DIR.listFiles()[0].toPath())).substring(0, 100);
        // The (?s) flag lets ".*" span line breaks, so the digits of date="..." are picked out
        // wherever they sit in the header.
        long date = Long.parseLong(head.replaceAll("(?s).*date=\"(\\d+)\".*", "$1"));
        // The header's date must lie between the time taken before the backup and now.
        assertTrue(head.contains("count=\"1\"") && date >= before && date <= System.currentTimeMillis());
        View row = new BackupFilesListAdapter(screen, PreferenceManager.getDefaultSharedPreferences(screen))
                .getChildView(0, 0, false, null, null);
        // The row's tag is 1, equal to the header's count.
        assertEquals(1, row.getTag());
        assertTrue(((TextView) row.findViewById(R.id.text1)).getText().toString().endsWith(" - Dictionary"));
        String[] names = {"Sms_export_1.xml", "SMS", "Contacts_export_1.vcf", "Contacts", "CallLog_export_1.xml", "Call log",
                "Playlist_export_1.xml", "Playlists", "notes.xml", "Backup"};
        for (int i = 0; i < names.length; i += 2) {
            // Only the file name in the path decides the label; a name outside the known export
            // patterns, such as notes.xml, is labelled "Backup".
            assertEquals(names[i + 1], screen.getString(SimpleParser.getTranslatedParserName("/x/" + names[i])));
        }
    }

    /** Backups made at the same moment sort as equals, so the list of 48 files of three moments builds. */
    @Test
    public void listSortsBackupsThatShareATime() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "same-time");
        dir.mkdirs();
        // DIR points the adapter at this folder instead of a screen's backup folder.
        AppHelper.DIR = dir;
        for (int i = 0; i < 48; i++) {
            // i % 3 gives three values after "_export_", namely 86400000, 86400001 and 86400002,
            // each shared by 16 files; the CallLog index keeps all 48 names distinct.
            Files.write(new File(dir, "CallLog" + i + "_export_" + (86400000 + i % 3) + ".xml").toPath(), new byte[1]);
        }
        BackupFilesListAdapter adapter = new BackupFilesListAdapter(RuntimeEnvironment.getApplication(),
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        // The three moments are one millisecond apart, so all 48 files land in group 0 and none
        // are lost to equal sort keys.
        assertEquals(48, adapter.getChildrenCount(0));
    }

    /** A row counts as present when its key columns match: number and date, a name, an audio id. */
    @Test
    public void restoreSkipsRowsAlreadyOnDevice() throws Exception {
        add(CALLS, "number", "555-1", "date", "2000");
        // Two calls share a number but differ in date, so only number and date together identify
        // each one.
        add(CALLS, "number", "555-1", "date", "1000");
        long rock = ContentUris.parseId(add(PLAYLISTS, "name", "Rock"));
        add(members(rock), "audio_id", "9", "play_order", "2");
        // Members are inserted out of play order.
        add(members(rock), "audio_id", "7", "play_order", "1");
        // Turning this preference on makes the backups run without the incomplete-data warning, so
        // confirm() alone exports.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hideincompletedatawarnings", true).commit();
        BackupCallLogActivity calls = Robolectric.setupActivity(BackupCallLogActivity.class);
        confirm(calls, R.id.card_view_backup);
        BackupPlaylistActivity playlists = Robolectric.setupActivity(BackupPlaylistActivity.class);
        confirm(playlists, R.id.card_view_backup);
        // One call and one playlist member are removed before restoring, so each restore has
        // exactly one missing row.
        resolver.delete(CALLS, "date=?", new String[]{"2000"});
        resolver.delete(members(rock), "audio_id=?", new String[]{"9"});
        restore(playlists);
        // The toast counts playlists, and Rock already exists by name, so it reports 0 even though
        // the missing member is added back.
        assertEquals("0 entries restored", toast());
        assertEquals("Rock", rows(PLAYLISTS, "name"));
        // Member 9 is restored into the existing Rock playlist next to 7, without duplicating 7.
        assertEquals("7,9", rows(members(rock), "audio_id"));
        restore(Robolectric.setupActivity(BackupCallLogActivity.class));
        // The call with date 2000 is restored and the one with date 1000 is not inserted a second
        // time.
        assertEquals("1000,2000", rows(CALLS, "date"));
    }

    /** Provider columns the backup leaves out are named first; cancel exports nothing. */
    @Test
    public void incompleteDataWarningNamesTheColumnsLeftOut() {
        add(CALLS, "number", "555-1", "date", "1000");
        BackupCallLogActivity screen = Robolectric.setupActivity(BackupCallLogActivity.class);
        confirm(screen, R.id.card_view_backup);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The warning names provider columns that the export does not include, geocoded_location
        // among them.
        assertTrue(shadowOf(warning).getMessage().toString().contains("geocoded_location"));
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // After cancelling, DIR.list() is null, meaning the backup folder was never created.
        assertNull(AppHelper.DIR.list());
    }
}
