/*
 * Presents four cards for contact backup, restore, deleting the backup folder and deleting every
 * device contact, and routes each action except restore through a confirmation dialog first. A
 * confirmed backup runs on a background AsyncTask that calls backContacts, which appends each
 * contact's vCard to one timestamped .vcf file under the app directory. The outcome goes back
 * through the shared success field, which onPostExecute reads to choose a toast. onCreate also
 * stores the standard and the chosen contacts directories in AppHelper static fields. On every
 * resume a native ad is loaded or its layout hidden, depending on stored flags, connectivity and
 * consent, and the ad object is destroyed when replaced and in onDestroy.
 */
package com.talverel.dev.easybackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.talverel.dev.easybackup.calllog.BackupFilesListAdapter;
import com.talverel.dev.easybackup.calllog.exporter.ExportTask;
import com.talverel.dev.easybackup.calllog.exporter.Exporter;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BackupContactActivity extends AppCompatActivity{

    CardView card_view_backup,card_view_restore,card_view_delete_backup,card_view_delete_contact;
    File appdir,smsdir;

    Toolbar toolbar;
    TextView txt_actionTitle;

    /**
     * Static handle on the live instance, set in onCreate and passed to JVRClass.DoConsentProcess;
     * onDestroy clears it only while it still points at this instance, so a newer instance's
     * handle survives an older one's destruction.
     */
    public static Activity backup_contact_activity;

    File cntctdir;

    Calendar cal;
    String fname;

    FileOutputStream ostrm;

    Cursor dataC , rawC;
    int count ;

    /**
     * Outcome code written by getVCF on the worker thread and read by onPostExecute on the main
     * thread once the task ends; getVCF sets it on every run before anything else, so a stale
     * value from a previous backup is not read.
     */
    int success;

    /**
     * Non-cancelable arc loader built once in onCreate, shown in onPreExecute and cancelled in
     * onPostExecute, so the user cannot dismiss it while the backup runs.
     */
    SimpleArcDialog mDialog;

    //FaceBook Ad Code.
    LinearLayout fb_ad_layout;
    LayoutInflater fb_inflater;
    LinearLayout fb_adView;

    NativeAd nativeAd;
    @Nullable
    private AdChoicesView adChoicesView;
    LinearLayout adChoicesContainer;

    private Exporter.ExporterInfos exporterInfos;
    private ProgressDialog exportDialog;
    public BackupFilesListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup);

        backup_contact_activity = BackupContactActivity.this;

        ToolBarSetup();

        // The loader is configured before any backup can start, because the backup card only
        // becomes clickable further down in this method.
        mDialog = new SimpleArcDialog(BackupContactActivity.this);
        ArcConfiguration configuration = new ArcConfiguration(BackupContactActivity.this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        configuration.setText("Taking BackUp..");
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);

        // create a File object for the base directory
        appdir = new File(AppHelper.STORAGE_LOCATION+"/"+getString(R.string.app_name));

        // mkdir creates only the last path level, so this relies on AppHelper.STORAGE_LOCATION
        // already existing; backContacts later creates the Contacts level below it.
        if(!appdir.isDirectory()){

            appdir.mkdir();
        }

        // create a File object for the parent directory
        AppHelper.STANDARD_DIRNAME = AppHelper.STORAGE_LOCATION +"/"+ getString(R.string.app_name)+"/Contacts/";
        // A stored "storage.location" preference overrides the standard path, and an empty stored
        // value falls back to it; with nothing stored, the result is <STORAGE_LOCATION>/<app
        // name>/Contacts/. backContacts and the delete-backup dialog build their own appdir +
        // "/Contacts" path instead of reading AppHelper.DIR.
        String dirName = PreferenceManager.getDefaultSharedPreferences(this).getString("storage.location", AppHelper.STANDARD_DIRNAME);
        if (TextUtils.isEmpty(dirName))
        {
            dirName = AppHelper.STANDARD_DIRNAME;
        }
        File dir = new File(dirName);
        AppHelper.DIR = dir;

        // Each card maps to one action; backup and both deletions open a confirmation dialog,
        // while restore opens RestoreContactActivity at once.
        card_view_backup=(CardView)findViewById(R.id.card_view_backup);
        card_view_restore=(CardView)findViewById(R.id.card_view_restore);
        card_view_delete_backup=(CardView)findViewById(R.id.card_view_delete_backup);
        card_view_delete_contact=(CardView)findViewById(R.id.card_view_delete_detail);

        card_view_backup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Contact_Backup_Dialog();
            }
        });

        card_view_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(BackupContactActivity.this,RestoreContactActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        card_view_delete_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Delete_Contact_Backup_Dialog();
            }
        });

        card_view_delete_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                Delete_ALL_Contact_Dialog();
            }
        });

    }

    /**
     * Only the positive button starts a backup, and each confirmation builds a new
     * BackContactsAsynk because an AsyncTask instance can be executed only once; the "" argument
     * is ignored by doInBackground.
     */
    private void Contact_Backup_Dialog()
    {
        new MaterialDialog.Builder(BackupContactActivity.this)
                .title("Backup")
                .content("Do you want to take a backup?")
                .positiveText("Yes")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // which.name() is the DialogAction constant name, so the negative button
                        // or any other action falls through and nothing happens.
                        if(which.name().equals("POSITIVE"))
                        {
                            new BackContactsAsynk(BackupContactActivity.this).execute("");
                        }
                    }
                }).show();
    }

    /**
     * Resets the given dialog to a horizontal bar at 0 of a maximum of 100 with an empty message,
     * so a caller can report progress as a percentage.
     */
    private void checkProgressDialog(ProgressDialog dialog) {

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setMessage("");
    }

    /**
     * Runs the export task at once, unless the exporter reports possibly incomplete data and the
     * "hideincompletedatawarnings" preference is false. In that case an alert names the missing
     * data; OK executes the task, while Cancel, back or an outside touch (the dialog is
     * cancelable) leave it unexecuted.
     */
    private void checkExportTaskForIncompleteData(final ExportTask exportTask)
    {
        final Exporter exporter = exportTask.getExporter();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BackupContactActivity.this);
        final boolean hideWarnings = sharedPreferences.getBoolean("hideincompletedatawarnings", false);
        if (!hideWarnings && exporter.maybeIncomplete()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(BackupContactActivity.this);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setMessage(getString(R.string.warning_incompletedata_export, exporter.getIncompleteDataNames(BackupContactActivity.this)));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    dialogInterface.cancel();
                    exportTask.execute();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
        else {
            exportTask.execute();
        }
    }


    /**
     * Delete_All_Contact runs synchronously inside the click callback on the main thread; any
     * result of 0 or more counts as success, including 0 when the query found no contacts.
     */
    private void Delete_ALL_Contact_Dialog()
    {
        new MaterialDialog.Builder(BackupContactActivity.this)
                .title("Are you sure?")
                .content("Won't be able to recover this file!")
                .positiveText("Yes, delete it !")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        if(which.name().equals("POSITIVE"))
                        {
                            if(Delete_All_Contact() >= 0)
                                AppHelper.ShowToast(BackupContactActivity.this,"All Contact Deleted Successfully..!!",2);
                            else
                                AppHelper.ShowToast(BackupContactActivity.this,"Contacts not deleted!",3);
                        }
                    }
                }).show();
    }

    /**
     * Deletes contacts one by one by lookup key. An exception on one contact is printed and the
     * loop goes on with the next. The value returned is the row count of the last delete call, 0
     * when no row was visited, or -1 when any delete threw.
     */
    private int Delete_All_Contact()
    {
        int result = 0;
        boolean failed = false;
        ContentResolver cr = getContentResolver();
        // A null projection and selection return every column of every aggregated contact, and
        // only LOOKUP_KEY is read from each row.
        Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if (c != null)
        {
            while (c.moveToNext()) {
                try {
                    String lookupKey = c
                            .getString(c
                                    .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    // The lookup key is appended to CONTENT_LOOKUP_URI, so each delete addresses
                    // one contact by its key rather than by its row id.
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            lookupKey);
                    result = cr.delete(uri, null, null);
                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                }
            }
            c.close();
        } else {
            AppHelper.ShowToast(BackupContactActivity.this,"All Contact Deleted Successfully..!!",2);
        }

        return failed ? -1 : result;
    }

    /**
     * Confirms, then removes the appdir/Contacts folder recursively; the three toasts tell apart a
     * full delete, a partial failure and a missing folder.
     */
    private void Delete_Contact_Backup_Dialog()
    {
        new MaterialDialog.Builder(BackupContactActivity.this)
                .title("Are you sure?")
                .content("Won't be able to recover this file!")
                .positiveText("Yes, delete it !")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        if(which.name().equals("POSITIVE"))
                        {
                            // Built the same way as cntctdir in backContacts, so this removes the
                            // folder the backups are written to.
                            File dir = new File(appdir+"/Contacts");

                            if(dir.isDirectory())
                            {
                                if(deleteDir(dir))
                                {
                                    AppHelper.ShowToast(BackupContactActivity.this,"Backup deleted successfully..!",2);
                                }else
                                {
                                    AppHelper.ShowToast(BackupContactActivity.this,"Backup not deleted!",3);
                                }
                            }else
                            {
                                AppHelper.ShowToast(BackupContactActivity.this,"Backup Folder not Found!",4);
                            }
                        }
                    }
                }).show();
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete fails on a
     * non-empty directory, and the walk stops at the first failure, leaving whatever it already
     * deleted gone. A plain file skips the loop and is deleted directly; for a folder holding
     * a.vcf and b.vcf, the order is a.vcf, b.vcf, then the folder.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Runs on the AsyncTask worker thread from doInBackground. The target is
     * <appdir>/Contacts/Contacts_export_<current millis>.vcf, so each backup run gets its own file
     * name instead of appending to an earlier export.
     */
    public void backContacts()
    {
        cntctdir = new File(appdir+"/Contacts");

        if(!cntctdir.isDirectory()){
            cntctdir.mkdir();
        }

        getVCF(new StringBuilder(
                cntctdir.getAbsolutePath().toString()).append('/')
                .append("Contacts").append("_export_")
                .append(System.currentTimeMillis() + ".vcf").toString());
    }

    private void getVCF(String vfile)
    {
        // The query returns one row per contact, with or without a number. Each row's lookup
        // key is turned into a vCard URI, and the card read from it is appended to vfile.
        Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (contacts != null && contacts.getCount() > 0)
        {
            // The result goes back through the success field rather than a return value, because
            // onPostExecute reads that field to pick the toast. Here 1 means every card was
            // appended; a card that fails sets 2 and the loop goes on with the next row.
            success=1;
            contacts.moveToFirst();
            // The row index advances by moveToNext at the end of each pass, outside the try, so a
            // contact whose card fails is skipped rather than retried.
            for (int i = 0; i < contacts.getCount(); i++)
            {
                String lookupKey = contacts.getString(contacts
                        .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,lookupKey);
                // The vCard stream comes from opening the lookup-key URI read-only;
                // try-with-resources closes it even when reading or writing throws.
                try (FileInputStream fis = this.getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream()) {
                    ByteArrayOutputStream card = new ByteArrayOutputStream();
                    byte[] buf = new byte[2048];
                    int length;
                    // The card is read to its end: one read may return only part of it
                    while ((length = fis.read(buf)) > 0) card.write(buf, 0, length);
                    String VCard = card.toString();
                    // The output file is opened in append mode once per card, so cards pile up one
                    // after another in the same file. The file is created by the first card that
                    // is written, so if every card fails, no file appears.
                    try (FileOutputStream mFileOutputStream = new FileOutputStream(
                            vfile, true)) {
                        // getBytes uses the platform default charset to encode the card text read
                        // back from the buffer.
                        mFileOutputStream.write(VCard.toString().getBytes());
                    }
                    Log.d("Vcard", VCard);
                } catch (Exception e1) {
                    success=2;
                    e1.printStackTrace();
                }
                contacts.moveToNext();

            }
        }
        else
        {
            // 5 means the contacts query gave no cursor or no rows, and no file is written.
            success=5;
            Log.d("TAG", "No Contacts in Your Phone");
        }
        // The cursor is closed on both the data path and the empty path, but only when the query
        // returned one.
        if (contacts != null) contacts.close();
    }

    /**
     * Builds a timestamp label from the current local time. MONTH is zero-based, hence the +1, so
     * month index 2 is written as 3. Fields are not zero-padded, so 9:07:02 appears as "9.7.2"
     * after the underscore.
     */
    private String getFname()
    {
        String fl = null;

        cal = Calendar.getInstance();

        int year=cal.get(Calendar.YEAR);
        int month =cal.get(Calendar.MONTH)+1;
        int date=cal.get(Calendar.DATE);
        int hour=cal.get(Calendar.HOUR_OF_DAY);
        int Min=cal.get(Calendar.MINUTE);
        int Sec=cal.get(Calendar.SECOND);

        fl=year+"."+month+"."+date+"_"+hour+"."+Min+"."+Sec;

        return fl;
    }

    /**
     * The toolbar's own title is hidden in favour of the custom TextView. Up navigation is
     * enabled, so the arrow arrives as android.R.id.home in onOptionsItemSelected.
     */
    private void ToolBarSetup()
    {
        toolbar=(Toolbar)findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);

        txt_actionTitle=(TextView)findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("Contact Backup");

        ActionBar ab=getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Inflates a menu that carries no options; returning true still lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_no_option, menu);

        return true;
    }

    /**
     * Only the home arrow is handled here: it finishes with a slide-out animation, and every item
     * is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            this.finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The ad check runs on every resume, so a fresh ad request is made each time the user comes
     * back, for example from RestoreContactActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Ads
        AdMobConsent();
    }

    /**
     * The ad layout is hidden when REMOVE_ADS is set or the device is offline. An EEA user without
     * a stored consent goes through the consent process instead of loading an ad, and everyone
     * else loads an ad directly.
     */
    private void AdMobConsent()
    {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if (JVRClass.isOnline(BackupContactActivity.this))
            {
                if(FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        LoadFBNativeAd();
                    }else
                    {
                        JVRClass.DoConsentProcess(BackupContactActivity.this,backup_contact_activity);
                    }
                }else
                {
                    LoadFBNativeAd();
                }
            } else
            {
                fb_ad_layout = findViewById(R.id.ad_layout);
                fb_ad_layout.setVisibility(View.GONE);

            }
        } else
        {
            fb_ad_layout = findViewById(R.id.ad_layout);
            fb_ad_layout.setVisibility(View.GONE);
        }
    }

    /**
     * The layout stays GONE until onAdLoaded shows it, and each call throws away the previous unit
     * and inflates a fresh one, so repeated resumes do not stack ad views.
     */
    private void LoadFBNativeAd()
    {
        fb_ad_layout = findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.GONE);
        fb_ad_layout.removeAllViews();
        fb_inflater = this.getLayoutInflater();
        fb_adView = (LinearLayout) fb_inflater.inflate(R.layout.fb_native_ad_unit, fb_ad_layout, false);
        fb_ad_layout.addView(fb_adView);


        // The previous ad is released before it is replaced.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this,JVRHelper.fb_native_id);

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                if(nativeAd != ad)
                {
                    return;
                }
                // Reached only for the current ad; callbacks from an ad replaced by a later load
                // return above without logging.
                Log.e("Home:", "Facebook Native Ad Media Download!");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("Home:", "Facebook Native Ad Error!");
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                Log.e("Home:", "Facebook Native Ad Loaded!");

                // The layout is made visible before the current-ad check, so this line runs for
                // any ad whose load completes.
                fb_ad_layout.setVisibility(View.VISIBLE);

                if (nativeAd == null || nativeAd != ad) {
                    // Ignore ads other than the current one
                    return;
                }
                if(null == fb_adView)
                {
                    return;
                }

                // Unregister last ad
                nativeAd.unregisterView();

                adChoicesContainer = findViewById(R.id.ad_choices_container);
                // The AdChoicesView is created only on the first load that finds the container,
                // and it is inserted at index 0. Later loads keep the existing view, and the
                // container is hidden in every case.
                if(null == adChoicesView && null != adChoicesContainer) {
                    adChoicesView = new AdChoicesView(BackupContactActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                }
                adChoicesContainer.setVisibility(View.GONE);

                // Fills the fresh unit inflated in LoadFBNativeAd with this ad's texts and
                // registers it for clicks.
                FBInflateAd(nativeAd,fb_adView,BackupContactActivity.this);

                // Returning false leaves the touch unconsumed, so normal click handling on the
                // registered views still runs.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.getId();
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.e("Home:", "Facebook Native Ad Click!");
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                // Native ad impression
                Log.e("Home:", "Facebook Native Ad Logging Impression!");
            }
        });

        // Request an ad
        nativeAd.loadAd(NativeAd.MediaCacheFlag.NONE);
    }

    /**
     * Static binder that finds the unit's child views by id, fills them from the ad, registers the
     * media view, icon and call-to-action for interaction, and tags each view with its ad
     * component role. adView must be inflated from fb_native_ad_unit, or the lookups find nothing.
     */
    public static void FBInflateAd(NativeAd nativeAd, View adView, Context ctx)
    {
        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon =  adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle  =  adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody   =  adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia =  adView.findViewById(R.id.native_ad_media);
        //Adding Media view listener to check video events
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                Log.e(this.toString(), "MediaViewEvent: Volume " + volume);
            }

            @Override
            public void onPause(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.e(this.toString(),"MediaViewEvent: Play");
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.e(this.toString(),"MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.e(this.toString(),"MediaViewEvent: FullscreenForeground");
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.e(this.toString(),"MediaViewEvent: ExitFullscreen");
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.e(this.toString(),"MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onComplete(MediaView mediaView) {
                Log.e(this.toString(),"MediaViewEvent: Completed");
            }
        });

        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Set view visibility.
        nativeAdMedia.setVisibility(View.VISIBLE);
        nativeAdSocialContext.setVisibility(View.VISIBLE);
        nativeAdTitle.setVisibility(View.VISIBLE);
        // The body text is set above but hidden here, so only the title, social context, media and
        // sponsored label are shown.
        nativeAdBody.setVisibility(View.GONE);
        sponsoredLabel.setVisibility(View.VISIBLE);

        // Register the CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        // Only the call-to-action button is in the clickable list, so taps elsewhere on the unit
        // do not trigger the ad.
        nativeAd.registerViewForInteraction(adView,nativeAdMedia,nativeAdIcon,clickableViews);

        // Tag views
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAd.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAd.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAd.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAd.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAd.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * The ad is unregistered and destroyed before super.onDestroy, so it holds no views of this
     * activity afterwards.
     */
    @Override
    protected void onDestroy() {

        if (nativeAd != null)
        {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        if (backup_contact_activity == this) backup_contact_activity = null;

        super.onDestroy();
    }

    /**
     * super.onBackPressed already finishes the activity; BackScreen then replaces the exit
     * transition with no animation.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        BackScreen();
    }

    private void BackScreen()
    {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Runs the backup off the main thread. onPreExecute shows the loader, doInBackground calls
     * backContacts and returns null, and onPostExecute maps the success field to a toast. The
     * String parameter and the result carry no data.
     */
    private class  BackContactsAsynk  extends AsyncTask< String, Void, String>
    {

        private Context context;


        public BackContactsAsynk(Context context)
        {
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            mDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {

            backContacts();
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values){

        }
        @Override
        protected void onPostExecute(String unused)
        {
            mDialog.cancel();

            // Example: with three contacts where the second card throws, getVCF appends the first
            // and third cards but leaves success at 2, so the "Could not create backup file!"
            // toast is shown. With no contacts, success is 5.
            switch (success)
            {
                case 1:
                    AppHelper.ShowToast(BackupContactActivity.this,"Contacts Backed up Successfully!",2);
                    break;

                case 2:
                    AppHelper.ShowToast(BackupContactActivity.this,"Could not create backup file!",3);
                    break;
                case 3:
                    AppHelper.ShowToast(BackupContactActivity.this,"error while writing to file!",3);
                    break;
                case 4:
                    AppHelper.ShowToast(BackupContactActivity.this,"Could not create backup file!",3);
                    break;

                case 5:
                    AppHelper.ShowToast(BackupContactActivity.this,"No Contacts in Your Phone!",3);
                    break;

                default:
                    break;
            }
        }
    }
}
