/*
 * Robolectric tests of the contact screens against ContactsProvider registered under the contacts
 * authority, with async task work run inline on the calling thread, so one looper idle finishes
 * each action. The tests check several things. A backup writes each contact's vCard in full and in
 * order, skips a card that cannot be read and reports the failure. Both restore screens list
 * backups by day and open the tapped file as a vCard view intent. Leaving a restore screen starts
 * RemoveService and requests a sync, and the service's duplicate removal keeps the first contact
 * of each name and number set. The delete cards remove the backup folder or every contact. The
 * card() and phones() helpers build the expected vCard text and read back the phone rows.
 */
package com.talverel.dev.easybackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talverel.dev.easybackup.calllog.BackupContactListAdapter;
import com.talverel.dev.easybackup.host.ContactsProvider;
import com.talverel.dev.easybackup.removeduplicatecontacts.RemoveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Contacts screens on the host's contacts provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private ContactsProvider contacts;
    private File dir;

    @Before
    public void setUp() {
        AppHelper.STORAGE_LOCATION = Environment.getExternalStorageDirectory().getPath();
        new File(AppHelper.STORAGE_LOCATION).mkdirs();
        // dir is the folder the contact screens write their exports to under that storage
        // location.
        dir = new File(AppHelper.STORAGE_LOCATION, "Backup/Contacts");
        // The provider instance is kept so tests can add contacts and mark some unreadable; it is
        // shut down after each test.
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Async tasks run synchronously on submission, so their results only wait for the
        // main-looper idle in clickYes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        contacts.shutdown();
    }

    /**
     * Clicks a card, presses the positive action of the MaterialDialog that click showed, and
     * idles the main looper so the result and its toast are in place.
     */
    static void clickYes(Activity a, int card) {
        a.findViewById(card).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "name:number" of every phone row. */
    private List<String> phones() {
        List<String> rows = new ArrayList<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        while (c.moveToNext()) rows.add(c.getString(0) + ":" + c.getString(1));
        c.close();
        return rows;
    }

    private static String card(String name, String... numbers) {
        // Builds the exact vCard 2.1 text expected for one contact, with CRLF line ends; for
        // example, card("Ann", "1") is BEGIN, VERSION:2.1, "N:;Ann;;;", "FN:Ann", "TEL;CELL:1" and
        // END.
        StringBuilder s = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\nN:;" + name + ";;;\r\nFN:" + name + "\r\n");
        for (String n : numbers) s.append("TEL;CELL:").append(n).append("\r\n");
        return s.append("END:VCARD\r\n").toString();
    }

    @Test
    public void backupWritesEachContactsWholeVCardOnce() throws Exception {
        BackupContactActivity a = Robolectric.setupActivity(BackupContactActivity.class);
        clickYes(a, R.id.card_view_backup);
        // With no contacts in the provider, the backup reports none and the test goes on to add
        // some.
        assertEquals("No Contacts in Your Phone!", ShadowToast.getTextOfLatestToast());
        contacts.add("Margit Olsen", "555-0101");
        contacts.add("Tobias Brandt", "555-0102", "+49 30 5550199");
        contacts.add("Quentin Vale");
        String[] many = new String[90];
        // The numbers run from 5550110 to 5550199, so each TEL line is 25 characters and the 90
        // lines alone make 2250, pushing the card past the 2048 asserted below.
        for (int i = 0; i < many.length; i++) many[i] = "+49 30 55501" + (10 + i);
        contacts.add("Long Card", many);
        clickYes(a, R.id.card_view_backup);
        assertEquals("Contacts Backed up Successfully!", ShadowToast.getTextOfLatestToast());
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("Contacts_export_\\d+\\.vcf"));
        String longCard = card("Long Card", many);
        assertTrue(longCard.length() > 2048);
        // The file must be the cards concatenated in insertion order, including Quentin Vale's
        // card with no TEL line.
        assertEquals(card("Margit Olsen", "555-0101") + card("Tobias Brandt", "555-0102", "+49 30 5550199")
                + card("Quentin Vale") + longCard, new String(Files.readAllBytes(files[0].toPath())));
    }

    @Test
    public void backupGoesPastACardThatFailsAndReportsIt() throws Exception {
        contacts.add("Ann", "1");
        // Bob's card is marked unreadable in the provider.
        contacts.unreadable.add(contacts.add("Bob", "2"));
        contacts.add("Cid", "3");
        clickYes(Robolectric.setupActivity(BackupContactActivity.class), R.id.card_view_backup);
        assertEquals("Could not create backup file!", ShadowToast.getTextOfLatestToast());
        // The failure toast is shown, yet the file still holds Ann's and Cid's cards.
        assertEquals(card("Ann", "1") + card("Cid", "3"), new String(Files.readAllBytes(dir.listFiles()[0].toPath())));
    }

    @Test
    public void restoreListsBackupsByDayAndOpensTheTappedOne() throws Exception {
        BackupContactActivity home = Robolectric.setupActivity(BackupContactActivity.class);
        dir.mkdirs();
        long now = System.currentTimeMillis();
        // The export's name carries the current time, which both restore screens use for the row
        // text.
        File file = new File(dir, "Contacts_export_" + now + ".vcf");
        Files.write(file.toPath(), card("Ann", "1").getBytes());
        home.findViewById(R.id.card_view_restore).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The first screen is built from the intent the backup screen sent and the second is
        // started plainly; both must list the same file.
        for (Activity a : new Activity[]{Robolectric.buildActivity(RestoreContactActivity.class, open).setup().get(),
                Robolectric.setupActivity(RestoreNewContactActivity.class)}) {
            ExpandableListView list = a.findViewById(R.id.lvExp);
            TextView header = list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.lblListHeader);
            // The group header is the day formatted with the default date format, followed by the
            // number of backups in brackets.
            assertEquals(DateFormat.getDateInstance().format(new Date()) + " (1)", header.getText().toString());
            TextView row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.text1);
            assertEquals(DateFormat.getTimeInstance().format(new Date(now)) + " - Contacts", row.getText().toString());
            list.expandGroup(0);
            // Flat position 1 is the first child of the expanded group, just after its header.
            list.performItemClick(null, 1, 0);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.fromFile(file), view.getData());
            // The tapped backup is opened through an ACTION_VIEW intent for the file's URI with
            // type text/x-vcard.
            assertEquals("text/x-vcard", view.getType());
        }
    }

    @Test
    public void leavingRestoreScreenRemovesDuplicatesAndRequestsSync() {
        Account account = new Account("me", "com.example");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
        // The account is made syncable for the contacts authority so the sync requests are
        // recorded against it.
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
        // Each round adds the same three contacts again, and removal leaves one Ann and one Bob
        // both times, since every copy after the first of a name and number set is deleted.
        for (Class<? extends Activity> screen : List.of(RestoreContactActivity.class, RestoreNewContactActivity.class)) {
            contacts.add("Ann", "111");
            contacts.add("Ann", "111");
            contacts.add("Bob", "111");
            Activity a = Robolectric.setupActivity(screen);
            // RestoreContactActivity is left with the back key, and RestoreNewContactActivity with
            // the home item of its action bar.
            if (screen == RestoreContactActivity.class) a.onBackPressed();
            else shadowOf(a).clickMenuItem(android.R.id.home);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // The service intent the screen started is handed straight to RemoveService, which
            // runs its work synchronously here.
            Robolectric.buildIntentService(RemoveService.class, service).create().handleIntent();
            assertEquals(List.of("Ann:111", "Bob:111"), phones());
        }
        // One sync request is recorded for each screen that was left.
        assertEquals(2, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);
    }

    @Test
    public void deleteBackupRemovesContactsFolder() throws Exception {
        BackupContactActivity a = Robolectric.setupActivity(BackupContactActivity.class);
        clickYes(a, R.id.card_view_delete_backup);
        // With no folder yet, the delete reports it as not found.
        assertEquals("Backup Folder not Found!", ShadowToast.getTextOfLatestToast());
        dir.mkdirs();
        Files.write(new File(dir, "Contacts_export_1.vcf").toPath(), new byte[1]);
        clickYes(a, R.id.card_view_delete_backup);
        assertFalse(dir.exists());
        assertEquals("Backup deleted successfully..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllContactsEmptiesProvider() {
        contacts.add("Ann", "111");
        // Bob has no phone number, so the check counts rows of the Contacts table rather than the
        // phone rows.
        contacts.add("Bob");
        BackupContactActivity a = Robolectric.setupActivity(BackupContactActivity.class);
        clickYes(a, R.id.card_view_delete_detail);
        Cursor c = a.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        assertEquals("All Contact Deleted Successfully..!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void duplicatesShareNameAndNumbers() {
        contacts.add("Ann", "+1 555-01");
        contacts.add("Ann", "+155501");     // same number written otherwise: removed
        contacts.add("Ann", "555 01");      // other number: kept
        contacts.add("Anne", "+155501");    // other name: kept
        contacts.add("Bob", "1", "2");
        contacts.add("Bob", "2", "1");      // same numbers in another order: removed
        contacts.add("Bob", "1");           // fewer numbers: kept
        // Runs the service without any intent extras.
        Robolectric.buildIntentService(RemoveService.class).create().handleIntent();
        // Only the second Ann and the second Bob are removed: "+1 555-01" reduces to "+155501",
        // the same as its copy, and numbers compare as a set, so "2","1" equals "1","2".
        assertEquals(List.of("Ann:+1 555-01", "Ann:555 01", "Anne:+155501", "Bob:1", "Bob:2", "Bob:1"), phones());
    }

    @Test
    public void backupsGroupByTheDayInTheirNames() throws Exception {
        dir.mkdirs();
        // DIR is pointed at the contacts folder, which is where this adapter reads.
        AppHelper.DIR = dir;
        Calendar day = Calendar.getInstance();
        // Fixes a local day and hour for the file times; the seconds and milliseconds stay at
        // those of the current time.
        day.set(2024, Calendar.MARCH, 5, 10, 0);
        long t = day.getTimeInMillis();
        // The files are written out of order: the next day first, then the base time, then one
        // hour later.
        for (long ms : new long[]{t + 86400000, t, t + 3600000}) {
            Files.write(new File(dir, "Contacts_export_" + ms + ".vcf").toPath(), new byte[1]);
        }
        BackupContactListAdapter adapter = new BackupContactListAdapter(RuntimeEnvironment.getApplication(),
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        // The base time and one hour later share a day, so the three files form two groups.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(new File(dir, "Contacts_export_" + t + ".vcf"), adapter.getChild(0, 0));
        assertEquals(new File(dir, "Contacts_export_" + (t + 3600000) + ".vcf"), adapter.getChild(0, 1));
        // Files are ordered by their time within each group, and groups by day.
        assertEquals(new File(dir, "Contacts_export_" + (t + 86400000) + ".vcf"), adapter.getChild(1, 0));
        // Each group's date comes from the times in its files' names, so the two groups are
        // exactly 86400000 ms apart.
        assertEquals(86400000, adapter.getGroup(1).getTime() - adapter.getGroup(0).getTime());
        TextView header = adapter.getGroupView(0, true, null, null).findViewById(R.id.lblListHeader);
        // In this adapter's header the date appears alone, with no count in brackets.
        assertEquals(DateFormat.getDateInstance().format(day.getTime()), header.getText().toString());
    }
}
