/*
 * Robolectric tests for the SMS backup, restore and delete screens, run against a SmsProvider
 * registered under the sms authority and reached through the application's ContentResolver. setUp
 * points AppHelper.STORAGE_LOCATION at external storage and records this package as the default
 * SMS app in Settings.Secure. It also makes paused AsyncTasks run inline on the calling thread, so
 * work a click starts has finished when the click returns. Tests seed messages with add, compare
 * the provider's contents as text through dump, and read backup files from Backup/Sms under the
 * storage location. clickYes, shared with ContactsTest, is handed the activity and a card id.
 */
package com.talverel.dev.easybackup;

import static com.talverel.dev.easybackup.ContactsTest.clickYes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talverel.dev.easybackup.host.SmsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

/** SMS screens on the host's SMS provider stand-in, with this app as default SMS app. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * Matches the authority the provider is registered under in setUp.
     */
    private static final Uri SMS = Uri.parse("content://sms");
    /**
     * Holds each of the five XML special characters, so it checks escaping on backup and the round
     * trip on restore.
     */
    private static final String ODD = "a<b & \"c\" 'd'>";
    private SmsProvider provider;
    private ContentResolver resolver;
    private File dir;

    @Before
    public void setUp() {
        // The location is static, so it is set on every run. mkdirs makes sure the root exists
        // before the screens write under it.
        AppHelper.STORAGE_LOCATION = Environment.getExternalStorageDirectory().getPath();
        new File(AppHelper.STORAGE_LOCATION).mkdirs();
        dir = new File(AppHelper.STORAGE_LOCATION, "Backup/Sms");
        // Registers a provider instance for the sms authority and keeps it so tearDown can shut it
        // down.
        provider = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // With this package stored as the default, BackupSMSActivity starts no change-default
        // prompt. noDefaultSmsAppPromptsToBecomeIt clears this value to get the prompt.
        Settings.Secure.putString(resolver, "sms_default_application", RuntimeEnvironment.getApplication().getPackageName());
        // Runnable::run executes each task at once on the caller, so toasts and files can be
        // checked right after a click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Shut down after each test; setUp registers a fresh one.
        provider.shutdown();
    }

    /**
     * Returns the inserted row's URI, which lets a test delete just that message.
     */
    private Uri add(String address, String body, long date, int type) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        return resolver.insert(SMS, v);
    }

    /** "address|body|date|type" of every message, by date. */
    private String dump() {
        StringBuilder s = new StringBuilder();
        Cursor c = resolver.query(SMS, new String[]{"address", "body", "date", "type"}, null, null, "date");
        while (c.moveToNext()) s.append(c.getString(0)).append('|').append(c.getString(1)).append('|')
                .append(c.getLong(2)).append('|').append(c.getInt(3)).append('\n');
        // Closed here because every caller reads it to the end in one pass.
        c.close();
        return s.toString();
    }

    /** Backs up from the screen and returns the one backup file. */
    private File backup() {
        clickYes(Robolectric.setupActivity(BackupSMSActivity.class), R.id.card_view_backup);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void backupWritesEveryMessageEscaped() throws Exception {
        BackupSMSActivity a = Robolectric.setupActivity(BackupSMSActivity.class);
        assertNull(shadowOf(a).getNextStartedActivity()); // the app is the default: no prompt
        // Nothing has been added yet, so the first backup only reports that there is no data.
        clickYes(a, R.id.card_view_backup);
        assertEquals("No Data found to be backed up!", ShadowToast.getTextOfLatestToast());
        add("+100", ODD, 1000, 1);
        add("200", "hi", 2000, 2);
        clickYes(a, R.id.card_view_backup);
        assertEquals("Sms Backed up Successfully!", ShadowToast.getTextOfLatestToast());
        File file = dir.listFiles()[0];
        // The name must be Sms_export_, then digits, then .xml.
        assertTrue(file.getName().matches("Sms_export_\\d+\\.xml"));
        String xml = new String(Files.readAllBytes(file.toPath()));
        // Splitting on the start of each message gives one more part than there are messages, so 3
        // means two messages.
        assertEquals(3, xml.split("<sms>\n<address>").length);
        // No person is inserted, and the backup writes the text null for it.
        assertTrue(xml.contains("<address>+100</address>\n<person>null</person>\n<date>1000</date>"));
        assertTrue(xml.contains("<body>a&lt;b &amp; &quot;c&quot; &apos;d&apos;&gt;</body>"));
        assertTrue(xml.contains("<address>200</address>") && xml.endsWith("</smsfile>"));
    }

    @Test
    public void noDefaultSmsAppPromptsToBecomeIt() {
        // Clearing the value makes the screen start the system change-default intent as soon as it
        // is built.
        Settings.Secure.putString(resolver, "sms_default_application", null);
        BackupSMSActivity a = Robolectric.setupActivity(BackupSMSActivity.class);
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void restoreNewListsByDayRestoresAndAddsNoneTwice() {
        add("+100", ODD, 1000, 1);
        add("200", "hi", 2000, 2);
        // Snapshot to compare against after the restore.
        String before = dump();
        backup();
        resolver.delete(SMS, null, null);
        // The second pass restores the same file into a provider that already holds both messages.
        // An unchanged dump shows nothing was added twice.
        for (int i = 0; i < 2; i++) {
            RestoreNewSMSActivity a = Robolectric.setupActivity(RestoreNewSMSActivity.class);
            ExpandableListView list = a.findViewById(R.id.lvExp);
            // The first group is headed by today's date in the default format, followed by the
            // number of backup files from that day: one file from backup() gives "(1)", even
            // though it holds two messages.
            TextView header = list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.lblListHeader);
            assertEquals(DateFormat.getDateInstance().format(new Date()) + " (1)", header.getText().toString());
            list.expandGroup(0);
            // With group 0 expanded, flat position 1 is its first child, the only backup file.
            list.performItemClick(null, 1, 0);
            // Idling for 500 ms lets delayed posts run before the toast is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals("Sms Restored Successfully!", ShadowToast.getTextOfLatestToast());
            assertEquals(before, dump());
        }
    }

    @Test
    public void restoreSmsRestoresOneFileAndLogsIt() throws Exception {
        Uri first = add("+100", ODD, 1000, 1);
        add("200", "hi", 2000, 2);
        String before = dump();
        String name = backup().getName();
        // Only the first message is removed, so the restore must add it back without duplicating
        // the second.
        resolver.delete(first, null, null);
        RestoreSMSActivity a = Robolectric.setupActivity(RestoreSMSActivity.class);
        ListView list = a.findViewById(R.id.filelist);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("SMS restored successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, dump());
        String log = new String(Files.readAllBytes(new File(AppHelper.STORAGE_LOCATION, "Backup/log.txt").toPath()));
        // The log must hold exactly one entry: two digit-and-dot fields joined by a slash, the
        // Restore and SMS markers, the file name, and then two newlines.
        assertTrue(log, log.matches("[\\d.]+/[\\d.]+____Restore____SMS____" + name + "\n\n"));
    }

    @Test
    public void restoreSkipsOnlyMessagesMatchingAddressBodyAndDate() throws Exception {
        add("100", "hi", 1000, 1);
        dir.mkdirs();
        // Handwritten file, one message per line and without the newlines the backup writes, to
        // show the parser does not need them.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<smsfile>\n");
        // The first entry matches the stored message exactly. Each of the other three differs from
        // it in exactly one field: address, body or date.
        for (String[] m : new String[][]{{"100", "hi", "1000"}, {"101", "hi", "1000"}, {"100", "ho", "1000"}, {"100", "hi", "1001"}}) {
            xml.append("<sms><address>").append(m[0]).append("</address><body>").append(m[1])
                    .append("</body><date>").append(m[2]).append("</date><type>1</type></sms>\n");
        }
        Files.write(new File(dir, "Sms_export_1.xml").toPath(), xml.append("</smsfile>").toString().getBytes());
        RestoreSMSActivity a = Robolectric.setupActivity(RestoreSMSActivity.class);
        ListView list = a.findViewById(R.id.filelist);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Only the exact match is skipped. Sorted by date, the three date-1000 rows come first in
        // insertion order and the date-1001 row comes last.
        assertEquals("100|hi|1000|1\n101|hi|1000|1\n100|ho|1000|1\n100|hi|1001|1\n", dump());
    }

    @Test
    public void deleteBackupRemovesSmsFolder() throws Exception {
        BackupSMSActivity a = Robolectric.setupActivity(BackupSMSActivity.class);
        // No Backup/Sms folder exists yet, so the first delete only reports that it is missing.
        clickYes(a, R.id.card_view_delete_backup);
        assertEquals("Backup Folder not Found!", ShadowToast.getTextOfLatestToast());
        dir.mkdirs();
        // One byte makes the folder non-empty, so the delete must remove the folder together with
        // its contents.
        Files.write(new File(dir, "Sms_export_1.xml").toPath(), new byte[1]);
        clickYes(a, R.id.card_view_delete_backup);
        assertFalse(dir.exists());
        assertEquals("Backup deleted successfully..!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllEmptiesTheInboxOnly() {
        // The two type-1 messages should go, while the type-2 message at date 2000 must stay.
        add("100", "in", 1000, 1);
        add("200", "out", 2000, 2);
        add("300", "in too", 3000, 1);
        clickYes(Robolectric.setupActivity(BackupSMSActivity.class), R.id.card_view_delete_detail);
        assertEquals("200|out|2000|2\n", dump());
        assertEquals("SMS Deleted Successfully..!!", ShadowToast.getTextOfLatestToast());
    }
}
