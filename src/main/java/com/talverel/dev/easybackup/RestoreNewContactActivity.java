/*
 * Lists the contact backup files and, on a tap, opens the chosen .vcf file with whatever app
 * handles that MIME type. It also holds a restore path: RestoreContactsAsynk shows a blocking
 * dialog, runs resContact off the main thread, then turns the status code left in success into a
 * toast. resContact opens st_path and hands the stream to parseContacts. parseContacts turns each
 * contact element of an XML document into ContentProviderOperation inserts and applies them as one
 * batch per contact. Leaving the screen starts the duplicate-contact removal service and requests
 * a manual contacts sync on every syncable account.
 */
package com.talverel.dev.easybackup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.talverel.dev.easybackup.calllog.BackupContactListAdapter;
import com.talverel.dev.easybackup.removeduplicatecontacts.RemoveService;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RestoreNewContactActivity extends AppCompatActivity {

    private static final int CONTEXTMENU_IMPORT = 21;
    private static final int CONTEXTMENU_DELETEFILE = 22;
    private static final int CONTEXTMENU_DELETEDAY = 23;
    private ProgressDialog importDialog;
    ExpandableListView expListView;
    Toolbar toolbar;
    TextView txt_actionTitle;
    TextView empty_txt;
    AdView admob_banner_view;
    com.google.android.gms.ads.AdRequest banner_adRequest;
    File appdir;
    /**
     * Set in onCreate from the storage.location preference, or from the standard Contacts folder
     * when that preference is missing or empty. Being static, its value is shared by every
     * instance of this activity.
     */
    public static File DIR;
    public BackupContactListAdapter listAdapter;
    /**
     * The backup file picked in the list. The child-click listener writes it, and resContact opens
     * it.
     */
    File st_path;
    SimpleArcDialog mDialog;
    /**
     * Status code written on the background thread by resContact or parseContacts and read by
     * onPostExecute. Values 1 to 6 each select a toast, and any other value, such as the initial
     * 0, shows none.
     */
    int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calllog_restore);
        ToolBarSetup();
        LoadAd();

        // Not cancelable, so the user cannot dismiss it by tapping. It is shown in onPreExecute
        // and removed in onPostExecute of RestoreContactsAsynk.
        mDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        configuration.setText("Restoring BackUp Please wait..");
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);

        // mkdir creates only the last path level, so this succeeds only when STORAGE_LOCATION
        // already exists.
        appdir = new File(AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name));
        if (!appdir.isDirectory())
            appdir.mkdir();

        // STANDARD_DIRNAME is a static in AppHelper that the SMS restore screen also overwrites
        // with its own Sms folder. Its value therefore depends on which screen ran onCreate last.
        AppHelper.STANDARD_DIRNAME = AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name) + "/Contacts/";

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String dirname = settings.getString("storage.location", AppHelper.STANDARD_DIRNAME);
        // getString returns the stored value even when it is an empty string, so this check makes
        // an empty preference fall back to the standard folder.
        if (TextUtils.isEmpty(dirname)) {
            dirname = AppHelper.STANDARD_DIRNAME;
        }
        DIR = new File(dirname);

        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        empty_txt = (TextView) findViewById(R.id.empty);


        listAdapter = new BackupContactListAdapter(this, settings);
        // The empty-list message depends only on the files in AppHelper.DIR that pass
        // BackupFileNameFilter. listFiles returns null when the directory does not exist or cannot
        // be read, and that case also shows the message.
        File[] backupFiles = AppHelper.DIR.listFiles(new BackupFileNameFilter());
        if (backupFiles != null && backupFiles.length > 0)
            empty_txt.setVisibility(View.GONE);
        else
            empty_txt.setVisibility(View.VISIBLE);

        expListView.setAdapter(listAdapter);

        // Returning true marks the click as consumed. st_path is kept as well, so the restore path
        // can use the same file.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                st_path = listAdapter.getChild(groupPosition, childPosition);
                // Yields null when the platform has no mapping for the extension. The intent then
                // carries only the file URI.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(st_path), mimeType);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * The intent comes from RemoveService's own factory method, and the service runs on its own
     * after this activity finishes.
     */
    private void removeDuplicateContacts() {
        startService(RemoveService.createRemoveDuplicateContactsIntent(this));
    }

    /**
     * getIsSyncable returns a positive value for syncable, 0 for not syncable and a negative value
     * for unknown, so only positive accounts get a sync request. SYNC_EXTRAS_MANUAL marks the
     * request as user-initiated.
     */
    private void requestSyncForAccounts() {
        final Account[] accounts = AccountManager.get(this).getAccounts();
        for (Account account : accounts) {
            final int isSyncable = ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY);
            if (isSyncable > 0) {
                final Bundle bundle = new Bundle();
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);
            }
        }
    }

    /**
     * Leaves a status code in success for onPostExecute: 1 for an empty file, 2 when it is not
     * found, 3 on a read or parse error. parseContacts sets 4, 5 or 6. The empty-file path
     * returns without calling finish(), while every other path reaches finish().
     */
    public void resContact() {
        // try-with-resources closes the stream on every exit path, including the early return for
        // an empty file.
        try (FileInputStream stream = new FileInputStream(st_path)) {
            // The long length is cast to int, so a size above Integer.MAX_VALUE wraps and can come
            // out negative, which takes the empty-file branch. A 0-byte file gives 0 and sets
            // success to 1.
            int filelen = (int) st_path.length();
            if (filelen <= 0) {
                success = 1; //file empty/does not exit
                return;
            }
            // parseContacts handles its own parse and read errors and sets 3 for them. The
            // IOException caught below can therefore only come from opening or closing the stream.
            parseContacts(stream);
        } catch (FileNotFoundException e) {
            success = 2; //"Error:Could not find backup file!"
            finish();
        } catch (IOException e) {
            success = 3; //"Error:Could not read from backup file!"
            finish();
        }
        finish();
    }

    /**
     * Operations for one contact collect in arrContents. Index 0 in every back reference points at
     * the first operation of the current batch. The acctype element must therefore come before the
     * other fields of a contact, so that index 0 is the RawContacts insert whose new id the Data
     * rows receive.
     */
    private void parseContacts(FileInputStream stream) {
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            ArrayList<ContentProviderOperation> arrContents = new ArrayList<ContentProviderOperation>();
            String currentTag = null;
            String accountName = "";
            String accountType = "";

            // With namespaces off, getName returns each tag exactly as written, including any
            // prefix, so the string comparisons below match literal names.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the encoding from the XML declaration or
            // the byte stream.
            parser.setInput(stream, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();
                        // The contactfile and contact start tags carry no data and are passed
                        // over. Any unrecognised tag is ignored in the same way.
                        if (currentTag.equals("contactfile")) {
                        } else if (currentTag.equals("contact")) {
                        } else if (currentTag.equals("accname")) {
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG. The next loop step then moves past that tag. The literal
                            // text "null" becomes a real null, so the raw contact is inserted with
                            // no account name.
                            accountName = parser.nextText();
                            if (accountName.equals("null")) {
                                Log.i("", "MYTAG here");
                                accountName = null;
                            }
                        } else if (currentTag.equals("acctype")) {
                            // The RawContacts insert is queued when acctype is read, so accname
                            // must come before it. accountName and accountType are not reset between contacts,
                            // so a contact without accname reuses the previous contact's value.
                            accountType = parser.nextText();
                            if (accountType.equals("null")) {
                                accountType = null;
                            }
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
                            builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
                            builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
                            Log.i("", "MYTAG str1=" + accountName + " str2=" + accountType);
                            arrContents.add(builder.build());
                        } else if (currentTag.equals("name")) {
                            // Name, phone, note, email, organization and address each add one Data
                            // row with the field's MIME type and a single value column, taken from
                            // the element text.
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
                            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, parser.nextText());
                            arrContents.add(builder.build());
                        } else if (currentTag.equals("phone")) {
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
                            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, parser.nextText());
                            arrContents.add(builder.build());
                        } else if (currentTag.equals("note")) {
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                            builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, parser.nextText());
                            arrContents.add(builder.build());
                        } else if (currentTag.equals("email")) {
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                            builder.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, parser.nextText());
                            arrContents.add(builder.build());
                        } else if (currentTag.equals("org")) {
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            builder.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0);
                            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                            builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, parser.nextText());
                            arrContents.add(builder.build());
                        } else if (currentTag.equals("address")) {
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0);
                            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                            builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, parser.nextText());
                            arrContents.add(builder.build());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        currentTag = parser.getName();
                        // Only the closing contact tag applies the queued batch. Operations queued
                        // after the last closing contact tag are not applied before the document
                        // ends.
                        if (currentTag.equals("contact")) {
                            try {
                                Log.i("", "MYTAG ops=" + arrContents.toString());
                                getContentResolver().applyBatch(ContactsContract.AUTHORITY, arrContents);
                                // The list is cleared only after a successful apply, so the next
                                // contact starts a fresh batch and its back reference 0 again
                                // points at its own raw contact.
                                arrContents.clear();
                            } catch (RemoteException e) {
                                // Contacts applied before the failing batch stay in the provider.
                                // The method returns at once, and the rest of the file is not
                                // read.
                                success = 4;
                                return;
                            } catch (OperationApplicationException e) {
                                success = 5;
                                return;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Set only when the whole document was read. A parse or read error sets 3 instead.
            success = 6;
        } catch (XmlPullParserException e1) {
            // Any contacts batched and applied before the bad element remain saved, even though
            // the status reports a read error.
            success = 3;
            e1.printStackTrace();
        } catch (IOException e) {
            success = 3;
            e.printStackTrace();
        }
    }


    /**
     * Resets a dialog to a horizontal bar from 0 to 100 with an empty message.
     */
    private void checkProgressDialog(ProgressDialog dialog) {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setMessage("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_no_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The toolbar's up arrow is routed through onBackPressed, so both ways of leaving run the
        // same cleanup and animation.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Both calls only start work elsewhere (a service and sync requests), so finish is not
        // held up waiting for them.
        removeDuplicateContacts();
        requestSyncForAccounts();

        finish();
        // Called right after finish, so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


    }

    /**
     * The title is drawn in the custom toolbar TextView, so the action bar's own title is turned
     * off.
     */
    private void ToolBarSetup() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);

        txt_actionTitle.setText("Restore Contact");
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true); // show or hide the default home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private static final class BackupFileNameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // A name is accepted when it ends in .vcf and contains _export_ after its first
            // character. For example, contacts_export_1.vcf passes, while _export_.vcf fails
            // because indexOf returns 0.
            return name.endsWith(".vcf") && name.indexOf("_export_") > 0;
        }
    }
    //Load banner ad
    private void LoadAd() {

        // Any exception, such as a missing banner view causing a NullPointerException, is caught
        // and printed, so the screen still opens without the ad.
        try {
            admob_banner_view = (AdView) findViewById(R.id.banner_ad);
            banner_adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            admob_banner_view.loadAd(banner_adRequest);


        } catch (Exception e) {
            e.printStackTrace();

        }

    }



    /**
     * onPreExecute and onPostExecute run on the main thread and handle the dialog. doInBackground
     * runs resContact off the main thread, and the status passes back through the success field
     * rather than through the result.
     */
    private class RestoreContactsAsynk extends AsyncTask<String, Void, String> {
        private Context context;

        public RestoreContactsAsynk(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            mDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            resContact();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        protected void onPostExecute(String unused) {
            // Each code comes from resContact or parseContacts. The dialog is cancelled after the
            // switch whatever the code is.
            switch (success) {
                case 1:
                    AppHelper.ShowToast(RestoreNewContactActivity.this, "file empty/does not exit!", 2);
                    break;
                case 2:
                    AppHelper.ShowToast(RestoreNewContactActivity.this, "Error:Could not find backup file!", 2);
                    break;
                case 3:
                    AppHelper.ShowToast(RestoreNewContactActivity.this, "Error:Could not read from backup file!", 2);
                    break;
                case 4:
                    AppHelper.ShowToast(RestoreNewContactActivity.this, "RemoteException", 2);
                    break;
                case 5:
                    AppHelper.ShowToast(RestoreNewContactActivity.this, "OperationApplicationException", 2);
                    break;
                case 6:
                    AppHelper.ShowToast(RestoreNewContactActivity.this, "Contacts restored successfully!", 2);
                    break;
            }
            mDialog.cancel();
        }
    }


}
