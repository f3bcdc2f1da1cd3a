package com.talverel.dev.easybackup;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.talverel.dev.easybackup.calllog.BackupFilesListAdapter;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RestoreNewSMSActivity extends AppCompatActivity {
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
     * Set in onCreate from the storage.location preference, or from the standard Sms folder when
     * that preference is missing or empty. It is static, so all instances share it.
     */
    public static File DIR;
    public BackupFilesListAdapter listAdapter;
    File st_path;
    SimpleArcDialog mDialog;
    /**
     * Status code left by resSms and parseSms for onPostExecute. Only values 1 to 5 produce a
     * toast.
     */
    int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calllog_restore);
        ToolBarSetup();
        LoadAd();

        mDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        configuration.setText("Restoring SMS..");
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);

        appdir = new File(AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name));
        if (!appdir.isDirectory())
            appdir.mkdir();

        // Overwrites the static folder name in AppHelper that the contacts restore screen also
        // sets, here pointing at the Sms subfolder.
        AppHelper.STANDARD_DIRNAME = AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name) + "/Sms/";


        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String dirname = settings.getString("storage.location", AppHelper.STANDARD_DIRNAME);
        if (TextUtils.isEmpty(dirname)) {
            dirname = AppHelper.STANDARD_DIRNAME;
        }
        DIR = new File(dirname);

        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        empty_txt = (TextView) findViewById(R.id.empty);


        listAdapter = new BackupFilesListAdapter(this, settings);
        // listFiles returns null for a missing or unreadable directory, and that case shows the
        // empty message too.
        File[] backupFiles = AppHelper.DIR.listFiles(new BackupFileNameFilter());
        if (backupFiles != null && backupFiles.length > 0)
            empty_txt.setVisibility(View.GONE);
        else
            empty_txt.setVisibility(View.VISIBLE);

        expListView.setAdapter(listAdapter);

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The dialog is shown here on the main thread, because RestoreSMSsAsynk's
                // onPreExecute does nothing. importDialog is created on the first tap only and
                // reset on every tap.
                mDialog.show();
                if (importDialog == null)
                    importDialog = new ProgressDialog(RestoreNewSMSActivity.this);
                checkProgressDialog(importDialog);
                // Must be set before the delayed task runs, since resSms reads st_path on the
                // background thread.
                st_path = listAdapter.getChild(groupPosition, childPosition);

                final Handler handler = new Handler();

                // The Handler is created on the main thread, so the runnable and the AsyncTask
                // execute call also run there, 500 ms after the tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        new RestoreSMSsAsynk(RestoreNewSMSActivity.this).execute("");

                    }
                }, 500);

                return true;
            }
        });


    }

    /**
     * Leaves a code in success: 2 for an empty file, 3 on a parse error, 4 when the file is
     * missing, 5 on a read error. parseSms sets 1, or 5 when a duplicate check got no cursor. The
     * empty-file path returns without calling finish().
     */
    public void resSms() {

        // Declared outside the try so the finally block can close it; an error while closing is
        // ignored.
        FileInputStream stream = null;
        try {

            stream = new FileInputStream(st_path);
            // Same int cast as a plain length check: a 0-byte file gives 0 and sets success to 2
            // without parsing.
            int filelen = (int) st_path.length();

            if (filelen <= 0) {
                success = 2;
                return;
            }

            parseSms(stream);
        } catch (XmlPullParserException e) {
            success = 3; //XmlPullParserException
            finish();
        } catch (FileNotFoundException e) {
            success = 4; //"Error:Could not find backup file!"
            finish();
        } catch (IOException e) {
            success = 5; //"Error:Could not read from backup file!"
            JVRClass.ShowErrorToast(this, "Could not read from backup file!");
            finish();
        } finally {
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
            }
        }
        finish();
    }

    /**
     * Parse and read errors propagate to resSms, which maps them to codes 3 and 5. success is
     * reset to 0 first, so a 5 left by an earlier run cannot leak into this one.
     */
    private void parseSms(FileInputStream stream) throws XmlPullParserException, IOException {
        XmlPullParser parser;
        parser = Xml.newPullParser();
        String currentTag;
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        ContentValues entry = null;
        success = 0;
        parser.setInput(stream, null);
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    currentTag = parser.getName();

                    // The smsfile root carries nothing. Child tags seen before the first sms tag
                    // are dropped because entry is still null.
                    if (currentTag.equals("smsfile")) {
                    } else {
                        if (currentTag.equals("sms")) {

                            entry = new ContentValues();

                        } else if (entry != null) {
                            // Each child element's tag name becomes a column name with its text as
                            // the value. For example, address, body and date children with values
                            // 123, hi and 1000 give those three columns. nextText throws
                            // XmlPullParserException if the child has nested elements.
                            entry.put(currentTag, parser.nextText());

                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    currentTag = parser.getName();
                    if (currentTag.equals("sms")) {

                        if (entry != null) {
                            // These three values form the duplicate check, so restoring the same
                            // file twice inserts each message only once.
                            String[] args = new String[3];
                            args[0] = entry.getAsString("address");
                            args[1] = entry.getAsString("body");
                            args[2] = entry.getAsString("date");

                            // skip messages that already exist
                            Cursor c = getContentResolver().query(Uri.parse("content://sms"), new String[]{"_id"}, "address =? and body=? and date=?", args, null);
                            // When the query returns no cursor, the message is not inserted and
                            // parsing continues. success is set to 5 and the final step keeps it.
                            if (c != null) {
                                if (c.getCount() == 0) {
                                    // Every column collected from the sms element is inserted as
                                    // is, so tag names must match the provider's column names.
                                    getContentResolver().insert(Uri.parse("content://sms"), entry);
                                }
                                c.close();
                            } else
                                success = 5;

                        }

                    }
                    break;


            }


            eventType = parser.next();


        }



        // Reaching the end of the document sets 1 unless a null cursor left 5.
        if (success != 5) success = 1;
    }


    /**
     * Accepts any name ending in .xml. Unlike BackupFileNameFilter, it does not check for
     * _export_.
     */
    public boolean accept(File dir, String filename) {

        if (filename.endsWith(".xml"))
            return true;
        else return false;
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

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Unlike the contacts restore screen, leaving here starts no service or sync and only
        // closes with the slide animation.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


    }

    private void ToolBarSetup() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);

        txt_actionTitle.setText("Restore Sms");
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true); // show or hide the default home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private static final class BackupFileNameFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Accepts names ending in .xml that contain _export_ after the first character; a name
            // beginning with _export_ fails because indexOf returns 0.
            return name.endsWith(".xml") && name.indexOf("_export_") > 0;
        }
    }
    //Load banner ad
    private void LoadAd() {

        // Any exception while finding the banner or loading the ad is caught and printed, so the
        // screen opens without it.
        try {
            admob_banner_view = (AdView) findViewById(R.id.banner_ad);
            banner_adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            admob_banner_view.loadAd(banner_adRequest);


        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * The dialog this task closes was shown by the click handler before execute, which is why
     * onPreExecute is empty. doInBackground runs resSms off the main thread.
     */
    private class RestoreSMSsAsynk extends AsyncTask<String, Void, String> {
        private Context context;

        public RestoreSMSsAsynk(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... args) {
            resSms();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        protected void onPostExecute(String unused) {

            // Codes come from resSms and parseSms. A value of 0, left if neither sets a code,
            // shows no toast, but the dialog is still cancelled.
            switch (success) {
                case 1:
                    AppHelper.ShowToast(RestoreNewSMSActivity.this, "Sms Restored Successfully!", 2);
                    break;
                case 2:
                    AppHelper.ShowToast(RestoreNewSMSActivity.this, "file empty/does not exit", 3);
                    break;
                case 3:
                    AppHelper.ShowToast(RestoreNewSMSActivity.this, "XmlPullParserException!", 3);
                    break;
                case 4:
                    AppHelper.ShowToast(RestoreNewSMSActivity.this, "Error:Could not find backup file!", 3);
                    break;
                case 5:
                    AppHelper.ShowToast(RestoreNewSMSActivity.this, "Error:Could not read from backup file!", 3);
                    break;
            }
            mDialog.cancel();
        }
    }
}
