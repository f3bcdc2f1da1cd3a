/*
 * Hosts the call-log backup screen, where four cards start a backup export, open the restore
 * screen, delete the backup folder, or wipe the device call log. The export and both deletes first
 * ask for confirmation in a MaterialDialog. onCreate writes the backup directories into shared
 * AppHelper fields before any card can be tapped, so the export and restore paths read a directory
 * already resolved from the "storage.location" preference or the default under the app folder. A
 * backup passes through checkExportTaskForIncompleteData, which may show a warning dialog before
 * the ExportTask is executed. onResume publishes this instance in the static activity field and
 * then decides from FastSave flags, connectivity and consent state whether to load a native ad.
 */
package com.talverel.dev.easybackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talverel.dev.easybackup.calllog.BackupFilesListAdapter;
import com.talverel.dev.easybackup.calllog.exporter.ExportTask;
import com.talverel.dev.easybackup.calllog.exporter.Exporter;

import java.io.File;

public class BackupCallLogActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView txt_actionTitle;
    CardView card_view_backup, card_view_restore, card_view_delete_backup, card_view_delete_contact;

    /**
     * App folder named after the app_name string under AppHelper.STORAGE_LOCATION; the
     * delete-backup action removes its CallLogs subfolder.
     */
    File appdir;
    //Admob Native Ad
    AdRequest native_ad_request;
    /**
     * Reassigned in every onResume, so it refers to the most recently resumed instance; it is
     * handed to the consent process.
     */
    public static Activity activity;
    RelativeLayout rel_native_ad;

    public void setListAdapter(ExpandableListAdapter listAdapter) {
        synchronized (this) {
        }
    }

    public BackupFilesListAdapter listAdapter;
    /**
     * Refreshed on each confirmed backup; its first id picks the exporter passed to the
     * ExportTask.
     */
    private Exporter.ExporterInfos exporterInfos;

    /**
     * Created lazily on the first backup and then reused, with checkProgressDialog resetting its
     * style and range before each run.
     */
    private ProgressDialog exportDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllog_backup);
        ToolBarSetup();

        // mkdir creates only the last path segment, so this succeeds only when STORAGE_LOCATION
        // already exists; its result is not checked.
        appdir = new File(AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name));
        if (!appdir.isDirectory())
            appdir.mkdir();
        // The default backup directory ends with a slash, e.g. STORAGE_LOCATION "/x" with app name
        // "Y" gives "/x/Y/CallLogs/".
        AppHelper.STANDARD_DIRNAME = AppHelper.STORAGE_LOCATION + "/" + getString(R.string.app_name) + "/CallLogs/";

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String path = prefs.getString("storage.location", AppHelper.STANDARD_DIRNAME);
        // A stored empty string also falls back to the default, so only a non-empty preference
        // overrides it; AppHelper.DIR is only resolved here, not created.
        if (TextUtils.isEmpty(path)) {
            path = AppHelper.STANDARD_DIRNAME;
        }
        AppHelper.DIR = new File(path);


        card_view_backup = (CardView) findViewById(R.id.card_view_backup);
        card_view_restore = (CardView) findViewById(R.id.card_view_restore);
        card_view_delete_backup = (CardView) findViewById(R.id.card_view_delete_backup);
        // The card with id card_view_delete_detail is bound to card_view_delete_contact and wipes
        // the system call log, not a backup file.
        card_view_delete_contact = (CardView) findViewById(R.id.card_view_delete_detail);


        card_view_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallLogs_Backup_Dialog();
            }
        });


        card_view_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intRestore = new Intent(BackupCallLogActivity.this, RestoreCallLogActivity.class);
                startActivity(intRestore);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        card_view_delete_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Delete_CallLogs_Backup_Dialog();
            }
        });


        card_view_delete_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Delete_CallLogs_Dialog();
            }
        });

        this.listAdapter = new BackupFilesListAdapter(this, prefs);
        setListAdapter(listAdapter);

    }


    /**
     * On Yes, starts an export with the first exporter id returned by Exporter.getExporterInfos;
     * No or dismissing the dialog does nothing.
     */
    private void CallLogs_Backup_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Backup")
                .content("Do you want to take a backup?")
                .positiveText("Yes")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // onAny fires for every button, so the action name is compared to act only
                        // on the positive one.
                        if (which.name().equals("POSITIVE")) {

                            exporterInfos = Exporter.getExporterInfos(BackupCallLogActivity.this);
                            // The dialog is kept between backups, so later runs reuse this
                            // ProgressDialog.
                            if (exportDialog == null) exportDialog = new ProgressDialog(BackupCallLogActivity.this);

                            checkProgressDialog(exportDialog);
                            checkExportTaskForIncompleteData(new ExportTask(exportDialog, exporterInfos.ids[0])); // export data
                        }
                    }
                })
                .show();

    }


    private void Delete_CallLogs_Backup_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Are you sure?")
                .content("Won't be able to recover this file!")
                .positiveText("Yes, delete it !")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which.name().equals("POSITIVE")) {

                            // This is always the default CallLogs folder under appdir, not
                            // AppHelper.DIR, so a backup stored under a custom storage.location is
                            // not touched here.
                            File dir = new File(appdir + "/" + "CallLogs");
                            if (dir.isDirectory()) {
                                boolean isdeleted = deleteDir(dir);
                                // The codes 2, 3 and 4 passed to AppHelper.ShowToast separate
                                // success, failure and a missing folder.
                                if (isdeleted)
                                    AppHelper.ShowToast(BackupCallLogActivity.this, "Backup deleted successfully..!!", 2);
                                else
                                    AppHelper.ShowToast(BackupCallLogActivity.this, "Backup not deleted!", 3);
                            } else {
                                AppHelper.ShowToast(BackupCallLogActivity.this, "Backup Folder not Found!", 4);
                            }

                        }
                    }
                })
                .show();
    }


    //for delete directory
    public static boolean deleteDir(File dir) {
        // Depth-first: each child is deleted before its parent, and the first child that fails
        // stops the walk and returns false, leaving the remaining entries in place. A plain file
        // skips the loop and returns just delete(). For a folder holding a.txt and sub/b.txt, sub
        // is emptied before it is removed, and the folder itself goes last.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    /**
     * After confirmation, wipes the whole system call log through Delete_All_CallLogs; a result of
     * 0 still takes the success branch.
     */
    private void Delete_CallLogs_Dialog() {
        new MaterialDialog.Builder(this)
                .title("Are you sure?")
                .content("Won't be able to recover this file!")
                .positiveText("Yes, delete it !")
                .negativeText("No")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which.name().equals("POSITIVE")) {
                            // A failed delete (-1) shows the error toast instead of the success toast.
                            if (Delete_All_CallLogs() >= 0)
                                AppHelper.ShowToast(BackupCallLogActivity.this, "All CallLogs Deleted Successfully..!!", 2);
                            else
                                AppHelper.ShowToast(BackupCallLogActivity.this, "CallLogs not deleted!", 3);
                        }
                    }
                })
                .show();
    }

    /**
     * A null selection deletes every row of the call log provider. The result is the row count of
     * the last delete call, or 0 when the cursor has no rows, or -1 when the last delete threw.
     * Exceptions raised inside the loop are caught.
     */
    private int Delete_All_CallLogs() {
        int count = 0;
        Uri callsUri = Uri.parse("content://call_log/calls");
        ContentResolver resolver = getContentResolver();
        Cursor c = getContentResolver().query(callsUri, null, null, null, null);
        // A delete with the same null selection is attempted once for each row the query returned.
        while (c.moveToNext()) {
            try {
                // Reading column 0 sits inside the try, so a failure while reading the row also
                // sets the result to -1.
                c.getString(0);
                count = resolver.delete(
                        Uri.parse("content://call_log/calls"), null, null);
            } catch (Exception ex) {
                count = -1;
            }
        }
        c.close();
        return count;
    }


    /**
     * Resets the shared dialog to a horizontal bar from 0 to 100 with an empty message, so a
     * reused dialog does not start from the previous run's progress.
     */
    private void checkProgressDialog(ProgressDialog progressDialog) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setMessage("");

    }


    /**
     * Executes the export at once when hideincompletedatawarnings is set or the exporter reports
     * its data complete. Otherwise it shows a warning, and only OK executes the task; Cancel, Back
     * or a tap outside (the dialog is cancelable) drop it without running.
     */
    private void checkExportTaskForIncompleteData(final ExportTask exportTask) {
        final Exporter exporter = exportTask.getExporter();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("hideincompletedatawarnings", false) || !exporter.maybeIncomplete()) {
            exportTask.execute();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(android.R.string.dialog_alert_title);
            // The exporter's incomplete data names are the format argument of the warning string.
            builder.setMessage(getString(R.string.warning_incompletedata_export, exporter.getIncompleteDataNames(this)));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    exportTask.execute();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
    }


    /**
     * The framework title is hidden and the toolbar_title TextView shows "CallLog Backup" instead;
     * the up arrow is enabled so taps arrive as android.R.id.home in onOptionsItemSelected.
     */
    private void ToolBarSetup() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_set_mode);
        setSupportActionBar(toolbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("CallLog Backup");

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_no_option, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes with a left-to-right slide, the reverse of the transition used to
                // open the restore screen; the item still falls through to super.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before AdMobConsent, which passes this field to the consent process.
        activity = this;
        AdMobConsent(); //for AdMob
    }


    //Admob Native Ad////////////////////////////////////////////////////////////////////////////////

    private void AdMobConsent() {
        // A REMOVE_ADS purchase or no connection hides ad_layout. Otherwise EEA users without
        // ADS_CONSENT_SET go to the consent process, and every other user loads the ad directly.
        // The check runs again on every resume.
        boolean PurchasedValue = FastSave.getInstance().getBoolean("REMOVE_ADS");

        if (!PurchasedValue) {

            if (JVRClass.isOnline(BackupCallLogActivity.this)) {

                boolean is_eea_user = FastSave.getInstance().getBoolean("EEA_USER");
                if (is_eea_user) {
                    //In EEA_User so we need to handle consent dialog
                    boolean ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET");
                    if (!ads_consent_set) {
                        JVRClass.DoConsentProcess(BackupCallLogActivity.this, activity);
                    } else {
                        LoadAd();
                    }
                } else {
                    LoadAd();
                }

            } else {
                //No internet so hide ad view
                rel_native_ad = (RelativeLayout) findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.GONE);

            }
        } else {
            rel_native_ad = (RelativeLayout) findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
        }
    }



    /**
     * Makes ad_layout visible before the request is sent; any exception is printed, and the layout
     * stays visible.
     */
    private void LoadAd() { //Show native ad
        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
            rel_native_ad = (RelativeLayout) findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);

            LoadUnifiedNativeAd();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void LoadUnifiedNativeAd() {
        // The ad unit comes from JVRHelper.ad_mob_native_ad_id; on success a fresh
        // native_ad_unified view replaces whatever native_ad_layout held, so repeated resumes keep
        // one ad rather than stacking them.
        AdLoader.Builder builder = new AdLoader.Builder(BackupCallLogActivity.this, JVRHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Show the ad.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);


        AdLoader adLoader = builder.withAdListener(new AdListener() {

            // A failed load is only logged, so ad_layout stays visible with its previous content.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Handle the failure by logging, altering the UI, and so on.
                Log.e("Unified Native:", "Failed to load native ad!");
            }

        }).build();



        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        // With SHOW_NON_PERSONALIZE_ADS set, the "npa" = "1" extra is attached through
        // AdMobAdapter to request non-personalized ads; otherwise a plain request is sent.
        boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS");
        if (SHOW_NON_PERSONALIZE_ADS) {  //for Non Personalize Ads
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else { //for Personalize Ads
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);


    }

    /**
     * Registers each asset view with the UnifiedNativeAdView so the SDK can track it, fills the
     * text, icon and rating assets, then applies a fixed visibility layout before handing over the
     * ad.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Each id must exist in native_ad_unified with the type used in the casts below (TextView,
        // Button, ImageView, RatingBar), otherwise a ClassCastException is thrown.
        View adAppIconView = adView.findViewById(R.id.ad_app_icon);
        View adHeadlineView = adView.findViewById(R.id.ad_headline);
        View adBodyView = adView.findViewById(R.id.ad_body);
        View adStarRatingView = adView.findViewById(R.id.ad_stars);
        View adPriceView = adView.findViewById(R.id.ad_price);
        View adStoreView = adView.findViewById(R.id.ad_store);
        View adAdvertiserView = adView.findViewById(R.id.ad_advertiser);
        View adCallToActionView = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(adAppIconView);
        adView.setHeadlineView(adHeadlineView);
        adView.setBodyView(adBodyView);
        adView.setStarRatingView(adStarRatingView);
        adView.setPriceView(adPriceView);
        adView.setStoreView(adStoreView);
        adView.setAdvertiserView(adAdvertiserView);
        adView.setCallToActionView(adCallToActionView);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);


        ((TextView) adHeadlineView).setText(nativeAd.getHeadline());
        ((TextView) adBodyView).setText(nativeAd.getBody());
        ((Button) adCallToActionView).setText(nativeAd.getCallToAction());

        // The separate image view is always hidden; the MediaView carries the main media.
        mainImageView.setVisibility(View.GONE);

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adAppIconView.setVisibility(View.GONE);
        } else {
            ((ImageView) adAppIconView).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adAppIconView.setVisibility(View.VISIBLE);
        }

        // Missing price, store, rating or advertiser use INVISIBLE, which keeps their space, while
        // a missing icon uses GONE.
        if (nativeAd.getPrice() == null) {
            adPriceView.setVisibility(View.INVISIBLE);
        } else {
            adPriceView.setVisibility(View.VISIBLE);
            ((TextView) adPriceView).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adStoreView.setVisibility(View.INVISIBLE);
        } else {
            adStoreView.setVisibility(View.VISIBLE);
            ((TextView) adStoreView).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adStarRatingView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adStarRatingView)
                    .setRating(nativeAd.getStarRating().floatValue());
            adStarRatingView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adAdvertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvertiserView).setText(nativeAd.getAdvertiser());
            adAdvertiserView.setVisibility(View.VISIBLE);
        }

        // hide body as not requires
        adBodyView.setVisibility(View.GONE);
        // These settings override the null checks above: body, store and price end up GONE, while
        // rating and advertiser end up VISIBLE even when the ad supplied neither value.
        adStarRatingView.setVisibility(View.VISIBLE);
        adAdvertiserView.setVisibility(View.VISIBLE);
        adStoreView.setVisibility(View.GONE);
        adPriceView.setVisibility(View.GONE);

        // Tells the Google Mobile Ads SDK that the native ad view is populated.
        adView.setNativeAd(nativeAd);

    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; BackScreen then calls finish again and turns off
        // the exit animation with 0, 0.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
}
